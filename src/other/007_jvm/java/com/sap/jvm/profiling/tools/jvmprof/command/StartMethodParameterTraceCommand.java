/*
 * Enables the method-parameter trace in the target VM and provides the parser for parameter
 * specifications. The allocation-trace and hotspot commands reuse that parser. createParameterList
 * walks the flat argument list in order. Each "spec" key closes the specification collected so far
 * and opens a new one, and the description, method, index, includeType and modifier keys that
 * follow fill in the open one. executeInternal checks the VM's capability, builds the list and
 * sends one enable command. It reports success when no error message comes back. toString renders
 * such a list for debug output.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This command enables the method parameter trace in a VM.
 */
public final class StartMethodParameterTraceCommand extends ProfilingCommand {

    /**
     * Created once at class load and shared by every instance.
     */
    private final static MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();

    // command specific keys
    private final static String KEY_SPEC = "spec";
    private final static String KEY_DESCRIPTION = "description";
    private final static String KEY_METHOD = "method";
    private final static String KEY_INDEX = "index";
    private final static String KEY_INCLUDE_TYPE = "includeType";
    private final static String KEY_MODIFIER = "modifier";


    /**
     * Returns a list of {@link RequestedMethodParameter} which are specified in the command line arguments.
     * 
     * @return list of {@link RequestedMethodParameter}.
     */
    public static List<RequestedMethodParameter> createParameterList(Argument[] args) {

        // Specifications are appended in the order their spec keys appear, and callers receive
        // them in that order.
        List<RequestedMethodParameter> methodSpecs = new LinkedList<RequestedMethodParameter>();

        String spec = null;
        String description = "";
        String method = null;
        // -1 marks an index that was never given; it is passed on unchanged if no index key
        // appears.
        int index = -1;
        MethodParameterIncludeType includeType = MethodParameterIncludeType.ONLY_DECLARED_CLASS;
        List<String> modifiers = new ArrayList<String>();

        // Keys other than the six listed here (for example vm or adaptive) are skipped, so
        // commands with extra options can hand over their whole argument list.
        for (int currentIndex = 0; currentIndex < args.length; currentIndex++) {

            if (args[currentIndex].getKey().equals(KEY_SPEC)) {

                // A second spec key flushes the open one; for example spec=a method=m1 index=1
                // spec=b method=m2 index=2 adds a with m1 and 1 here and adds b after the loop.
                if (spec != null) {

                    // a new start of a method parameter specification
                    RequestedMethodParameter methodSpec =
                        new RequestedMethodParameter(spec, description, method, index, includeType, modifiers);
                    methodSpecs.add(methodSpec);

                    // reset
                    spec = null;
                    description = "";
                    method = null;
                    index = -1;
                    includeType = MethodParameterIncludeType.ONLY_DECLARED_CLASS;
                    // A fresh list is created rather than clearing the old one, so the list
                    // already passed to the finished specification is not changed by later
                    // modifier keys.
                    modifiers = new ArrayList<String>();
                }

                // Keys that appear before the first spec key are not discarded; they stay in the
                // locals and end up in the first specification, so "method=m spec=a" gives a the
                // method m.
                spec = args[currentIndex].getValue();

            } else if (args[currentIndex].getKey().equals(KEY_DESCRIPTION)) {

                // Repeating a key within one specification overwrites the value; the last
                // occurrence wins.
                description = args[currentIndex].getValue();

            } else if (args[currentIndex].getKey().equals(KEY_METHOD)) {

                method = args[currentIndex].getValue();

            } else if (args[currentIndex].getKey().equals(KEY_INDEX)) {

                // A non-numeric index makes parseInt throw NumberFormatException, which escapes
                // createParameterList and any command that calls it.
                index = Integer.parseInt(args[currentIndex].getValue());

            } else if (args[currentIndex].getKey().equals(KEY_INCLUDE_TYPE)) {

                // Matching is exact and case-sensitive; an unrecognised tag changes nothing, so
                // the default or an earlier tag for the same specification stays in force.
                String typeTag = args[currentIndex].getValue();
                if ("only_in_declared_class".equals(typeTag)) {

                    includeType = MethodParameterIncludeType.ONLY_DECLARED_CLASS;
                } else if ("not_overwritten".equals(typeTag)) {

                    includeType = MethodParameterIncludeType.NOT_OVERWRITTEN;
                } else if ("include_overwritten".equals(typeTag)) {

                    includeType = MethodParameterIncludeType.INCLUDE_OVERWRITTEN;
                }
            } else if (args[currentIndex].getKey().equals(KEY_MODIFIER)) {

                // Modifiers accumulate in argument order, which is the order of the chain
                // described in the help text.
                modifiers.add(args[currentIndex].getValue());
            }
        }

        // Without this step the last specification would be lost, because only a following spec
        // key flushes one inside the loop; with no spec key at all the list stays empty and any
        // other keys are dropped.
        if (spec != null) {

            // add last parameter
            RequestedMethodParameter methodSpec =
                new RequestedMethodParameter(spec, description, method, index, includeType, modifiers);
            methodSpecs.add(methodSpec);
        }

        return methodSpecs;
    }

