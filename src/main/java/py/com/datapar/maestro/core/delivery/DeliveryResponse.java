/*
 * Result of delivering one target, holding a JAX-RS Response.Status and an optional error message.
 * Creating a response attaches it to its target, and the target then reads hasErrors to report
 * success, so the alvo argument must not be null.
 */
package py.com.datapar.maestro.core.delivery;

import javax.ws.rs.core.Response;

public class DeliveryResponse {


    DeliveryAlvo alvo;
    Response.Status responseStatus;
    String errorMessage;

    public DeliveryResponse(DeliveryAlvo alvo, Response.Status responseStatus, String erroMessage) {
        this.alvo = alvo;
        this.responseStatus = responseStatus;
        this.errorMessage = erroMessage;
        // Each construction replaces the target's earlier response, so the most recently created
        // one is what wasDelivered and hasErrors see.
        this.alvo.setDeliveryResponse(this);
    }

    public DeliveryResponse(DeliveryAlvo alvo, Response.Status responseStatus) {
        // Leaves the error message null, which getErrorMessage then returns.
        this(alvo, responseStatus, null);
    }

    public Response.Status getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(Response.Status responseStatus) {
        this.responseStatus = responseStatus;
    }

    public DeliveryAlvo getAlvo() {
        return alvo;
    }

    public void setAlvo(DeliveryAlvo alvo) {
        this.alvo = alvo;
    }


    /**
     * Only 2xx counts as success. For example, 204 passes while 302 and 404 are errors, and so is a
     * null status, which a code that Response.Status does not list, such as 422, gives.
     */
    public boolean hasErrors() {
        return this.responseStatus == null || this.responseStatus.getFamily() != Response.Status.Family.SUCCESSFUL;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if the target or its ServicoApp is null.
        return "DeliveryResponse{" +
                "alvo=" + alvo.getServicoApp().getPrettyName() +
                ", responseStatus=" + responseStatus +
                ", errorMessage='" + errorMessage + '\'' +
                ", hasErrors=" + hasErrors() +
                '}';
    }
}
