/*
 * Holds one delivery target: a ServicoApp, the payload object sent to it, and the DeliveryResponse
 * recorded once it is processed. A DeliveryResponse's constructor stores itself here, and
 * wasDelivered and hasErrors read that stored response; observers added through
 * java.util.Observable hear from this class only through internalOnErrorNotify.
 */
package py.com.datapar.maestro.core.delivery;

import java.io.Serializable;
import java.util.Observable;

import py.com.datapar.maestro.domain.cliente.model.Filial;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;

public class DeliveryAlvo extends Observable implements Serializable {

    private ServicoApp servicoApp;
    private Object dataPack;
    private DeliveryResponse deliveryResponse;

    public DeliveryAlvo() {
    }

    public DeliveryAlvo(ServicoApp servicoApp, Object dataPack) {
        this.servicoApp = servicoApp;
        this.dataPack = dataPack;
    }

    public Object getDataPack() {
        return dataPack;
    }

    public void setDataPack(Object dataPack) {
        this.dataPack = dataPack;
    }

    public ServicoApp getServicoApp() {
        return servicoApp;
    }

    public void setServicoApp(ServicoApp servicoApp) {
        this.servicoApp = servicoApp;
    }

    public DeliveryResponse getDeliveryResponse() {
        return deliveryResponse;
    }

    public void setDeliveryResponse(DeliveryResponse deliveryResponse) {
        this.deliveryResponse = deliveryResponse;
    }

    /**
     * Before any response is recorded, wasDelivered is false and hasErrors is true, so an
     * unprocessed target counts as failed.
     */
    public boolean wasDelivered() {
        return deliveryResponse != null && !deliveryResponse.hasErrors();
    }

    public boolean hasErrors() {
        return deliveryResponse == null || deliveryResponse.hasErrors();
    }


    /**
     * Reads the service's first ConfigSchema; when the service has none, Optional.get throws
     * NoSuchElementException, and getFilialInfo behaves the same way.
     */
    public String getEmpresaId() {
        return getServicoApp().getConfigSchema().stream().findFirst().get().getFilial().getEmpresa().getId();
    }


    public Object getFilialInfo() {
        Filial filial = getServicoApp().getConfigSchema().stream().findFirst().get().getFilial();
        return String.format("{%s}/{%s}", filial.getEmpresa().getNome(), filial.getNome());
    }


    /**
     * setChanged must come first, otherwise Observable.notifyObservers does nothing; observers
     * receive a null argument.
     */
    public void internalOnErrorNotify() {
        super.setChanged();
        super.notifyObservers();
    }
}
