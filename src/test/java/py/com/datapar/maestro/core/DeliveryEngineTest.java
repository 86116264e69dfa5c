/*
 * Exercises DeliveryEngine with its configuration, entrega and autoriza processors against
 * MasterServer and PlatformServer instances on free local ports, inside the CDI Container, which
 * is released after each test. Targets come from the ClientTree and EntregaPlan fixtures. Servers
 * are started on only some target ports, so some deliveries fail, and then the same engine is run
 * again to check that only the failed targets receive the call a second time. The static helpers
 * freePort and configManager are also used by the other test classes. connectionsTo reads the
 * Linux /proc tables, so the connection check depends on Linux.
 */
package py.com.datapar.maestro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.server.sun.http.SunHttpJaxrsServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py.com.datapar.maestro.core.contract.rest.dto.AutorizaEntregaDTO;
import py.com.datapar.maestro.core.contract.rest.dto.ConfigDTO;
import py.com.datapar.maestro.core.contract.rest.dto.EntregaDTO;
import py.com.datapar.maestro.core.contract.spi.ConfigManager;
import py.com.datapar.maestro.core.delivery.DeliveryAlvo;
import py.com.datapar.maestro.core.delivery.DeliveryEngine;
import py.com.datapar.maestro.core.delivery.DeliveryProcessor;
import py.com.datapar.maestro.core.delivery.DeliveryResponse;
import py.com.datapar.maestro.core.delivery.processors.AutorizaProcessor;
import py.com.datapar.maestro.core.delivery.processors.ConfigurationProcessor;
import py.com.datapar.maestro.core.delivery.processors.EntregaProcessor;
import py.com.datapar.maestro.domain.ClientTree;
import py.com.datapar.maestro.domain.Container;
import py.com.datapar.maestro.domain.EntregaPlan;
import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.commons.model.MaestroAppConfig;
import py.com.datapar.maestro.domain.commons.model.vo.TipoServidor;
import py.com.datapar.maestro.domain.entrega.model.EntregaAlvo;
import py.com.datapar.maestro.domain.entrega.service.EntregaAlvoService;
import py.com.datapar.maestro.domain.entrega.service.EntregaService;
import py.com.datapar.maestro.domain.logger.service.LogDataService;
import stubs.MasterServer;
import stubs.PlatformServer;

/**
 * The delivery engine against master stand-ins on this machine, in the CDI container.
 */
