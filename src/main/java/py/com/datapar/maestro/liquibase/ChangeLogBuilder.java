package py.com.datapar.maestro.liquibase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import liquibase.change.core.RawSQLChange;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;

/**
 * Collects SQL scripts and turns each one into its own change set. The defaults below apply unless
 * the setters replace them.
 */
public class ChangeLogBuilder {

    private String indxChangeSet;

    private String author = "Maestro-Platform";
    private String version = "versao_1.0.2";
    private String context = "1.0.1";
    private String dbms = "oracle";
    private List<String> scripts = new ArrayList<>();

    public static ChangeLogBuilder builder() {
        return new ChangeLogBuilder();
    }

    public DatabaseChangeLog build() {
        DatabaseChangeLog changeLog = new DatabaseChangeLog();
        for (String script : scripts) {
            // The id is the version plus the script's list position, e.g. "versao_1.0.2-0" for the
            // first script, so scripts with the same text still get ids of their own.
            indxChangeSet = String.format("%s-%d", version, changeLog.getChangeSets().size());
            ChangeSet changeSet = new ChangeSet(indxChangeSet, author, false, false, version, context, dbms, null);
            RawSQLChange sqlChange = new RawSQLChange(script);
            // The literal keeps a backslash before n, so the delimiter is matched as a pattern: a
            // line break, then "/", the terminator that follows Oracle PL/SQL blocks. Liquibase
            // sees the ";" before it as a piece of its own, so a block keeps its "END;".
            sqlChange.setEndDelimiter("\\n/");
            sqlChange.setSplitStatements(true);
            changeSet.addChange(sqlChange);
            changeLog.addChangeSet(changeSet);
        }
        return changeLog;
    }

    public ChangeLogBuilder author(String author) {
        this.author = author;
        return this;
    }

    public ChangeLogBuilder version(String version) {
        this.version = version;
        return this;
    }

    public ChangeLogBuilder context(String context) {
        this.context = context;
        return this;
    }

    public ChangeLogBuilder dbms(String dbms) {
        this.dbms = dbms;
        return this;
    }

    /**
     * Appends to any scripts already added and never replaces them.
     */
    public ChangeLogBuilder scripts(List<String> scripts) {
        this.scripts.addAll(scripts);
        return this;
    }

    public ChangeLogBuilder scripts(String... scripts) {
        this.scripts.addAll(Arrays.asList(scripts));
        return this;
    }

    public ChangeLogBuilder addSql(String sql) {
        scripts.add(sql);
        return this;
    }

}
