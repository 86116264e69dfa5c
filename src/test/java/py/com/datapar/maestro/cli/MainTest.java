/*
 * Runs cli.Main in a child JVM and checks exit codes: 0 for usage and help, 2 for a bad command or
 * option, 3 for a failure inside a command.
 */
package py.com.datapar.maestro.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainTest {

    @Test
    public void usageAndHelpExitZero() throws Exception {
        // No arguments and -help must both print the usage and exit 0.
        for (String[] args : new String[][]{{}, {"-help"}}) {
            CliRun run = CliRun.run(args);
            assertEquals(run.output, 0, run.exitCode);
            assertTrue(run.output, run.output.contains("CLI") && run.output.contains("Usage: maestro-cli"));
        }
    }

    @Test
    public void invalidCommandOrOptionExitTwo() throws Exception {
        CliRun unknown = CliRun.run("bogus");
        assertEquals(2, unknown.exitCode);
        assertTrue(unknown.output.contains("Expected a command, got bogus"));

        // The --action option is left out, so the command's own usage is printed with exit 2.
        CliRun missing = CliRun.run("liquibase", "--url:localhost:1521:XE", "--u:a", "--p:b", "x.xml");
        assertEquals(2, missing.exitCode);
        assertTrue(missing.output, missing.output.contains("--action") && missing.output.contains("Usage: liquibase"));
    }

    @Test
    public void failureInsideCommandExitThree() throws Exception {
        // The script does not exist and nothing answers at the given address, so the command fails
        // after parsing and exits 3.
        CliRun run = CliRun.run("executesql", "--action:execute", "missing.sql",
                "--url:jdbc:oracle:thin:@localhost:1:XE", "--u:a", "--p:b");
        assertEquals(run.output, 3, run.exitCode);
        assertTrue(run.output.contains("Exception"));
    }
}
