/*
 * Gathers DeliveryAlvo targets from a list of services, a client's servers or an EntregaAlvo
 * order, then runs each target through its own new DeliveryProcessor on a pool of 20 threads. The
 * builder calls share state and their order matters: addAlvoBag must precede addAlvos or
 * detectAlvos because each new target captures alvoBag as its payload, registerObserver reaches
 * only targets already added, and addBag sets the bag passed to every processor. doIt starts the
 * work without waiting, while doItSyncWait waits up to ten minutes and then sorts all targets by
 * their recorded responses.
 */
package py.com.datapar.maestro.core.delivery;

import com.google.common.base.Strings;

import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import py.com.datapar.maestro.core.contract.spi.ConfigManager;
import py.com.datapar.maestro.domain.cliente.model.Cliente;
import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;
import py.com.datapar.maestro.domain.commons.model.vo.TipoServidor;
import py.com.datapar.maestro.domain.entrega.model.EntregaAlvo;
import py.com.datapar.maestro.lib.helper.XList;

public class DeliveryEngine {

    Logger logger = LoggerFactory.getLogger(DeliveryEngine.class);
    /**
     * Instantiated once for each target, which matters because a DeliveryProcessor keeps the
     * current target in a field.
     */
    private Class<? extends DeliveryProcessor> deliveryProcessorClass;

    private List<DeliveryAlvo> alvos = new LinkedList<>();


    /**
     * Passed unchanged as the bag argument to every Processa call, both pooled and in
     * processaSync.
     */
    private Object deliveryBag;

    /**
     * Becomes the dataPack of each target created after it is set; targets added earlier keep the
     * previous value.
     */
    private EntregaAlvo alvoBag;
    private ConfigManager configManager;

    public DeliveryEngine() {

    }

    public static DeliveryEngine newDelivery(Class<? extends DeliveryProcessor> deliveryProcessorClass, ConfigManager configManager) {
        DeliveryEngine deliveryEngine = new DeliveryEngine();
        deliveryEngine.configManager = configManager;
        deliveryEngine.deliveryProcessorClass = deliveryProcessorClass;
        return deliveryEngine;
    }


    public DeliveryEngine addBag(Object deliveryBag) {
        this.deliveryBag = deliveryBag;
        return this;
    }


    public void doIt() {
        // The pool ends once the submitted targets are done.
        internalDoIt(alvos).shutdown();
    }

