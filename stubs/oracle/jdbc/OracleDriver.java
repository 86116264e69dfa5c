package oracle.jdbc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the Oracle JDBC driver: no Oracle server runs here. It takes the place of the real
 * oracle.jdbc.OracleDriver when it comes first on the classpath, and hands each connection on to
 * an H2 TCP server in Oracle mode:
 * jdbc:oracle:thin:@HOST:PORT:SID and @//HOST:PORT/SERVICE go to jdbc:h2:tcp://HOST:PORT/SID;
 * @ALIAS is looked up in tnsnames.ora of the folder named by the property oracle.net.tns_admin.
 */
public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";
    private static final Pattern SID = Pattern.compile("(?://)?([^:/]+):(\\d+)[:/](\\w+)");

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void main(String[] args) {
        System.out.println("Oracle JDBC stand-in over H2 " + org.h2.engine.Constants.FULL_VERSION);
    }

    /**
     * The H2 URL for an Oracle thin URL.
     */
    static String toH2(String url) throws SQLException {
        String address = url.substring(PREFIX.length());
        Matcher matcher = SID.matcher(address);
        if (!matcher.matches()) {
            matcher = SID.matcher(lookupAlias(address));
        }
        if (!matcher.matches()) {
            throw new SQLException("Endereco Oracle invalido: " + url);
        }
        return String.format("jdbc:h2:tcp://%s:%s/%s;MODE=Oracle", matcher.group(1), matcher.group(2), matcher.group(3));
    }

    /**
     * HOST:PORT/NAME of the alias's entry in tnsnames.ora.
     */
    private static String lookupAlias(String alias) throws SQLException {
        String folder = System.getProperty("oracle.net.tns_admin");
        try {
            String names = new String(Files.readAllBytes(new File(folder, "tnsnames.ora").toPath()), StandardCharsets.UTF_8);
            Matcher entry = Pattern.compile("(?is)(?:^|\\n)\\s*" + Pattern.quote(alias)
                    + "\\s*=.*?HOST\\s*=\\s*([^)\\s]+).*?PORT\\s*=\\s*(\\d+).*?(?:SERVICE_NAME|SID)\\s*=\\s*(\\w+)").matcher(names);
            if (entry.find()) {
                return entry.group(1) + ":" + entry.group(2) + "/" + entry.group(3);
            }
        } catch (IOException | NullPointerException e) {
            throw new SQLException("tnsnames.ora nao lido em " + folder, e);
        }
        throw new SQLException("Alias TNS nao encontrado: " + alias);
    }

    /**
     * The connection, with the dictionary view ALL_SEQUENCES that Hibernate's Oracle dialect reads.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection connection = new org.h2.Driver().connect(toH2(url), info);
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE VIEW IF NOT EXISTS PUBLIC.ALL_SEQUENCES AS SELECT SEQUENCE_SCHEMA SEQUENCE_OWNER,"
                    + " SEQUENCE_NAME, MIN_VALUE, MAX_VALUE, INCREMENT INCREMENT_BY FROM INFORMATION_SCHEMA.SEQUENCES");
        }
        return connection;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 19;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
