/*
 * Turns every Cliente returned by ClienteService.getAll into a ClienteDTO, giving callers a list
 * of transfer objects.
 */
package py.com.datapar.maestro.domain.cliente.service;

import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.datapar.maestro.domain.cliente.dto.ClienteDTO;

@Named
@Default
public class ClienteDTOService {

    @Inject
    private ClienteService clienteService;

    private Logger logger;

    public ClienteDTOService() {
        logger = LoggerFactory.getLogger(ClienteDTOService.class);
    }

    public List<ClienteDTO> getClienteDTOList() {

        // The parallel stream maps items on several threads, but Collectors.toList keeps encounter
        // order, so the list stays in the name order that getAll returns.
        final List<ClienteDTO> resultList = clienteService.getAll()
                .stream()
                .parallel()
                .map(cliente -> new ClienteDTO(cliente))
                .collect(Collectors.toList());

        return resultList;
    }
}
