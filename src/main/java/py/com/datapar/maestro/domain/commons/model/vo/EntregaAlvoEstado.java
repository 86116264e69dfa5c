/*
 * State of an EntregaAlvo: it starts at NONE and is stored by name.
 */
package py.com.datapar.maestro.domain.commons.model.vo;

public enum EntregaAlvoEstado {
    NONE, INICIADO, EM_EXECUCAO, CONCLUIDA, CANCELADA
}
