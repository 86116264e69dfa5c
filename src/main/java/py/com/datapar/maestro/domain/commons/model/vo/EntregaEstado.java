/*
 * State of an Entrega: new ones start at NONE, stored by name.
 */
package py.com.datapar.maestro.domain.commons.model.vo;

public enum EntregaEstado {
    NONE, INICIADA, CANCELADA
}
