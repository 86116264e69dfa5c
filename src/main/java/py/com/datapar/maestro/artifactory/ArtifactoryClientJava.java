/*
 * Holds the settings and per-transfer data that ArtifactoryClientActions reads: server URL and
 * credentials, the repository key, the remote file path, and the streams to upload from or
 * download into. Each field has a getter, a plain setter and a same-named fluent method that
 * returns this, so a client can be configured in one chained expression. The Artifactory client
 * itself is built lazily from the URL, username and password on the first getArtifactory call and
 * then reused, and close shuts it down only if it was built.
 */
package py.com.datapar.maestro.artifactory;

import java.io.IOException;

import org.jfrog.artifactory.client.ArtifactoryClientBuilder;

public class ArtifactoryClientJava  implements java.io.Closeable {


    /**
     * Stays null until getArtifactory builds it; close checks this to know whether there is
     * anything to shut down.
     */
    private org.jfrog.artifactory.client.Artifactory artifactory;
    /**
     * Path inside the repository; doUpload writes to it and doDownload reads from it.
     */
    private String filePath;
    private String filePathLocal;
    private String[] property;
    private String[] mandatoryProperty;
    /**
     * Key of the repository that every action in ArtifactoryClientActions targets.
     */
    private String clientArtifactoyRepository;
    private String clientArtifactoryUsername;
    private String clientArtifactoryPassword;
    private String clientArtifactoryURL;
    private String clientArtifactoryAccessToken;

    /**
     * Destination for doDownload, which writes into it without closing it, so whoever set it keeps
     * ownership and must close it.
     */
    private java.io.OutputStream outputStream;
    /**
     * Source handed to the upload call in doUpload.
     */
    private java.io.InputStream inputStream;

    /**
     * Synchronized so that two threads making the first call at the same time still build and
     * share a single client. The URL, username and password are read only during that first build;
     * changing them afterwards has no effect on the client already returned.
     */
    public synchronized org.jfrog.artifactory.client.Artifactory getArtifactory() {
        if (this.artifactory == null) {
            this.artifactory = ArtifactoryClientBuilder.create()
                    .setUrl(getClientArtifactoryURL())
                    .setUsername(getClientArtifactoryUsername())
                    .setPassword(getClientArtifactoryPassword())
                    .build();
        }
        return this.artifactory;
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public ArtifactoryClientJava filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getFilePathLocal() {
        return filePathLocal;
    }

    public void setFilePathLocal(String filePathLocal) {
        this.filePathLocal = filePathLocal;
    }

    public ArtifactoryClientJava filePathLocal(String filePathLocal) {
        this.filePathLocal = filePathLocal;
        return this;
    }

    public String[] getProperty() {
        return property;
    }

    public void setProperty(String[] property) {
        this.property = property;
    }

    public ArtifactoryClientJava property(String[] property) {
        this.property = property;
        return this;
    }

    public String[] getMandatoryProperty() {
        return mandatoryProperty;
    }

    public void setMandatoryProperty(String[] mandatoryProperty) {
        this.mandatoryProperty = mandatoryProperty;
    }

    public ArtifactoryClientJava mandatoryProperty(String[] mandatoryProperty) {
        this.mandatoryProperty = mandatoryProperty;
        return this;
    }

    public String getClientArtifactoyRepository() {
        return clientArtifactoyRepository;
    }

    public void setClientArtifactoyRepository(String clientArtifactoyRepository) {
        this.clientArtifactoyRepository = clientArtifactoyRepository;
    }

    public ArtifactoryClientJava clientArtifactoyRepository(String clientArtifactoyRepository) {
        this.clientArtifactoyRepository = clientArtifactoyRepository;
        return this;
    }

    public String getClientArtifactoryUsername() {
        return clientArtifactoryUsername;
    }

    public void setClientArtifactoryUsername(String clientArtifactoryUsername) {
        this.clientArtifactoryUsername = clientArtifactoryUsername;
    }

    public ArtifactoryClientJava clientArtifactoryUsername(String clientArtifactoryUsername) {
        this.clientArtifactoryUsername = clientArtifactoryUsername;
        return this;
    }

    public String getClientArtifactoryPassword() {
        return clientArtifactoryPassword;
    }

    public void setClientArtifactoryPassword(String clientArtifactoryPassword) {
        this.clientArtifactoryPassword = clientArtifactoryPassword;
    }

    public ArtifactoryClientJava clientArtifactoryPassword(String clientArtifactoryPassword) {
        this.clientArtifactoryPassword = clientArtifactoryPassword;
        return this;
    }

    public String getClientArtifactoryURL() {
        return clientArtifactoryURL;
    }

    public void setClientArtifactoryURL(String clientArtifactoryURL) {
        this.clientArtifactoryURL = clientArtifactoryURL;
    }

    public ArtifactoryClientJava clientArtifactoryURL(String clientArtifactoryURL) {
        this.clientArtifactoryURL = clientArtifactoryURL;
        return this;
    }

    public java.io.OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(java.io.OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public ArtifactoryClientJava outputStream(java.io.OutputStream outputStream) {
        this.outputStream = outputStream;
        return this;
    }

    public java.io.InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(java.io.InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public ArtifactoryClientJava inputStream(java.io.InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    public String getClientArtifactoryAccessToken() {
        return clientArtifactoryAccessToken;
    }

    /**
     * Unlike the other set methods, this one returns this, so it can sit in a chain with the
     * fluent methods.
     */
    public ArtifactoryClientJava setClientArtifactoryAccessToken(String clientArtifactoryAccessToken) {
        this.clientArtifactoryAccessToken = clientArtifactoryAccessToken;
        return this;
    }

    @Override
    public void close() throws IOException {
        // Does nothing when getArtifactory was never called, since no client exists then.
        if(this.artifactory!=null) {
            this.artifactory.close();
        }
    }
}
