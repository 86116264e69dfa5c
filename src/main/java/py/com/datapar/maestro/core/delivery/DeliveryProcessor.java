/*
 * Base class for processors that deliver one target together with a bag of type T. Processa
 * records the target's service, checks that it is not null and hands the work to internalCallRest,
 * turning a JAX-RS ProcessingException into a 503 response.
 */
package py.com.datapar.maestro.core.delivery;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

import py.com.datapar.maestro.domain.cliente.model.ServicoApp;

public abstract class DeliveryProcessor<T> {


    /**
     * Holds the service of the most recent Processa call.
     */
    private ServicoApp alvoServicoApp;


    public DeliveryResponse Processa(DeliveryAlvo alvo, T bag) {
         alvoServicoApp = alvo.getServicoApp();
        try {
            // A null service throws NullPointerException, which this catch does not handle.
            Validate.notNull(this.alvoServicoApp);
            return internalCallRest(alvo, bag);

        } catch (ProcessingException e) {
            // The constructor also stores this 503 response on the target, so the target's
            // hasErrors becomes true.
            return new DeliveryResponse(alvo, Response.Status.SERVICE_UNAVAILABLE, e.toString() + "\n causa:" + (e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));

        }
    }

    protected abstract DeliveryResponse internalCallRest(DeliveryAlvo alvo, T bag);

    public ServicoApp getAlvoServicoApp() {
        return alvoServicoApp;
    }
}
