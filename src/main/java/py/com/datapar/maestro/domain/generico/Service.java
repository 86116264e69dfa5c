/*
 * Generic contract for entity services: each service exposes its repository, its validation rules
 * and a Jinq query stream, and declares validation, save, delete and new-instance operations. The
 * default methods build reads on these two sources, so an implementation only has to supply
 * getRepository and getQuery. List reads go through the query stream, while lookups by id and
 * reattaching go straight to the repository. Validation results come back wrapped in
 * ServiceResult.
 */
package py.com.datapar.maestro.domain.generico;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

import org.jinq.jpa.JPAJinqStream;

import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;

public interface Service<R extends Repository<T>,T extends EntityWithIdentity>  extends Serializable {
    R getRepository();

    List<Rule<T>> getRules();

    JPAJinqStream<T> getQuery();

    ServiceResult<T> validate(T entidade);

    void validateWithThrow(T entidade);

    ServiceResult<T> grava(T entity);

    ServiceResult<T> deleta(T entity);

    T criaNova() throws InstantiationException, IllegalAccessException;

    /**
     * Loads every row the query stream yields, with no filter or ordering.
     */
    default List<T> getAll(){
        return getQuery().toList();
    }

    default List<T> getAtivos(){
        // Keeps only entities whose situation is ATIVO; Jinq turns the lambda into a query
        // condition.
        return getQuery().where(given -> given.getSituation().equals(Situation.ATIVO)).toList();
    }

    /**
     * Unlike findOne, wraps the result in an Optional.
     */
    default Optional<T> getById(String id){
        return getRepository().getById(id);
    }

    default T findOne(String id){
        return getRepository().findOne(id);
    }

    default T reattachThenMerge(T entity){
        return getRepository().reattachThenMerge(entity);
    }
}
