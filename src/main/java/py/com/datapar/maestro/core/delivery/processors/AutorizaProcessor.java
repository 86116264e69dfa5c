package py.com.datapar.maestro.core.delivery.processors;

import javax.ws.rs.core.Response;

import py.com.datapar.maestro.core.contract.rest.ClientApiResource;
import py.com.datapar.maestro.core.contract.rest.dto.AutorizaEntregaDTO;
import py.com.datapar.maestro.core.delivery.DeliveryAlvo;
import py.com.datapar.maestro.core.delivery.DeliveryProcessor;
import py.com.datapar.maestro.core.delivery.DeliveryResponse;
import py.com.datapar.maestro.core.restclient.MaestroRestClient;

/**
 * Processador para ALVO de Entrega.
 */
@EntregaQualifier
public class AutorizaProcessor extends DeliveryProcessor<AutorizaEntregaDTO> {

    /**
     * Processa as Entrega para enviar a ALVO
     *
     * @param alvo
     * @param bag
     *
     * @return DeliveryResponse
     */
    @Override
    protected DeliveryResponse internalCallRest(DeliveryAlvo alvo, AutorizaEntregaDTO bag) {
        ClientApiResource entregaRest = MaestroRestClient.toMaster(super.getAlvoServicoApp(), ClientApiResource.class);
        // The master's status is returned, with its body as the error when it refuses. Nothing is
        // caught here, so a client exception reaches the caller.
        Response response = entregaRest.setAutorizaEntrega(bag);
        if (response.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL) {
            response.close();
            return new DeliveryResponse(alvo, Response.Status.OK);
        }
        return new DeliveryResponse(alvo, Response.Status.fromStatusCode(response.getStatus()), response.readEntity(String.class));
    }
}
