package py.com.datapar.maestro.core.restclient;

import java.net.URI;

import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient43Engine;
import org.jboss.resteasy.specimpl.ResteasyUriBuilder;

import py.com.datapar.maestro.core.contract.spi.ConfigManager;
import py.com.datapar.maestro.core.delivery.EndPointDirection;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.commons.model.MaestroAppConfig;

/**
 * Builds RESTEasy proxies or web targets for the resource interface I. The base URI is fixed when
 * the object is constructed.
 */
public class MaestroRestClient<I> {

	/**
	 * One client serves every proxy and web target instead of a client per call left open. Each
	 * call takes a connection of its own, closed once its response is read or closed.
	 */
	private static final ResteasyClient CLIENT = new ResteasyClientBuilder().httpEngine(new ApacheHttpClient43Engine(
			HttpClientBuilder.create().setMaxConnTotal(Integer.MAX_VALUE).setMaxConnPerRoute(Integer.MAX_VALUE)
					.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE).build())).build();

	private final URI base_uri;

	private Class<I> iClass;

	/**
	 * 
	 * @param fullUri
	 *            ej http://localhost:8180/dwapp-dp-server
	 * @param iClass
	 */
	public MaestroRestClient(String fullUri, Class<I> iClass) {
		// fullUri must already be a complete URI with scheme and host, as in the javadoc example.
		this.base_uri = new ResteasyUriBuilder().uri(fullUri).build();
		this.iClass = iClass;

	}

	public MaestroRestClient(String scheme, String host, String path, Class<I> iClass) {
		this.base_uri = new ResteasyUriBuilder().scheme(scheme).host(host).path(path).build();
		this.iClass = iClass;
	}

	public ResteasyWebTarget buildWebTarget() {
		ResteasyWebTarget target = CLIENT.target(base_uri);

		return target.path(iClass);
	}

	/**
	 * Each call builds a new proxy on the shared client. The proxy turns calls on the interface
	 * methods into HTTP requests relative to base_uri.
	 */
	protected I buildClientResource() {

		ResteasyWebTarget target = CLIENT.target(base_uri);

		// Create a proxy/inteface to the invoked resource..
		I dc = target.proxy(iClass);
		return dc;
	}

	/**
	 * Always uses plain http. The path comes from the endpoint direction.
	 */
	public static <I2> I2 newClient(String host, EndPointDirection endpointDir, Class<I2> iClass) {
		return new MaestroRestClient<>("http", host, endpointDir.getEndPointPath(), iClass)
				.build();
	}

	public static <I2> URI getResourceURI(String host, EndPointDirection endpointDir, Class<I2> iClass) {
		return new MaestroRestClient<>("http", host, endpointDir.getEndPointPath(), iClass).buildWebTarget().getUri();
	}
	
	/**
	 * method for get URI of service Application responsible generation
	 * @param configManager
	 * @param iClass
	 * @return
	 */
	public static <I2> URI getResourceURI(ConfigManager configManager,Class<I2> iClass) {
		String masterAddress = getMasterAddress(configManager);
		return new MaestroRestClient<>(masterAddress, iClass).buildWebTarget().getUri();
	}

	public I build() {
		return buildClientResource();
	}

	public static <I2> I2 toMaster(ServicoApp master, Class<I2> iClass) {
		return new MaestroRestClient<>("http", master.getHostWithPort(), EndPointDirection.MASTER.getEndPointPath(),
				iClass).build();

	}

	public static <I2> I2 asReply(ConfigManager configManager,
			Class<I2> ofType) {
		String masterAddress = getMasterAddress(configManager);
		return new MaestroRestClient<>(masterAddress, ofType).build();

	}

	/**
	 * A service app with no parent talks to the platform URI from config. A child talks to its
	 * parent's internal host with the MASTER path. The parent must be a ServicoApp, or the cast
	 * fails.
	 */
	public static String getMasterAddress(ConfigManager configManager) {
		MaestroAppConfig appConfig = configManager.getAppConfig();
		ServicoApp servicoApp = appConfig.getServicoMaestroApp();

		if (servicoApp == null)
			throw new RuntimeException("MaestroAppConfig.servicoApp esta nulo");
		if (servicoApp.getParent() == null) {
			return formatUri(appConfig.getMaestroplatURI(), EndPointDirection.PLATFORM);
		} else {
			String hostWithPort = ((ServicoApp) servicoApp.getParent()).getInternalHostWithPort();
			return formatUri(hostWithPort, EndPointDirection.MASTER);
		}
	}

	public static String formatUri(String hostWithPort, EndPointDirection direction) {
		return "http://" + hostWithPort + direction.getEndPointPath();
	}
}
