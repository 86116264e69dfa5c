/*
 * Lists the active branches of one company, filtering getAtivos in memory by company id and
 * sorting by name.
 */
package py.com.datapar.maestro.domain.cliente.service;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.inject.Default;
import javax.inject.Inject;

import py.com.datapar.maestro.domain.cliente.model.Empresa;
import py.com.datapar.maestro.domain.cliente.model.Filial;
import py.com.datapar.maestro.domain.cliente.repository.FilialRepository;
import py.com.datapar.maestro.domain.generico.ServiceImpl;

@Default
public class FilialService extends ServiceImpl<FilialRepository, Filial> {

    @Inject
    FilialRepository repository;

    @Override
    public FilialRepository getRepository() {
        return repository;
    }

    public List<Filial> getTodasFiliaisByEmpresa(Empresa empresa) {

        final String empresaId = empresa.getId();

        // Compares ids rather than Empresa objects, so a different Empresa instance with the same
        // id still matches.
        List<Filial> resultList = getAtivos().stream()
                .filter(obj -> obj.getEmpresa().getId().equals(empresaId))
                .sorted(Comparator.comparing(val -> val.getNome()))
                .collect(Collectors.toList());

        return resultList;
    }
}