    /**
     * Both lists serve as input and output: on return, sucessList holds every target in alvos that
     * has a 2xx response and errorList holds the rest, even when only the old errors were run
     * again. With 3 targets where one failed, the lists end up with 2 and 1 entries and the result
     * is false; it is true only when every target succeeded.
     */
    public boolean doItSyncWait(List<DeliveryAlvo> sucessList, List<DeliveryAlvo> errorList) {

        // a non-empty errorList means only the previously failed alvos are processed again
        List<DeliveryAlvo> alvoList = errorList.size() > 0 ? errorList : this.alvos;
        // Returns true at once when there is nothing to run, leaving both lists as they were.
        if (alvoList.size() == 0) return true;
        ExecutorService executorService = internalDoIt(alvoList);
        executorService.shutdown();
        try {
            // A timeout is not checked; targets whose tasks have not yet stored a response are
            // then counted as errors.
            executorService.awaitTermination(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        sucessList.clear();
        sucessList.addAll(alvos.stream().filter(deliveryAlvo -> deliveryAlvo.wasDelivered()).collect(Collectors.toList()));

        errorList.clear();
        errorList.addAll(alvos.stream().filter(deliveryAlvo -> deliveryAlvo.hasErrors()).collect(Collectors.toList()));

        return errorList.size() == 0 && sucessList.size() == alvos.size();
    }

    /**
     * Returns the pool without shutting it down, so callers must call shutdown, as doIt and
     * doItSyncWait do. Validate.notNull throws NullPointerException when no processor class is
     * set, as after the no-argument constructor.
     */
    public ExecutorService internalDoIt(List<DeliveryAlvo> alvosList) {
        ExecutorService executorService
                = Executors.newFixedThreadPool(20);
        Validate.notNull(deliveryProcessorClass);

        try {
            for (DeliveryAlvo deliveryAlvo : alvosList) {
                // A reflection failure here is rethrown as RuntimeException, and targets already
                // submitted keep running.
                executorService.submit(new DeliveryRunnable(getDeliveryProcessor(), deliveryAlvo));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return executorService;
    }


    public DeliveryEngine registerObserver(Observer observer) {
        alvos.forEach(deliveryAlvo -> deliveryAlvo.addObserver(observer));
        return this;
    }

    public DeliveryEngine addAlvoBag(EntregaAlvo alvoBag) {
        this.alvoBag = alvoBag;
        return this;
    }

    /**
     * An inner class, so run reads the engine's deliveryBag and deliveryProcessorClass at
     * execution time.
     */
    class DeliveryRunnable implements Runnable {

        private final DeliveryProcessor deliveryProcessor;
        private final DeliveryAlvo deliveryAlvo;

        public DeliveryRunnable(DeliveryProcessor deliveryProcessor, DeliveryAlvo deliveryAlvo) {
            this.deliveryProcessor = deliveryProcessor;
            this.deliveryAlvo = deliveryAlvo;
        }


        @Override
        public void run() {

            try {
                // The response is not stored here because DeliveryResponse's constructor has
                // already attached it to the target.
                DeliveryResponse response = deliveryProcessor.Processa(deliveryAlvo, deliveryBag);

                if (response != null) return;

                // A null result leaves the target without a response, so doItSyncWait counts it as
                // an error.
                logger.error("Processador {} retornou NULL na execução", deliveryProcessorClass.getName());


            } catch (Exception e) {
                // Exceptions are logged and swallowed so the pool keeps serving the other targets;
                // this target keeps no response.
                String infoAlvo = deliveryAlvo.getServicoApp().getPrettyName();
                logger.error("EXCEÇÃO NÃO TRATADA... {}\n para o alvo::{}", e.getMessage(), infoAlvo);
                e.printStackTrace();
            }

        }
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor and rethrows any exception
     * that constructor throws.
     */
    private DeliveryProcessor getDeliveryProcessor() throws InstantiationException, IllegalAccessException {
        return deliveryProcessorClass.newInstance();
    }


    /**
     * Each target created here gets the current alvoBag as its dataPack.
     */
    public DeliveryEngine addAlvos(List<ServicoApp> servicoAppList) {

        for (ServicoApp servicoApp : servicoAppList) {
            servicoApp.getConfigSchema().stream().map(configSchema -> configSchema.getFilial().getEmpresa());
            alvos.add(new DeliveryAlvo(servicoApp, alvoBag));
        }
        return this;
    }

    /**
     * On a PLATFORM server, order entries with no servicoEncarregado are kept; on any other server
     * type, only entries whose servicoEncarregado equals this app's service id, ignoring case.
     * Only services whose situation is ATIVO remain, and when allowEmptyResult is false an empty
     * list makes Validate.notEmpty throw IllegalArgumentException naming the company.
     */
    public DeliveryEngine detectAlvos(EntregaAlvo entregaAlvo, boolean allowEmptyResult) {

        List<ServicoApp> servicoApps = entregaAlvo.getDeliveryOrder().getAlvos().stream()

                .filter(alvo -> configManager.getTipoServidor() == TipoServidor.PLATFORM ? Strings.isNullOrEmpty(alvo.getServicoEncarregado()) : configManager.getAppConfig().getServicoMaestroApp().getId().equalsIgnoreCase(alvo.getServicoEncarregado()))
                .map(alvo -> alvo.getConfigSchema().getServicoAPP())
                .filter(servicoApp -> servicoApp.getSituation().equals(Situation.ATIVO))
                .collect(Collectors.toList());

        if (!allowEmptyResult) {
            Validate.notEmpty(servicoApps, "Não encontrado schema para entregar ao alvo::" + entregaAlvo.getEmpresa().getNome());
        }

        return addAlvos(servicoApps);
    }

    /**
     * Keeps active ServicoApp instances without a parent that run on active servers; services of
     * other types are dropped.
     */
    public DeliveryEngine detectAlvos(Cliente cliente) {

        List<ServicoApp> servicoApps = cliente.getServidores().stream()
                .filter(servidor -> servidor.getSituation().equals(Situation.ATIVO))
                .flatMap(servidor -> servidor.getServicos().stream())
                .filter(servico -> servico.getSituation().equals(Situation.ATIVO))
                .filter(ServicoApp.class::isInstance)
                .map(ServicoApp.class::cast)
                .filter(servicoApp -> servicoApp.getParent() == null)
                .collect(Collectors.toList());

        return addAlvos(servicoApps);

    }

    public DeliveryEngine addSchema(ConfigSchema configSchema) {
        return addAlvos(XList.toList(configSchema.getServicoAPP()));
    }


    /**
     * Allows an empty result, so no exception is thrown when nothing matches.
     */
    public DeliveryEngine detectAlvos(EntregaAlvo entregaAlvo) {
        return detectAlvos(entregaAlvo, true);
    }

    /**
     * Runs one target on the calling thread with a new processor and returns its response
     * directly.
     */
    public DeliveryResponse processaSync(DeliveryAlvo alvo) throws IllegalAccessException, InstantiationException {
        DeliveryProcessor deliveryProcessor = getDeliveryProcessor();
        return deliveryProcessor.Processa(alvo, deliveryBag);
    }

    /**
     * Returns the live list, so changes made by a caller alter what the next run processes.
     */
    public List<DeliveryAlvo> getAlvos() {
        return alvos;
    }
}
