package py.com.datapar.maestro.liquibase;

import java.nio.file.Files;

import org.h2.tools.Server;
import org.junit.rules.ExternalResource;

/**
 * The H2 TCP server behind the stand-in oracle.jdbc.OracleDriver, on port 1521 (the port that
 * DomainConts.CONNECTION_URL_SERVICO_DB names), with its databases in a new folder.
 */
public class OracleStandIn extends ExternalResource {

    public static final String URL = "jdbc:oracle:thin:@localhost:1521:";

    private Server server;

    @Override
    protected void before() throws Throwable {
        server = Server.createTcpServer("-tcpPort", "1521", "-baseDir", Files.createTempDirectory("oracle").toString(),
                "-ifNotExists").start();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
