/*
 * Coordinates several artefact downloads from the master. Each artefact becomes a MaestroWGet that
 * is kept in mDownloadList and observed by this manager. Downloads run one at a time on a
 * single-thread executor. If startPool() ran before queue(), each download is submitted as it is
 * queued and downloadSyncWait() then waits for them. Otherwise downloadPool() creates the pool,
 * submits every incomplete download and waits. update() is called on the download thread for each
 * state notification; it counts errors and forwards progress and completion to the registered
 * callbacks.
 */
package py.com.datapar.maestro.core.httpclient;

import com.github.axet.wget.info.URLInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import py.com.datapar.maestro.core.restclient.MaestroRestUtils;
import py.com.datapar.maestro.domain.produto.model.Artefato;

/**
 * Gerenciador de downloads
 *
 * Classe para gerenciar multiplos downloads de artefatos do mestre
 */
public class MaestroDownloadManager implements Observer, Closeable {

    /**
     * Holds every download added, finished or not, so downloadPool can resubmit the ones not yet
     * DONE.
     */
    private ArrayList<MaestroWGet> mDownloadList = new ArrayList<MaestroWGet>();

    /**
     * Counts notifications in ERROR state.
     */
    private int numSevereErrors = 0;
    /**
     * Counts every error-state notification, retries included, plus completions rejected by the
     * completion callback; downloadSyncWait reports success only when it stays zero.
     */
    private int numErrors = 0;

    /**
     * If the pool is not null, queued downloads start automatically.
     * Otherwise they start when downloadPool() is called.
     */
    private ExecutorService pool;
    /**
     * Must be set before addDownload. With a null folder, new File(null, path) resolves the path
     * against the working directory.
     */
    private String outputFolder;

    // Callbacks para processar progresso e downloads completos
    private BiFunction<MaestroWGet, String, Boolean> downloaderConsumer;
    /**
     * Optional callbacks; the completion callback returns false to mark a finished file as
     * invalid.
     */
    private BiConsumer<MaestroWGet, String> progressConsumer;

//==============================================================================
    public ArrayList<MaestroWGet> getDownloadList() {
        return mDownloadList;
    }

//==============================================================================
    public int getNumSevereErrors() {
        return numSevereErrors;
    }

//==============================================================================
    public boolean downloadPool() throws Exception {

        // A new pool is created on every call, and the counters are reset so the result reflects
        // this run only.
        startPool();
        numSevereErrors = 0;
        numErrors = 0;

        // Envia ao pool todos os downloads ainda nao completos
        mDownloadList.stream().filter(MaestroWGet::isNotComplete).forEach(pool::submit);
        return downloadSyncWait();
    }

//==============================================================================
    public MaestroDownloadManager startPool() {
        // A single worker thread means queued downloads run strictly in submission order.
        pool = Executors.newSingleThreadExecutor();
        return this;
    }

//==============================================================================
    public boolean downloadSyncWait() throws Exception {

        // Aguarda a finalização do download
        pool.shutdown();
        // Waits without any practical time limit; after shutdown the pool accepts no more
        // submissions, so queue() then fails with RejectedExecutionException.
        pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        return numErrors == 0;
    }

//==============================================================================
    public MaestroDownloadManager outputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
        // Creates the folder and any missing parents up front.
        new File(outputFolder).mkdirs();
        return this;

    }

//==============================================================================
    public MaestroDownloadManager queue(String baseURI, Artefato artefato) {

        // The artefact's file URI serves both as the path appended to the base URI and as the
        // relative target path.
        MaestroWGet downloader = addDownload(baseURI, artefato.getFileUri(), artefato);
        if (pool != null) {
            pool.submit(downloader);
        }

        return this;
    }

