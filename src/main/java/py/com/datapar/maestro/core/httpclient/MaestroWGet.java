/*
 * Downloads one artefact from a URL into a target file with the wget library and reports progress
 * as an Observable. run() extracts the URL info and then downloads. The library calls back into a
 * notify lambda, which copies the library state into mState, builds a status line in
 * lastDownloadInfo, and notifies observers on DONE, ERROR, STOP, RETRYING and throttled
 * DOWNLOADING updates. An exception in run sets ERROR and notifies. Observers read the state and
 * text through the getters during that notification.
 */
package py.com.datapar.maestro.core.httpclient;

import com.github.axet.wget.WGet;
import com.github.axet.wget.info.DownloadInfo;
import com.github.axet.wget.info.URLInfo;

import java.io.File;
import java.net.URL;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;

import py.com.datapar.maestro.domain.produto.model.Artefato;

/**
 * Classe para descarga de um Artefato a partir de uma URL, baseada em WGet.
 */
public class MaestroWGet extends Observable implements Runnable {

    private Artefato artefato;
    private URL url;
    private File target;
    private final String mFileName;
    /**
     * Starts as DOWNLOADING, so a download that has not run counts as incomplete but not as an
     * error.
     */
    private URLInfo.States mState;
    private String mSha1;
    private WGet wget;
    /**
     * Passed to both the extract and the download calls of the library.
     */
    private AtomicBoolean stop = new AtomicBoolean(false);

    /**
     * Time in milliseconds and byte count at the last progress report; the transfer rate is
     * computed from them.
     */
    private long last = 0;
    private long lastDown = 0;
    private String lastDownloadInfo;

//==============================================================================
    /**
     * Status do download
     *
     * @return true se o download esta parado, com erro ou em nova tentativa
     */
    public boolean isErrorState() {
        return (mState == URLInfo.States.STOP
                || mState == URLInfo.States.ERROR
                || mState == URLInfo.States.RETRYING);
    }

    public boolean isNotComplete() {
        return mState != URLInfo.States.DONE;
    }

    /**
     * Processo de download foi parado por erro
     *
     * @return true se o estado e ERROR
     */
    public boolean hasSevereErrors() {
        return mState == URLInfo.States.ERROR;
    }

//==============================================================================
    public String getFileName() {
        return mFileName;
    }

//==============================================================================
    public long getFileSize() {
        return artefato.getFileSize();
    }

//==============================================================================
    public String getSha1() {
        return mSha1;
    }

//==============================================================================
    public URLInfo.States getState() {
        return mState;
    }

//==============================================================================
    public String getLastDownloadInfo() {
        return lastDownloadInfo;
    }

//==============================================================================
    public Artefato getArtefato() {
        return artefato;
    }

    // Marca o download para ser refeito
    public void invalidate() {
        // Sets RETRYING without notifying, which makes isNotComplete true so downloadPool submits
        // the download again.
        this.mState = URLInfo.States.RETRYING;
    }

//==============================================================================
    public MaestroWGet(URL url, File target, Artefato artefato) {
        this.url = url;
        this.target = target;
        this.artefato = artefato;
        this.mFileName = artefato.getNome();
        this.mState = URLInfo.States.DOWNLOADING;
        this.mSha1 = artefato.getSha1();

        // Parent directories are created when the download is constructed, before anything is
        // fetched.
        target.getParentFile().mkdirs();
    }

    // Processo de download principal
    @Override
//==============================================================================
    public void run() {
        final DownloadInfo info = new DownloadInfo(this.url);
        Runnable notify = () -> {

            String fileInfo = String.format("FILE:%s | SHA1:%s | SIZE: %s / %s ",
                    getFileName(),
                    getSha1(),
                    FileUtils.byteCountToDisplaySize(info.getCount()),
                    FileUtils.byteCountToDisplaySize(getFileSize()));

            // Updated before the switch, so observers notified below see the new state.
            mState = info.getState();

            switch (info.getState()) {
                // Extraction phases only update the text; observers are not notified.
                case EXTRACTING:
                case EXTRACTING_DONE:
                    lastDownloadInfo = String.format("INICIALIZANDO:: %s", fileInfo);
                    break;
                case DONE:
                case ERROR:
                case STOP:
                    // The state name becomes the prefix, for example "DONE:: FILE:...".
                    lastDownloadInfo = String.format(mState + ":: %s", fileInfo);
                    stateChanged();
                    break;
                case RETRYING:
                    lastDownloadInfo = String.format("RETRYING:: %s", fileInfo);
                    stateChanged();
                    break;
                case DOWNLOADING:
                    long now = System.currentTimeMillis();
                    final long nowDown = info.getCount();

                    // At most one progress notification per millisecond; the first always passes
                    // because last starts at 0.
                    if (now > last) {
                        // Integer percentage, for example 250 of 1000 bytes gives "25%".
                        String perc = String.format("%d%%", nowDown * 100 / getFileSize());
                        // Bytes per millisecond approximates kB/s, for example 512000 bytes in 500
                        // ms gives "1024".
                        String kbps = String.format("%.0f", (nowDown - lastDown) / (float) (now - last));
                        lastDownloadInfo = String.format("%s :: %s [%s kB/s]", fileInfo, perc, kbps);
                        last = now;
                        lastDown = nowDown;
                        stateChanged();
                    }
                    break;

                default:
                    break;
            }
        };

        try {

            // Reset on each run, so a resubmitted download measures its rate from scratch.
            last = 0;
            lastDown = 0;
            lastDownloadInfo = "";

            // Extrai as informacoes do download
            info.extract(stop, notify);

            // Downloads longer than 512000 bytes use multipart.
            if (info.getLength() > 500*1024) {
                info.enableMultipart();
            }

            // wget processo direto
            this.target.delete(); // apaga arquivo anterior, se existir
            this.wget = new WGet(info, this.target);
            wget.download(stop, notify);

        } catch (final Exception e) {
            e.printStackTrace();
            // Marks the download as failed and notifies observers, which count it as a severe
            // error.
            setState(URLInfo.States.ERROR);
        }

    }

//==============================================================================
    protected void setState(URLInfo.States value) {
        this.mState = value;
        stateChanged();
    }

//==============================================================================
    protected void stateChanged() {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // afterwards.
        setChanged();
        notifyObservers();
    }

}
