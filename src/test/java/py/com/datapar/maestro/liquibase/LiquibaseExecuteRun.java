package py.com.datapar.maestro.liquibase;

import liquibase.exception.LiquibaseException;

/**
 * Uses LiquibaseExecute as a server-side caller does, in a JVM of its own on the program's
 * classpath: URL, then a changelog file to apply, and the file that generateChangeLog writes.
 */
public class LiquibaseExecuteRun {

    public static void main(String[] args) throws Exception {
        String pack = new TestLiquibase().load("dolphin_pack_fat.pck");
        String inserts = "INSERT INTO MAESTRO_PACK_TESTE VALUES (1, 'um');\n/\nINSERT INTO MAESTRO_PACK_TESTE VALUES (2, 'dois');\n/\n";
        LiquibaseExecute.builder().url(args[0]).user("maestro").password("maestro")
                .changeLog(ChangeLogBuilder.builder().dbms("h2").version("v1").scripts(pack, inserts).build())
                .execute();
        try {
            LiquibaseExecute.builder().url(args[0]).user("maestro").password("maestro").execute();
        } catch (LiquibaseException e) {
            System.out.println(e.getMessage());
        }
        LiquibaseExecute.builder().url(args[0]).user("maestro").password("maestro").changeLogFile(args[1]).execute();
        LiquibaseExecute.builder().url(args[0]).user("maestro").password("maestro").changeLogFile(args[2]).generateChangeLog();
    }
}
