/*
 * Repository for LogData; passes the entity class to the generic JpaRepository constructor.
 */
package py.com.datapar.maestro.domain.logger.repository;

import py.com.datapar.maestro.domain.generico.JpaRepository;
import py.com.datapar.maestro.domain.logger.model.LogData;

public class LogDataRepository extends JpaRepository<LogData> {

    public LogDataRepository() {
        super(LogData.class);
    }

}
