/*
 * Two constants in ordinal order: NONE first, then EM_EXECUCAO.
 */
package py.com.datapar.maestro.domain.commons.model.vo;

public enum DeliveryOrderAlvoEstado {
    NONE, EM_EXECUCAO
}
