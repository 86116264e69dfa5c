/*
 * Drives LiquibaseExecute by hand against an Oracle database reached through the thin JDBC driver.
 * executeX reads a script from the classpath and applies it through an in-memory change log built
 * by ChangeLogBuilder, while executeX2 applies a change log file from disk; main runs only
 * executeX2, passing a random ten-character version.
 */
package py.com.datapar.maestro.liquibase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Random;

import liquibase.exception.LiquibaseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestLiquibase {

    private static Logger logger = LoggerFactory.getLogger(TestLiquibase.class.getName());

    /**
     * Draws each character independently from characters, so a length of zero or less gives an
     * empty string.
     */
    public static String getRandomString(int length) {
        String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJLMNOPQRSTUVWXYZ1234567890";
        StringBuilder result = new StringBuilder();
        while (length > 0) {
            Random rand = new Random();
            result.append(characters.charAt(rand.nextInt(characters.length())));
            length--;
        }
        return result.toString();
    }

    public String load(String scriptName) throws IOException {
        String sresult = "";
        // The class loader resolves the name from the classpath root; the fallback resolves it
        // relative to this class's package unless it starts with "/". If both return null, the
        // InputStreamReader constructor throws NullPointerException.
        InputStream resource = getClass().getClassLoader().getResourceAsStream(scriptName);
        if (resource == null) {
            resource = getClass().getResourceAsStream(scriptName);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(resource, "UTF-8"));
        String line;
        try {
            // Lines are rejoined with "\n", including a trailing one. CRLF files therefore reach
            // the splitter with the plain line breaks its "\n/" delimiter expects.
            while ((line = reader.readLine()) != null) {
                sresult += line + "\n";
            }
        } finally {
            reader.close();
        }
        return sresult;
    }

    public void executeX(String version) throws IOException {
        // The %1s width of one leaves the text unchanged, giving <CLIENTE_SERVIDOR_HOST/>;
        // replaceFirst reads it as a pattern whose characters all match themselves, so the printed
        // URL has the host in the placeholder's place.
        System.out.println(String.format("<%1s/>", "CLIENTE_SERVIDOR_HOST"));
        System.out.println("jdbc:oracle:thin:@<CLIENTE_SERVIDOR_HOST/>:XE".replaceFirst(String.format("<%1s/>", "CLIENTE_SERVIDOR_HOST"), "172.27.1.155:1521"));
        String cliente_servidor_host = "jdbc:oracle:thin:@172.27.1.155:1521:XE";
        ArrayList<String> scripts = new ArrayList<>();

        LocalDateTime.now().getSecond();
        String script = load("dolphin_pack_fat.pck");
        scripts.add(script);

        try {
            // With version v, the single script becomes change set v-0; failures are logged at
            // info level and not thrown, while an IOException from load still escapes to the
            // caller.
            LiquibaseExecute.builder()
                    .url(cliente_servidor_host)
                    .user("DEMO_USER")
                    .password("<PASSWORD>")
                    .changeLog(ChangeLogBuilder.builder().version(version).scripts(scripts).build())
                    .execute();
        } catch (Exception e) {
            logger.info(e.getMessage());
        }
    }

    public void executeX2(String version) throws IOException {
        // print adds no line break, so the placeholder and the URL printed next share one output
        // line.
        System.out.print(String.format("<%1s/>", "CLIENTE_SERVIDOR_HOST"));
        System.out.println("jdbc:oracle:thin:@<CLIENTE_SERVIDOR_HOST/>:XE".replaceFirst(String.format("<%1s/>", "CLIENTE_SERVIDOR_HOST"), "dbhost.example:1521"));
        String cliente_servidor_host = "jdbc:oracle:thin:@dbhost.example:1521:XE";

        try {
            // The version argument is not used here, and only SQL and Liquibase exceptions are
            // caught, so an IOException from execute reaches main.
            LiquibaseExecute.builder()
                    .url(cliente_servidor_host)
                    .user("demo_user")
                    .password("<PASSWORD>")
                    .changeLogFile("C:\\Users\\devuser\\workspace\\DOLPHIN\\DB\\17.7.1\\Script_17.7.1.xml")
                    .execute();
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
        } catch (LiquibaseException ex) {
            logger.error(ex.getLocalizedMessage());
        }
    }

    public static void main(String[] args) throws Exception {
        TestLiquibase testLiquibase = new TestLiquibase();
        testLiquibase.executeX2(getRandomString(10));
    }

}
