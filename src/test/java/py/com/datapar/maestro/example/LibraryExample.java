package py.com.datapar.maestro.example;

import py.com.datapar.maestro.core.contract.spi.LogManager;
import py.com.datapar.maestro.domain.ClientTree;
import py.com.datapar.maestro.domain.Container;
import py.com.datapar.maestro.domain.cliente.dto.ClienteDTO;
import py.com.datapar.maestro.domain.cliente.service.ClienteDTOService;
import py.com.datapar.maestro.domain.cliente.service.ClienteService;
import py.com.datapar.maestro.domain.commons.model.vo.Modulo;
import py.com.datapar.maestro.domain.logger.service.LogDataService;
import py.com.datapar.maestro.domain.produto.service.ProdutoService;

/**
 * The library's example: boots the CDI container over H2, synchronises a small client, prints its
 * DTO lines and a log row read back. Run as the README shows.
 */
public class LibraryExample {

    public static void main(String[] args) {
        ClientTree tree = new ClientTree(Container.get(ProdutoService.class));
        Container.get(ClienteService.class).sincronizaCliente(tree.cliente);

        for (ClienteDTO dto : Container.get(ClienteDTOService.class).getClienteDTOList()) {
            System.out.printf("cliente %s (%s): empresas %d, servidores %d%n", dto.getNomeCliente(), dto.getClienteCodigo(),
                    dto.getEmpresaList().size(), dto.getServidorList().size());
        }
        Container.get(LogManager.class).info(Modulo.CONFIGURACAO, tree.cliente, "cliente sincronizado");
        Container.get(LogDataService.class).getLogDataByOwnerId(tree.cliente.getId()).forEach(System.out::println);
    }
}
