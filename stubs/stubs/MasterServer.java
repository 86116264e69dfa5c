package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.server.sun.http.SunHttpJaxrsServer;

import py.com.datapar.maestro.core.contract.rest.ClientApiResource;
import py.com.datapar.maestro.core.contract.rest.ConfigRestResource;
import py.com.datapar.maestro.core.contract.rest.EntregaRestResource;
import py.com.datapar.maestro.core.contract.rest.dto.AutorizaEntregaDTO;
import py.com.datapar.maestro.core.contract.rest.dto.ConfigDTO;
import py.com.datapar.maestro.core.contract.rest.dto.EntregaDTO;
import py.com.datapar.maestro.core.delivery.EndPointDirection;

/**
 * STAND-IN for a master server, which commands other machines and is not rebuilt here. It serves
 * ConfigRestResource, EntregaRestResource and ClientApiResource under /master-api/rest/, answers
 * 200 there and at that root (the ping of RestUtils.testConection), and keeps what it receives in
 * its lists and as JSON files in FOLDER (config-SERVICOAPPUUID, entrega-ENTREGAID,
 * autoriza-ENTREGAALVOID).
 * Start: java -cp target/maestro-stubs.jar:target/maestro-cli.jar stubs.MasterServer PORT FOLDER
 */
public class MasterServer {

    public final List<ConfigDTO> configs = new CopyOnWriteArrayList<>();
    public final List<EntregaDTO> entregas = new CopyOnWriteArrayList<>();
    public final List<AutorizaEntregaDTO> autorizacoes = new CopyOnWriteArrayList<>();
    private final File folder;
    private SunHttpJaxrsServer server;

    public MasterServer(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    public static void main(String[] args) {
        new MasterServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("master stand-in on port " + args[0] + ", folder " + args[1]);
    }

    public MasterServer start(int port) {
        server = Stubs.serve(EndPointDirection.MASTER.getEndPointPath(), port,
                (ConfigRestResource) config -> keep(configs, config, "config-" + config.getServicoAppUUID()),
                (EntregaRestResource) entrega -> keep(entregas, entrega, "entrega-" + entrega.getEntregaId()),
                (ClientApiResource) autoriza -> keep(autorizacoes, autoriza, "autoriza-" + autoriza.getEntregaAlvoID()),
                new Root());
        return this;
    }

    @Path("/")
    public static class Root {

        @GET
        public String root() {
            return "master";
        }
    }

    public void stop() {
        server.stop();
    }

    private <T> Response keep(List<T> list, T received, String name) {
        list.add(received);
        try {
            new ObjectMapper().writeValue(new File(folder, name + ".json"), received);
            return Response.ok("OK").build();
        } catch (IOException e) {
            return Response.serverError().entity(e.getMessage()).build();
        }
    }
}
