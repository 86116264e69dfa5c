/*
 * Logging contract: two general log methods take the Level explicitly, while info, notice, warning
 * and error match the four Level constants by name and take an entity as owner.
 */
package py.com.datapar.maestro.core.contract.spi;

import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.vo.Level;
import py.com.datapar.maestro.domain.commons.model.vo.Modulo;

/**
 * Writes log entries that belong to an owner, by id or entity.
 */
public interface LogManager {

    /**
     * The owner is given as an id string, so no entity instance is needed.
     */
    void log(Level level, Modulo modulo, String ownerId, String logText);

    void log(Level level, Modulo modulo, EntityWithIdentity entity, String logText);

    void info(Modulo modulo, EntityWithIdentity entity, String logText);

    void notice(Modulo modulo, EntityWithIdentity entity, String logText);

    void warning(Modulo modulo, EntityWithIdentity entity, String logText);

    void error(Modulo modulo, EntityWithIdentity entity, String logText);
}
