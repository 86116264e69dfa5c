/*
 * JAX-RS contract at /entrega: POST /entrega/push takes an EntregaDTO as UTF-8 JSON and replies
 * with a plain-text Response.
 */
package py.com.datapar.maestro.core.contract.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import py.com.datapar.maestro.core.contract.rest.dto.EntregaDTO;

/**
 * A master server's reception of a new version to deliver.
 */
@Path("/entrega")
public interface EntregaRestResource {

    /**
     * Binds to the EntregaDTO of the rest.dto package, not the domain EntregaDTO view of the same
     * name.
     */
    @POST
    @Path("/push")
    @Consumes({MediaType.APPLICATION_JSON + ";charset=utf-8"})
    @Produces({MediaType.TEXT_PLAIN + ";charset=utf-8"})
    Response pushNewVersion(EntregaDTO entregaDTO);
}
