/*
 * Registers typed arguments on a CommandArguments, parses token arrays and checks the values
 * assigned. It also checks that a second parse starts from the defaults again, and the exact
 * messages for a bad integer and a missing required argument.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command.argument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The argument parsing the jvmmon commands rest on (e.g. "print class loader data graph
 * details=classes" or "select vm 3").
 */
public class CommandArgumentsTest {

    @Test
    public void keyedAndBareValuesAreAssigned() {
        CommandArguments args = new CommandArguments();
        // The false here makes 'vm' non-optional, as the missing-argument message below confirms;
        // -1 and "" are the defaults a fresh parse restores.
        CommandIntegerArgument vm = args.addIntegerArgument("vm", false, -1);
        CommandStringArgument details = args.addStringArgument("details", true, "");

        args.parse(new String[] { "details=classes", "3" }, null);

        // The required argument is the main one, so the bare "3" goes to it.
        assertEquals(3, vm.getValue());
        assertEquals("classes", details.getValue());

        // A reused instance starts from the defaults again.
        args.parse(new String[] { "vm=7" }, null);
        assertEquals(7, vm.getValue());
        assertEquals("", details.getValue());
    }

    @Test
    public void badInputIsRejected() {
        CommandArguments args = new CommandArguments();
        args.addIntegerArgument("vm", false, -1);
        try {
            args.parse(new String[] { "vm=x" }, null);
            fail("a non-numeric integer value must be rejected");
        } catch (IllegalArgumentException e) {
            assertEquals("wrong argument value 'x' for integer argument 'vm'", e.getMessage());
        }
        try {
            // An empty token array leaves the non-optional 'vm' without a value.
            args.parse(new String[0], null);
            fail("a missing required argument must be reported");
        } catch (IllegalArgumentException e) {
            assertEquals("non optional argument 'vm' is missing", e.getMessage());
        }
    }
}
