/*
 * Sends a HEAD request to a host, port and path and reports the outcome as a Portuguese message
 * instead of throwing.
 */
package py.com.datapar.maestro.lib.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestUtils {

    public static final String HTTP_PROTOCOL = "http";

    public static String testConection(String ipAndPort, String pathUrlServer) {
        HttpURLConnection connection = null;

        String urlTest = ipAndPort;

        String host = null;
        // Default port, kept whenever parsing below fails.
        int port = 8180;
        try {
            String[] urlSplited = urlTest.split(":");
            host =  urlSplited[0];
            port =  Integer.valueOf(urlSplited[1]);
        } catch(Exception e) {
            host =  ipAndPort;
        }

        try {
            connection = (HttpURLConnection) new URL(HTTP_PROTOCOL,host, port, pathUrlServer).openConnection();
            connection.setRequestMethod("HEAD");

            // Any status other than 200, including redirects, counts as unconfigured; an
            // unreachable host throws and ends in the catch.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Servidor sem configuracoes";
            } else {
                return "Sucesso!";
            }

        } catch (IOException e) {
            e.printStackTrace();
            return "Problemas com a URL - conexao recusada";
        }
    }
}
