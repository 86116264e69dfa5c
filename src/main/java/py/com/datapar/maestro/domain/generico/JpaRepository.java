/*
 * Generic repository for one entity class: Jinq streams for queries, find by id, merge and persist
 * inside a local transaction, and reflective creation. contextualize points other repositories at
 * this EntityManager so their writes join the same transaction.
 */
package py.com.datapar.maestro.domain.generico;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.metamodel.Metamodel;

import org.jinq.jpa.JPAJinqStream;
import org.jinq.jpa.JinqJPAStreamProvider;

import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

/**
 * Repository over the injected EntityManager. Writes begin and commit their own transaction when
 * none is active.
 */
public class JpaRepository<T extends EntityWithIdentity> implements Repository<T> {

    /**
     * One Jinq provider per metamodel, shared by all repositories; computeIfAbsent on
     * ConcurrentHashMap builds it at most once per key.
     */
    private static final Map<Metamodel, JinqJPAStreamProvider> streams = new ConcurrentHashMap<>();

    @Inject
    private EntityManager em;

    private final Class<T> entityClass;

    public JpaRepository(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    @Override
    public JPAJinqStream<T> getQuery() {
        // Uses the current em, so after contextualize the queries run on the shared EntityManager.
        return streams.computeIfAbsent(em.getMetamodel(), JinqJPAStreamProvider::new).streamAll(em, entityClass);
    }

    @Override
    public T findOne(String id) {
        return em.find(entityClass, id);
    }

    @Override
    public Optional<T> getById(String id) {
        return Optional.ofNullable(findOne(id));
    }

    @Override
    public T merge(T entity) {
        return inTransaction(() -> em.merge(entity));
    }

    @Override
    public void persist(T entity) {
        inTransaction(() -> {
            em.persist(entity);
            return entity;
        });
    }

    @Override
    public T createNew() {
        // Needs a no-argument constructor; an abstract class or a missing or inaccessible
        // constructor ends in IllegalStateException.
        try {
            return entityClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the stored version, if the id is stored already, so that a detached copy merges over it.
     */
    @Override
    public T reattachThenMerge(T entity) {
        // Example: stored version 3, detached copy at 1; the copy takes 3, so merge writes its
        // fields over the row without an optimistic-lock conflict.
        getById(entity.getId()).ifPresent(found -> entity.setVersion(found.getVersion()));
        return merge(entity);
    }

    @Override
    public void contextualize(Repository<?>... repositories) {
        // Each argument must be a JpaRepository; any other Repository throws ClassCastException.
        for (Repository<?> repository : repositories) {
            ((JpaRepository<?>) repository).em = em;
        }
    }

    private <R> R inTransaction(Supplier<R> work) {
        EntityTransaction transaction = em.getTransaction();
        // Joins the caller's active transaction without committing, so nested writes commit
        // together.
        if (transaction.isActive()) {
            return work.get();
        }
        transaction.begin();
        try {
            R result = work.get();
            transaction.commit();
            return result;
        } finally {
            // Still active only when work threw; the rollback lets the next write begin a fresh
            // transaction.
            if (transaction.isActive()) {
                transaction.rollback();
            }
        }
    }
}
