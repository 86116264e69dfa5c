/*
 * Implements the "executesql" subcommand of the command-line tool. JCommander fills the annotated
 * fields from the arguments, and then Invoke branches on the chosen action. For execute, it reads
 * the first positional file and sends its whole text over JDBC as one statement to the given URL.
 * For test, it reads one line from standard input, echoes it back and prints the usage text. The
 * Oracle driver is set up at the start of Invoke, before either branch runs.
 */
package py.com.datapar.maestro.cli.cmd;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.beust.jcommander.converters.FileConverter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import liquibase.logging.LogFactory;
import liquibase.logging.Logger;

import oracle.jdbc.OracleDriver;

@Parameters(separators = ":", commandNames = "executesql", commandDescription = "Facade para rodar " +
        "scripts do Oracle")
public class ExecuteSqlCmd extends Command {

    Logger logger = LogFactory.getInstance().getLog("MAESTRO");

    /**
     * JCommander turns the --action text into one of these constants, so the constant names are
     * the values the command line accepts.
     */
    public static enum Action {
        execute, test
    }

    /**
     * Because the option is required, the default shown here is always replaced by a parsed value
     * before Invoke runs.
     */
    @Parameter(names = {"--action"}, description = "Ações sql", required = true, order = 1)
    private Action action = ExecuteSqlCmd.Action.execute;

    /**
     * In the execute branch this value goes to DriverManager unchanged, so it must be a complete
     * JDBC URL such as the one in the description.
     */
    @Parameter(names = {"--url"}, description = "URL do schema oracle, ex->" +
            " jdbc:oracle:thin:@db-server.example:1521:DOPR, ou o TNS se informado...", required = true, order = 3)
    public String url = "jdbc:oracle:thin:@db-server.example:1521:DOPR";

    @Parameter(names = {"--u"}, description = "UserName", echoInput = true, required = true, order = 4)
    public String username;

    @Parameter(names = {"--p"}, description = "Password", password = true, required = true, order = 5)
    public String password;

    @Parameter(names = {"--l"}, description = "LogLevel", echoInput = true)
    public String logLevel = "info";

    /**
     * The unnamed parameter collects the positional arguments as files, and required guarantees at
     * least one of them. Only the first file is ever read.
     */
    @Parameter(description = "arquivo de databaseChangeLog - ex: Script_17.8.1.XML", converter = FileConverter.class, required = true)
    private List<File> fileList;


    @Override
    public void Invoke(JCommander cmdLine) throws Exception {
        OracleDriver oracleDriver = new OracleDriver();
        oracleDriver.main(new String[]{});
        // The connection properties are filled only in the execute branch, where user and password
        // are the sole entries.
        Properties connectionProps = new Properties();

        switch (action) {
            case execute:
                System.out.println("[....executing script....]");

                String userName = this.username;
                String password = this.password;
                String dbUrlAddress = this.url;
                // Only the first positional file is used; any further files are ignored.
                String changeLogFile = fileList.get(0).getAbsolutePath();
                String logLevel = this.logLevel;
                String[] args = new String[]{

                        "--driver=oracle.jdbc.OracleDriver",
                        "--changeLogFile=" + changeLogFile,
                        "--url=jdbc:oracle:thin:@" + dbUrlAddress,
                        "--username=" + userName,
                        "--password=" + password,
                        "--logLevel=" + logLevel,
                        "--databaseChangeLogTableName=MAESTRO_CHANGELOG",
                        "--databaseChangeLogLockTableName=MAESTRO_CHANGELOG_LOCK",

                        "update"
                };

                // The file bytes are decoded with the platform default charset. The whole content
                // becomes a single string, so the script is not split into separate statements.
                final String str = new String(Files.readAllBytes(Paths.get(changeLogFile)));

                System.out.println(str);
                connectionProps.put("user", userName);
                connectionProps.put("password", password);

                // try-with-resources closes the statement and then the connection, even when
                // execution throws. The exception still propagates out of Invoke.
                try (Connection conn =
                             DriverManager.getConnection(dbUrlAddress,
                                     connectionProps)) {
                    try (Statement stmt = conn.createStatement()) {
                        stmt.execute(str);
                    }
                }

                break;
            case test:
                // The test branch is interactive: it blocks until a line arrives on standard
                // input, then falls back to printing the JCommander usage.
                Scanner in = new Scanner(System.in);
                System.out.println("test - desea testear o que?");
                String s = in.nextLine();
                System.out.println("no sei o que es:" + s + "\n ask Google or ");
                cmdLine.usage();
                break;
        }

    }

}
