/*
 * Binds the generic JpaRepository base to the Empresa entity by passing its class upward.
 */
package py.com.datapar.maestro.domain.cliente.repository;

import py.com.datapar.maestro.domain.cliente.model.Empresa;
import py.com.datapar.maestro.domain.generico.JpaRepository;

public class EmpresaRepository extends JpaRepository<Empresa> {

    public EmpresaRepository() {
        super(Empresa.class);
    }
}
