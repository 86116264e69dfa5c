/*
 * Database engine of a ServicoDb, kept in its column by constant name.
 */
package py.com.datapar.maestro.domain.commons.model.vo;

public enum BancoUtilizado {
    ORACLE, POSTGRESQL
}
