package py.com.datapar.maestro.liquibase;

import java.io.File;
import java.sql.SQLException;

import org.h2.tools.Server;

/**
 * The H2 TCP server behind the stand-in oracle.jdbc.OracleDriver, on port 1521 (the port that
 * DomainConts.CONNECTION_URL_SERVICO_DB names), with its databases in the given folder.
 */
public class OracleStandIn {

    public static final String URL = "jdbc:oracle:thin:@localhost:1521:";

    public static Server start(File folder) throws SQLException {
        return Server.createTcpServer("-tcpPort", "1521", "-baseDir", folder.getAbsolutePath(), "-ifNotExists").start();
    }
}
