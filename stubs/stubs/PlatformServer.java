package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;
import org.jboss.resteasy.plugins.server.sun.http.SunHttpJaxrsServer;

import py.com.datapar.maestro.cli.CliUtils;
import py.com.datapar.maestro.core.contract.rest.ContinuousIntegrationResource;
import py.com.datapar.maestro.core.contract.rest.FileRestResource;
import py.com.datapar.maestro.core.contract.rest.UtilsRestResource;
import py.com.datapar.maestro.core.contract.rest.dto.FileDTO;
import py.com.datapar.maestro.core.contract.rest.dto.FileUploadDTO;
import py.com.datapar.maestro.core.contract.rest.dto.ReceitaUploadDTO;
import py.com.datapar.maestro.core.delivery.EndPointDirection;
import py.com.datapar.maestro.domain.produto.model.Artefato;
import py.com.datapar.maestro.lib.utils.RestUtils;

/**
 * STAND-IN for the platform server, which commands other machines and is not rebuilt here. It
 * serves the project's FileRestResource, ContinuousIntegrationResource and UtilsRestResource under
 * /platform-api/rest/, keeping files under STORAGE/files and recipes under STORAGE/receitas.
 * Start: java -cp target/maestro-stubs.jar:target/maestro-cli.jar stubs.PlatformServer PORT STORAGE
 */
public class PlatformServer implements FileRestResource {

    private final File files;

    @Context
    private HttpHeaders headers;

    public PlatformServer(File storage) {
        this.files = new File(storage, "files");
    }

    public static void main(String[] args) {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("platform stand-in on port " + args[0] + ", storage " + args[1]);
    }

    public static SunHttpJaxrsServer start(int port, File storage) {
        return Stubs.serve(EndPointDirection.PLATFORM.getEndPointPath(), port,
                new PlatformServer(storage), new Receitas(storage), new Utils());
    }

    /**
     * Chunks arrive in order into FILE.part; the last one is checked against the SHA-1 and moved in
     * place. The first chunk of a file held already with that SHA-1 is answered with JA_TENGO.
     */
    @Override
    public Response upload(FileUploadDTO chunk) {
        try {
            File target = new File(files, chunk.getFilePath());
            File part = new File(files, chunk.getFilePath() + ".part");
            boolean first = "1".equals(chunk.getFileChunkPos());
            if (first && target.exists() && CliUtils.calcSHA1(target).equalsIgnoreCase(chunk.getFileSha1())) {
                return Response.ok(JA_TENGO).build();
            }
            part.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(part, !first)) {
                IOUtils.copy(chunk.getFile(), out);
            }
            if (!chunk.getFileChunkPos().equals(chunk.getFileChunks())) {
                return Response.ok("OK").build();
            }
            if (!CliUtils.calcSHA1(part).equalsIgnoreCase(chunk.getFileSha1())) {
                part.delete();
                return Response.status(Response.Status.BAD_REQUEST).entity("SHA1 nao confere: " + chunk.getFilePath()).build();
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Response.ok("OK").build();
        } catch (Exception e) {
            return Response.serverError().entity(e.getMessage()).build();
        }
    }

    @Override
    public Response download(FileDTO fileDTO) {
        return resumableDownload(fileDTO.getFileUri());
    }

    /**
     * Serves a stored file, or the part that a "Range: bytes=FROM-[TO]" header asks for.
     */
    @Override
    public Response resumableDownload(String fileUri) {
        File file = new File(files, fileUri);
        if (!file.isFile() || !file.toPath().normalize().startsWith(files.toPath().normalize())) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        long length = file.length();
        String range = headers == null ? null : headers.getHeaderString("Range");
        if (range == null || !range.startsWith("bytes=")) {
            return Response.ok(file).header("Accept-Ranges", "bytes").header("Content-Length", length).build();
        }
        String[] bounds = range.substring(6).split("-", -1);
        long from = Long.parseLong(bounds[0]);
        long to = bounds[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(bounds[1]), length - 1);
        StreamingOutput body = out -> {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(from);
                byte[] buffer = new byte[8192];
                for (long left = to - from + 1; left > 0; ) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        };
        return Response.status(206).entity(body).header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + from + "-" + to + "/" + length)
                .header("Content-Length", to - from + 1).build();
    }

    /**
     * Recipes, kept as JSON under STORAGE/receitas/PRODUTO/TIPO/VERSAO.json.
     */
    public static class Receitas implements ContinuousIntegrationResource {

        private final File receitas;
        private final ObjectMapper mapper = new ObjectMapper();

        public Receitas(File storage) {
            this.receitas = new File(storage, "receitas");
        }

        private File receitaFile(String produtoId, ReceitaUploadDTO.TipoConteudo tipo, String versao) {
            return new File(receitas, produtoId + "/" + tipo + "/" + versao + ".json");
        }

        private File receitaFile(ReceitaUploadDTO receita) {
            return receitaFile(receita.getProdutoID(), receita.getTipoConteudo(),
                    receita.getTipoConteudo().hasApp() ? receita.getVersaoProduto() : receita.getRevisaoBanco());
        }

        @Override
        public Response validaReceita(ReceitaUploadDTO receita) {
            List<Artefato> artefatos = receita.getTipoConteudo().hasApp() ? receita.getArtefatosApp() : receita.getArtefatosDb();
            if (artefatos == null || artefatos.isEmpty()) {
                return Response.status(Response.Status.BAD_REQUEST).entity("Receita sem artefatos").build();
            }
            if (receitaFile(receita).exists()) {
                return Response.status(Response.Status.CONFLICT).entity("Receita ja registrada: " + receitaFile(receita).getName()).build();
            }
            return Response.ok("OK").build();
        }

        @Override
        public Response createReceita(ReceitaUploadDTO receita) {
            try {
                File file = receitaFile(receita);
                file.getParentFile().mkdirs();
                mapper.writeValue(file, receita);
                return Response.ok("OK").build();
            } catch (IOException e) {
                return Response.serverError().entity(e.getMessage()).build();
            }
        }

        @Override
        public Response removeReceita(String produtoId, ReceitaUploadDTO.TipoConteudo tipoConteudo, String versao) {
            return receitaFile(produtoId, tipoConteudo, versao).delete()
                    ? Response.ok("OK").build()
                    : Response.status(Response.Status.NOT_FOUND).entity("Receita nao encontrada").build();
        }
    }

    public static class Utils implements UtilsRestResource {

        @Override
        public Response getPingToMaestro() {
            return Response.ok("Maestro platform OK").build();
        }

        @Override
        public Response getPingToMaster(String ipAndPort) {
            return Response.ok(RestUtils.testConection(ipAndPort, EndPointDirection.MASTER.getEndPointPath())).build();
        }
    }
}
