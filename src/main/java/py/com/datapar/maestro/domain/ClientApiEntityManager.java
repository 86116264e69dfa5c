/*
 * Opens an application-managed JPA unit, DynManager1, on an Oracle schema described by a
 * ConfigSchema. It uses that unit to read and write the MaestroConfigSchema row for a product. The
 * constructor builds the factory with overrides for a resource-local Hibernate setup, then opens
 * one EntityManager that is kept for the object's whole life. The static helpers open a manager
 * with try-with-resources, do their work in local transactions and close both the manager and the
 * factory. updateMaestroConfig upserts the product's config row and then merges three Maestro
 * table names into AUDDISC.
 */
package py.com.datapar.maestro.domain;

import com.google.common.base.Strings;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.datapar.maestro.domain.cliente.AUDDISC;
import py.com.datapar.maestro.domain.cliente.MaestroConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.commons.model.vo.BancoUtilizado;
import py.com.datapar.maestro.liquibase.DCPCryptX9;

/**
 * Class cria uma instancia {@link EntityManager} para ser utilizado na api do
 * cliente.
 * <p>
 * OBS: Eu não permito que o Jboss gerencie (propriedade
 * "jboss.as.jpa.managed"). Eu crio um persistence unity
 * em codigo, conforme a referencia {@link Persistence#createEntityManagerFactory(String, Map)}
 */
public class ClientApiEntityManager implements Closeable {

	private Logger logger = LoggerFactory.getLogger(ClientApiEntityManager.class);

	private EntityManagerFactory emf;

	private EntityManager em;
	/**
	 * Set as a side effect of getConfigOverride, so it is filled before the factory exists;
	 * persist uses it only for logging.
	 */
	private String schema;

	private Map<String, Object> getConfigOverride(String schema, String url, String user, String password) {
		this.schema = schema;
		// The given password is swapped for the result of DCPCryptX9.getPassWFromCFGDONO for this
		// url and user before it reaches the JDBC settings.
		password = DCPCryptX9.getPassWFromCFGDONO(url, user, password);
		Map<String, Object> configOverrides = new HashMap<>();

		// Keeps the application server from managing this unit, so transactions are local and must
		// be begun and committed by hand, as persist does.
		configOverrides.put("jboss.as.jpa.managed", "false");
		configOverrides.put("javax.persistence.provider", "org.hibernate.jpa.HibernatePersistenceProvider");
		configOverrides.put("javax.persistence.transactionType", "RESOURCE_LOCAL");
		// Hibernate updates the schema to match the mapped entities when the factory starts.
		configOverrides.put("hibernate.hbm2ddl.auto", "update");
		configOverrides.put("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect");
		configOverrides.put("javax.persistence.jdbc.driver", "oracle.jdbc.OracleDriver");
		configOverrides.put("javax.persistence.jdbc.url", url);
		configOverrides.put("javax.persistence.jdbc.user", user);
		configOverrides.put("javax.persistence.jdbc.password", password);
		configOverrides.put("hibernate.default_schema", schema);
		// Each pooled connection is tested with this Oracle query when it is checked out.
		configOverrides.put("hibernate.c3p0.preferredTestQuery", "SELECT 1 FROM DUAL");
		configOverrides.put("hibernate.c3p0.testConnectionOnCheckout", "true");

		return configOverrides;
	}

	public ClientApiEntityManager(String schema, String url, String user, String password) {
		try {
			emf = Persistence.createEntityManagerFactory("DynManager1", getConfigOverride(schema, url, user, password));
			em = emf.createEntityManager();
		} catch (Exception e) {
			// The message holds the url, user, schema and root cause but not the password. It is
			// printed to stderr and rethrown as a RuntimeException carrying only that text.
			String msg = "Erro ao criar DynManager1 -url:" + url + " -user:" + user + " -schema:" + schema
					+ " caused by: \n" + ExceptionUtils.getRootCauseMessage(e);
			System.err.println(msg);
			throw new RuntimeException(msg);
		}
	}

