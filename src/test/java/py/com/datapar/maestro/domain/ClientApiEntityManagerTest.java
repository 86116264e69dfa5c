/*
 * Writes a client's MAESTRO_CONFIGSCHEMA row through ClientApiEntityManager into the OracleStandIn
 * database, reads it back with LoadConfigSchema, and counts rows directly over JDBC. Class setup
 * creates the CLIENTE1 and AUDITORIA schemas once for both tests. schema builds a ConfigSchema
 * whose ServicoDb points at localhost with dba credentials and the given BancoUtilizado, so the
 * same graph serves both the Oracle case and the refused one.
 */
package py.com.datapar.maestro.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import py.com.datapar.maestro.domain.cliente.MaestroConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.ServicoDb;
import py.com.datapar.maestro.domain.cliente.model.Servidor;
import py.com.datapar.maestro.domain.commons.model.vo.BancoUtilizado;
import py.com.datapar.maestro.domain.produto.model.Produto;
import py.com.datapar.maestro.liquibase.OracleStandIn;

/**
 * The MAESTRO_CONFIGSCHEMA and AUDDISC rows written into a client's schema through the Oracle stand-in.
 */
public class ClientApiEntityManagerTest {

    /**
     * Class-level rule, so both tests share one database and the schemas created in setup.
     */
    @ClassRule
    public static OracleStandIn oracle = new OracleStandIn();

    @BeforeClass
    public static void start() throws Exception {
        // Connects as dba to create the schemas the manager later writes into and audits.
        try (Connection connection = DriverManager.getConnection(OracleStandIn.URL + "DOPR", "dba", "dba");
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA CLIENTE1");
            statement.execute("CREATE SCHEMA AUDITORIA");
        }
    }

    private static ConfigSchema schema(BancoUtilizado banco) {
        Servidor servidor = new Servidor();
        servidor.setHost("localhost");
        ServicoDb servicoDb = new ServicoDb();
        servicoDb.setServidor(servidor);
        servicoDb.setBancoUtilizado(banco);
        servicoDb.setUserdbaLogin("dba");
        servicoDb.setUserdbaPassword("dba");
        Produto produto = new Produto();
        produto.setNome("ERP");
        ConfigSchema configSchema = new ConfigSchema();
        // CLIENTE1 matches the schema created in setup, and the product name ERP matches the name
        // passed to LoadConfigSchema.
        configSchema.setSchemaName("CLIENTE1");
        configSchema.setServicoDB(servicoDb);
        configSchema.setProduto(produto);
        configSchema.setLatestVersionApp("17.9");
        configSchema.setDataUpdatedApp(new Date());
        configSchema.setDataUpdatedDb(new Date());
        return configSchema;
    }

    @Test
    public void updateMaestroConfigWritesThenUpdatesTheRow() throws Exception {
        ConfigSchema configSchema = schema(BancoUtilizado.ORACLE);
        // The first call inserts the row. With no latest db revision set, the asserted revision
        // and minimum revision are both "1.0".
        ClientApiEntityManager.updateMaestroConfig(configSchema, "http://master:8080");
        MaestroConfigSchema row = ClientApiEntityManager.LoadConfigSchema(configSchema, "ERP");
        assertEquals("17.9", row.getProductVersion());
        assertEquals("1.0", row.getDbRevision());
        assertEquals("1.0", row.getProdRevisionDBMin());

        configSchema.setLatestVersionApp("17.10");
        configSchema.setLatestDbRevision("6");
        // The second call updates the same row with 17.10 and revision 6 instead of adding one,
        // which the count of 1 below confirms.
        ClientApiEntityManager.updateMaestroConfig(configSchema, "http://master:8080");
        row = ClientApiEntityManager.LoadConfigSchema(configSchema, "ERP");
        assertEquals("17.10", row.getProductVersion());
        assertEquals("6", row.getDbRevision());

        try (Connection connection = DriverManager.getConnection(OracleStandIn.URL + "DOPR", "dba", "dba");
             Statement statement = connection.createStatement()) {
            ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM CLIENTE1.MAESTRO_CONFIGSCHEMA");
            rows.next();
            assertEquals(1, rows.getInt(1));
            // Three audit rows are expected for tables whose name starts with MAESTRO_.
            rows = statement.executeQuery("SELECT COUNT(*) FROM AUDITORIA.AUDDISC WHERE CTABDISC LIKE 'MAESTRO_%'");
            rows.next();
            assertEquals(3, rows.getInt(1));
            // Every manager was closed with its connections: this session is the only one left.
            rows = statement.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
            rows.next();
            assertEquals(1, rows.getInt(1));
        }
    }

    @Test
    public void nonOracleDatabaseIsRefused() {
        try {
            // POSTGRESQL must be refused with an IllegalArgumentException; the catch returns, and
            // reaching the throw after the try means nothing was refused.
            ClientApiEntityManager.updateMaestroConfig(schema(BancoUtilizado.POSTGRESQL), "x");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("Só implementado banco oracle"));
            return;
        }
        throw new AssertionError("refused expected");
    }
}
