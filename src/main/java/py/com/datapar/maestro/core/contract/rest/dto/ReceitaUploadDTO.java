/*
 * Chained-setter bean for one recipe upload; tipoConteudo tells whether the app fields or the
 * database fields apply.
 */
package py.com.datapar.maestro.core.contract.rest.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import py.com.datapar.maestro.domain.produto.model.Artefato;

/**
 * The recipe of one product version: its app artefacts or its database revision's artefacts.
 */
@Getter
@Setter
@Accessors(chain = true)
public class ReceitaUploadDTO {

    public enum TipoConteudo {
        APP, DB;

        /**
         * Only APP answers true; DB answers false.
         */
        public boolean hasApp() {
            return this == APP;
        }
    }

    /**
     * Null when the JSON leaves it out, and hasApp() cannot then be called on it.
     */
    private TipoConteudo tipoConteudo;
    private String produtoID;
    private String versaoProduto;
    private String revisaoMinimaDB;
    private String revisaoBanco;
    private String databaseChangeLog;
    private List<Artefato> artefatosApp;
    private List<Artefato> artefatosDb;
}
