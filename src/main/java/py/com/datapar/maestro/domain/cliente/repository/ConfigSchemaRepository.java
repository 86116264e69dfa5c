/*
 * Repository for ConfigSchema entities that overrides reattachThenMerge to carry the stored
 * version onto the incoming entity before merging.
 */
package py.com.datapar.maestro.domain.cliente.repository;

import java.util.Optional;

import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.generico.JpaRepository;

public class ConfigSchemaRepository extends JpaRepository<ConfigSchema> {

    public ConfigSchemaRepository() {
        super(ConfigSchema.class);
    }

    @Override
    public ConfigSchema reattachThenMerge(ConfigSchema entity) {
        String newId = entity.getId();
        Optional<ConfigSchema> entityFound = this.getQuery()
                .where(e -> e.getId().equals(newId))
                .findFirst();

        if (entityFound.isPresent()) {
            ConfigSchema reatachedEntity = entityFound.get();
            // Copies the version of the row already stored under this id. When no row has the id,
            // the incoming version is kept and the merge still runs.
            entity.setVersion(reatachedEntity.getVersion());
        }

        return this.merge(entity);
    }
}
