/*
 * Wraps one Entrega, which may never be null, together with a current stage that can be set after
 * construction or left null.
 */
package py.com.datapar.maestro.domain.entrega.dto;

import java.beans.ConstructorProperties;

import lombok.NonNull;

import py.com.datapar.maestro.domain.entrega.model.Entrega;
import py.com.datapar.maestro.domain.entrega.model.EstagioExecucaoEntrega;

/**
 * View over a single Entrega together with its current stage.
 */
public class EntregaDTO {

    @NonNull
    private Entrega entrega;

    private EstagioExecucaoEntrega estagioAtual;

    /**
     * ConstructorProperties names the parameter entrega, so bean-aware tools such as Jackson can
     * map a property of that name onto this constructor.
     */
    @ConstructorProperties("entrega")
    public EntregaDTO(@NonNull Entrega entrega) {
        // The explicit check fails at once on null, with the field name as the message.
        if (entrega == null) {
            throw new NullPointerException("entrega");
        }
        this.entrega = entrega;
    }

    @NonNull
    public Entrega getEntrega() {
        return entrega;
    }

    public EstagioExecucaoEntrega getEstagioAtual() {
        return estagioAtual;
    }

    public void setEstagioAtual(EstagioExecucaoEntrega estagioAtual) {
        this.estagioAtual = estagioAtual;
    }
}
