/*
 * Service for EntregaAlvo with no logic of its own; getRepository supplies the injected
 * EntregaAlvoRepository to the generic ServiceImpl base.
 */
package py.com.datapar.maestro.domain.entrega.service;

import javax.enterprise.inject.Default;
import javax.inject.Inject;

import py.com.datapar.maestro.domain.entrega.model.EntregaAlvo;
import py.com.datapar.maestro.domain.entrega.repository.EntregaAlvoRepository;
import py.com.datapar.maestro.domain.generico.ServiceImpl;

@Default
public class EntregaAlvoService extends ServiceImpl<EntregaAlvoRepository, EntregaAlvo> {

	@Inject
	private EntregaAlvoRepository repository;
	
	@Override
	public EntregaAlvoRepository getRepository() {
		return this.repository;
	}
}
