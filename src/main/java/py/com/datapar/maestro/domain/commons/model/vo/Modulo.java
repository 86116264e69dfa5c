/*
 * Area that each LogManager entry is filed under, passed with every call.
 */
package py.com.datapar.maestro.domain.commons.model.vo;

public enum Modulo {
    CONFIGURACAO, ENTREGA
}
