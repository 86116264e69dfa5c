package py.com.datapar.maestro.domain.commons.model;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;

/**
 * Base of every entity: a UUID given at creation, the optimistic-lock version and the situation.
 * Entities are equal by id, as copies of one row are loaded by several persistence contexts.
 */
@Getter
@Setter
@MappedSuperclass
public abstract class EntityWithIdentity implements Serializable {

    @Id
    @Column(name = "ID", length = 36, nullable = false, updatable = false)
    private String id = UUID.randomUUID().toString();

    @Version
    private long version;

    @Basic
    @Enumerated(EnumType.STRING)
    private Situation situation = Situation.ATIVO;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EntityWithIdentity && id.equals(((EntityWithIdentity) obj).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
