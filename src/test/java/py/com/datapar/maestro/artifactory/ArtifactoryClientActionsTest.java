/*
 * Starts ArtifactoryServer on a free local port, backed by a temporary folder. It uploads five
 * bytes with ArtifactoryClientJava through ArtifactoryClientActions, then downloads them back. It
 * checks the checksum, the download URI and the existence lookups for present and absent paths,
 * then closes the client and stops the server.
 */
package py.com.datapar.maestro.artifactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py.com.datapar.maestro.core.DeliveryEngineTest;
import stubs.ArtifactoryServer;

/**
 * The Artifactory client against the Artifactory stand-in.
 */
public class ArtifactoryClientActionsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void uploadDownloadInfoAndAbsentPaths() throws Exception {
        // A free port lets test runs avoid fixed-port clashes.
        int port = DeliveryEngineTest.freePort();
        ArtifactoryServer server = new ArtifactoryServer(temp.newFolder()).start(port);
        ArtifactoryClientJava client = new ArtifactoryClientJava().clientArtifactoryURL("http://localhost:" + port + "/artifactory")
                .clientArtifactoryUsername("u").clientArtifactoryPassword("p").clientArtifactoyRepository("libs")
                .filePath("P/APP/a.txt").inputStream(new ByteArrayInputStream("hello".getBytes()));
        ArtifactoryClientActions actions = new ArtifactoryClientActions().clienteArtifactoryJava(client);

        // doUpload returns the number of bytes sent: "hello" is 5.
        assertEquals(Long.valueOf(5), actions.doUpload());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The download writes into the stream held by the client, so it must be set before
        // doDownload.
        client.outputStream(out);
        assertEquals(Long.valueOf(5), actions.doDownload());
        assertEquals("hello", out.toString());
        // The checksum the server reports for the uploaded content.
        assertEquals("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", actions.getSha1("P/APP/a.txt"));
        assertEquals("http://localhost:" + port + "/artifactory/libs/P/APP/a.txt", actions.getDownloadUri("P/APP/a.txt"));
        assertTrue(actions.fileExists("P/APP/a.txt"));
        // The lookups ask the path they are given, not the one the client holds for transfers.
        assertFalse(actions.fileExists("P/APP"));
        assertFalse(actions.fileExists("P/APP/nada.txt"));
        // Absent paths give null instead of throwing.
        assertNull(actions.getSha1("P/APP/nada.txt"));
        assertNull(actions.getDownloadUri("P/APP/nada.txt"));
        client.close();
        server.stop();
    }
}
