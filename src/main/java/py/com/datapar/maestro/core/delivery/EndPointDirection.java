/*
 * Lists four REST base paths, one for each kind of server, each beginning and ending with a slash
 * so that a host can come before it and a resource name after it.
 */
package py.com.datapar.maestro.core.delivery;

public enum EndPointDirection {

    MASTER("/master-api/rest/"),
    PLATFORM("/platform-api/rest/"),
    DEPLOYER("/maestro-deployer/rest/"),
    DATAPAR("/platform-datapar/rest/");

    private final String endPointPath;

    public String getEndPointPath() {
        return endPointPath;
    }

    EndPointDirection(String endPointPath) {
        this.endPointPath = endPointPath;
    }
}
