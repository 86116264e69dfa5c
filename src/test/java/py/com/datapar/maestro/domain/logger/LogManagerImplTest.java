/*
 * Tests the logging and variable services taken from Container. Log rows written for one owner
 * must read back oldest first with their levels. A variable keeps its first registered value, and
 * an environment variable of the same name takes precedence over any registration.
 */
package py.com.datapar.maestro.domain.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import py.com.datapar.maestro.core.contract.spi.LogManager;
import py.com.datapar.maestro.core.contract.spi.VariableManager;
import py.com.datapar.maestro.domain.Container;
import py.com.datapar.maestro.domain.commons.model.vo.Level;
import py.com.datapar.maestro.domain.commons.model.vo.Modulo;
import py.com.datapar.maestro.domain.logger.model.LogData;
import py.com.datapar.maestro.domain.logger.service.LogDataService;
import py.com.datapar.maestro.domain.produto.model.Produto;

public class LogManagerImplTest {

    @After
    public void release() {
        Container.release();
    }

    @Test
    public void logRowsReadBackOldestFirst() throws Exception {
        // A new Produto is used only for its id, which serves as the owner key for the log rows.
        Produto owner = new Produto();
        LogManager logManager = Container.get(LogManager.class);
        logManager.log(Level.INFO, Modulo.ENTREGA, owner.getId(), "primeiro");
        // The pauses give each row a distinct time, so the oldest-first order can be checked.
        Thread.sleep(5);
        logManager.notice(Modulo.ENTREGA, owner, "segundo");
        Thread.sleep(5);
        logManager.error(Modulo.CONFIGURACAO, owner, "terceiro");

        assertEquals(Arrays.asList("primeiro", "segundo", "terceiro"), Container.get(LogDataService.class)
                .getLogDataByOwnerId(owner.getId()).stream().map(LogData::getLogText).collect(Collectors.toList()));
        assertEquals(Level.ERROR, Container.get(LogDataService.class).getLogDataByOwnerId(owner.getId()).get(2).getLevel());
    }

    @Test
    public void variablesRegisterOnceAndFallBackToEnvironment() {
        VariableManager variables = Container.get(VariableManager.class);
        // A random key matches neither the environment nor an earlier registration, so the first
        // lookup is null.
        String key = "MAESTRO_" + UUID.randomUUID();
        assertNull(variables.getValue(key));
        variables.register(key, "um");
        // A second registration under the same key does not replace the first value.
        variables.register(key, "dois");
        assertEquals("um", variables.getValue(key));

        // Any existing environment variable works here: its environment value wins over the
        // registered "outro".
        String env = System.getenv().keySet().iterator().next();
        variables.register(env, "outro");
        assertEquals(System.getenv(env), variables.getValue(env));
    }
}
