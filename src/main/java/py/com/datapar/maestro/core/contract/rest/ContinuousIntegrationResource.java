/*
 * JAX-RS contract under /ci with three recipe calls: validate a ReceitaUploadDTO, create one, and
 * delete one by product, content type and version. Both POSTs take UTF-8 JSON, and all three
 * answer in plain text.
 */
package py.com.datapar.maestro.core.contract.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import py.com.datapar.maestro.core.contract.rest.dto.ReceitaUploadDTO;

/**
 * Recipes of a product version, as the build pipeline registers them on the platform.
 */
@Path("/ci")
public interface ContinuousIntegrationResource {

    /**
     * Takes the same JSON body as createReceita, posted to /ci/receita/valida.
     */
    @POST
    @Path("/receita/valida")
    @Consumes({MediaType.APPLICATION_JSON + ";charset=utf-8"})
    @Produces({MediaType.TEXT_PLAIN + ";charset=utf-8"})
    Response validaReceita(ReceitaUploadDTO receita);

    /**
     * Posted to /ci/receita with the same JSON as the validation call.
     */
    @POST
    @Path("/receita")
    @Consumes({MediaType.APPLICATION_JSON + ";charset=utf-8"})
    @Produces({MediaType.TEXT_PLAIN + ";charset=utf-8"})
    Response createReceita(ReceitaUploadDTO receita);

    /**
     * tipoConteudo is bound through the enum's valueOf, so the segment must read APP or DB
     * exactly, as in /ci/receita/P1/DB/17.10.2.
     */
    @DELETE
    @Path("/receita/{produtoId}/{tipoConteudo}/{versao}")
    @Produces({MediaType.TEXT_PLAIN + ";charset=utf-8"})
    Response removeReceita(@PathParam("produtoId") String produtoId,
                           @PathParam("tipoConteudo") ReceitaUploadDTO.TipoConteudo tipoConteudo,
                           @PathParam("versao") String versao);
}
