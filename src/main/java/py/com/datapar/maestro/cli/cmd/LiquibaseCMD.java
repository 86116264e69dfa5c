/*
 * Implements the "liquibase" subcommand. It can point the Oracle driver at a tnsnames directory,
 * then runs one of three actions on the first positional changelog file. The update action hands a
 * built argument list to the Liquibase command-line Main, which keeps its history in the
 * MAESTRO_CHANGELOG tables. The updateL action runs the changelog through LiquibaseExecute with a
 * listener that logs progress and records failures. The test action only echoes a line from
 * standard input and prints usage.
 */
package py.com.datapar.maestro.cli.cmd;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.beust.jcommander.converters.FileConverter;

import java.io.File;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.AbstractChangeExecListener;
import liquibase.database.Database;
import liquibase.exception.PreconditionErrorException;
import liquibase.exception.PreconditionFailedException;
import liquibase.integration.commandline.Main;
import liquibase.logging.LogFactory;
import liquibase.logging.Logger;
import liquibase.precondition.core.PreconditionContainer;

import oracle.jdbc.OracleDriver;

import py.com.datapar.maestro.liquibase.LiquibaseExecute;

@Parameters(separators = ":", commandNames = "liquibase", commandDescription = "Facade para rodar " +
        "scripts do liquibase")
public class LiquibaseCMD extends Command {

    Logger logger = LogFactory.getInstance().getLog("MAESTRO");

    public static enum Action {
        update, updateL, test
    }

    /**
     * The option is required, so the default of test never takes effect in practice.
     */
    @Parameter(names = {"--action"}, description = "Ações Liquibase", required = true, order = 1)
    private Action action = Action.test;

    /**
     * Holds the directory that contains tnsnames.ora. When it is set, --url may name a TNS alias
     * instead of host:port:sid.
     */
    @Parameter(names = {"--tns"}, description = "Usa TNSName ao inves de URL - informar o Diretorio do arquivo tnsnames.ora", converter = FileConverter.class, order = 2)
    public File tns_admin;

    /**
     * Both update paths put "jdbc:oracle:thin:@" in front of this value. It must therefore be
     * given without that prefix, for example as host:port:SID or as a TNS alias.
     */
    @Parameter(names = "--url", description = "URL do schema oracle, ex->" +
            " 172.27.1.155:1521:XE, ou o TNS se informado...", required = true, order = 3)
    public String url = "172.27.1.155:1521:XE";

    @Parameter(names = {"--u"}, description = "UserName", echoInput = true, required = true, order = 4)
    public String username;

    @Parameter(names = {"--p"}, description = "Password", password = true, required = true, order = 5)
    public String password;

    @Parameter(names = {"--l"}, description = "LogLevel", echoInput = true)
    public String logLevel = "info";

    @Parameter(description = "arquivo de databaseChangeLog - ex: Script_17.8.1.XML", converter = FileConverter.class, required = true)
    private List<File> fileList;


    @Override
    public void Invoke(JCommander cmdLine) throws Exception {

        // The property is set only when the directory exists, and it is set before the driver is
        // created so that the TNS lookup can see it. A missing path is silently ignored.
        if (this.tns_admin != null && this.tns_admin.exists()) {
            System.setProperty("oracle.net.tns_admin", this.tns_admin.getAbsolutePath());
        }

        OracleDriver oracleDriver = new OracleDriver();
        oracleDriver.main(new String[]{});

        switch (action) {
            case update:
                System.out.println("[....update script do liquibase....]");

                String userName = this.username;
                String password = this.password;
                String dbUrlAddress = this.url;
                String changeLogFile = fileList.get(0).getAbsolutePath();
                String logLevel = this.logLevel;

                // The list mirrors the options of the Liquibase command line, with "update" as the
                // final command. The two table-name options replace Liquibase's default tracking
                // tables with MAESTRO_CHANGELOG and its lock table.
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

                // Main.run parses these arguments itself and performs the update in the same
                // process.
                Main.run(args);

                break;

            case updateL:
                System.out.println("[....updateL script do liquibase....]");

                processaConteudoDb();

                break;

            case test:
                Scanner in = new Scanner(System.in);
                System.out.println("test - desea testear o que?");
                String s = in.nextLine();
                System.out.println("no sei o que es:" + s + "\n ask Google or ");
                cmdLine.usage();
                break;
        }

    }

