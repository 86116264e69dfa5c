/*
 * Looks up Empresa entities for lists and filters. Every query starts from getAtivos and sorts by
 * name in memory. It then filters by client, branch, product or product version by walking each
 * company's branches and their config schemas in Java rather than in the query.
 */
package py.com.datapar.maestro.domain.cliente.service;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import py.com.datapar.maestro.domain.cliente.model.Cliente;
import py.com.datapar.maestro.domain.cliente.model.Empresa;
import py.com.datapar.maestro.domain.cliente.model.Filial;
import py.com.datapar.maestro.domain.cliente.repository.EmpresaRepository;
import py.com.datapar.maestro.domain.generico.ServiceImpl;

public class EmpresaService extends ServiceImpl<EmpresaRepository, Empresa> {

    @Inject
    EmpresaRepository repository;

    @Override
    public EmpresaRepository getRepository() {
        return repository;
    }

    public List<Empresa> getTodasEmpresas() {

        List<Empresa> resultList = getAtivos()
                .stream()
                .sorted(Comparator.comparing(e -> e.getNome()))
                .collect(Collectors.toList());

        return resultList;
    }

    //Poner tbm servicio para pegar la Empresa by filial ID
    public Empresa getEmpresaByFilial(Filial filial) {
        // Returns the first active company whose branch list contains the given Filial by equals.
        // With no match, Optional.get throws NoSuchElementException.
        return getAtivos().stream().filter(obj -> obj.getFiliais().contains(filial)).findFirst().get();
    }

    public List<Empresa> getTodasEmpresasByCliente(Cliente cliente) {
        return getTodasEmpresasByClienteId(cliente.getId());
    }

    public List<Empresa> getTodasEmpresasByClienteId(String clienteId) {
        // Filters the active, name-sorted list by client id, so the result keeps name order.
        return getTodasEmpresas()
                .stream()
                .filter(obj -> obj.getCliente().getId().equals(clienteId))
                .collect(Collectors.toList());
    }

    public List<Empresa> getTodasEmpresasFromVersaoProduto(String produtoId, String versaoProduto) {
        // A company matches when any branch has a config schema for produtoId whose db revision or
        // app version contains versaoProduto, ignoring case. For example, "2.1" matches "V2.1.3".
        // containsIgnoreCase returns false for a null version.
        return getTodasEmpresas()
                .stream()
                .filter(empresa -> empresa
                .getFiliais()
                .stream()
                .anyMatch(filial -> filial
                .getConfigSchemas()
                .stream()
                .filter(configSchema -> configSchema
                .getProduto()
                .getId()
                .equals(produtoId))
                .anyMatch(configSchema
                        -> StringUtils.containsIgnoreCase(configSchema.getLatestDbRevision(), versaoProduto)
                || StringUtils.containsIgnoreCase(configSchema.getLatestVersionApp(), versaoProduto)
                ))
                )
                .collect(Collectors.toList());
    }

    public List<Empresa> getTodasEmpresasByProduto(String produtoId) {
        // A company matches when any of its branches has at least one config schema whose product
        // id equals produtoId.
        return getTodasEmpresas()
                .stream()
                .filter(empresa -> empresa
                .getFiliais()
                .stream()
                .anyMatch(filial -> filial.getConfigSchemas().size() >= 1
                && filial.getConfigSchemas()
                        .stream()
                        .anyMatch(configSchema -> configSchema.getProduto().getId().equals(produtoId))
                )
                )
                .collect(Collectors.toList());
    }

}
