package py.com.datapar.maestro.domain.resources;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Disposes;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Producers of the domain's EntityManager (one persistence context for each repository, see
 * Repository.contextualize) and of the slf4j Logger.
 */
@ApplicationScoped
public class Resources {

    public static final String PERSISTENCE_UNIT = "maestro";

    private EntityManagerFactory emf;

    @Produces
    public EntityManager entityManager() {
        synchronized (this) {
            if (emf == null) {
                emf = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT);
            }
        }
        return emf.createEntityManager();
    }

    /**
     * Closes an EntityManager when the bean that holds it is destroyed.
     */
    public void close(@Disposes EntityManager entityManager) {
        entityManager.close();
    }

    @Produces
    public Logger logger(InjectionPoint injectionPoint) {
        return LoggerFactory.getLogger(injectionPoint.getMember().getDeclaringClass());
    }
}
