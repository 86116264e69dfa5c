/*
 * JAX-RS contract at /config whose one POST, /config/client, reads a ConfigDTO from UTF-8 JSON and
 * answers with a plain-text Response.
 */
package py.com.datapar.maestro.core.contract.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import py.com.datapar.maestro.core.contract.rest.dto.ConfigDTO;

/**
 * A master server's reception of its client configuration.
 */
@Path("/config")
public interface ConfigRestResource {

    /**
     * Status and body come from the implementation; callers read the plain-text entity.
     */
    @POST
    @Path("/client")
    @Consumes({MediaType.APPLICATION_JSON + ";charset=utf-8"})
    @Produces({MediaType.TEXT_PLAIN + ";charset=utf-8"})
    Response processaConfigClient(ConfigDTO configDTO);
}
