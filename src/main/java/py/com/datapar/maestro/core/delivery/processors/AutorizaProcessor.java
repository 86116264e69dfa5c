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
        // The call's result is never inspected. OK is returned whenever setAutorizaEntrega
        // returns, and since nothing is caught here, a client exception reaches the caller.
        entregaRest.setAutorizaEntrega(bag);
        return new DeliveryResponse(alvo, Response.Status.OK);
    }
}
