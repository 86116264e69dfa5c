/*
 * Sends a configuration payload to the master service of one delivery target over REST, logs the
 * outcome through the LogManager, and turns it into a DeliveryResponse. internalCallRest works on
 * a private copy of the payload, stamps it with the target service app id and posts it. It then
 * maps the result: a 2xx reply becomes OK, another status becomes that status plus an error text,
 * and any exception becomes INTERNAL_SERVER_ERROR with the root-cause message.
 */
package py.com.datapar.maestro.core.delivery.processors;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.Response.Status.Family;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.datapar.maestro.core.contract.rest.ConfigRestResource;
import py.com.datapar.maestro.core.contract.rest.dto.ConfigDTO;
import py.com.datapar.maestro.core.contract.spi.LogManager;
import py.com.datapar.maestro.core.delivery.DeliveryAlvo;
import py.com.datapar.maestro.core.delivery.DeliveryProcessor;
import py.com.datapar.maestro.core.delivery.DeliveryResponse;
import py.com.datapar.maestro.core.restclient.MaestroRestClient;
import py.com.datapar.maestro.domain.commons.model.vo.Level;
import py.com.datapar.maestro.domain.commons.model.vo.Modulo;
import py.com.datapar.maestro.lib.helper.XMaestro;

/**
 * Processador para ALVO de Configurações.
 */
@ConfigurationQualifier
public class ConfigurationProcessor extends DeliveryProcessor<ConfigDTO> {

    private final Logger logger = LoggerFactory.getLogger(ConfigurationProcessor.class);


    /**
     * Processa as configurações para enviar a ALVO
     *
     * @param alvo
     * @param bag
     *
     * @return DeliveryResponse
     */
    @Override
    protected DeliveryResponse internalCallRest(DeliveryAlvo alvo, ConfigDTO bag) {

        LogManager logManager = XMaestro.getLazy(LogManager.class).getIt();
        // Prefix for every log line of this call, for example "{name} -> ", taken from the
        // target's pretty name.
        String indetificadorLog = String.format("{%s} -> ", super.getAlvoServicoApp().getPrettyName());
        // The company id is the key under which the LogManager files each entry for this target.
        String empresaId = alvo.getEmpresaId();

        try {
            // Temos que clonar pois vai alterar conteudo. Sem Clone, vamos alterar
            // todas configs de todos agentes!
            ConfigDTO cbag = SerializationUtils.clone(bag);
            // Only the copy carries the target's service app id, so each target receives its own
            // id.
            cbag.setServicoAppUUID(super.getAlvoServicoApp().getId());

            ConfigRestResource configRest = MaestroRestClient.toMaster(super.getAlvoServicoApp(), ConfigRestResource.class);
            Response response = configRest.processaConfigClient(cbag);
            // Any 2xx status counts as success; the body is closed without being read.
            if (response.getStatusInfo().getFamily() == Family.SUCCESSFUL) {
                response.close();
                logManager.log(Level.NOTICE, Modulo.CONFIGURACAO, empresaId, indetificadorLog + " finalizó el envio de configuraciones!");
                return new DeliveryResponse(alvo, Status.OK);

            } else {

                // A 404 is logged as an unreachable host and its body is never read, only closed.
                // Any other non-2xx status has its body read as text, e.g. "{500} : {body}".
                int statusResponse = response.getStatus();
                String logError = String.format("{%s} : {%s}", statusResponse,
                        statusResponse == Status.NOT_FOUND.getStatusCode()
                        ? "Destination host unreachable"
                        : response.readEntity(String.class));
                // Closed only after readEntity, because the error text comes from the body.
                response.close();
                logManager.log(Level.ERROR, Modulo.CONFIGURACAO, empresaId, indetificadorLog + " tiene [ERRORES]:[" + logError + "]");
                // The caller receives the master's own status code together with the same text
                // that was logged.
                return new DeliveryResponse(alvo, Status.fromStatusCode(statusResponse), logError);
            }

        } catch (Exception e) {
            // Covers failures in cloning, client creation and the request itself;
            // getRootCauseMessage reports the innermost exception's class and message.
            String logError = indetificadorLog + "CONFIG NO SALIÓ!! Tiene [ERRORES]:[" + ExceptionUtils.getRootCauseMessage(e) + "]";
            logger.error(logError);
            logManager.log(Level.ERROR, Modulo.CONFIGURACAO, empresaId, logError);
            // Exceptions are turned into a 500 response rather than rethrown, so the caller always
            // gets a DeliveryResponse here.
            return new DeliveryResponse(alvo, Status.INTERNAL_SERVER_ERROR, logError);

        }

    }

}
