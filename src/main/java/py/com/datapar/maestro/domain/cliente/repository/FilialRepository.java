/*
 * Binds the generic JpaRepository base to the Filial entity by passing its class upward.
 */
package py.com.datapar.maestro.domain.cliente.repository;

import py.com.datapar.maestro.domain.cliente.model.Filial;
import py.com.datapar.maestro.domain.generico.JpaRepository;

public class FilialRepository extends JpaRepository<Filial> {

    public FilialRepository() {
        super(Filial.class);
    }
}
