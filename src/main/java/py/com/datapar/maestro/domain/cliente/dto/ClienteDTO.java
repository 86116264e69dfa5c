/*
 * Wraps a required Cliente and derives display values from it: name, id, a code that falls back to
 * the id, and lists of the active empresas and servidores sorted by name. The constructor and the
 * setter both reject null, so every getter can dereference cliente without a check.
 */
package py.com.datapar.maestro.domain.cliente.dto;

import java.beans.ConstructorProperties;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import py.com.datapar.maestro.domain.cliente.model.Cliente;
import py.com.datapar.maestro.domain.cliente.model.Empresa;
import py.com.datapar.maestro.domain.cliente.model.Servidor;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;
import py.com.datapar.maestro.lib.helper.XList;

public class ClienteDTO {

    @NonNull
    private Cliente cliente;

    public String getNomeCliente() {
        return cliente.getNome();
    }

    public String getClienteId() {
        return cliente.getId();
    }

    /**
     * A codigo of 0 counts as unset: codigo 42 returns "42", while codigo 0 returns getId()
     * instead.
     */
    public String getClienteCodigo() {
        return (cliente.getCodigo() != 0L) ?
                String.valueOf(cliente.getCodigo()) : cliente.getId();
    }

    /**
     * Builds a new list on each call: it keeps empresas whose situation equals ATIVO and sorts
     * them by nome before passing the result to XList.createIfNull. Each empresa's getSituation()
     * must be non-null, because equals is called on it.
     */
    public List<Empresa> getEmpresaList() {
        return XList.createIfNull(cliente.getEmpresas().stream()
                .filter(empresa -> empresa.getSituation().equals(Situation.ATIVO))
                .sorted(Comparator.comparing(Empresa::getNome))
                .collect(Collectors.toList()));
    }

    /**
     * Uses the same ATIVO filter as getEmpresaList, but orders servidores by
     * getPrettyNameServidor.
     */
    public List<Servidor> getServidorList() {
        return XList.createIfNull(cliente.getServidores().stream()
                .filter((Servidor servidor) -> servidor.getSituation().equals(Situation.ATIVO))
                .sorted(Comparator.comparing(Servidor::getPrettyNameServidor))
                .collect(Collectors.toList()));
    }

    public Situation getClienteSituation() {
        return cliente.getSituation();
    }

    @ConstructorProperties("cliente")
    public ClienteDTO(@NonNull Cliente cliente) {
        // An explicit check backs the @NonNull contract, so a null cliente fails here with the
        // message "cliente" instead of later inside a getter.
        if (cliente == null) {
            throw new NullPointerException("cliente");
        }
        this.cliente = cliente;
    }

    @NonNull
    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(@NonNull Cliente cliente) {
        if (cliente == null) {
            throw new NullPointerException("cliente");
        }
        this.cliente = cliente;
    }

}
