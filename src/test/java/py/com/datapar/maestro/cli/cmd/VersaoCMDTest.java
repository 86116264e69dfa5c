/*
 * Runs the versaoapp and versaodb commands through CliRun against a PlatformServer on a free local
 * port, then checks their console output and exit codes and the files the server writes under its
 * store folder. Class setup starts the server once and builds one app folder that every test
 * shares: a versioned executable copied from the test resources, a small text file, an empty file
 * and an 11 MiB random file in a subfolder. Each test uses its own pid (P1, P2, P3), so the
 * recipes and artefacts they leave in the shared store do not collide. Exit code 3 is the status
 * asserted for every refused action.
 */
package py.com.datapar.maestro.cli.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.jboss.resteasy.plugins.server.sun.http.SunHttpJaxrsServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py.com.datapar.maestro.cli.CliRun;
import stubs.PlatformServer;

/**
 * versaoapp and versaodb through cli.Main against the platform stand-in.
 */
public class VersaoCMDTest {

    /**
     * Class-level rule, so the folder and everything in it live as long as the static server and
     * store that are built inside it.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static SunHttpJaxrsServer server;
    private static String uri;
    private static File store;
    private static File app;

    @BeforeClass
    public static void start() throws Exception {
        // Binding port 0 lets the OS choose a free port, and the socket is closed before
        // PlatformServer binds that same port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        store = temp.newFolder("store");
        server = PlatformServer.start(port, store);
        // Holds the whole option text, so each run passes it as a single argument.
        uri = "--uri:localhost:" + port;

        app = temp.newFolder("app");
        new File(app, "sub").mkdir();
        Files.copy(Paths.get(VersaoCMDTest.class.getResource("/versioned.exe").toURI()), new File(app, "versioned.exe").toPath());
        Files.write(new File(app, "readme.txt").toPath(), "hello".getBytes());
        Files.write(new File(app, "empty.txt").toPath(), new byte[0]);
        // 11 * 1024 * 1024 = 11,534,336 bytes, large enough that its upload reports partial
        // progress; seed 1 makes the content the same on every run.
        byte[] big = new byte[11 * 1024 * 1024];
        new Random(1).nextBytes(big);
        Files.write(new File(app, "sub/big.bin").toPath(), big);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Maps a file URI, as the CLI prints it, to where PlatformServer keeps that file under
     * store/files.
     */
    private static File stored(String fileUri) {
        return new File(store, "files/" + fileUri);
    }

    /**
     * Progress is redrawn in place with carriage returns, so the output is split on \r and each
     * piece is checked for the P2 big artefact at 33%; only the P2 test can make it true.
     */
    private static boolean uploadedInChunks(String output) {
        return java.util.Arrays.stream(output.split("\r")).anyMatch(line -> line.contains("UP+ART:P2/APP/big") && line.contains("] 33%"));
    }

    @Test
    public void showListsVersionsAndSha1() throws Exception {
        CliRun run = CliRun.run("versaoapp", "--action:show", uri, "--pid:P1", "--versao:1.0", app.getPath());
        assertEquals(run.output, 0, run.exitCode);
        // The versioned file keeps its own version in its path, while the others get UNVERSIONED
        // in both the folder and the file name.
        assertTrue(run.output, run.output.contains("SHOW+ART:P1/APP/versioned/1.2/versioned-1.2.3.4.exe"));
        // The hex value is the SHA-1 the CLI is expected to print for the five bytes written to
        // readme.txt.
        assertTrue(run.output.contains("SHOW+ART:P1/APP/readme/UNVERSIONED/readme-UNVERSIONED.txt SHA1:AAF4C61DDCC5E8A2DABEDE0F3B482CD9AEA9434D"));
        assertTrue(run.output.contains("P1/APP/big/UNVERSIONED/big-UNVERSIONED.bin"));
    }

