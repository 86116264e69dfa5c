package py.com.datapar.maestro.core.contract.rest.dto;

import java.io.InputStream;

import javax.ws.rs.FormParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.providers.multipart.PartType;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One chunk of a file upload, sent as a multipart form: the chunk at fileChunkPos (from 1) of
 * fileChunks, for the file stored at filePath.
 */
@Getter
@Setter
@Accessors(chain = true)
public class FileUploadDTO {

    @FormParam("filePath")
    @PartType(MediaType.TEXT_PLAIN)
    private String filePath;

    @FormParam("fileSha1")
    @PartType(MediaType.TEXT_PLAIN)
    private String fileSha1;

    @FormParam("file")
    @PartType(MediaType.APPLICATION_OCTET_STREAM)
    private InputStream file;

    @FormParam("fileChunks")
    @PartType(MediaType.TEXT_PLAIN)
    private String fileChunks;

    @FormParam("fileChunkPos")
    @PartType(MediaType.TEXT_PLAIN)
    private String fileChunkPos;

    @FormParam("fileSize")
    @PartType(MediaType.TEXT_PLAIN)
    private String fileSize;

    @FormParam("fileChunkSize")
    @PartType(MediaType.TEXT_PLAIN)
    private String fileChunkSize;
}
