package py.com.datapar.maestro.cli;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static helpers for command output: padding text into columns and hex SHA-1 digests of a file or
 * a stream.
 */
public class CliUtils {

    /**
     * Left-justifies s in a field at least n wide, e.g. padRight("ab", 5) gives "ab" followed by
     * three spaces; longer strings are not cut.
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    public static String calcSHA1(java.io.File f) throws java.io.IOException, NoSuchAlgorithmException {
        try (java.io.FileInputStream input = new java.io.FileInputStream(f)) {
            return calcSHA1(input);
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks without closing it; the 20-byte digest comes back
     * as 40 uppercase hex characters.
     */
    public static String calcSHA1(InputStream input) throws java.io.IOException, NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] b = new byte[8192];
        for (int len = input.read(b); len != -1; len = input.read(b)) {
            sha1.update(b, 0, len);
        }
        return (new javax.xml.bind.annotation.adapters.HexBinaryAdapter()).marshal(sha1.digest());
    }
}
