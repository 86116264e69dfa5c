/*
 * Binds the generic JpaRepository base to the ServicoApp entity by passing its class upward.
 */
package py.com.datapar.maestro.domain.cliente.repository;

import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.generico.JpaRepository;

public class ServicoAppRepository extends JpaRepository<ServicoApp> {

	public ServicoAppRepository() {
		super(ServicoApp.class);
	}
}
