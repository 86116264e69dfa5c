/*
 * Service for LogData records; adds a per-owner lookup on top of the generic operations.
 */
package py.com.datapar.maestro.domain.logger.service;

import java.util.List;

import javax.enterprise.inject.Default;
import javax.inject.Inject;

import py.com.datapar.maestro.domain.generico.ServiceImpl;
import py.com.datapar.maestro.domain.logger.model.LogData;
import py.com.datapar.maestro.domain.logger.repository.LogDataRepository;

@Default
public class LogDataService extends ServiceImpl<LogDataRepository, LogData> {

    /**
     * Injected by CDI and handed to the inherited operations through getRepository.
     */
    @Inject
    LogDataRepository repository;

    @Override
    public LogDataRepository getRepository() {
        return this.repository;
    }

    public List<LogData> getLogDataByOwnerId(String ownerId) {
        // Returns the owner's records in ascending dateLog order; if none match, the list is
        // empty.
        return repository.getQuery().where(logData -> logData.getOwnerId().equals(ownerId)).sortedBy(logData -> logData.getDateLog()).toList();
    }

}
