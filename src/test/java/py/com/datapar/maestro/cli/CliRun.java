/*
 * Test helper that starts a main class in a child JVM and captures its exit code together with its
 * combined output and error text. runMain builds the java command, writes the given input to a
 * temporary file used as stdin, and waits up to five minutes for the process. run and runWithInput
 * are shortcuts for cli.Main in the current folder.
 */
package py.com.datapar.maestro.cli;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs cli.Main in a new JVM, as the program is started, with the program's runtime classpath
 * behind the test classes (the stand-in Oracle driver first) and the given standard input.
 */
public class CliRun {

    public final int exitCode;
    public final String output;

    private CliRun(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    private static String classpath() throws IOException {
        File target = new File("target").getAbsoluteFile();
        // Reads target/runtime.classpath, so that file must exist before these tests run;
        // otherwise readAllBytes throws.
        return String.join(File.pathSeparator, new File(target, "test-classes").getPath(), new File(target, "classes").getPath(),
                new String(Files.readAllBytes(new File(target, "runtime.classpath").toPath()), StandardCharsets.UTF_8).trim());
    }

    public static CliRun runWithInput(String input, String... args) throws IOException, InterruptedException {
        return runMain(new File("."), Collections.emptyList(), input, Main.class.getName(), args);
    }

    /**
     * Runs a main class the same way, in the given folder, with the given JVM options.
     */
    public static CliRun runMain(File folder, List<String> jvmOptions, String input, String mainClass, String... args)
            throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        // Uses the same Java installation as the test itself.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(jvmOptions);
        command.addAll(Arrays.asList("-cp", classpath(), mainClass));
        command.addAll(Arrays.asList(args));
        // Output and input go through temporary files, so a large output cannot block the child on
        // a full pipe.
        File out = File.createTempFile("cli", ".out");
        File in = File.createTempFile("cli", ".in");
        Files.write(in.toPath(), input.getBytes(StandardCharsets.UTF_8));
        // Error output is merged into the same file, so output holds both streams in the order
        // written.
        Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true)
                .redirectOutput(out).redirectInput(in).start();
        // After five minutes the child is killed instead of hanging the build.
        if (!process.waitFor(5, TimeUnit.MINUTES)) {
            process.destroyForcibly();
        }
        return new CliRun(process.exitValue(), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    public static CliRun run(String... args) throws IOException, InterruptedException {
        // Empty standard input.
        return runWithInput("", args);
    }
}
