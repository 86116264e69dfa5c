/*
 * CDI default service for ServicoDb that gives ServiceImpl its injected ServicoDbRepository
 * through getRepository.
 */
package py.com.datapar.maestro.domain.cliente.service;

import javax.enterprise.inject.Default;
import javax.inject.Inject;

import py.com.datapar.maestro.domain.cliente.model.ServicoDb;
import py.com.datapar.maestro.domain.cliente.repository.ServicoDbRepository;
import py.com.datapar.maestro.domain.generico.ServiceImpl;

@Default
public class ServicoDbService extends ServiceImpl<ServicoDbRepository, ServicoDb> {

    /**
     * Field injection: getRepository returns null until the container has injected this field.
     */
    @Inject
    private ServicoDbRepository repository;

    @Override
    public ServicoDbRepository getRepository() {
        return repository;
    }
}
