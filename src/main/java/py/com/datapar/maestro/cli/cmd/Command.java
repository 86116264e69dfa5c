/*
 * Base type for the command-line subcommands: each one supplies Invoke, which runs once JCommander
 * has filled its fields.
 */
package py.com.datapar.maestro.cli.cmd;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;

public abstract class Command {

    @Parameter(names = {"-polydoly"}, description = "teste polymorphism")
    private Boolean polydoly = false;

    public abstract void Invoke(JCommander cmdLine) throws Exception;


}
