package py.com.datapar.maestro.liquibase;

/**
 * The password to connect with. Where the owner keeps a password in a stored form, reading it is
 * not part of this code: the password as given is returned.
 */
public class DCPCryptX9 {

    public static String getPassWFromCFGDONO(String url, String user, String password) {
        return password;
    }
}
