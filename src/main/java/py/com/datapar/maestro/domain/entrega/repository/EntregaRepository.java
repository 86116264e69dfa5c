/*
 * JPA repository for Entrega that adds one merge variant for entities that already exist in the
 * database.
 */
package py.com.datapar.maestro.domain.entrega.repository;

import java.util.Optional;

import py.com.datapar.maestro.domain.entrega.model.Entrega;
import py.com.datapar.maestro.domain.generico.JpaRepository;

public class EntregaRepository extends JpaRepository<Entrega> {

	public EntregaRepository() {
		super(Entrega.class);
	}

	/**
	 * Looks up the stored Entrega by id; when found, copies its version onto the incoming entity
	 * and clears estagios before merging, so the version check matches. When nothing is found the
	 * entity is merged unchanged.
	 */
	public Entrega reattachThenMergeWithoutAttributes(Entrega entity) {
		
		String newId = entity.getId();
		Optional<Entrega> entityFound = this.getQuery()
				.where(e -> e.getId().equals(newId)).findFirst();

		if(entityFound.isPresent()) {
			
			Entrega reatachedEntity = entityFound.get();

			entity.setVersion(reatachedEntity.getVersion());
			entity.setEstagios(null);
			
		}
			
		return this.merge(entity);
	}
}
