/*
 * Content item holding command strings, kept in a separate element-collection table.
 */
package py.com.datapar.maestro.domain.entrega.model;

import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class ConteudoCommand extends Conteudo {

    @ElementCollection
    private List<String> comandos;
}
