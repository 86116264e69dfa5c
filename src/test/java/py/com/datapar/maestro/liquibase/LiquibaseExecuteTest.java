/*
 * Tests LiquibaseExecute, ChangeLogBuilder and TestLiquibase against an H2 server reached through
 * Oracle-style URLs. Each scenario runs in a separate JVM via CliRun, and the tables and changelog
 * rows it leaves behind are then read back over JDBC.
 */
package py.com.datapar.maestro.liquibase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py.com.datapar.maestro.cli.CliRun;

/**
 * LiquibaseExecute, ChangeLogBuilder and TestLiquibase against the Oracle stand-in.
 */
public class LiquibaseExecuteTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Starts the H2 TCP server on port 1521 before each test and stops it afterwards.
     */
    @Rule
    public OracleStandIn oracle = new OracleStandIn();

    /**
     * Returns the first column of every row, each followed by ';', for example "um;dois;". The
     * user maestro connects with password maestro, and any other user with the other literal.
     */
    private static String rows(String user, String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(OracleStandIn.URL + "XE", user, user.equals("maestro") ? "maestro" : "<PASSWORD>");
             Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
            StringBuilder result = new StringBuilder();
            while (rows.next()) {
                result.append(rows.getString(1)).append(';');
            }
            return result.toString();
        }
    }

    @Test
    public void executesBuiltAndFileChangelogsAndGeneratesOne() throws Exception {
        File changelog = new File(temp.getRoot(), "changelog.xml");
        Files.copy(Paths.get(getClass().getResource("/liquibase/changelog.xml").toURI()), changelog.toPath());
        File generated = new File(temp.getRoot(), "generated.xml");

        // Passes the URL, the changelog to apply and the file to generate as the main method's
        // three arguments.
        CliRun run = CliRun.runMain(temp.getRoot(), Collections.emptyList(), "", LiquibaseExecuteRun.class.getName(),
                OracleStandIn.URL + "XE", changelog.getPath(), generated.getPath());
        assertEquals(run.output, 0, run.exitCode);
        // The second run, which has no changelog, fails, and its printed message must show up
        // while the process still exits with 0.
        assertTrue(run.output, run.output.contains("Error informe o changelog"));
        assertEquals("um;dois;", rows("maestro", "SELECT NOME FROM MAESTRO_PACK_TESTE ORDER BY ID"));
        assertEquals("Ana;", rows("maestro", "SELECT NOME FROM PESSOA"));
        // The built changelog gives ids v1-0 and v1-1, one per script, and the file changelog then
        // adds 1 and 2, all in execution order.
        assertEquals("v1-0;v1-1;1;2;", rows("maestro", "SELECT ID FROM MAESTRO_CHANGELOG ORDER BY ORDEREXECUTED"));
        String xml = new String(Files.readAllBytes(generated.toPath()));
        assertTrue(xml, xml.contains("tableName=\"PESSOA\"") && xml.contains("author=\"Maestro-Platform\""));
    }

    @Test
    public void testLiquibaseMainRunsItsChangelogOnItsHost() throws Exception {
        File folder = temp.newFolder("run");
        Files.write(new File(folder, "hosts").toPath(), "127.0.0.1 dbhost.example\n".getBytes());
        // The changelog is copied to this path under the run folder.
        File script = new File(folder, "C:/Users/devuser/workspace/DOLPHIN/DB/17.7.1/Script_17.7.1.xml");
        script.getParentFile().mkdirs();
        Files.copy(Paths.get(getClass().getResource("/liquibase/changelog.xml").toURI()), script.toPath());

        CliRun run = CliRun.runMain(folder, Arrays.asList("-Djdk.net.hosts.file=hosts"), "", TestLiquibase.class.getName());
        assertEquals(run.output, 0, run.exitCode);
        // That run's tables belong to demo_user, not maestro.
        assertEquals("Ana;", rows("demo_user", "SELECT NOME FROM PESSOA"));
    }
}
