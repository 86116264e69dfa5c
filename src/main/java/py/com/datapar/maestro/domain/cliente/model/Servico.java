package py.com.datapar.maestro.domain.cliente.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Comparator;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

/**
 * A service running on a server. Services order by their number of ancestors, then by id, so a
 * list sorted by parent puts each parent before its children and keeps the children of one parent
 * together.
 */
@Getter
@Setter
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class Servico extends EntityWithIdentity implements Comparable<Servico> {

    @Basic
    private String nome;

    @Basic
    private int porta;

    @JsonIgnore
    @ManyToOne
    private Servidor servidor;

    @ManyToOne
    private Servico parent;

    public String getPrettyName() {
        return String.format("%s@%s", nome, servidor == null ? "?" : servidor.getHost() + ":" + porta);
    }

    @Override
    public int compareTo(Servico o) {
        return Comparator.comparingInt(Servico::ancestors).thenComparing(Servico::getId).compare(this, o);
    }

    private int ancestors() {
        return parent == null ? 0 : parent.ancestors() + 1;
    }
}
