package py.com.datapar.maestro.cli;

import com.beust.jcommander.DynamicParameter;
import com.beust.jcommander.Parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Global command-line flags, kept in one shared instance that Main registers with JCommander,
 * which fills the public fields while parsing; later code reads them through getInstance.
 */
public class CliMainOptions {

    @Parameter(names = "-debug", description = "Debug - Ativa a saida detalhada")
    public boolean debug = false;

    @Parameter(names = "-help", help = true, description = "Lista detalha de comandos")
    public boolean help = false;

    /**
     * Each -Dkey=value argument becomes one map entry, e.g. -Dsql.user=x stores key sql.user with
     * value x.
     */
    @DynamicParameter(names = "-D", description = "Dynamic parameters")
    public Map<String, String> dynamicParams = new HashMap<String, String>();

    private static CliMainOptions ourInstance = new CliMainOptions();


    public static CliMainOptions getInstance() {
        return ourInstance;
    }

    private CliMainOptions() {
    }

}
