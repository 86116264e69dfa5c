/*
 * Binds the generic JpaRepository base to the Servico entity by passing its class upward.
 */
package py.com.datapar.maestro.domain.cliente.repository;

import py.com.datapar.maestro.domain.cliente.model.Servico;
import py.com.datapar.maestro.domain.generico.JpaRepository;

public class ServicoRepository extends JpaRepository<Servico> {

	public ServicoRepository() {
		super(Servico.class);
	}
}
