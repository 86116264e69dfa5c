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
public class Filial extends EntityWithIdentity {

    @Basic
    private String nome;

    @JsonIgnore
    @ManyToOne
    private Empresa empresa;

    /**
     * Not cascaded: the schemas are merged on their own, after the services they point to.
     */
    @OneToMany(mappedBy = "filial")
    private List<ConfigSchema> configSchemas = new ArrayList<>();
}
