/*
 * Builds a file-download URL for the master service and checks the link to it. getFileDownloadURI
 * gets the FileRestResource URI for the configured master address and appends "download" through
 * concatenateURI. validateConectionWithMaestro pings through a UtilsRestResource proxy and wraps
 * the reply in a new Response.
 */
package py.com.datapar.maestro.core.restclient;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.ws.rs.core.Response;

import py.com.datapar.maestro.core.contract.rest.FileRestResource;
import py.com.datapar.maestro.core.contract.rest.UtilsRestResource;
import py.com.datapar.maestro.core.contract.spi.ConfigManager;

public class MaestroRestUtils {

	public static String getFileDownloadURI(ConfigManager configManager) {
		URI baseURI = MaestroRestClient.getResourceURI(configManager, FileRestResource.class);
		try {
			return concatenateURI(baseURI, "download").toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Reached only when concatenateURI throws, so callers get null rather than an exception.
		return null;

	}

	public static URL concatenateURI(URI baseUri, String extraPath) throws URISyntaxException, MalformedURLException {
		// Only spaces are escaped, to %20. For example, base path /app/files plus "my file" gives
		// /app/files/my%20file.
		String newPath = baseUri.getPath() + '/' + extraPath.replace(" ", "%20");		

		// newPath starts with '/', so resolve keeps the scheme and authority of baseUri and
		// replaces its path.
		URI newUri = baseUri.resolve(newPath);
		return newUri.normalize().toURL();
	}

	
	
	public static Response validateConectionWithMaestro(ConfigManager configManager) {
		String msgError = "Callback error : {%s}";
		try {
			
			UtilsRestResource restClientApi = MaestroRestClient.asReply(configManager, UtilsRestResource.class);
			Response responsePing = restClientApi.getPingToMaestro();
			String entity = responsePing.readEntity(String.class);
			// The ping's status is kept and its body goes into the template, e.g. a body of ok
			// gives Callback error : {ok}.
			return Response.status(responsePing.getStatus()).entity(String.format(msgError, entity)).build();
		} catch (Exception e) {
			// Any failure, including building the proxy, becomes a 500 carrying the exception
			// message.
			return Response.serverError().entity(String.format(msgError,e.getMessage() )).build();
		}
	}

}
