package py.com.datapar.maestro.domain.entrega.model;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

/**
 * One item that an Entrega delivers.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class Conteudo extends EntityWithIdentity {
}
