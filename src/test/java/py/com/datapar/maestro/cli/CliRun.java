package py.com.datapar.maestro.cli;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs cli.Main in a new JVM, as the program is started, with the test classpath (the stand-in
 * Oracle driver first) and the given standard input.
 */
public class CliRun {

    public final int exitCode;
    public final String output;

    private CliRun(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    public static CliRun runWithInput(String input, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(Arrays.asList(args));
        File out = File.createTempFile("cli", ".out");
        File in = File.createTempFile("cli", ".in");
        Files.write(in.toPath(), input.getBytes(StandardCharsets.UTF_8));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(out).redirectInput(in).start();
        if (!process.waitFor(5, TimeUnit.MINUTES)) {
            process.destroyForcibly();
        }
        return new CliRun(process.exitValue(), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    public static CliRun run(String... args) throws IOException, InterruptedException {
        return runWithInput("", args);
    }
}
