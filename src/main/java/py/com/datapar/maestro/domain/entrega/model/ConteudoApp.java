/*
 * Content item that delivers one ProdutoAppRevision; many items may share the same revision.
 */
package py.com.datapar.maestro.domain.entrega.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.produto.model.ProdutoAppRevision;

@Getter
@Setter
@Entity
public class ConteudoApp extends Conteudo {

    @ManyToOne
    private ProdutoAppRevision versao;
}
