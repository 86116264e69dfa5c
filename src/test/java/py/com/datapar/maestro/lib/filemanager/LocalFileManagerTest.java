/*
 * Tests LocalFileManager rooted in a temporary folder: saving, reading and deleting files, the
 * .sha1 sidecar that caches a file's hash and the steps that clear or refresh it, refusal of paths
 * that leave the root, and reading images and the oauth file.
 */
package py.com.datapar.maestro.lib.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalFileManagerTest {

    /**
     * The SHA-1 of "hello", in upper-case hex.
     */
    private static final String HELLO_SHA1 = "AAF4C61DDCC5E8A2DABEDE0F3B482CD9AEA9434D";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * LocalFileManager takes its root from user.home when it is built, so user.home points at the
     * temporary folder only during construction and is restored in finally, even if the
     * constructor throws.
     */
    private LocalFileManager manager() {
        String home = System.getProperty("user.home");
        System.setProperty("user.home", temp.getRoot().getPath());
        try {
            return new LocalFileManager();
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void filesWithSha1Sidecar() throws Exception {
        LocalFileManager manager = manager();
        assertTrue(manager.saveFile("P/a.txt", new ByteArrayInputStream("hello".getBytes())));
        assertTrue(manager.fileExists("P/a.txt"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        manager.getFile("P/a.txt", out);
        assertEquals("hello", out.toString());

        // getSha1 writes the hash it computes into the sidecar file next to the data file.
        assertEquals(HELLO_SHA1, manager.getSha1("P/a.txt"));
        File sidecar = new File(manager.getRootPath(), "P/a.txt.sha1");
        assertEquals(HELLO_SHA1, new String(Files.readAllBytes(sidecar.toPath())));
        // getSha1 trusts the sidecar value, and fileExists compares hashes regardless of case
        // ("cached" matches "CACHED"), while calcSHA1 always rehashes the file itself.
        manager.updateSha1("P/a.txt", "CACHED");
        assertEquals("CACHED", manager.getSha1("P/a.txt"));
        assertTrue(manager.fileExists("P/a.txt", "cached"));
        assertEquals(HELLO_SHA1, manager.calcSHA1("P/a.txt"));

        // Saving again deletes the sidecar, so no stale hash survives a rewrite.
        manager.saveFile("P/a.txt", new ByteArrayInputStream("hello".getBytes()));
        assertFalse("saveFile clears the sidecar", sidecar.exists());
        assertTrue(manager.fileExists("P/a.txt", HELLO_SHA1.toLowerCase()));
        // After writing through the output stream, the cached hash matches a fresh one, so the
        // sidecar is kept in step with the new content.
        try (OutputStream stream = manager.getOutputStream("P/a.txt")) {
            stream.write("hola".getBytes());
        }
        assertEquals(manager.calcSHA1("P/a.txt"), manager.getSha1("P/a.txt"));
        manager.deleteFile("P/a.txt");
        assertFalse(manager.fileExists("P/a.txt") || sidecar.exists());
        assertFalse(manager.fileExists("P/a.txt", HELLO_SHA1));
        // For a missing file, calcSHA1 gives an empty string rather than throwing.
        assertEquals("", manager.calcSHA1("P/a.txt"));

        // A path that climbs out of the root is rejected with IllegalArgumentException, and the
        // message names the path.
        try {
            manager.getFile("../fora.txt");
            throw new AssertionError("refused expected");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("../fora.txt"));
        }
    }

    @Test
    public void imagesAndOauthFile() throws Exception {
        LocalFileManager manager = manager();
        Files.write(new File(manager.diretorioRaizImagens(), "logo.png").toPath(), new byte[]{1, 2});
        assertArrayEquals(new byte[]{1, 2}, manager.getImage("logo.png"));
        // Image lookups return null, not an exception, both for a path that leaves the image
        // folder and for an absent file.
        assertNull(manager.getImage("../oauth/oauth.txt"));
        assertNull(manager.getImage("nada.png"));

        File oauth = new File(manager.getRootPath(), "oauth/oauth.txt");
        oauth.getParentFile().mkdirs();
        Files.write(oauth.toPath(), "ana\nbeto\n".getBytes());
        // The oauth file is read from oauth/oauth.txt under the root, one list entry per line.
        assertEquals(Arrays.asList("ana", "beto"), manager.getOathFileContent());
    }
}
