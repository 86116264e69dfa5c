/*
 * Checks how MaestroRestClient and MaestroRestUtils build addresses, and how their clients and
 * ping helpers behave against MasterServer and PlatformServer, reusing freePort and configManager
 * from DeliveryEngineTest. The first test needs no server. The second test uses one port first for
 * a master, then for a platform, then with nothing listening, which gives a success, ping replies
 * and refusals in turn.
 */
package py.com.datapar.maestro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.server.sun.http.SunHttpJaxrsServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py.com.datapar.maestro.core.contract.rest.ConfigRestResource;
import py.com.datapar.maestro.core.contract.rest.dto.ConfigDTO;
import py.com.datapar.maestro.core.contract.spi.ConfigManager;
import py.com.datapar.maestro.core.delivery.EndPointDirection;
import py.com.datapar.maestro.core.restclient.MaestroRestClient;
import py.com.datapar.maestro.core.restclient.MaestroRestUtils;
import py.com.datapar.maestro.domain.ClientTree;
import py.com.datapar.maestro.domain.commons.model.vo.TipoServidor;
import py.com.datapar.maestro.lib.utils.RestUtils;
import stubs.MasterServer;
import stubs.PlatformServer;

public class RestHelpersTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void addressesOfPlatformAndParentMaster() {
        ClientTree tree = new ClientTree("rest");
        tree.app.setPorta(8080);
        tree.servidor.setInternalHost("interno");
        // For tree.app the parent address is the platform URI under platform-api; for appFilho it
        // is the parent server's internal host and tree.app's port under master-api, each ending
        // with a slash.
        assertEquals("http://plat:8180/platform-api/rest/",
                MaestroRestClient.getMasterAddress(DeliveryEngineTest.configManager(TipoServidor.MASTER, tree.app, "plat:8180")));
        assertEquals("http://interno:8080/master-api/rest/",
                MaestroRestClient.getMasterAddress(DeliveryEngineTest.configManager(TipoServidor.MASTER, tree.appFilho, "plat:8180")));
        // The resource's path, config for ConfigRestResource, is appended to the master base
        // address.
        assertEquals(URI.create("http://h:1/master-api/rest/config"),
                MaestroRestClient.getResourceURI("h:1", EndPointDirection.MASTER, ConfigRestResource.class));
        assertEquals("http://plat:8180/platform-api/rest/file/download",
                MaestroRestUtils.getFileDownloadURI(DeliveryEngineTest.configManager(TipoServidor.MASTER, tree.app, "plat:8180")));
    }

    @Test
    public void clientsAndPingsAgainstStandIns() throws Exception {
        int port = DeliveryEngineTest.freePort();
        MasterServer master = new MasterServer(temp.newFolder()).start(port);
        // Calls the config resource through the client built for the master on this port; the
        // master records the DTO it received.
        Response response = MaestroRestClient.newClient("localhost:" + port, EndPointDirection.MASTER, ConfigRestResource.class)
                .processaConfigClient(new ConfigDTO().setServicoAppUUID("x"));
        assertEquals(200, response.getStatus());
        assertEquals("x", master.configs.get(0).getServicoAppUUID());
        master.stop();

        ClientTree tree = new ClientTree("ping");
        SunHttpJaxrsServer platform = PlatformServer.start(port, temp.newFolder());
        ConfigManager manager = DeliveryEngineTest.configManager(TipoServidor.MASTER, tree.app, "localhost:" + port);
        Response ping = MaestroRestUtils.validateConectionWithMaestro(manager);
        assertEquals(200, ping.getStatus());
        // Even the 200 ping carries the exact entity text asserted here.
        assertEquals("Callback error : {Maestro platform OK}", ping.getEntity());
        assertEquals("Sucesso!", RestUtils.testConection("localhost:" + port, "/platform-api/rest/utils/ping/maestro"));
        // A path the platform does not serve gives "Servidor sem configuracoes" instead of the
        // success text.
        assertEquals("Servidor sem configuracoes", RestUtils.testConection("localhost:" + port, "/nada"));
        platform.stop();

        // Once the port has no listener, the ping reports 500 and testConection reports a refused
        // connection.
        Response down = MaestroRestUtils.validateConectionWithMaestro(manager);
        assertEquals(500, down.getStatus());
        assertTrue(down.getEntity().toString().startsWith("Callback error"));
        assertEquals("Problemas com a URL - conexao recusada", RestUtils.testConection("localhost:" + port, "/"));
        // Built from the manager's platform URI, with the utils resource path and no trailing
        // slash.
        assertEquals(URI.create("http://localhost:" + port + "/platform-api/rest/utils"),
                MaestroRestClient.getResourceURI(manager, py.com.datapar.maestro.core.contract.rest.UtilsRestResource.class));
    }
}
