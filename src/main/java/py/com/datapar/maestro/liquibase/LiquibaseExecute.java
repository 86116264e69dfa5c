/*
 * Applies a Liquibase change log to a database reached over JDBC, or writes a change log generated
 * from that database's current schema. Callers set the connection details, the change log source,
 * the log file and the schema through the chained setters, then call execute or generateChangeLog.
 * Both paths go through getDatabase, which opens one cached JDBC connection via getConexao and
 * wraps it in a Liquibase Database with the schema and the MAESTRO_ tracking tables applied.
 * execute routes Liquibase's log to a file first, runs update, and in its finally block closes the
 * log, releases the change log lock and closes the connection.
 */
package py.com.datapar.maestro.liquibase;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import liquibase.CatalogAndSchema;
import liquibase.Contexts;
import liquibase.Liquibase;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.ChangeExecListener;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.diff.output.DiffOutputControl;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.integration.commandline.CommandLineUtils;
import liquibase.logging.LogFactory;
import liquibase.logging.LogLevel;
import liquibase.resource.FileSystemResourceAccessor;
import liquibase.util.file.FilenameUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiquibaseExecute {

    private static Logger logger = LoggerFactory.getLogger(LiquibaseExecute.class.getName());

    private Database database;
    /**
     * Opened lazily by getConexao and shared by every later call on this instance; execute closes
     * it in its finally block but leaves the reference set.
     */
    private Connection conexao = null;
    private Liquibase liquibase;
    private String url = null;
    private String user = null;
    private String password = null;
    private String changeLogFile = null;
    private DatabaseChangeLog changeLog = null;
    private File logFile;
    private ChangeExecListener changeExecListener;
    /**
     * Level name handed to Liquibase's log together with the log file path in checkLogFile; it
     * defaults to DEBUG.
     */
    private String logLevel = LogLevel.DEBUG.name();
    private String schemaName;

    public static LiquibaseExecute builder() {
        return new LiquibaseExecute();
    }

    /**
     * Opens the connection, then builds Liquibase from the in-memory change log if one was set,
     * else from the file path, so the in-memory one wins when both are set.
     */
    public Liquibase getLiquibase() throws SQLException, LiquibaseException, IOException {
        // Runs before the connection is opened.
        checkLogFile();
        database = getDatabase();
        if (changeLog != null) {
            return new Liquibase(changeLog, new FileSystemResourceAccessor(), database);
        } else if (changeLogFile != null) {
            return new Liquibase(changeLogFile, new FileSystemResourceAccessor(), database);
        } else {
            // Reached with the connection already open; when called from execute, its finally
            // block still closes that connection.
            throw new LiquibaseException("Error informe o changelog");
        }
    }

    private void checkLogFile() throws IOException {
        // The log name is the change log path with its extension swapped, e.g.
        // "db/Script_17.7.1.xml" gives "db/Script_17.7.1.log". A file set through setLogFile takes
        // precedence. With neither, as for an in-memory change log, Liquibase's log stays where it
        // is.
        if (logFile == null && changeLogFile == null) {
            return;
        }
        logFile = logFile == null ? new File(String.format("%s.log", FilenameUtils.removeExtension(changeLogFile))) : logFile;
        LogFactory.getInstance().getLog().setLogLevel(logLevel, logFile.getAbsolutePath());
    }

    private Database getDatabase() throws DatabaseException, SQLException {
        conexao = getConexao();
        // Liquibase picks the Database implementation from the connection's metadata, so the
        // dialect follows the connection URL.
        database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(conexao));
        // A null or empty schema leaves the connection's default schema in place; otherwise both
        // the changed objects and Liquibase's own tables go to that schema.
        if (!Strings.isNullOrEmpty(schemaName)) {
            database.setDefaultSchemaName(schemaName);
            database.setLiquibaseSchemaName(schemaName);
        }
        // Renames Liquibase's history and lock tables from the default DATABASECHANGELOG names, so
        // runs from this class are tracked only in MAESTRO_CHANGELOG and MAESTRO_CHANGELOG_LOCK.
        database.setDatabaseChangeLogTableName("MAESTRO_CHANGELOG");
        database.setDatabaseChangeLogLockTableName("MAESTRO_CHANGELOG_LOCK");
        database.setAutoCommit(true);
        return database;
    }

    public void execute() throws SQLException, LiquibaseException, IOException {
        try {
            liquibase = getLiquibase();
            // Clears a lock left behind by a run that ended without releasing it, which would
            // otherwise block update.
            liquibase.forceReleaseLocks();
            liquibase.setChangeExecListener(changeExecListener);
            // An empty Contexts sets no context filter, so change sets run whatever context they
            // carry.
            liquibase.update(new Contexts());
        } finally {
            // Closes the log file opened by checkLogFile, also when update failed.
            LogFactory.getInstance().getLog().closeLogFile();
            if (liquibase != null) {
                // liquibase stays null when getLiquibase threw, for example when no change log was
                // set.
                liquibase.forceReleaseLocks();
            }
            // Failures while rolling back or closing are ignored, so they cannot replace the
            // exception from update. getDatabase turned auto-commit on, and with it there is
            // nothing to roll back.
            try {
                if (conexao != null) {
                    if (!conexao.getAutoCommit()) {
                        conexao.rollback();
                    }
                    conexao.close();
                }
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Runs before generation, so the generated change log never meets an earlier file at that
     * path; the result of delete is not checked.
     */
    private void removeExistingChangeLog(String changeLogFile) {
        File file = new File(changeLogFile);
        if (file.exists()) {
            logger.warn("ChangeLogFile {} already exists, deleting it!", changeLogFile);
            file.delete();
        }
    }

    /**
     * Generated change sets leave out catalog and schema names and keep tablespace clauses.
     */
    public DiffOutputControl getTablespaceOnlyDiff() {
        boolean includeCatalog = false;
        boolean includeSchema = false;
        boolean includeTablespace = true;
        return new DiffOutputControl(includeCatalog, includeSchema, includeTablespace, null);
    }

    /**
     * Logs a close failure instead of throwing it, so generateChangeLog's finally block cannot
     * replace an exception from generation.
     */
    private void closeDatabase(Database db) {
        if (db != null) {
            try {
                db.close();
            } catch (DatabaseException e) {
                logger.error("unable to close database " + db + " exception:" + e.getMessage());
            }
        }
    }

    public void generateChangeLog() throws LiquibaseException, IOException, SQLException, ParserConfigurationException {
        if (changeLogFile == null) {
            changeLogFile = "";
        }
        removeExistingChangeLog(changeLogFile);
        // Goes through getDatabase, so a schema set with schema() and the MAESTRO_ table names
        // apply; closing db in the finally block also ends the cached connection.
        Database db = getDatabase();
        DiffOutputControl requireTablespaceForDiff = getTablespaceOnlyDiff();
        CatalogAndSchema[] defaultCatalogAndSchema = {CatalogAndSchema.DEFAULT};
        String requireAllTypesForSnapshot = null;
        try {
            // Snapshots the connection's default catalog and schema and writes the change sets
            // under the author Maestro-Platform.
            CommandLineUtils.doGenerateChangeLog(changeLogFile, db, defaultCatalogAndSchema, requireAllTypesForSnapshot, "Maestro-Platform", null, null, requireTablespaceForDiff);
        } finally {
            closeDatabase(db);
        }
    }

    private Connection createConnection() throws SQLException {
        // The password field is replaced by what DCPCryptX9.getPassWFromCFGDONO returns for the
        // url, user and current password, so a later call would pass that returned value back in.
        password = DCPCryptX9.getPassWFromCFGDONO(url, user, password);
        Properties props = new Properties();
        props.setProperty("user", user);
        props.setProperty("password", password);
        // The Oracle thin driver reads this value in milliseconds, so opening the connection gives
        // up after 30 seconds.
        props.setProperty("oracle.net.CONNECT_TIMEOUT", "30000");
        // Assigning here caches the connection for later getConexao calls.
        return conexao = DriverManager.getConnection(url, props);
    }

    /**
     * Returns the cached connection when there is one, so every getDatabase call on this instance
     * shares it.
     */
    public Connection getConexao() throws SQLException {
        if (conexao != null) {
            return conexao;
        } else {
            return createConnection();
        }
    }

    public LiquibaseExecute url(String url) {
        this.url = url;
        return this;
    }

    public LiquibaseExecute user(String user) {
        this.user = user;
        return this;
    }

    public LiquibaseExecute password(String password) {
        this.password = password;
        return this;
    }

    public LiquibaseExecute changeLogFile(String changeLogFile) {
        this.changeLogFile = changeLogFile;
        return this;
    }

    public LiquibaseExecute changeLog(DatabaseChangeLog changeLog) {
        this.changeLog = changeLog;
        return this;
    }

    public LiquibaseExecute setLogFile(File logFile) {
        this.logFile = logFile;
        return this;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public LiquibaseExecute setLogLevel(String logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public File getLogFile() {
        return logFile;
    }

    public LiquibaseExecute changeExecListener(ChangeExecListener changeExecListener) {
        this.changeExecListener = changeExecListener;
        return this;
    }

    public LiquibaseExecute schema(String schemaName) {
        this.schemaName = schemaName;
        return this;
    }

}
