package py.com.datapar.maestro.domain.cliente.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

/**
 * A service running on a server. Services order by id, so a list sorted by parent keeps the
 * children of one parent together.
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
        return getId().compareTo(o.getId());
    }
}
