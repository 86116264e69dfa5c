package py.com.datapar.maestro.domain.cliente.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

@Getter
@Setter
@Entity
public class Servidor extends EntityWithIdentity {

    @Basic
    private String nome;

    /**
     * Host as the platform reaches it.
     */
    @Basic
    private String host;

    /**
     * Host as the client's own network reaches it; the public host when not set.
     */
    @Basic
    private String internalHost;

    @JsonIgnore
    @ManyToOne
    private Cliente cliente;

    /**
     * Not cascaded: the services are merged on their own, parents first.
     */
    @OneToMany(mappedBy = "servidor")
    private List<Servico> servicos = new ArrayList<>();

    public String getPrettyNameServidor() {
        return String.format("%s (%s)", nome, host);
    }
}
