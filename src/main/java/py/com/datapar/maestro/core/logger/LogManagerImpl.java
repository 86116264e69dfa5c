/*
 * Stores log entries as LogData rows through an injected repository. The info, notice, warning and
 * error methods and the entity overload all end in the ownerId overload. That overload fills a new
 * entry with the current date, level, module, owner id and text, then persists it inside a
 * transaction. Both log overloads are synchronized on the one application-scoped instance, so only
 * one entry is written at a time.
 */
package py.com.datapar.maestro.core.logger;

import java.util.Date;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.transaction.Transactional;

import py.com.datapar.maestro.core.contract.spi.LogManager;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.vo.Level;
import py.com.datapar.maestro.domain.commons.model.vo.Modulo;
import py.com.datapar.maestro.domain.logger.model.LogData;
import py.com.datapar.maestro.domain.logger.repository.LogDataRepository;

@ApplicationScoped
public class LogManagerImpl implements LogManager {

	@Inject
	private LogDataRepository repository;

	@Override
	@Transactional
	//precisa controlar a threads
	public synchronized void log(Level level, Modulo modulo, String ownerId, String logText) {
		// The timestamp is taken here at call time; callers cannot supply their own date.
		LogData logData = repository.createNew().dateLog(new Date()).level(level).modulo(modulo).ownerId(ownerId)
				.logText(logText);
		repository.persist(logData);

	}

	@Override
	public synchronized void log(Level level, Modulo modulo, EntityWithIdentity entity, String logText) {
		// The entity's id becomes the owner id, so a null entity fails here with a
		// NullPointerException before anything is stored.
		log(level, modulo, entity.getId(), logText);
	}

	@Override
	public void info(Modulo modulo, EntityWithIdentity entity, String logText) {
		log(Level.INFO, modulo, entity, logText);
	}

	@Override
	public void notice(Modulo modulo, EntityWithIdentity entity, String logText) {
		log(Level.NOTICE, modulo, entity, logText);

	}

	@Override
	public void warning(Modulo modulo, EntityWithIdentity entity, String logText) {
		log(Level.WARNING, modulo, entity, logText);

	}

	@Override
	public void error(Modulo modulo, EntityWithIdentity entity, String logText) {
		log(Level.ERROR, modulo, entity, logText);
	}

}
