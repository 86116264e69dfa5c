package py.com.datapar.maestro.artifactory;

import org.apache.http.client.HttpResponseException;
import org.jfrog.artifactory.client.RepositoryHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Runs one remote action on the repository held by the wrapped ArtifactoryClientJava, which must
 * be set first. Upload and download use its remote path and streams, the lookups the path given.
 */
public class ArtifactoryClientActions  implements Serializable {

    ArtifactoryClientJava artifactoryClientJava;

    public ArtifactoryClientJava getArtifactoryClientJava() {
        return artifactoryClientJava;
    }

    public void setArtifactoryClientJava(ArtifactoryClientJava artifactoryClientJava) {
        this.artifactoryClientJava = artifactoryClientJava;
    }

    public ArtifactoryClientActions clienteArtifactoryJava(ArtifactoryClientJava artifactoryClientJava) {
        this.artifactoryClientJava=artifactoryClientJava;
        return this;
    }

    public Long doUpload(){
        org.jfrog.artifactory.client.model.File file=artifactoryClientJava
                .getArtifactory()
                .repository(artifactoryClientJava.getClientArtifactoyRepository())
                .upload(artifactoryClientJava.getFilePath(), artifactoryClientJava.getInputStream())
                .doUpload();
        // The size is what the server reports for the stored file.
        return file.getSize();
    }



    public Long doDownload() throws IOException {
        try (InputStream resultadoArtifactory=artifactoryClientJava
                .getArtifactory()
                .repository(artifactoryClientJava.getClientArtifactoyRepository())
                .download(artifactoryClientJava.getFilePath())
                .doDownload()) {
            // The remote stream is closed here; the output stream is written but not closed, as
            // whoever supplied it owns it.
            return copyLarge(resultadoArtifactory, artifactoryClientJava.getOutputStream());
        }
    }

    // Copies the whole input to the output and returns the number of bytes copied.
    private static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0L;
        int n;
        // read returns -1 only at end of stream. The count is a long, so files over 2 GiB do not
        // overflow it.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Returns null when the server answers 404; any other failure is rethrown unchanged.
     */
    public String getSha1(String filePath) {
        try {
            org.jfrog.artifactory.client.model.File file=artifactoryClientJava
                    .getArtifactory()
                    .repository(artifactoryClientJava.getClientArtifactoyRepository())
                    .file(filePath)
                    .info();
            return file.getChecksums().getSha1();
        }catch (Exception e){
            // A 404 means the file is absent, so the lookup yields null instead of an error.
            if(e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode()==404){
                return null;
            }
            throw e;
        }
    }

    public String getDownloadUri(String filePath) {
        try {
            org.jfrog.artifactory.client.model.File file=artifactoryClientJava
                    .getArtifactory()
                    .repository(artifactoryClientJava.getClientArtifactoyRepository())
                    .file(filePath)
                    .info();
            return file.getDownloadUri();
        }catch (Exception e){
            if(e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode()==404){
                return null;
            }
            throw e;
        }
    }


    public boolean fileExists(String filePath) throws IOException {
        try {
            RepositoryHandle repository=artifactoryClientJava
                    .getArtifactory()
                    .repository(artifactoryClientJava.getClientArtifactoyRepository());
            org.jfrog.artifactory.client.model.Item file=repository
                    .file(filePath)
                    .info();
            // A folder at that path counts as "not existing"; only a regular file gives true. The
            // file's info never says folder, so the repository tells.
            if(file!=null && !repository.isFolder(filePath)){
                return true;
            }
        }catch (Exception e){
            // Absence is reported as false; other HTTP or client errors still propagate.
            if(e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode()==404){
                return false;
            }
            throw e;
        }
        return false;
    }

}
