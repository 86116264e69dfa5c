/*
 * Turns the files and folders given on the command line into recipe artifacts and sends them to
 * the server in chunks. The constructor does all local work at once: it opens a file REST client,
 * walks the folders into a flat file list, and for each file builds an Artefato with name,
 * extension, SHA-1, size, version and server path, paired with its local path. showContent then
 * only prints that list, uploadContent sends each file, and getArtefatosFromPacks hands the
 * Artefato objects to the caller for the recipe. Uploading splits each file into numbered chunk
 * files beside it and deletes them afterwards.
 */
package py.com.datapar.maestro.cli.cmd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import liquibase.util.file.FilenameUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import py.com.datapar.maestro.cli.CliUtils;
import py.com.datapar.maestro.core.contract.rest.FileRestResource;
import py.com.datapar.maestro.core.contract.rest.dto.FileUploadDTO;
import py.com.datapar.maestro.core.contract.rest.dto.ReceitaUploadDTO;
import py.com.datapar.maestro.core.restclient.MaestroRestClient;
import py.com.datapar.maestro.domain.produto.model.Artefato;
import py.com.datapar.maestro.jna.FileInfo;
import py.com.datapar.maestro.jna.FileVersion;

public class ReceitaArtefatoUploader {


    private final ReceitaUploadDTO.TipoConteudo tipoConteudo;
    private final List<File> fileList;
    private final String scheme;
    private final String host;
    private final String path;
    private final String versaoId;
    private final String classifier;
    private final String produtoId;
    /**
     * Length of the longest file URI among the packs, used to pad the URIs so the show and upload
     * lines line up in columns.
     */
    private final int maxLengthPath;

    /**
     * One pack per collected file, in the order the folders were walked; fixed once the
     * constructor ends.
     */
    private final List<ArtefatoPack> artefatoPacks;
    private FileRestResource fileRestResource;

    public ReceitaArtefatoUploader(String produtoId, String versaoId, String classifier,
                                   ReceitaUploadDTO.TipoConteudo tipoConteudo, List<File> fileList,
                                   String scheme, String host, String path) throws Exception {

        this.produtoId = produtoId;
        this.versaoId = versaoId;
        this.classifier = classifier;
        this.tipoConteudo = tipoConteudo;
        this.fileList = fileList;
        this.scheme = scheme;
        this.host = host;
        this.path = path;

        // The client is created before any file is read; every chunk upload goes through it.
        this.fileRestResource = new MaestroRestClient<>(scheme, host, path, FileRestResource.class).build();

        // Collecting throws when no file is found, so artefatoPacks is never empty after
        // construction.
        List<File> collectedfileList = collectFiles();
        artefatoPacks = buildArtefatoPackList(collectedfileList);

        maxLengthPath = getMaxLengthPath(artefatoPacks);
    }

    private List<File> collectFiles() throws Exception {
        List<File> collectedfileList = new ArrayList<>();
        System.out.println("[ COLLECTING FILES ]");
        internalCollectFiles(collectedfileList, fileList);
        System.out.println(" Found " + collectedfileList.size() + " files");
        // An empty result aborts construction, whether it comes from a null list, empty folders or
        // folders holding only dot-named subfolders.
        if (collectedfileList.size() == 0)
            throw new Exception("Informe Os arquivos que compoe a receita! A Pasta esta vazia!");
        return collectedfileList;
    }

