/*
 * Runs one command-line job: the first argument picks either a simulation or an Excel merge, and
 * the remaining arguments go unchanged to that handler's constructor, which does the work.
 * Argument errors print their message with the usage text and end the process with status 1, while
 * other exceptions propagate out of main.
 */
package de.fenlaren.catsit;

import de.fenlaren.catsit.base.MetastaseException;
import de.fenlaren.catsit.io.excel.merger.ExcelMerger;
import de.fenlaren.catsit.io.excel.merger.ExcelMergerException;
import de.fenlaren.catsit.machine.SimController;

public class CaTSiT {

    /**
     * Set up and run.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) throws MetastaseException, ExcelMergerException {
        try {
            if (args.length == 0)
                throw new WrongArgumentsException("No arguments stated.\n" + USAGE_STRING);

            // Drops the command word, so ["merge","a.xlsx","b.xlsx"] becomes ["a.xlsx","b.xlsx"].
            String[] newArgs = new String[args.length - 1];
            for (int i = 0; i < args.length - 1; i++)
                newArgs[i] = args[i + 1];

            // Comparison is case-sensitive, and both "merge" and "zip" reach the same merger.
            if (args[0].equals("simulate"))
                new SimController(newArgs);
            else if (args[0].equals("merge") || args[0].equals("zip"))
                new ExcelMerger(newArgs);
            else
                throw new WrongArgumentsException("Unknown argument '" + args[0] + "'. "
                        + "Only 'simulate', 'merge' or 'zip' are allowed as first argument.\n" + USAGE_STRING);
        } catch (WrongArgumentsException e) {
            System.err.println(e.getMessage());
            // A nonzero status lets calling scripts detect the failure.
            System.exit(1);
        }
    }

    private static final String USAGE_STRING = "usage:\n"
            + "java -jar CaTSiT.jar simulate excelFile excelSheetName configFile technicalFile\n"
            + "or \n" + "java -jar CaTSiT.jar merge destinationFile sourceFile\n" + "or \n"
            + "java -jar CaTSiT.jar zip destinationFile\n";
}
