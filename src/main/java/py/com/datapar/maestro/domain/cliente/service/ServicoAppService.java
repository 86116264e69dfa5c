/*
 * Lists the active app services of one client by filtering the result of getAtivos in memory.
 */
package py.com.datapar.maestro.domain.cliente.service;

import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.inject.Default;
import javax.inject.Inject;

import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.cliente.repository.ServicoAppRepository;
import py.com.datapar.maestro.domain.generico.ServiceImpl;

@Default
public class ServicoAppService extends ServiceImpl<ServicoAppRepository, ServicoApp> {

	@Inject
	ServicoAppRepository repository;

	@Override
	public ServicoAppRepository getRepository() {
		return repository;
	}

	public List<ServicoApp> getTodosServicosAppByCliente(String clienteId) {

		// The null checks drop services with no server, or with a server that has no client,
		// instead of throwing, so such services never appear in the result.
		List<ServicoApp> collect = getAtivos().stream()
				.filter(obj -> obj.getServidor() != null && obj.getServidor().getCliente() != null
						&& obj.getServidor().getCliente().getId().equals(clienteId))
				.collect(Collectors.toList());

		return collect;
	}
}