    @Test
    public void createUploadsInChunksSkipsKnownFilesAndRefusesDuplicates() throws Exception {
        String big = "P1/APP/big/UNVERSIONED/big-UNVERSIONED.bin";
        // With classifier x the classifier is appended before the extension, so big.bin is stored
        // as big-UNVERSIONED-x.bin.
        CliRun first = CliRun.run("versaoapp", "--action:create", uri, "--pid:P2", "--versao:1.0", "--classifier:x", app.getPath());
        assertEquals(first.output, 0, first.exitCode);
        assertTrue(first.output.contains("[ CONCLUIDO CRIACAO RECEITA APP]"));
        assertTrue(new File(store, "receitas/P2/APP/1.0.json").exists());
        // P1/APP/big/UNVERSIONED/big-UNVERSIONED.bin becomes
        // P2/APP/big/UNVERSIONED/big-UNVERSIONED-x.bin.
        File bigStored = stored(big.replace("P1", "P2").replace(".bin", "-x.bin"));
        assertArrayEquals(Files.readAllBytes(new File(app, "sub/big.bin").toPath()), Files.readAllBytes(bigStored.toPath()));
        assertTrue(uploadedInChunks(first.output));
        assertTrue(stored("P2/APP/empty/UNVERSIONED/empty-UNVERSIONED-x.txt").exists());

        long written = bigStored.lastModified();
        // Waits over a second so that a rewrite would change lastModified even where timestamps
        // have one-second resolution.
        Thread.sleep(1100);
        // New version 1.1 with the same files: the known big file must be skipped, so there are no
        // chunked progress lines and its timestamp stays unchanged.
        CliRun second = CliRun.run("versaoapp", "--action:create", uri, "--pid:P2", "--versao:1.1", "--classifier:x", app.getPath());
        assertEquals(second.output, 0, second.exitCode);
        assertFalse("skipped by <JA_TENGO>", uploadedInChunks(second.output));
        assertEquals(written, bigStored.lastModified());

        // Version 1.0 again, which already exists, is refused with exit 3 before any artefact is
        // uploaded.
        CliRun again = CliRun.run("versaoapp", "--action:create", uri, "--pid:P2", "--versao:1.0", app.getPath());
        assertEquals(3, again.exitCode);
        assertTrue(again.output.contains("Receita ja registrada"));
        assertFalse(again.output.contains("UP+ART"));
    }

    @Test
    public void removeDeletesRecipeAndFailsWhenAbsent() throws Exception {
        File db = temp.newFolder("db");
        Files.write(new File(db, "Script.xml").toPath(), "<databaseChangeLog/>".getBytes());
        // The same argument array is used for the create run only; versaodb names the changelog
        // with --cl.
        String[] create = {"versaodb", "--action:create", uri, "--pid:P3", "--versao:6", "--cl:Script.xml", db.getPath()};
        assertEquals(0, CliRun.run(create).exitCode);
        // Database files are stored under pid/DB/version with their own name, without the
        // UNVERSIONED naming used by versaoapp.
        assertTrue(stored("P3/DB/6/Script.xml").exists());
        assertTrue(new File(store, "receitas/P3/DB/6.json").exists());

        String[] remove = {"versaodb", "--action:remove", uri, "--pid:P3", "--versao:6", "--cl:Script.xml"};
        assertEquals(0, CliRun.run(remove).exitCode);
        assertFalse(new File(store, "receitas/P3/DB/6.json").exists());
        // Removing the same recipe a second time finds nothing and exits with 3.
        CliRun absent = CliRun.run(remove);
        assertEquals(3, absent.exitCode);
        assertTrue(absent.output.contains("Receita nao encontrada"));
    }

    @Test
    public void testActionPrintsUsageAndEmptyFolderFails() throws Exception {
        // The test action needs no folder; it prints usage and echoes the host and path it parsed
        // from a full http URI.
        CliRun test = CliRun.run("versaoapp", "--action:test", "--uri:http://localhost/platform-api/rest", "--pid:P1", "--versao:1");
        assertEquals(0, test.exitCode);
        assertTrue(test.output.contains("TESTING... Usage: versaoapp"));
        assertTrue(test.output, test.output.contains("host='localhost', path ='/platform-api/rest'"));

        // A folder with no files is refused before anything is sent.
        CliRun empty = CliRun.run("versaoapp", "--action:show", uri, "--pid:P1", "--versao:1", temp.newFolder("empty").getPath());
        assertEquals(3, empty.exitCode);
        assertTrue(empty.output.contains("Informe Os arquivos que compoe a receita!"));
    }
}
