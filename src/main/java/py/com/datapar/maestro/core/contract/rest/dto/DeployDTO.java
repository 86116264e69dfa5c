/*
 * Describes one deployment of a file to an application server at address and port, with
 * credentials.
 */
package py.com.datapar.maestro.core.contract.rest.dto;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Data Transfer Object para deployar productos en un servidor
 */
@Builder
@Getter @Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor=@__(@ConstructorProperties({
    "fileName", "runtimeName", "applicationServer", "address", "port", "user", "pass", "asyncResponse"
})))
public class DeployDTO {

	// Constants are lower case, so Jackson's default name-based mapping expects "wildfly" or
	// "tomcat" exactly.
	public enum ApplicationServer{
		wildfly,
		tomcat
	}

	String fileName;
	String runtimeName;
	ApplicationServer applicationServer;
	String address;
	int port;
	String user;
	// Held as char[] so the caller can overwrite it after use, which an immutable String does not
	// allow.
	char[] pass;
	boolean asyncResponse;

}
