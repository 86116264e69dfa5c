/*
 * Runs MaestroDownloadManager against a PlatformServer started fresh for each test, with the
 * download URI derived through MaestroRestUtils from a master config that points at that server.
 * artefato writes seeded random bytes into the server's store and returns an Artefato with its
 * name, URI, size and SHA-1; when stored is false it deletes the file again, so downloading it
 * fails. The one test downloads a batch, checks the callbacks and error counts, repairs what
 * failed, downloads again, and checks that an escaping path is refused.
 */
package py.com.datapar.maestro.core.httpclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.resteasy.plugins.server.sun.http.SunHttpJaxrsServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py.com.datapar.maestro.cli.CliUtils;
import py.com.datapar.maestro.core.DeliveryEngineTest;
import py.com.datapar.maestro.core.restclient.MaestroRestUtils;
import py.com.datapar.maestro.domain.ClientTree;
import py.com.datapar.maestro.domain.commons.model.vo.TipoServidor;
import py.com.datapar.maestro.domain.produto.model.Artefato;
import stubs.PlatformServer;

/**
 * Downloads of artefacts from the platform stand-in's file download.
 */
public class MaestroDownloadManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private SunHttpJaxrsServer platform;
    private File store;
    private String uri;

    @Before
    public void start() throws Exception {
        int port = DeliveryEngineTest.freePort();
        store = temp.newFolder("store");
        platform = PlatformServer.start(port, store);
        uri = MaestroRestUtils.getFileDownloadURI(DeliveryEngineTest.configManager(TipoServidor.MASTER, new ClientTree("dl").app, "localhost:" + port));
    }

    @After
    public void stop() {
        platform.stop();
    }

    private Artefato artefato(String fileUri, int size, boolean stored) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content depend on the size alone, so writing the same
        // size again reproduces the same bytes and SHA-1.
        new Random(size).nextBytes(bytes);
        File file = new File(store, "files/" + fileUri);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        // The SHA-1 is taken before any deletion, so an artefact that is not stored still has a
        // checksum.
        Artefato artefato = new Artefato().setNome(file.getName()).setFileUri(fileUri).setFileSize(size).setSha1(CliUtils.calcSHA1(file));
        if (!stored) {
            file.delete();
        }
        return artefato;
    }

    @Test
    public void downloadsWithCallbacksCountsErrorsAndDownloadsAgainTheIncomplete() throws Exception {
        // 700 * 1024 = 716,800 bytes, next to a 100-byte file and a 10-byte one that the server
        // does not have.
        Artefato big = artefato("P/APP/big/1/big-1.bin", 700 * 1024, true);
        Artefato small = artefato("P/APP/small/1/small-1.txt", 100, true);
        Artefato missing = artefato("P/APP/missing/1/missing-1.txt", 10, false);
        File out = temp.newFolder("out");
        AtomicInteger progress = new AtomicInteger();
        AtomicInteger completed = new AtomicInteger();
        // The completion callback returns a boolean; here it is always true, because the counter
        // is already above 0 after it is incremented.
        MaestroDownloadManager manager = new MaestroDownloadManager().outputFolder(out.getPath())
                .onProgress((download, info) -> progress.incrementAndGet())
                .onDownloadCompleto((download, info) -> completed.incrementAndGet() > 0)
                .queueArtefatos(uri, Arrays.asList(big, small, missing));

        // The pool reports false because the third artefact fails; only big and small complete, so
        // completed is 2.
        assertFalse(manager.downloadPool());
        assertTrue(progress.get() > 0);
        assertEquals(2, completed.get());
        assertArrayEquals(Files.readAllBytes(new File(store, "files/" + big.getFileUri()).toPath()),
                Files.readAllBytes(new File(out, big.getFileUri()).toPath()));
        assertTrue(manager.getNumSevereErrors() > 0);
        assertEquals(missing, manager.getArtefatosComErro().get(0).getArtefato());

        // Same size, so the same seed and the same bytes, which match the SHA-1 recorded earlier.
        artefato(missing.getFileUri(), 10, true);
        // Index 1 is small in queue order; invalidating it marks it to be downloaded again even
        // though it completed.
        manager.getDownloadList().get(1).invalidate();
        java.util.Set<Artefato> again = java.util.concurrent.ConcurrentHashMap.newKeySet();
        // The new callback records each artefact it sees and returns false for small, so the pool
        // reports false even though both files arrive; big is not downloaded again.
        manager.onDownloadCompleto((download, info) -> again.add(download.getArtefato()) && !download.getArtefato().equals(small));
        assertFalse("the completion callback refused one", manager.downloadPool());
        assertEquals(new java.util.HashSet<>(Arrays.asList(small, missing)), again);
        assertEquals(0, manager.getNumSevereErrors());
        assertTrue(new File(out, missing.getFileUri()).exists());
        assertEquals(0, manager.getArtefatosIncompletos().size());

        try {
            // A relative path that climbs out of the output folder is refused, and the message
            // names that path.
            manager.addDownload(uri, "../fora.txt", small);
            throw new AssertionError("refused expected");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("../fora.txt"));
        }
    }
}
