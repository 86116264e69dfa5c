/*
 * Drives the liquibase and executesql commands through cli.Main in a child JVM against
 * OracleStandIn. Changelogs are copied from test resources into a class-wide temporary folder, and
 * results are checked by counting rows over JDBC. Each test points at its own database name (XE,
 * TNSDB, XL, XS, XT), so rows left by one test do not change another's counts. The tests cover
 * updates by plain URL and by TNS alias, progress logging and errors with updateL, running SQL
 * scripts, and the interactive test action.
 */
package py.com.datapar.maestro.cli.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py.com.datapar.maestro.cli.CliRun;
import py.com.datapar.maestro.liquibase.OracleStandIn;

/**
 * liquibase and executesql through cli.Main against the Oracle stand-in.
 */
public class LiquibaseCMDTest {

    /**
     * A ClassRule, so the folder and its copied resources are shared by every test in the class.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    /**
     * Runs once for the class; databases are told apart by the name appended to OracleStandIn.URL.
     */
    @ClassRule
    public static OracleStandIn oracle = new OracleStandIn();

    /**
     * Copies a classpath resource under /liquibase/ once and returns the copy's path. Later calls
     * reuse the existing copy.
     */
    private static String resource(String name) throws Exception {
        File copy = new File(temp.getRoot(), name);
        if (!copy.exists()) {
            Files.copy(Paths.get(LiquibaseCMDTest.class.getResource("/liquibase/" + name).toURI()), copy.toPath());
        }
        return copy.getPath();
    }

    /**
     * Returns the first column of the first row, so the query must return at least one row.
     */
    private static int count(String database, String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(OracleStandIn.URL + database, "maestro", "maestro");
             Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
            rows.next();
            return rows.getInt(1);
        }
    }

    @Test
    public void updateAppliesChangelogWithUrlAndWithTnsAlias() throws Exception {
        CliRun run = CliRun.run("liquibase", "--action:update", resource("changelog.xml"),
                "--url:localhost:1521:XE", "--u:maestro", "--p:maestro");
        assertEquals(run.output, 0, run.exitCode);
        // The changelog leaves one row in PESSOA and two entries in MAESTRO_CHANGELOG, one for
        // each change set.
        assertEquals(1, count("XE", "SELECT COUNT(*) FROM PESSOA"));
        assertEquals(2, count("XE", "SELECT COUNT(*) FROM MAESTRO_CHANGELOG"));

        // Copies tnsnames.ora into the temporary root, which --tns points at below.
        resource("tnsnames.ora");
        // The alias MAESTRODB must lead to the TNSDB database, as the next count checks.
        CliRun tns = CliRun.run("liquibase", "--action:update", resource("changelog.xml"),
                "--tns:" + temp.getRoot(), "--url:MAESTRODB", "--u:maestro", "--p:maestro");
        assertEquals(tns.output, 0, tns.exitCode);
        assertEquals(1, count("TNSDB", "SELECT COUNT(*) FROM PESSOA"));
    }

    @Test
    public void updateLLogsProgressAndFailsWithTheChangeSetError() throws Exception {
        CliRun run = CliRun.run("liquibase", "--action:updateL", resource("changelog.xml"),
                "--url:localhost:1521:XL", "--u:maestro", "--p:maestro");
        assertEquals(run.output, 0, run.exitCode);
        // updateL prints one line per change set in the form I[n/total] LB::Ran::->id -> Success!.
        assertTrue(run.output, run.output.contains("I[1/2] LB::Ran::->1 -> Success!"));
        assertTrue(run.output.contains("I[2/2] LB::Ran::->2 -> Success!"));
        assertEquals(2, count("XL", "SELECT COUNT(*) FROM MAESTRO_CHANGELOG"));

        CliRun failing = CliRun.run("liquibase", "--action:updateL", resource("failing.xml"),
                "--url:localhost:1521:XL", "--u:maestro", "--p:maestro");
        // A failing change set ends the command with exit 3. The output names the change set bad1
        // and the missing object NAO_EXISTE.
        assertEquals(failing.output, 3, failing.exitCode);
        assertTrue(failing.output.contains("LB::ERROR::->bad1"));
        assertTrue(failing.output.contains("NAO_EXISTE"));

        // An empty changelog file exists but is not valid, so exit 3 with the message below is
        // expected.
        File empty = temp.newFile("empty.xml");
        CliRun missing = CliRun.run("liquibase", "--action:updateL", empty.getPath(),
                "--url:localhost:1521:XL", "--u:maestro", "--p:maestro");
        assertEquals(3, missing.exitCode);
        assertTrue(missing.output.contains("ChangelogFile não existe ou inválido!"));
    }

    @Test
    public void executeSqlRunsScriptAndFailsOnWrongStatement() throws Exception {
        File script = temp.newFile("script.sql");
        // Two statements separated by semicolons and newlines; the table should then hold the
        // value 7.
        Files.write(script.toPath(), "CREATE TABLE SCRIPT_T (ID NUMBER(10));\nINSERT INTO SCRIPT_T VALUES (7);\n".getBytes());
        CliRun run = CliRun.run("executesql", "--action:execute", script.getPath(),
                "--url:jdbc:oracle:thin:@localhost:1521:XS", "--u:maestro", "--p:maestro");
        assertEquals(run.output, 0, run.exitCode);
        assertEquals(7, count("XS", "SELECT ID FROM SCRIPT_T"));

        File wrong = temp.newFile("wrong.sql");
        // An invalid statement must end the command with exit 3.
        Files.write(wrong.toPath(), "SELEC nada".getBytes());
        CliRun failing = CliRun.run("executesql", "--action:execute", wrong.getPath(),
                "--url:jdbc:oracle:thin:@localhost:1521:XS", "--u:maestro", "--p:maestro");
        assertEquals(3, failing.exitCode);
    }

    @Test
    public void testActionsAskForALineThenPrintUsage() throws Exception {
        for (String command : new String[]{"liquibase", "executesql"}) {
            // The test action reads one line from standard input, echoes it in its message and
            // prints the command's usage without error, for both commands.
            CliRun run = CliRun.runWithInput("linha\n", command, "--action:test", "x.xml",
                    "--url:jdbc:oracle:thin:@localhost:1521:XT", "--u:maestro", "--p:maestro");
            assertEquals(run.output, 0, run.exitCode);
            assertTrue(run.output.contains("no sei o que es:linha"));
            assertTrue(run.output.contains("Usage: " + command));
            assertFalse(run.output.contains("Exception"));
        }
    }
}
