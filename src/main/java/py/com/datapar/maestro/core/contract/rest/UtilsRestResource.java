/*
 * Declares JAX-RS liveness checks under /utils that answer in plain text: one for this service and
 * one for a master given by address.
 */
package py.com.datapar.maestro.core.contract.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/utils")
public interface UtilsRestResource {

	@GET
	@Path("/ping/maestro")
	@Produces({MediaType.TEXT_PLAIN + ";charset=utf-8"})
	Response getPingToMaestro();

	/**
	 * ipAndPort uses the default template pattern, so it must fit in one path segment with no
	 * slash.
	 */
	@GET
	@Path("/ping/master/{ipAndPort}")
	@Consumes({MediaType.APPLICATION_JSON + ";charset=utf-8"})
	@Produces({MediaType.TEXT_PLAIN + ";charset=utf-8"})
	Response getPingToMaster(@PathParam("ipAndPort") String ipAndPort);

}
