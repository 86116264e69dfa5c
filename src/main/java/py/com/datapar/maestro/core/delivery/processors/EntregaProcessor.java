/*
 * Pushes a new delivery to the master service of one target through pushNewVersion and reports the
 * result as a DeliveryResponse. Each outcome is logged under the delivery module, keyed by the
 * delivery id. A 2xx reply is logged as "iniciada!" and mapped to OK. A non-2xx reply is mapped to
 * its own status together with the body text. An exception is logged to both loggers, notifies the
 * target through internalOnErrorNotify and is mapped to INTERNAL_SERVER_ERROR.
 */
package py.com.datapar.maestro.core.delivery.processors;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.Response.Status.Family;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.datapar.maestro.core.contract.rest.EntregaRestResource;
import py.com.datapar.maestro.core.contract.rest.dto.EntregaDTO;
import py.com.datapar.maestro.core.contract.spi.LogManager;
import py.com.datapar.maestro.core.delivery.DeliveryAlvo;
import py.com.datapar.maestro.core.delivery.DeliveryProcessor;
import py.com.datapar.maestro.core.delivery.DeliveryResponse;
import py.com.datapar.maestro.core.restclient.MaestroRestClient;
import py.com.datapar.maestro.domain.commons.model.vo.Level;
import py.com.datapar.maestro.domain.commons.model.vo.Modulo;
import py.com.datapar.maestro.lib.helper.XMaestro;

/**
 * Processador para ALVO de Entrega.
 */
@EntregaQualifier
public class EntregaProcessor extends DeliveryProcessor<EntregaDTO> {

    private final Logger logger = LoggerFactory.getLogger(EntregaProcessor.class);

    /**
     * Processa as Entrega para enviar a ALVO
     *
     * @param alvo
     * @param bag
     *
     * @return DeliveryResponse
     */
    @Override
    protected DeliveryResponse internalCallRest(DeliveryAlvo alvo, EntregaDTO bag) {

        LogManager logManager = XMaestro.getLazy(LogManager.class).getIt();
        // Log prefix built from the target's branch info, for example "Filial {...} ".
        String indetificadorLog = String.format("Filial {%s} ", alvo.getFilialInfo());

        try {

            EntregaRestResource entregaRest = MaestroRestClient.toMaster(super.getAlvoServicoApp(), EntregaRestResource.class);
            // The payload is sent as received, without the copy the configuration processor makes.
            Response response = entregaRest.pushNewVersion(bag);
            if (response.getStatusInfo().getFamily() == Family.SUCCESSFUL) {
                response.close();
                logManager.log(Level.INFO, Modulo.ENTREGA, bag.getEntregaId(), indetificadorLog + "iniciada!");
                return new DeliveryResponse(alvo, Status.OK);

            } else {
                // Error text has the form "{status} : {body}", with the body read as a string.
                String logError = String.format("{%s} : {%s}", response.getStatus(), response.readEntity(String.class));
                logManager.log(Level.ERROR, Modulo.ENTREGA, bag.getEntregaId(), indetificadorLog + "possui [ERROS]:[" + logError + "]");
                return new DeliveryResponse(alvo, Status.fromStatusCode(response.getStatus()), logError);

            }

        } catch (Exception e) {
            String logError = indetificadorLog + "ENTREGA NAO SAIU!! possui [ERROS]:[" + ExceptionUtils.getRootCauseMessage(e) + "]";
            logger.error(logError);
            logManager.log(Level.ERROR, Modulo.ENTREGA, bag.getEntregaId(),  logError);
            // The target is notified only on an exception, not on a non-2xx reply.
            alvo.internalOnErrorNotify();
            return new DeliveryResponse(alvo, Status.INTERNAL_SERVER_ERROR, logError);

        }

    }

}