//==============================================================================
    // Descarga um artefato do produto
    public MaestroWGet addDownload(String baseURI, String filePath, Artefato artefato) {

        URL verifiedURL = null;
        try {
            // On a bad URI the exception is only printed and verifiedURL stays null.
            verifiedURL = MaestroRestUtils.concatenateURI(new URI(baseURI), filePath);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Checked only when the JVM runs with assertions enabled.
        assert verifiedURL != null;

        // resolveTarget may throw before the download is registered, so nothing is added for a
        // rejected path.
        MaestroWGet fd = new MaestroWGet(verifiedURL, resolveTarget(outputFolder, filePath), artefato);
        // Registered as observer before submission, so no notification from the worker is missed.
        fd.addObserver(this);
        mDownloadList.add(fd);
        return fd;
    }

//==============================================================================
    // Resolve o arquivo de destino, mantendo-o dentro da pasta de saida
    private static File resolveTarget(String outputFolder, String filePath) {
        // Normalizing collapses "a/../b" to "b", so "lib/x.jar" passes while "/x", "../x" and
        // "a/../../x" are rejected.
        Path relative = Paths.get(filePath).normalize();
        if (relative.getRoot() != null || relative.startsWith("..")) {
            throw new IllegalArgumentException("Caminho de artefato invalido: " + filePath);
        }
        return new File(outputFolder, filePath);
    }

//==============================================================================
    @Override
    public void close() throws IOException {
        // Stops new submissions but does not wait for running downloads.
        if (pool != null) {
            pool.shutdown();
        }
    }

//==============================================================================
    @Override
    public void update(Observable o, Object arg) {
        // The cast relies on only MaestroWGet instances registering this manager.
        MaestroWGet downloader = (MaestroWGet) o;

        // Error state includes STOP, ERROR and RETRYING, so a download that retries and later
        // succeeds still raises numErrors.
        if (downloader.isErrorState()) {
            numErrors++;
            System.out.println();

            if (downloader.hasSevereErrors()) {
                System.err.println("<<< SEVERE State : " + downloader.getState() + " File:" + downloader.getFileName() + " >>>");
                numSevereErrors++;

            } else {
                System.err.println("<<< RETRY State : " + downloader.getState() + " File:" + downloader.getFileName() + " >>>");

            }

        } else if (downloader.getState() == URLInfo.States.DOWNLOADING) {

            String fmt_fileInfo = downloader.getLastDownloadInfo();
            if (progressConsumer != null) {
                progressConsumer.accept(downloader, fmt_fileInfo);
            }

        } else if (downloader.getState() == URLInfo.States.DONE) {

            // Informa downloads finalizados
            String fmt_fileInfo = downloader.getLastDownloadInfo();

            // With no completion callback, every finished download is accepted as valid.
            boolean valido = (downloaderConsumer != null
                    ? downloaderConsumer.apply(downloader, fmt_fileInfo)
                    : true);

            if (!valido) {
                numErrors++;
            }

        } else if (downloader.getState() == URLInfo.States.RETRYING) {
            // Do nothing
        } else {
            // Thrown on the download thread inside notifyObservers for any state not handled
            // above.
            throw new IllegalArgumentException("<<< STATE NO TRATADO!! : " + downloader.getState() + " File:" + downloader.getFileName() + " >>>");
        }

    }

//==============================================================================
    public MaestroDownloadManager queueArtefatos(String urifileGET, List<Artefato> artefatos) {
        artefatos.forEach(artefato -> queue(urifileGET, artefato));
        return this;
    }

//==============================================================================
    public MaestroDownloadManager onProgress(BiConsumer<MaestroWGet, String> progressConsumer) {
        this.progressConsumer = progressConsumer;

        return this;
    }

//==============================================================================
    public MaestroDownloadManager onDownloadCompleto(BiFunction<MaestroWGet, String, Boolean> downloaderConsumer) {
        this.downloaderConsumer = downloaderConsumer;
        return this;
    }

//==============================================================================
    public List<MaestroWGet> getArtefatosComErro() {
        // Only downloads that ended in ERROR count here; STOP and RETRYING are left out.
        return getDownloadList().stream().filter(downloader
                -> (downloader.hasSevereErrors())).collect(Collectors.toList());

    }

//==============================================================================
    public List<MaestroWGet> getArtefatosIncompletos() {
        // Includes downloads that have never run, because their state starts as DOWNLOADING.
        return getDownloadList().stream().filter(downloader
                -> (downloader.isNotComplete())).collect(Collectors.toList());

    }

}