    /**
     * Returns a string representation of the given parameter list.
     * 
     * @param paramList parameter list.
     * @return string representation.
     */
    public static String toString(List<RequestedMethodParameter> paramList) {

        // Joins each parameter's own toString with ";" and no trailing separator; for two entries
        // a and b the result is "a;b", and an empty list gives an empty builder.
        StringBuilder builder = new StringBuilder();

        boolean start = true;
        for (RequestedMethodParameter param : paramList) {

            // The start flag keeps a separator from being written before the first entry.
            if (!start) {

                builder.append(";");
            }

            builder.append(param.toString());
            start = false;
        }

        return builder.toString();
    }

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getOpcode()
     */
    @Override
    public String getOpcode() {
        return "start method parameter trace";
    }

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Starts the method parameter trace inside a VM";
    }

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getDetailedHelpText()
     */
    @Override
    public String getDetailedHelpText() {

        StringBuilder builder = new StringBuilder();

        builder.append("Usage:").append(getOpcode()).append(" [<vm>]").append(" <paramSpec>+").append(
            "\n\n<paramSpec>=").append("\n  <spec=specName>").append("\n  [<description=My Spec Description>]").append(
            "\n  <method=com.sap.jvm.Test.methodA(java.lang.String)void>").append("\n  <index=1>").append(
            "\n  [<includeType=only_in_declared_class|not_overwritten|include_overwritten>]").append(
            "\n  [<modifier=hashCode()int>]*\n");

        builder.append("\nDefinitions:\n");
        builder.append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n");
        builder.append("  <spec>\t\tDefines the name of a method parameter specification.\n");
        builder.append("  <description>\t\tDefines the description of a method parameter specification.\n\t\t\t").append(
            "Default is no description.\n");
        builder.append("  <method>\t\tDefines the fully qualified method of a method parameter specification.\n");
        builder.append("  <index>\t\tDefines the index of the parameter.\n\t\t\t").append("").append("\"0\"").append(
            " represents \"this\", \"1\" is the first method parameter." + '\n');

        builder.append("  <includeType>\t\tIf set to 'only_in_declared_class', the method is only traced when the \n");
        builder.append("\t\t\tthis object is the same class as the one in the method definition. If set \n");
        builder.append("\t\t\tto 'not_overwritten' the method is traced if the this object is at least \n");
        builder.append("\t\t\tof thex type in the method definition and not overwritten. If set to \n");
        builder.append("\t\t\t'include_overwritten' we also include calls to overwritten methods.\n");
        builder.append("\t\t\tDefault is 'only_in_declared_class'.\n");

        builder.append("  <modifier>\t\tDefines a modifier for the profiled parameter.\n");
        builder.append("\t\t\tThis modifier is applied to the parameter value.\n");
        builder.append("\t\t\tE.g., a modifier 'toString()java.lang.String calls\n");
        builder.append("\t\t\tthe 'toString' on the parameter value.\n\n");
        builder.append("\t\t\tThe definition of a modifier is 'methodName()returnType.'\n");
        builder.append("\t\t\tThe return type must be fully qualified (e.g., java.lang.String).\n");
        builder.append("\t\t\tThe method name is the simple method name without package info.\n\n");
        builder.append("\t\t\tThere are also some predefined modifiers.\n");
        builder.append("\t\t\tThe 'length' modifier can be used with arrays and returns the \n");
        builder.append("\t\t\tarray length. The 'class'  modifier returns the class of the \n");
        builder.append("\t\t\tparameter. The modifier '[i]' returns an array value at the \n");
        builder.append("\t\t\tspecified position 'i'. The modifier '(com.sap.Test)' casts a \n");
        builder.append("\t\t\tparameter value to the specified type.\n\n");
        
        builder.append("\t\t\tIt is possible to provide a chain of modifiers. The first one is\n");
        builder.append("\t\t\tapplied to the parameter value, the second one is applied to the\n");
        builder.append("\t\t\treturn value of first modifier and so on. \n\n");
        
        builder.append("\t\t\tDefault is no modifier.");
        
        return builder.toString();
    }

    @Override
    protected boolean executeInternal(Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
        
        // The capability is checked before the arguments are parsed; when it is missing, the
        // command returns false without a message.
        if (!execEnv.getCapabilities().hasMethodParameterTrace()) {
            
            return false;
        }
        
        List<RequestedMethodParameter> methodSpecs = createParameterList(args);
        // Blocks until the VM answers; the specification list is sent in argument order.
        String errorMessage =
            execEnv.executeAndWait(methodCmdFactory.createEnableMethodParameterTraceCommand(methodSpecs, true, true,
                true));

        return errorMessage == null;
    }
}
