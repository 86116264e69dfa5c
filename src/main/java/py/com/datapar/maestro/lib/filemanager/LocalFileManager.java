/*
 * Keeps a small file store under the user's home folder, in "datapar", with an "imagens" subfolder
 * and an oauth text file. Every relative path passes through getFileWithDirectory, which resolves
 * it against that root, rejects paths that normalize outside it, and creates missing parent
 * folders. Each file's SHA-1 is cached in a sibling file ending in ".sha1": getSha1 reads that
 * cache or computes and writes it, while writing, creating or deleting a file removes the sibling
 * so the next read recomputes. The constructor creates the root folder.
 */
package py.com.datapar.maestro.lib.filemanager;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileManager {

    public static final String EXTENSAO_FILE_SHA_1 = ".sha1";
    private static Logger logger = LoggerFactory.getLogger(LocalFileManager.class);
    private String repository = "datapar";
    /**
     * Resolves to ~/datapar; the image and oauth paths below are built from its string form, so
     * both sit beneath it.
     */
    private Path rootPath = Paths.get(System.getProperty("user.home"), repository);
    private Path imagePath = Paths.get(String.valueOf(rootPath), "imagens");
    private Path oauthPath =  Paths.get(String.valueOf(rootPath), "oauth", "oauth.txt");

    public String getRootPath() {
        return rootPath.toFile().getAbsolutePath();
    }

    public LocalFileManager() {
        createDirectory();
    }

    private void createDirectory() {
        File file = rootPath.toFile();
        if (!file.exists()) {
            // Creates only the last folder level, with user.home as its parent.
            file.mkdir();
            logger.debug("Pasta {} criada!", file.getAbsolutePath());
        }
    }

    /**
     * Busca imagens que normalmente estao em "imagens"
     *
     * @param fileName nome do recurso
     * @return byte[] da imagem, ou null se nao existir
     */
    public byte[] getImage(String fileName) {
        File dirImages = diretorioRaizImagens();
        File image = null;
        // A null or empty name leaves image null, so the method returns null without touching the
        // disk.
        if (!Strings.isNullOrEmpty(fileName)) {
            image = new File(dirImages, fileName);
            // Example: "../oauth/oauth.txt" resolves to ~/datapar/oauth/oauth.txt, which is not
            // under ~/datapar/imagens, so it is rejected and null is returned.
            if (!isInside(dirImages, image)) {
                image = null;
            }
        }
        if (image != null && image.exists()) {
            try {
                return Files.readAllBytes(Paths.get(image.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Os arquivos de imagens estão em, "~/datapar/imagens"
     */
    public File diretorioRaizImagens() {
        // mkdirs also creates ~/datapar if it is absent, so this works even before the
        // constructor's folder exists.
        File dir = new File(String.valueOf(imagePath.toFile()));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static boolean isInside(File base, File file) {
        // Normalizing removes ".." segments before comparing, and Path.startsWith matches whole
        // name elements, so ~/datapar2 does not count as inside ~/datapar.
        Path basePath = base.toPath().toAbsolutePath().normalize();
        return file.toPath().toAbsolutePath().normalize().startsWith(basePath);
    }

    public String getFileWithDirectory(String filePath) {
        File file = new File(getRootPath(), filePath);
        // Example: "a/b.txt" gives ~/datapar/a/b.txt and passes; "../x" normalizes to ~/x and
        // throws.
        if (!isInside(rootPath.toFile(), file)) {
            throw new IllegalArgumentException("Caminho fora do repositorio: " + filePath);
        }

        // This side effect runs for every caller, including read-only ones such as fileExists and
        // getSha1.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            logger.debug("Subpasta {} criada!", file.getParent());
        }
        return file.toString();
    }

    public OutputStream getOutputStream(String filePath) throws IOException {
        logger.debug("getFileOutput: {}", filePath);
        // The cached hash is dropped before the stream is opened, because the caller is about to
        // change the content.
        clearFileSha1(filePath);
        return new FileOutputStream(getFile(filePath));
    }

    public boolean getFile(String filePath, OutputStream outputStream) throws IOException {
        Path path = Paths.get(getFileWithDirectory(filePath));
        logger.debug("getFileStream: {}", path);
        // The caller owns the stream and closes it; a missing file surfaces as an IOException.
        Files.copy(path, outputStream);
        return outputStream != null;
    }

    public File getFile(String filePath) throws IOException {
        File file = new File(getFileWithDirectory(filePath));
        logger.debug("getFile: {}",file);
        return file;
    }


    public void newFile(String filePath) throws IOException {
        File file = new File(getFileWithDirectory(filePath));
        logger.debug("New File: {}",file);
        // createNewFile leaves an existing file untouched, yet its cached hash is still cleared.
        file.createNewFile();
        clearFileSha1(filePath);
    }

    public void deleteFile(String filePath) {
        logger.debug("delete file: {}", filePath);
        File file = new File(getFileWithDirectory(filePath));
        if (file.exists()) {
            file.delete();
        }
        // Runs even when the file did not exist, so a stray .sha1 is removed as well.
        clearFileSha1(filePath);
    }

    public boolean saveFile(String filePath, InputStream fileStreamSource) throws IOException {
        File file = new File(getFileWithDirectory(filePath));
        // Overwrites any existing file; the source stream is read to its end but not closed here.
        Files.copy(fileStreamSource, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        logger.debug(String.format("saveFile: %s", file.toString()));
        clearFileSha1(filePath);
        return file.exists();
    }


    /**
     * Verifica se um arquivo qualquer existe
     */
    public boolean fileExists(String filePath) {
        File file = new File(getFileWithDirectory(filePath));
        return file.exists();
    }


    /**
     * Deleta do disco o arquivo de hash
     */
    private void clearFileSha1(String filePath) {
        // deleteQuietly ignores a missing hash file and any delete error.
        FileUtils.deleteQuietly(new File(getFileWithDirectory(filePath) + EXTENSAO_FILE_SHA_1));
    }

    private String calcSHA1(InputStream input) throws IOException, NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] buffer = new byte[8192];
        int len = 0;

        // Reads in 8 KB chunks until -1, so the whole file is never held in memory.
        while ((len = input.read(buffer)) != -1) {
            sha1.update(buffer, 0, len);
        }

        // HexBinaryAdapter yields uppercase hex, 40 characters for the 20-byte digest; fileExists
        // compares with equalsIgnoreCase, so lowercase expected values still match.
        return new HexBinaryAdapter().marshal(sha1.digest());
    }

    /**
     * Calcula o hash SHA-1 do arquivo; retorna vazio em caso de erro.
     */
    public String calcSHA1(String filePath) {
        String sha1 = "";
        try {
            try (FileInputStream input = new FileInputStream(getFile(filePath))) {
                sha1 = calcSHA1(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Returning from finally makes any failure yield the empty string set above.
            return sha1;
        }


    }

    public String getSha1(String filePath) {

        String shaFileName = getFileWithDirectory(filePath) + EXTENSAO_FILE_SHA_1;

        // Verifica se o arquivo .sha1 existe
        try {
            // A missing cache file throws IOException, which is swallowed so the hash is computed
            // instead; an empty cache file is also recomputed.
            String cachedSha1 = FileUtils.readFileToString(new File(shaFileName));
            if (!cachedSha1.isEmpty()) {
                logger.debug("Reusing hash FROM >>FILE<< of: {} = {}", filePath, cachedSha1);
                return cachedSha1;
            }
        } catch (IOException ioe) {

        }

        try (FileInputStream input = new FileInputStream(getFile(filePath))) {
            String cachedSha1 = calcSHA1(input);
            // Storing the result lets later calls take the cached branch until a write clears it.
            updateSha1(filePath, cachedSha1);
            return cachedSha1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        logger.error("debug error. Não deveria chegar aqui.");
        // Reached only after an exception, such as a missing file or a failed cache write, so
        // callers get null.
        return null;
    }

    /**
     * Atualiza o hash de um arquivo, basicamente criando um arquivo txt ao lado do original,
     * quando atualizado.
     */
    public void updateSha1(String filePath, String cachedSha1) throws IOException {
        String shaFileName = getFileWithDirectory(filePath) + EXTENSAO_FILE_SHA_1;
        // false means overwrite, so the file holds only the latest hash.
        FileUtils.writeStringToFile(new File(shaFileName), cachedSha1, false);
        logger.info("NEW HASH for: {} = {}", filePath, cachedSha1);
    }

    public boolean fileExists(String fileUri, String sha1) {
        // The && short-circuit calls getSha1 only for existing files; that call may write the
        // .sha1 cache.
        return fileExists(fileUri) && getSha1(fileUri).equalsIgnoreCase(sha1);
    }

    public List<String> getOathFileContent() {
        List<String> usuarios = new ArrayList<>();

        // Each line becomes one list entry; a missing or unreadable file yields an empty list.
        try (BufferedReader br = new BufferedReader(new FileReader(String.valueOf(oauthPath)))) {
            String sCurrentLine;
            while ((sCurrentLine = br.readLine()) != null) {
                usuarios.add(sCurrentLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return usuarios;
    }


}