	public static ClientApiEntityManager newManager(ConfigSchema schema) {
		// Only Oracle is accepted; any other database fails here with IllegalArgumentException
		// before a connection is tried.
		Validate.isTrue(schema.getServicoDB().getBancoUtilizado() == BancoUtilizado.ORACLE,
				"Só implementado banco oracle");

		return new ClientApiEntityManager(schema.getSchemaName(), schema.getServicoDB().buildConnectionURL(),
				schema.getServicoDB().getUserdbaLogin(), schema.getServicoDB().getUserdbaPassword());
	}

	public Optional<MaestroConfigSchema> getConfigSchema(String produtoName) {
		// Loads all matching rows and keeps the first, so no match yields an empty Optional.
		return em.createNamedQuery("findByProduto", MaestroConfigSchema.class).setParameter("produto", produtoName)
				.getResultList().stream().findFirst();
	}

	@Override
	public void close() throws IOException {
		this.em.close();
		this.emf.close();
	}

	public void persist(MaestroConfigSchema cfg) {
		logger.info("Persistindo {} : {}", schema, cfg);

		// merge handles both new and loaded rows, inserting or updating as needed; flush sends the
		// SQL before the commit.
		em.getTransaction().begin();
		em.merge(cfg);
		em.flush();
		em.getTransaction().commit();
	}

	/**
	 * get throws NoSuchElementException when no config row exists for the product. The manager is
	 * closed as in updateMaestroConfig, so the row comes back detached.
	 */
	public static MaestroConfigSchema LoadConfigSchema(ConfigSchema configSchema, String productName) {

		// Failures in newManager pass through unchanged; only an IOException from close is
		// wrapped.
		try (final ClientApiEntityManager manager = newManager(configSchema)) {
			return manager.getConfigSchema(productName).get();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/* salva el registro en clial maestro_config*/
	public static void updateMaestroConfig(ConfigSchema configSchema, String servicoAppURL) {
		try (final ClientApiEntityManager manager = newManager(configSchema);) {
			// A null or empty revision defaults to "1.0", and the same value fills both dbRevision
			// and prodRevisionDBMin.
			String dbRevision = (Strings.isNullOrEmpty(configSchema.getLatestDbRevision()) ? "1.0"
					: configSchema.getLatestDbRevision());
			MaestroConfigSchema maestroConfigSchema = manager.getConfigSchema(configSchema.getProduto().getNome())
					.orElse(new MaestroConfigSchema());
			maestroConfigSchema.servicoAppURL(servicoAppURL);
			maestroConfigSchema.produto(configSchema.getProduto().getNome());
			maestroConfigSchema.setProductVersion(configSchema.getLatestVersionApp());
			maestroConfigSchema.setProductDateUpdated(configSchema.getDataUpdatedApp());
			maestroConfigSchema.setDbRevision(dbRevision);
			maestroConfigSchema.setDbDateUpdated(configSchema.getDataUpdatedDb());
			maestroConfigSchema.setProdRevisionDBMin(dbRevision);
			manager.persist(maestroConfigSchema);

			// Adiciona tabelas que não serão auditadas
			manager.adicionaTabelasIgnoradasAuditoriaDolphin();

		} catch (IOException e) {
			// Only close can throw IOException here; the trace is printed and the error rethrown
			// unchecked.
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	private void adicionaTabelasIgnoradasAuditoriaDolphin() {
		// Runs in its own transaction after persist has committed, so the config row stays saved
		// if this step fails.
		em.getTransaction().begin();
		em.merge(new AUDDISC().CTABDISC("MAESTRO_CONFIGSCHEMA"));
		em.merge(new AUDDISC().CTABDISC("MAESTRO_CHANGELOG"));
		em.merge(new AUDDISC().CTABDISC("MAESTRO_CHANGELOG_LOCK"));
		em.flush();
		em.getTransaction().commit();
	}

}
