/*
 * Base service for one entity type. validate runs every rule from getRules and collects the simple
 * class names of the rules that fail. grava saves through the repository's merge only when that
 * list is empty. deleta marks the entity INATIVO and merges it without validating it. Subclasses
 * supply getRepository and may override getRules, which by default returns a new empty list, so
 * every entity passes.
 */
package py.com.datapar.maestro.domain.generico;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jinq.jpa.JPAJinqStream;

import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;

/**
 * Validation by the service's rules, and writes through its repository. A broken rule is reported
 * by its class name.
 */
public abstract class ServiceImpl<R extends Repository<T>, T extends EntityWithIdentity> implements Service<R, T> {

    @Override
    public List<Rule<T>> getRules() {
        return new ArrayList<>();
    }

    @Override
    public JPAJinqStream<T> getQuery() {
        return getRepository().getQuery();
    }

    @Override
    public ServiceResult<T> validate(T entidade) {
        List<String> errors = getRules().stream()
                .filter(rule -> !rule.isValid(entidade))
                .map(rule -> rule.getClass().getSimpleName())
                .collect(Collectors.toList());
        return new ServiceResult<>(errors, entidade);
    }

    @Override
    public void validateWithThrow(T entidade) {
        ServiceResult<T> result = validate(entidade);
        if (result.hasErrors()) {
            throw new IllegalArgumentException("Regras violadas: " + result.getErrors());
        }
    }

    @Override
    public ServiceResult<T> grava(T entity) {
        ServiceResult<T> result = validate(entity);
        // On success the result holds the entity returned by merge, not the argument, so callers
        // should read result.getEntity() after saving.
        return result.hasErrors() ? result : new ServiceResult<>(result.getErrors(), getRepository().merge(entity));
    }

    /**
     * Entities are not removed: they become INATIVO.
     */
    @Override
    public ServiceResult<T> deleta(T entity) {
        // Validation is skipped here, so an entity that breaks a rule can still be deactivated.
        entity.setSituation(Situation.INATIVO);
        return new ServiceResult<>(new ArrayList<>(), getRepository().merge(entity));
    }

    @Override
    public T criaNova() throws InstantiationException, IllegalAccessException {
        return getRepository().createNew();
    }
}
