package py.com.datapar.maestro.cli;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

import py.com.datapar.maestro.cli.cmd.Command;
import py.com.datapar.maestro.cli.cmd.ExecuteSqlCmd;
import py.com.datapar.maestro.cli.cmd.LiquibaseCMD;
import py.com.datapar.maestro.cli.cmd.VersaoAppCMD;
import py.com.datapar.maestro.cli.cmd.VersaoDbCMD;

/**
 * Entry point of the command-line tool: prints a banner, registers the global options and the four
 * subcommands with JCommander, parses the arguments and hands control to the chosen subcommand.
 * The exit code tells the outcome: 0 when only usage was shown, 2 for an invalid command or
 * parameters, and 3 for any other exception. A subcommand that returns normally lets main end on
 * its own.
 */
public class Main {
    private JCommander jCommander;


    public static void main(String[] args) {
        Main mainInst = new Main();
        mainInst.parse(args);
    }

    /**
     * Returns the JCommander of the subcommand named on the command line, or null when none was
     * given.
     */
    private JCommander getParsedCommnader() {
        String parsedCommand = jCommander.getParsedCommand();
        if (parsedCommand != null && !parsedCommand.isEmpty()) {
            return jCommander.getCommands().get(parsedCommand);
        } else {
            return null;
        }
    }

    private void parse(String[] args) {

        System.out.println(String.join("\n  ",
                "",
                "___  ___  ___   _____ _____ ___________ _____  ",
                "|  \\/  | / _ \\ |  ___/  ___|_   _| ___ \\  _  |  ^(;,;)^",
                "| .  . |/ /_\\ \\| |__ \\ `--.  | | | |_/ / | | | ",
                "| |\\/| ||  _  ||  __| `--. \\ | | |    /| | | |    CLI",
                "| |  | || | | || |___/\\__/ / | | | |\\ \\\\ \\_/ / ",
                "\\_|  |_/\\_| |_/\\____/\\____/  \\_/ \\_| \\_|\\___/  by Example Corp  ",
                ""
        ));
        jCommander = JCommander
                .newBuilder()
                .programName("maestro-cli")
                .addObject(CliMainOptions.getInstance())
                .addConverterFactory(new ConverterFactory())
                .addCommand(new VersaoAppCMD())
                .addCommand(new VersaoDbCMD())
                .addCommand(new LiquibaseCMD())
                .addCommand(new ExecuteSqlCmd())
                .build();
        try {
            jCommander.parse(args);
            JCommander commander = getParsedCommnader();
            // Exiting here also keeps a null commander from reaching the lines below.
            if (commander == null || CliMainOptions.getInstance().help) {
                jCommander.usage();
                System.exit(0);
            }
            // The first object of a subcommand's JCommander is the command instance added above;
            // only instances implementing Command are run, and each receives its own parsed
            // JCommander.
            Object o = commander.getObjects().get(0);
            if (o instanceof Command) {
                ((Command) o).Invoke(commander);
            }
        } catch (ParameterException c) {
            // Usage for the subcommand is printed only when a subcommand was identified; otherwise
            // only the error message appears.
            JCommander commander = getParsedCommnader();
            System.err.println(String.join("\n  ",
                    "",
                    "         Commando ou parametros inválidos!!",
                    " ^(x,x)^ Erro -->>" + c.getMessage(),
                    ""
            ));
            if(commander!=null){
                commander.usage();
            }
            System.exit(2);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(3);
        }

    }
}
