package stubs;

import org.jboss.resteasy.plugins.server.sun.http.SunHttpJaxrsServer;
import org.jboss.resteasy.spi.ResteasyDeployment;

/**
 * Stand-in support: serves resource objects under a root path on a port of this machine, with
 * RESTEasy's JSON and multipart providers.
 */
public class Stubs {

    public static SunHttpJaxrsServer serve(String rootPath, int port, Object... resources) {
        ResteasyDeployment deployment = new ResteasyDeployment();
        deployment.getResources().addAll(java.util.Arrays.asList(resources));
        SunHttpJaxrsServer server = new SunHttpJaxrsServer() {
            @Override
            public void stop() {
                // at once, rather than after RESTEasy's grace period for open exchanges
                httpServer.stop(0);
            }
        };
        server.setRootResourcePath(rootPath.replaceAll("/$", ""));
        server.setPort(port);
        server.setDeployment(deployment);
        server.start();
        return server;
    }
}