public class DeliveryEngineTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Lets the OS choose a free port and returns it after the socket closes, so a server can bind
     * it next.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Fixed server type; getAppConfig builds a new config on each call, carrying the given service
     * and platform URI, and either of them may be null.
     */
    public static ConfigManager configManager(TipoServidor tipo, ServicoApp servico, String platform) {
        return new ConfigManager() {
            public TipoServidor getTipoServidor() {
                return tipo;
            }

            public MaestroAppConfig getAppConfig() {
                return new MaestroAppConfig().setServicoMaestroApp(servico).setMaestroplatURI(platform);
            }
        };
    }

    /**
     * Adds a service named "app" plus its port to the tree's server, with one ConfigSchema for the
     * tree's filial, so that it counts as one more delivery target of the client.
     */
    private static ServicoApp app(ClientTree tree, int porta) {
        ServicoApp app = new ServicoApp();
        app.setNome("app" + porta);
        app.setPorta(porta);
        app.setServidor(tree.servidor);
        tree.servidor.getServicos().add(app);
        ConfigSchema schema = new ConfigSchema();
        schema.setFilial(tree.filial);
        app.getConfigSchema().add(schema);
        return app;
    }

    /**
     * Established connections whose far end is the given port, as the kernel lists them.
     */
    private static long connectionsTo(int port) throws Exception {
        // The kernel tables give ports as four uppercase hex digits after a colon, e.g. 8080
        // becomes ":1F90". After trimming and splitting, column 2 is the remote address and column
        // 3 is the state, where 01 means established.
        String remote = String.format(":%04X", port);
        long count = 0;
        // Both tables are read because the client may connect over IPv4 or IPv6.
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            count += Files.readAllLines(Paths.get(table)).stream().map(line -> line.trim().split("\\s+"))
                    .filter(columns -> columns[2].endsWith(remote) && columns[3].equals("01")).count();
        }
        return count;
    }

    @After
    public void release() {
        // Releasing the container after each test means the next test does not reuse this test's
        // container state.
        Container.release();
    }

    @Test
    public void configGoesToEveryMasterAndOnlyFailedOnesRunAgain() throws Exception {
        Container.get(LogDataService.class);
        ClientTree tree = new ClientTree("cfg" + freePort());
        tree.app.setPorta(freePort());
        // Without appFilho the targets are exactly tree.app, b and c.
        tree.servidor.getServicos().remove(tree.appFilho);
        ServicoApp b = app(tree, freePort());
        ServicoApp c = app(tree, freePort());
        // Only A and B have a listener, so the delivery to c is refused at connect time.
        MasterServer masterA = new MasterServer(temp.newFolder()).start(tree.app.getPorta());
        MasterServer masterB = new MasterServer(temp.newFolder()).start(b.getPorta());

        DeliveryEngine engine = DeliveryEngine.newDelivery(ConfigurationProcessor.class, configManager(TipoServidor.PLATFORM, null, null))
                .detectAlvos(tree.cliente).addBag(new ConfigDTO().setCliente(new byte[]{1}));
        List<DeliveryAlvo> ok = new ArrayList<>();
        List<DeliveryAlvo> errors = new ArrayList<>();
        // doItSyncWait returns false when any target fails, and it fills the ok and errors lists
        // it is given.
        assertEquals(false, engine.doItSyncWait(ok, errors));
        assertEquals(2, ok.size());
        // A refused connection is reported as INTERNAL_SERVER_ERROR, with the socket message kept
        // in the error text.
        assertEquals(c, errors.get(0).getServicoApp());
        assertEquals(Response.Status.INTERNAL_SERVER_ERROR, errors.get(0).getDeliveryResponse().getResponseStatus());
        assertTrue(errors.get(0).getDeliveryResponse().getErrorMessage().contains("Connection refused"));
        assertEquals(tree.app.getId(), masterA.configs.get(0).getServicoAppUUID());
        assertEquals(b.getId(), masterB.configs.get(0).getServicoAppUUID());

        MasterServer masterC = new MasterServer(temp.newFolder()).start(c.getPorta());
        // The rerun with the same lists sends only to c, the target that failed; ok grows from 2
        // to 3, and each master has received exactly one config.
        assertEquals(true, engine.doItSyncWait(ok, errors));
        assertEquals(3, ok.size());
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(masterA.configs.size(), masterB.configs.size(), masterC.configs.size()));
        // Four log entries match the four delivery attempts so far: three in the first run and c
        // once more in the rerun.
        assertEquals(4, Container.get(LogDataService.class).getLogDataByOwnerId(tree.empresa.getId()).size());

        // doIt's pool ends with its last target.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // doIt returns at once. The loop waits up to 10 s for every new thread whose name starts
        // with "pool-" (the default executor naming) to end, and doIt sends to all three targets
        // again.
        engine.doIt();
        long end = System.currentTimeMillis() + 10000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && t.getName().startsWith("pool-"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(2, 2, 2), Arrays.asList(masterA.configs.size(), masterB.configs.size(), masterC.configs.size()));
        // Still being before the deadline shows that the pool threads ended rather than the wait
        // timing out.
        assertTrue(System.currentTimeMillis() < end);
        for (MasterServer master : new MasterServer[]{masterA, masterB, masterC}) {
            master.stop();
        }

        // A PlatformServer does not serve the master config endpoint, so a delivery to its port
        // comes back NOT_FOUND with "Destination host unreachable".
        int platformPort = freePort();
        SunHttpJaxrsServer platform = PlatformServer.start(platformPort, temp.newFolder());
        tree.app.setPorta(platformPort);
        DeliveryResponse response = engine.processaSync(new DeliveryAlvo(tree.app, null));
        platform.stop();
        assertEquals(Response.Status.NOT_FOUND, response.getResponseStatus());
        assertTrue(response.getErrorMessage().contains("Destination host unreachable"));

        // A 404 and then a 422, which Response.Status does not list; neither leaves its connection open.
        int[] status = {404};
        // Answers every path with the status held in status[0] and the 3-byte body "nao"; the
        // array lets the handler see the change made after it starts.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status[0], 3);
            exchange.getResponseBody().write("nao".getBytes());
            exchange.close();
        });
        refusing.start();
        tree.app.setPorta(refusing.getAddress().getPort());
        // This first call gets the 404, and its result is not checked.
        engine.processaSync(new DeliveryAlvo(tree.app, null));
        status[0] = 422;
        response = engine.processaSync(new DeliveryAlvo(tree.app, null));
        // Zero established connections to the port shows that neither error response left its
        // connection open.
        assertEquals(0, connectionsTo(tree.app.getPorta()));
        refusing.stop(0);
        assertTrue(response.toString(), response.hasErrors());
        // The error message format is "{status} : {body}", and it is kept even for a code that
        // Response.Status does not list.
        assertEquals("{422} : {nao}", response.getErrorMessage());

        // An internalCallRest that throws a ProcessingException without a cause; Processa turns it
        // into SERVICE_UNAVAILABLE.
        DeliveryProcessor<Object> noCause = new DeliveryProcessor<Object>() {
            protected DeliveryResponse internalCallRest(DeliveryAlvo alvo, Object bag) {
                throw new ProcessingException("sem causa");
            }
        };
        response = noCause.Processa(new DeliveryAlvo(tree.app, null), null);
        assertEquals(Response.Status.SERVICE_UNAVAILABLE, response.getResponseStatus());
    }

    @Test
    public void entregaGoesToTheAlvosThatTheServerIsInChargeOf() throws Exception {
        // The plan's tree.app listens on a free port, and the master is started there.
        EntregaPlan plan = new EntregaPlan(freePort());
        MasterServer master = new MasterServer(temp.newFolder()).start(plan.tree.app.getPorta());
        EntregaAlvo alvo = Container.get(EntregaService.class)
                .preparaDeliveryOrderDaEntregaAlvo(Container.get(EntregaAlvoService.class).findOne(plan.alvo1.getId()));
        EntregaDTO bag = new EntregaDTO(new byte[]{1}, plan.entrega.getId(), plan.tree.empresa.getId(), plan.tree.produto.getId());

        List<String> delivered = new ArrayList<>();
        // The same bag is delivered once as the platform and once as a master running as tree.app.
        // The platform run reaches tree.app and the master run reaches appFilho, which gives the
        // order asserted below.
        for (ConfigManager manager : Arrays.asList(configManager(TipoServidor.PLATFORM, null, null),
                configManager(TipoServidor.MASTER, plan.tree.app, null))) {
            List<DeliveryAlvo> ok = new ArrayList<>();
            DeliveryEngine engine = DeliveryEngine.newDelivery(EntregaProcessor.class, manager).detectAlvos(alvo, false).addBag(bag);
            assertTrue(engine.doItSyncWait(ok, new ArrayList<>()));
            delivered.addAll(ok.stream().map(a -> a.getServicoApp().getId()).collect(Collectors.toList()));
        }
        assertEquals(Arrays.asList(plan.tree.app.getId(), plan.tree.appFilho.getId()), delivered);
        assertEquals(2, master.entregas.size());
        // The second entrega received carries the plan's entrega id.
        assertEquals(plan.entrega.getId(), master.entregas.get(1).getEntregaId());
        assertEquals(2, Container.get(LogDataService.class).getLogDataByOwnerId(plan.entrega.getId()).size());

        try {
            // A master running as appFilho has no schema in charge of this alvo, so detectAlvos
            // throws and names the empresa.
            DeliveryEngine.newDelivery(EntregaProcessor.class, configManager(TipoServidor.MASTER, plan.tree.appFilho, null)).detectAlvos(alvo, false);
            throw new AssertionError("no target expected");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("Não encontrado schema para entregar ao alvo::" + plan.tree.empresa.getNome()));
        }

        // A server that is no master refuses the authorisation; the rerun sends it to the master.
        int port = plan.tree.app.getPorta();
        // A PlatformServer takes over the master's port, so the first authorisation gets
        // NOT_FOUND. A MasterServer then takes the same port, and the rerun succeeds.
        master.stop();
        SunHttpJaxrsServer platform = PlatformServer.start(port, temp.newFolder());
        AutorizaEntregaDTO autoriza = AutorizaEntregaDTO.builder().entregaAlvoID(alvo.getId()).autorizado(true).build();
        DeliveryEngine engine = DeliveryEngine.newDelivery(AutorizaProcessor.class, configManager(TipoServidor.PLATFORM, null, null))
                .detectAlvos(alvo, false).addBag(autoriza);
        List<DeliveryAlvo> ok = new ArrayList<>();
        List<DeliveryAlvo> errors = new ArrayList<>();
        assertFalse(engine.doItSyncWait(ok, errors));
        platform.stop();
        assertEquals(Response.Status.NOT_FOUND, errors.get(0).getDeliveryResponse().getResponseStatus());
        MasterServer again = new MasterServer(temp.newFolder()).start(port);
        assertTrue(engine.doItSyncWait(ok, errors));
        again.stop();
        assertEquals(plan.tree.app, ok.get(0).getServicoApp());
        assertEquals(Boolean.TRUE, again.autorizacoes.get(0).getAutorizado());
    }
}
