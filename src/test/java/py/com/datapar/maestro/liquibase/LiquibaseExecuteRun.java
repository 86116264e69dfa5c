package py.com.datapar.maestro.liquibase;

/**
 * Uses LiquibaseExecute as a server-side caller does, in a JVM of its own on the program's
 * classpath: URL, then a folder for the builder's log, a changelog file to apply, and the file
 * that generateChangeLog writes.
 */
public class LiquibaseExecuteRun {

    public static void main(String[] args) throws Exception {
        String pack = new TestLiquibase().load("dolphin_pack_fat.pck");
        LiquibaseExecute.builder().url(args[0]).user("maestro").password("maestro")
                .changeLogFile(args[1] + "/builder.xml")
                .changeLog(ChangeLogBuilder.builder().dbms("h2").version("v1").scripts(pack).build())
                .execute();
        LiquibaseExecute.builder().url(args[0]).user("maestro").password("maestro").changeLogFile(args[2]).execute();
        LiquibaseExecute.builder().url(args[0]).user("maestro").password("maestro").changeLogFile(args[3]).generateChangeLog();
    }
}
