package py.com.datapar.maestro.domain.generico;

import java.util.Optional;

import org.jinq.jpa.JPAJinqStream;

import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

/**
 * Storage of one entity type, queried through Jinq.
 */
public interface Repository<T extends EntityWithIdentity> {

    JPAJinqStream<T> getQuery();

    T findOne(String id);

    Optional<T> getById(String id);

    T merge(T entity);

    void persist(T entity);

    T createNew();

    T reattachThenMerge(T entity);

    /**
     * Makes the given repositories work in this one's persistence context.
     */
    void contextualize(Repository<?>... repositories);
}
