package py.com.datapar.maestro.domain.generico;

import java.util.List;

import lombok.Getter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

/**
 * The entity an operation worked on and the errors that stopped it; no errors means success.
 */
@Getter
public class ServiceResult<T extends EntityWithIdentity> {

    private final List<String> errors;
    private final T entity;

    public ServiceResult(List<String> errors, T entity) {
        this.errors = errors;
        this.entity = entity;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }
}