    /**
     * Runs the changelog through LiquibaseExecute and turns any failure reported by a change set
     * into an exception thrown from this method.
     */
    private void processaConteudoDb() throws Exception {

        File changelogFile = fileList.get(0);

        // A missing or zero-length file is rejected here, before any database connection is made.
        if (!changelogFile.exists() || changelogFile.length() == 0) {
            throw new RuntimeException("ChangelogFile não existe ou inválido! ->" + changelogFile.getAbsolutePath());
        }

        // single-element arrays so the listener can update them
        boolean[] executionWithErrors = {false};
        // Keeps the exception from the most recent runFailed call, so a later failure overwrites
        // an earlier one.
        Exception[] exceptions = {null};
        // Total number of changes still to run, counted from the first change that reaches
        // willRun.
        int[] changeSetSize = {0};
        // Counts willRun calls, one per change, and serves as the current position in the progress
        // log. A value of zero also marks the first call.
        int[] changeSetComplete = {0};
        LiquibaseExecute liquibaseExecute = LiquibaseExecute.builder()
                .url("jdbc:oracle:thin:@" + url)
                .user(this.username)
                .password(this.password)
                .changeLogFile(changelogFile.getAbsolutePath())
                .changeExecListener(new AbstractChangeExecListener() {

                    @Override
                    public void willRun(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
                        super.willRun(change, changeSet, changeLog, database);
                        // On the first call only, all changes of all change sets are flattened
                        // into one list, and the total is the distance from this change to the
                        // end. For example, with 10 changes where the first pending one is at
                        // index 3, the total is 7, and the log then shows I[1/7] up to I[7/7].
                        if (changeSetComplete[0] == 0) {
                            List<Change> list = changeLog.getChangeSets().stream().flatMap(e -> e.getChanges().stream()).collect(Collectors.toList());
                            int firstPosOfChange = list.indexOf(change);
                            changeSetSize[0] = list.size() - firstPosOfChange;
                        }
                        changeSetComplete[0]++;
                        logger.info("LB::Preparando::->" + changeSet.getId() + " - " + changeSet.getComments());
                    }

                    @Override
                    public void ran(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
                        super.ran(change, changeSet, changeLog, database);
                        logger.info("I[" + changeSetComplete[0] + "/" + changeSetSize[0] +
                                "] LB::Ran::->" + changeSet.getId() + " -> Success!");
                    }

                    @Override
                    public void runFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, Exception exception) {
                        super.runFailed(changeSet, databaseChangeLog, database, exception);
                        logger.severe("I[" + changeSetComplete[0] + "/" + changeSetSize[0] +
                                "] LB::ERROR::->" + changeSet.getId() + " EX>" + exception.getMessage());
                        // The failure is only recorded here rather than thrown. The check after
                        // execute decides whether the run as a whole fails.
                        exceptions[0] = exception;
                        executionWithErrors[0] = true;
                    }

                    @Override
                    public void preconditionFailed(PreconditionFailedException error, PreconditionContainer.FailOption onFail) {
                        super.preconditionFailed(error, onFail);
                        // A failed precondition is logged at debug level and, like a precondition
                        // error, does not set the error flag.
                        logger.debug("I[" + changeSetComplete[0] + "/" + changeSetSize[0] +
                                "] LB::PreFail::->" + onFail + " EX>" + error.getMessage());
                    }

                    @Override
                    public void preconditionErrored(PreconditionErrorException error, PreconditionContainer.ErrorOption onError) {
                        super.preconditionErrored(error, onError);
                        logger.severe("I[" + changeSetComplete[0] + "/" + changeSetSize[0] +
                                "] LB::PreError::->" + onError + " EX>" + error.getMessage());
                    }
                });
        logger.info("[IA001] << Inicio de la actualización >>");
        // The log level is applied before execute so that it covers the entire run.
        liquibaseExecute.setLogLevel(this.logLevel);
        liquibaseExecute.execute();
        // If any change set reported a failure, the last recorded exception is rethrown. The
        // success message below is then logged only when no failure was recorded.
        if (executionWithErrors[0])
            throw exceptions[0];

        logger.info("[FA001] << Fin de la actuación [ Liquibase Update Successful ] >> ");
    }

}
