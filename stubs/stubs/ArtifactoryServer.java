/*
 * Serves deploys, downloads and storage info from local folders, and accepts every request with no
 * credential check, unlike Artifactory, where deploying normally needs an authorised user.
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import py.com.datapar.maestro.cli.CliUtils;

/**
 * STAND-IN for an Artifactory server, serving only what the project's client calls use, with the
 * repositories as folders of STORAGE: deploy (PUT /REPO/PATH, answering the stored file's info),
 * download (GET /REPO/PATH), storage info (GET /api/storage/REPO/PATH: size, download URI, SHA-1;
 * a folder's children), 404 for an absent path. The client's URL is http://localhost:PORT/artifactory.
 * Start: java -cp target/maestro-stubs.jar:target/maestro-cli.jar stubs.ArtifactoryServer PORT STORAGE
 */
public class ArtifactoryServer {

    private static final String ROOT = "/artifactory/";
    private static final String STORAGE_API = ROOT + "api/storage/";

    private final File storage;
    private final ObjectMapper mapper = new ObjectMapper();
    private HttpServer server;

    public ArtifactoryServer(File storage) {
        this.storage = storage;
    }

    public static void main(String[] args) throws IOException {
        new ArtifactoryServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("artifactory stand-in on port " + args[0] + ", storage " + args[1]);
    }

    public ArtifactoryServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(ROOT, exchange -> {
            try {
                handle(exchange, port);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, int port) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean info = path.startsWith(STORAGE_API);
        String item = path.substring(info ? STORAGE_API.length() : ROOT.length());
        File file = new File(storage, item);
        if (!file.toPath().normalize().startsWith(storage.toPath().normalize())) {
            send(exchange, 403, new byte[0]);
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            file.getParentFile().mkdirs();
            Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            send(exchange, 201, info(item, file, port));
        } else if (!file.exists()) {
            send(exchange, 404, ("{\"errors\":[{\"status\":404,\"message\":\"Unable to find item\"}]}").getBytes());
        } else if (info) {
            send(exchange, 200, info(item, file, port));
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private byte[] info(String item, File file, int port) throws IOException {
        String repo = item.substring(0, item.indexOf('/') < 0 ? item.length() : item.indexOf('/'));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("repo", repo);
        info.put("path", item.substring(repo.length()));
        info.put("uri", "http://localhost:" + port + STORAGE_API + item);
        if (file.isDirectory()) {
            info.put("children", Arrays.stream(file.listFiles()).map(child -> {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("uri", "/" + child.getName());
                entry.put("folder", child.isDirectory());
                return entry;
            }).collect(Collectors.toList()));
        } else {
            info.put("downloadUri", "http://localhost:" + port + ROOT + item);
            info.put("size", file.length());
            try {
                // The checksums object here holds only sha1, while Artifactory's storage API also
                // returns md5 and sha256.
                info.put("checksums", java.util.Collections.singletonMap("sha1", CliUtils.calcSHA1(file).toLowerCase()));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        }
        return mapper.writeValueAsBytes(info);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
