/*
 * Shared base for the versao commands: JCommander fills the options, and Invoke turns --uri into
 * scheme, host and path, builds the continuous-integration REST client and dispatches on --action
 * to the subclass's show, create or remove step. Subclasses call createUploader to build the file
 * uploader from the same options, and use the helpers here to validate, create or remove a recipe
 * on the server. decodeUri must run before any of these, since it sets the client and the _scheme,
 * _host and _path fields they read.
 */
package py.com.datapar.maestro.cli.cmd;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.converters.FileConverter;

import java.io.File;
import java.net.URI;
import java.util.List;

import javax.ws.rs.core.Response;

import py.com.datapar.maestro.core.contract.rest.ContinuousIntegrationResource;
import py.com.datapar.maestro.core.contract.rest.dto.ReceitaUploadDTO;
import py.com.datapar.maestro.core.delivery.EndPointDirection;
import py.com.datapar.maestro.core.restclient.MaestroRestClient;

abstract public class VersaoCMD extends Command {

    /**
     * Given as host and port, with or without a scheme and path; decodeUri fills in whatever is
     * missing.
     */
    @Parameter(names = "--uri", description = "host del Maestro-platform, ie-> localhost:8180", required = true, order = 1)
    protected String uri = "localhost:8180";

    @Parameter(names = "--pid", description = "ID Produto", required = true, order = 2)
    protected String produtoId;

    @Parameter(names = "--versao", description = "ID Versao do Produto", required = true, order = 3)
    protected String versao;

    /**
     * Empty by default, which leaves no classifier suffix in the artifact file names.
     */
    @Parameter(names = "--classifier", description = "Classificacao da versao", order = 4)
    protected String classifier = "";

    @Parameter(names = "-show", description = "Lista receita existente")
    protected Boolean show = false;

    @Parameter(names = "-create", description = "create/update a receita existente")
    protected Boolean create = false;

    @Parameter(names = "-remove", description = "Remove receita existente")
    protected Boolean remove = false;

    @Parameter(names = "-testa", description = "Testa os arquivos como nova receita")
    protected Boolean testa = false;

    @Parameter(names = "--action", description = "Ações da receita", required = true)
    protected Action action = Action.show;

    /**
     * Set by decodeUri from --uri and passed to both REST clients and to the uploader.
     */
    protected String _scheme;
    protected String _host;
    protected String _path;

    /**
     * Unnamed arguments, each turned into a File; folders among them are walked by the uploader.
     */
    @Parameter(description = "nome dos artefatos para receita",
            converter = FileConverter.class)
    protected List<File> paramFiles;


    protected ContinuousIntegrationResource continuousIntegrationResource;

    abstract protected void doRemove() throws Exception;

    abstract protected void doCreate() throws Exception;

    abstract protected void doShow() throws Exception;

    @Override
    public void Invoke(JCommander commander) throws Exception {

        decodeUri();

        // The test action only prints the usage text; nothing is sent.
        switch (action) {
            case show:
                System.out.println("SHOWING...");
                doShow();
                break;
            case create:
                System.out.println("CREATING... ");
                doCreate();
                break;
            case remove:
                System.out.println("REMOVING... ");
                doRemove();
                break;
            case test:
                System.out.print("TESTING... ");
                commander.usage();
                break;
        }
    }

    /**
     * Each call builds a new uploader, which scans and hashes all paramFiles at once.
     */
    protected ReceitaArtefatoUploader createUploader(ReceitaUploadDTO.TipoConteudo tipoConteudo) throws Exception {
        return new ReceitaArtefatoUploader(produtoId, versao, classifier, tipoConteudo, paramFiles, _scheme, _host, _path);
    }

    /**
     * The scheme defaults to "http", also for a bare host:port, and the path defaults to the
     * platform endpoint path when the URI has none. The host gets ":" plus the port when the URI
     * names one.
     */
    void decodeUri() throws Exception {
        URI uri = new URI(this.uri.contains("://") ? this.uri : "http://" + this.uri);
        _scheme = getValueOr(uri.getScheme(), "http");
        _host = uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
        _path = getValueOr(uri.getPath(), EndPointDirection.PLATFORM.getEndPointPath());

        System.out.println("MAESTRO URI :: {" +
                "scheme='" + _scheme + '\'' +
                ", host='" + _host + '\'' +
                ", path ='" + _path + '\'' +
                '}');
        continuousIntegrationResource = new MaestroRestClient<>(_scheme, _host, _path,
                ContinuousIntegrationResource.class).build();
    }

    private String getValueOr(String value, String fallback) {
        return (value == null || value.isEmpty() ? fallback : value);
    }



    /**
     * Sends the recipe to the server's validation call; a non-OK status throws with the response
     * body as the message.
     */
    public void validaReceita(ReceitaUploadDTO receita) throws Exception {
        System.out.println("[ VALIDANDO RECEITA ]");
        Response response = continuousIntegrationResource.validaReceita(receita);

        if (response.getStatusInfo() != Response.Status.OK) {
            System.out.println();
            System.out.println("Erro status -> " + response.toString() + " - " + response.getStatusInfo());
            throw new Exception(response.readEntity(String.class));
        }
        response.close();
        System.out.println(" -> validate ok");
    }


    /**
     * Creates the recipe on the server, with errors handled as in validaReceita; the create steps
     * call it only after the file upload.
     */
    public void uploadReceita(ReceitaUploadDTO receita) throws Exception {
        System.out.println("[ UPLOADING RECEITA ]");
        Response response = continuousIntegrationResource.createReceita(receita);
        if (response.getStatusInfo() != Response.Status.OK) {
            System.out.println();
            System.out.println("Erro status -> " + response.toString() + " - " + response.getStatusInfo());
            throw new Exception(response.readEntity(String.class));
        }
        response.close();
        System.out.println(" -> upload ok");
    }


    /**
     * Removes the recipe of --pid and --versao for that content type. A non-OK status throws with
     * the response body as its message.
     */
    public void removeReceita(ReceitaUploadDTO.TipoConteudo tipoConteudo) throws Exception {
        System.out.println("[ REMOVENDO RECEITA ]");
        Response response = continuousIntegrationResource.removeReceita(produtoId, tipoConteudo, versao);
        if (response.getStatusInfo() != Response.Status.OK) {
            System.out.println();
            System.out.println("Erro status -> " + response.toString() + " - " + response.getStatusInfo());
            throw new Exception(response.readEntity(String.class));
        }
        response.close();
        System.out.println(" -> remove ok");
    }


    /**
     * --action takes one of these names, and each maps to one branch in Invoke.
     */
    public enum Action {
        show, create, remove, test
    }
}
