package py.com.datapar.maestro.lib.helper;

public class XFormater {

    /**
     * The placeholder form of a variable name: CLIENTE_SERVIDOR_HOST gives &lt;CLIENTE_SERVIDOR_HOST/&gt;.
     */
    public static String formatAsVariable(String name) {
        return String.format("<%s/>", name);
    }
}