    /**
     * Walks the list depth-first, adding plain files and descending into folders; the result
     * follows the input order and the order listFiles returns, which the platform does not sort.
     */
    private void internalCollectFiles(List<File> collectedfileList, List<File> fileList) throws Exception {
        if (fileList == null)
            return;

        for (File f : fileList) {
            try {
                // A missing path, or a plain file whose extension is only digits with an optional
                // leading minus (such as the name.001 chunks splitFile writes), stops the whole
                // collection with an exception rather than being skipped.
                if (!f.exists() || (!f.isDirectory() && FilenameUtils.getExtension(f.getName()).matches("^-?\\d+$"))) {
                    throw new Exception("@@@ arq -> " + f.getAbsolutePath() + " <<<invalido>>>");
                }
                if (f.isDirectory()) {
                    // Folders whose name starts with a dot are skipped with all their contents;
                    // plain files starting with a dot are still collected.
                    if (f.getName().startsWith("."))
                        continue;
                    System.out.println("   -> analisando diretorio :: " + f.getName());
                    internalCollectFiles(collectedfileList, Arrays.asList(f.listFiles()));
                } else {
                    System.out.print("+");
                    collectedfileList.add(f);
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Builds one pack per file in order, hashing each file, and redraws the progress line after
     * every file so the count ends at the total.
     */
    private List<ArtefatoPack> buildArtefatoPackList(List<File> collectedfileList) throws Exception {
        String AGUARDE_ANALISANDO = " -> Aguarde Analisando ";
        List<ArtefatoPack> artefatosList = new ArrayList<>();

        System.out.println("[ PARSING FILES ]");

        long startTime = System.currentTimeMillis();
        long total = collectedfileList.size();
        printProgress(startTime, total, 0, AGUARDE_ANALISANDO);

        for (int i = 0; i < collectedfileList.size(); i++) {
            File f = collectedfileList.get(i);
            artefatosList.add(createArtefatoFromFile(f));
            printProgress(startTime, total, i + 1, AGUARDE_ANALISANDO);
        }

        System.out.println();
        return artefatosList;
    }

    private ArtefatoPack createArtefatoFromFile(File f) throws Exception {
        String fileName = f.getName();
        String fileExt = FilenameUtils.getExtension(fileName);
        // The version defaults to the --versao value. When hasApp() is true and the file is not a
        // WAR or EAR, it is read from the file itself, and the first FileInfo, when present,
        // supplies both the file and the product version.
        String fileVersion = versaoId;
        String productVersion = null;

        if (tipoConteudo.hasApp() && (!fileExt.equalsIgnoreCase("WAR") && !fileExt.equalsIgnoreCase("EAR"))) {

            FileVersion fileVersionTool = new FileVersion(f.getAbsolutePath());
            fileVersion = fileVersionTool.getVersion();

            FileInfo fileInfo;
            if (fileVersionTool.getFileInfos() != null && (fileInfo = fileVersionTool.getFileInfos().stream().findFirst().orElse(null)) != null) {
                fileVersion = fileInfo.getFileVersion();
                productVersion = fileInfo.getProductVersion();
            }
        }

        if (fileVersion == null || fileVersion.isEmpty()) {
            fileVersion = "UNVERSIONED";
        }
        // The product version falls back to the file version, so it is never null when the URI is
        // built.
        productVersion = Optional.ofNullable(productVersion).orElse(fileVersion);

        final String sha1 = CliUtils.calcSHA1(f);


        Artefato artefato = new Artefato()
                .setNome(FilenameUtils.getBaseName(fileName))
                .setExtensao(fileExt).setSha1(sha1)
                .setClassifier(classifier)
                .setFileSize(f.length())
                .setVersao(fileVersion);


        // makeFileUri must run after the setters, since it reads name, version, classifier and
        // extension back from the Artefato.
        makeFileUri(artefato, productVersion);

        return new ArtefatoPack(artefato, f.getAbsolutePath());
    }

    public void makeFileUri(Artefato artefato, String productVersion) {
        // The dash is added only with a non-empty classifier, so an empty one leaves no stray dash
        // in the name.
        String classifier = (artefato.getClassifier() != null && !artefato.getClassifier().isEmpty()) ? '-' + artefato.getClassifier() : "";

        String rootUri = produtoId + "/" + tipoConteudo.toString();
        String fileUri;
        if (tipoConteudo.hasApp())
            fileUri = String.format("%s/%s/%s/%s-%s%s.%s", rootUri, artefato.getNome(), productVersion, artefato.getNome(), artefato.getVersao(), classifier, artefato.getExtensao());
        else
            fileUri = String.format("%s/%s/%s%s.%s", rootUri, artefato.getVersao(), artefato.getNome(), classifier, artefato.getExtensao());

        artefato.setFileUri(fileUri);
    }

    private int getMaxLengthPath(List<ArtefatoPack> artefatoPacks) {
        int maxLength = 1;
        for (ArtefatoPack artefatoPack : artefatoPacks) {
            if (maxLength < artefatoPack.getArtefato().getFileUri().length())
                maxLength = artefatoPack.getArtefato().getFileUri().length();
        }
        return maxLength;
    }

    /**
     * Sends one file chunk by chunk; every chunk names the same server path and SHA-1 and carries
     * the chunk count and its position, counted from 1, along with the full and chunk sizes.
     */
    private void uploadFile(ArtefatoPack pack, int maxLengthPath) throws Exception {

        List<File> tempChunkFiles = null;
        try {
            File mainFile = new File(pack.absolutePath);
            // Chunk files are written next to the source file before anything is sent, so the
            // source folder must be writable and have room for a full copy.
            tempChunkFiles = splitFile(mainFile);

            String baseLine = "UP+ART:" +
                    CliUtils.padRight(pack.getArtefato().getFileUri(), maxLengthPath) +
                    " SHA1:" + pack.getArtefato().getSha1() + " " +
                    String.format("SIZE:%s ", StringUtils.leftPad(FileUtils.byteCountToDisplaySize(mainFile.length()), 7));

            long startTime = System.currentTimeMillis();
            long total = tempChunkFiles.size();
            printProgress(startTime, total, 0, baseLine);

            for (int i = 0; i < tempChunkFiles.size(); i++) {
                File file = tempChunkFiles.get(i);
                try (InputStream stream = new FileInputStream(file)) {

                    FileUploadDTO fileUploadDTO = new FileUploadDTO()
                            .setFilePath(pack.artefato.getFileUri())
                            .setFileSha1(pack.artefato.getSha1())
                            .setFile(stream)
                            .setFileChunks(String.valueOf(tempChunkFiles.size()))
                            .setFileChunkPos(String.valueOf(i + 1))
                            .setFileSize(String.valueOf(mainFile.length()))
                            .setFileChunkSize(String.valueOf(file.length()));

                    Response response = fileRestResource.upload(fileUploadDTO);
                    // The body is read before the status check so that a failure can be thrown
                    // with the server's message as text.
                    String entity = response.readEntity(String.class);
                    if (response.getStatusInfo() != Response.Status.OK) {
                        System.out.println();
                        System.out.println("Erro status -> " + response.toString() + " - " + response.getStatusInfo());
                        throw new Exception(entity);
                    }
                    response.close();

                    // When the server answers <JA_TENGO> the remaining chunks are not sent and the
                    // bar is drawn at 100%; the temp files are still deleted in the finally block.
                    if ("<JA_TENGO>".equals(entity)) {
                        printProgress(startTime, total, tempChunkFiles.size(), baseLine);
                        break;
                    }
                    printProgress(startTime, total, i + 1, baseLine);
                }
            }
            System.out.println();

        } finally {
            // Delete all the temp files
            if (tempChunkFiles != null) {
                for (File file : tempChunkFiles) {
                    // A chunk that cannot be removed now is scheduled for removal when the JVM
                    // exits.
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                }
            }
        }
    }

    /**
     * Redraws one console line: '\r' returns to its start, then come the label, a ten-cell bar,
     * the percent and the estimated time left. The estimate scales the elapsed time by the
     * remaining share: with total 4, current 1 and 2000 ms elapsed, eta is 3 * 2000 / 1 = 6000 ms,
     * shown as 00:00:06, and percent 25 gives two # and eight spaces. At current 0 the estimate
     * shows N/A.
     */
    private static void printProgress(long startTime, long total, long current, String baseLine) {
        long eta = current == 0 ? 0 : (total - current) * (System.currentTimeMillis() - startTime) / current;

        String etaHms = current == 0 ? "N/A"
                : String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(eta),
                TimeUnit.MILLISECONDS.toMinutes(eta) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(eta) % TimeUnit.MINUTES.toSeconds(1));

        StringBuilder progress = new StringBuilder(140);

        int percent = (int) (current * 100 / total);
        progress
                .append('\r')
                .append(baseLine)
                .append('[')
                .append(String.join("", Collections.nCopies(percent / 10, "#")))
                .append(String.join("", Collections.nCopies(10 - (percent / 10), " ")))
                .append(']')
                .append(String.format(" %d%%", percent))
                .append(String.format(" ETA: %s", etaHms));
        System.out.print(progress);
    }

    /**
     * Writes chunk files in the source file's directory as name.001, name.002 and so on. These
     * overwrite any existing files with the same names. An empty file yields one empty chunk, so
     * it is sent too.
     */
    public static List<File> splitFile(File f) throws IOException {
        int partCounter = 1;

        ArrayList<File> files = new ArrayList<>();

        // Each read yields one chunk of at most 5 MiB, the size of the buffer; a 12 MiB file whose
        // reads fill the buffer gives name.001, name.002 and name.003 holding 5, 5 and 2 MiB.
        int sizeOfFiles = 1024 * 1024 * 5;
        byte[] buffer = new byte[sizeOfFiles];
        String fileName = f.getName();

        try (FileInputStream fis = new FileInputStream(f);
             BufferedInputStream bis = new BufferedInputStream(fis)) {

            int bytesAmount = 0;
            while ((bytesAmount = bis.read(buffer)) > 0) {
                // The counter is zero-padded to three digits; from part 1000 on the suffix simply
                // grows longer.
                String filePartName = String.format("%s.%03d", fileName, partCounter++);
                File newFile = new File(f.getParent(), filePartName);
                try (FileOutputStream out = new FileOutputStream(newFile)) {
                    out.write(buffer, 0, bytesAmount);
                }
                files.add(newFile);
            }
        }
        if (files.isEmpty()) {
            File newFile = new File(f.getParent(), String.format("%s.%03d", fileName, partCounter));
            new FileOutputStream(newFile).close();
            files.add(newFile);
        }
        return files;
    }

    /**
     * Prints only what the constructor already computed; nothing is sent to the server.
     */
    public void showContent() {
        System.out.println("[ EXIBINDO CONTEUDO  ]");
        artefatoPacks.forEach(
                pack -> System.out.println(
                        "SHOW+ART:" +
                                CliUtils.padRight(pack.getArtefato().getFileUri(), maxLengthPath) +
                                " SHA1:" + pack.getArtefato().getSha1())
        );
        System.out.println("[ CONCLUIDO SHOW  ]");
    }


    /**
     * Uploads the packs one after another; the first failing file throws and the files after it
     * are not sent.
     */
    public void uploadContent() throws Exception {
        System.out.println(String.format("[ UPLOADING %d FILES DA RECEITA ]", artefatoPacks.size()));
        for (ArtefatoPack pack : artefatoPacks) {
            uploadFile(pack, maxLengthPath);
        }
        System.out.println(" -> upload ok");
    }

    /**
     * Returns a new list of the same Artefato objects, which already carry their file URIs for the
     * recipe.
     */
    public List<Artefato> getArtefatosFromPacks(){
        return artefatoPacks.stream().map(artefatoPack -> artefatoPack.getArtefato()).collect(Collectors.toList());
    }

    /**
     * Pairs the Artefato sent in the recipe with the local path that uploadFile reads and splits.
     */
    class ArtefatoPack {
        private final Artefato artefato;
        private final String absolutePath;

        public ArtefatoPack(Artefato artefato, String absolutePath) {
            this.artefato = artefato;
            this.absolutePath = absolutePath;
        }

        public Artefato getArtefato() {
            return artefato;
        }

        public String getAbsolutePath() {
            return absolutePath;
        }
    }

}
