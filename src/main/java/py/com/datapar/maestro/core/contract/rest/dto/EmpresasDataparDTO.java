/*
 * Wraps a list of Empresa as a single REST payload.
 */
package py.com.datapar.maestro.core.contract.rest.dto;

import java.util.List;

import py.com.datapar.maestro.domain.cliente.model.Empresa;

public class EmpresasDataparDTO {
    /**
     * The list is stored and returned by reference, so changes made through either side are
     * shared.
     */
    private List<Empresa> empresasDatapar;

    public EmpresasDataparDTO() {
    }

    public EmpresasDataparDTO(List<Empresa> empresasDatapar) {
        this.empresasDatapar = empresasDatapar;
    }

    public List<Empresa> getEmpresasDatapar() {
        return empresasDatapar;
    }

    public void setEmpresasDatapar(List<Empresa> empresasDatapar) {
        this.empresasDatapar = empresasDatapar;
    }
}
