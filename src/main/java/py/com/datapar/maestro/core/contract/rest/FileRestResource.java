/*
 * Declares the JAX-RS contract for file transfer under /file, implemented elsewhere. Downloads are
 * requested either by a JSON body or by a GET path, and the server streams them back as
 * octet-stream. Uploads arrive as multipart forms and are answered with JSON. @GZIP lets RESTEasy
 * compress each exchange.
 */
package py.com.datapar.maestro.core.contract.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.providers.multipart.MultipartForm;

import py.com.datapar.maestro.core.contract.rest.dto.FileDTO;
import py.com.datapar.maestro.core.contract.rest.dto.FileUploadDTO;

@Path("/file")
public interface FileRestResource {

    String JA_TENGO = "<JA_TENGO>";
    String DOWNLOAD_PATH = "download";

    @POST
    @Path("/download/")
    @Consumes({MediaType.APPLICATION_JSON + ";charset=utf-8"})
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @GZIP
    Response download(FileDTO fileDTO);

    /**
     * The pattern (.+)? also matches /file/download/ with nothing after it, so fileUri may be
     * empty. Because .+ accepts slashes, a path of several segments is bound whole.
     */
    @GET
    @Path("/download/{fileUri : (.+)?}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @GZIP
    Response resumableDownload(@PathParam("fileUri") String fileUri);

    @POST
    @Path("/upload/")
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    @Produces({MediaType.APPLICATION_JSON + ";charset=utf-8"})
    @GZIP
    Response upload(@MultipartForm FileUploadDTO fileUploadDTO);
}
