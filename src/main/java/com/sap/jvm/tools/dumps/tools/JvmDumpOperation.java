/*
 * Base for command-line operations on a memory dump. Each subclass declares argument specs, and
 * performOperation first checks the argument count. It then converts each string by its tag into
 * an Argument keyed by spec name, sets the dump, memory and, if requested, the JVM view fields,
 * and calls the subclass's performOperation. Afterwards it clears those fields. getLongDescription
 * builds the help from the same specs, wrapping each description with format and adding
 * tag-specific syntax hints.
 */
package com.sap.jvm.tools.dumps.tools;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.Memory;
import com.sap.jvm.tools.dumps.tools.jvm.Jvm;
import com.sap.jvm.tools.dumps.tools.jvm.JvmHeap;
import com.sap.jvm.tools.dumps.tools.jvm.JvmInformation;
import com.sap.jvm.tools.dumps.tools.jvm.JvmOops;

import java.util.HashMap;

public abstract class JvmDumpOperation implements DumpOperation {
    private final String commandName;
    private final String shortDescription;
    private final String longDescription;

    /**
     * Specs in the order their values must appear on the command line; switch specs may be
     * omitted.
     */
    private final ArgumentSpec[] specs;

    /**
     * A tag selects both the parser performOperation applies to an argument and the hint
     * getTagHelp adds; TAG_NAME and TAG_SWITCH get no hint, and TAG_SWITCH is the only optional
     * kind.
     */
    protected static final int TAG_TYPE = 0;
    protected static final int TAG_MODULE = 1;
    protected static final int TAG_ADDRESS = 2;
    protected static final int TAG_END_ADDRESS = 3;
    protected static final int TAG_OFFSET = 4;
    protected static final int TAG_VALUE = 5;
    protected static final int TAG_NAME = 6;
    protected static final int TAG_SWITCH = 7;

    /**
     * These hold values only while performOperation(Dump, String[]) runs and are reset to null
     * afterwards; the JVM views stay null unless needsJvm is set.
     */
    protected Dump dump;
    protected Jvm jvm;
    protected Memory memory;
    protected JvmOops jvmOops;
    protected JvmHeap jvmHeap;
    protected JvmInformation jvmInformation;

    /**
     * Most recent address or end address parsed; a later argument starting with + is an offset
     * from it, so an end-address spec must come after its start address.
     */
    private long lastAddress;
    private boolean needsJvm;

    protected JvmDumpOperation(boolean needsJvm, String commandName,
            String shortDescription, String longDescription,
            ArgumentSpec... specs) {
        this.needsJvm = needsJvm;
        this.commandName = commandName;
        this.specs = specs;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
    }

    /**
     * Uses one text as both the short and the long description.
     */
    protected JvmDumpOperation(boolean needsJvm, String commandName, String description, ArgumentSpec... specs) {
        this.needsJvm = needsJvm;
        this.commandName = commandName;
        this.specs = specs;
        this.shortDescription = description;
        this.longDescription = description;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    /**
     * Builds the long description, a syntax line with every spec as <name>, then one wrapped line
     * per spec. The widest name sets the alignment: with widest name 7 and a spec named addr, the
     * first line gets 3 spaces of padding so the colons line up. Continuation lines are indented
     * 12, the width of " <", the name, ">" and ": ".
     */
    @Override
    public String getLongDescription() {
        StringBuilder result = new StringBuilder(longDescription);
        result.append("\n\nThe syntax of the comand is:\n");
        result.append(getCommandName());
        int maxNameLength = 0;
        for (ArgumentSpec spec : specs) {
            maxNameLength = Math.max(maxNameLength, spec.getName().length());
        }
        for (ArgumentSpec spec : specs) {
            result.append(" <");
            result.append(spec.name);
            result.append('>');
        }
        result.append("\n\n");
        for (ArgumentSpec spec : specs) {
            result.append(" <");
            result.append(spec.name);
            result.append('>');
            result.append(
                    format(": " + spec.getDescription() + getTagHelp(spec.getTag()), maxNameLength - spec.name.length(),
                            maxNameLength + 5, 120));
        }
        return result.toString();
    }

    /**
     * The hints describe the forms parseAddress, parseOffset, parseValue and getTypeSize accept.
     */
    private String getTagHelp(int tag) {
        switch (tag) {
        case TAG_TYPE:
            return " This can be /1 for bytes, /2 for 2-byte integers, /4 for 4-byte integers, /8 for 8-byte integers "
                    + "and /a for addresses.";
        case TAG_MODULE:
            return " The module is the base name of the dll or shared library "
                    + "(e.g jvm for libjvm.so or jvm.dll).";
        case TAG_ADDRESS:
            return " The address can be given in decimal or hexadecimal format. Additionally you can give the name of "
                    + "a symbol to use its address (e.g. jvm!MyClass::my_static_field). If you prefix the address with * "
                    + "not the address is used, but the address stored at the given address "
                    + "(e.g. *jvm!MyClass::static_pointer).";
        case TAG_END_ADDRESS:
            return " In additional to the normal address format you can specify the address as an offset to the start "
                    + "address by putting a + in front of an offset. The offset can be a decimal or hexadecimal number "
                    + "or a field name (e.g. jvm!MyClass._field) to use the offset of the field.";
        case TAG_OFFSET:
            return " The offset can be a decimal or hexadecimal number or a field name (e.g. jvm!MyClass._field) to "
                    + "use the offset of the field.";
        case TAG_VALUE:
            return " The value can be given in decimal or hexadecimal format.";
        default:
            return "";
        }
    }


    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public void performOperation(Dump dump, String[] arguments) {
        // Switches may be left out, so each one lowers the minimum count; the maximum is one
        // argument per spec.
        int optionalArguments = 0;
        for (ArgumentSpec spec : specs) {
            if (spec.getTag() == TAG_SWITCH) {
                optionalArguments++;
            }
        }

        // With specs ADDRESS and SWITCH and one argument, 1 + 1 is not below 2, so parsing
        // proceeds and the switch is stored as 0.
        if (arguments.length + optionalArguments < specs.length) {
            System.out.println("Not enough arguments where given !");
            System.out.println();
            System.out.println(getLongDescription());
            return;
        }
        if (arguments.length > specs.length) {
            System.out.println("Too many arguments where given !");
            System.out.println();
            System.out.println(getLongDescription());
            return;
        }

        // dump is set before parsing because parseAddress and getTypeSize read symbols, memory and
        // the address size from it.
        this.dump = dump;
        HashMap<String, Argument> args = new HashMap<String, Argument>();
        // index advances only when an argument is consumed, so an absent switch leaves the next
        // argument for the following spec.
        int index = 0;
        for (int i = 0; i < specs.length; i++) {
            int tag = specs[i].getTag();
            String name = specs[i].getName();
            switch (tag) {
            case TAG_TYPE:
                args.put(name, new Argument(getTypeSize(arguments[index])));
                index++;
                break;
            case TAG_MODULE:
            case TAG_NAME:
                args.put(name, new Argument(arguments[index]));
                index++;
                break;
            case TAG_ADDRESS:
            case TAG_END_ADDRESS:
                lastAddress = parseAddress(arguments[index]);
                index++;
                args.put(name, new Argument(lastAddress));
                break;
            case TAG_OFFSET:
                args.put(name, new Argument(parseOffset(arguments[index])));
                index++;
                break;
            case TAG_VALUE:
                args.put(name, new Argument(parseValue(arguments[index])));
                index++;
                break;
            case TAG_SWITCH:
                // A switch counts as given only if the next argument equals the spec's name
                // exactly; it is stored as 1 or 0 for getBooleanValue.
                if (index < arguments.length && arguments[index].equals(name)) {
                    args.put(name, new Argument(1));
                    index++;
                } else {
                    args.put(name, new Argument(0));
                }
                break;
            default:
                throw new RuntimeException("Unknown tag " + tag);
            }
        }
        // The views are created only for operations that need them, because building JvmHeap reads
        // collector structures and throws for unsupported collectors.
        if (needsJvm) {
            jvm = new Jvm(dump);
            jvmInformation = jvm.getJvmInformation();
            jvmHeap = jvm.getJvmHeap();
            jvmOops = jvm.getJvmOops();
        }
        memory = dump.getMemory();
        performOperation(args);
        // Clearing the fields leaves the operation object holding no reference to the dump between
        // runs.
        jvm = null;
        jvmInformation = null;
        jvmHeap = null;
        jvmOops = null;
        memory = null;
        this.dump = null;
    }

    /**
     * Wraps text into lines of at most max characters including indentation, where max is
     * maxLength raised to at least the larger indentation plus 40. The first line is indented by
     * firstIndentation and later lines by indentation. A line breaks at the last whitespace before
     * len, searched no lower than index 41. Failing that, it breaks at the first whitespace after
     * len, so an overlong word stays whole; failing that too, the rest goes on one line. Leading
     * whitespace is dropped on each line, and whitespace-only text yields an empty string.
     */
    private String format(String text, int firstIndentation, int indentation, int maxLength) {
        int max = Math.max(maxLength, Math.max(firstIndentation, indentation) + 40);
        int indent = firstIndentation;
        int len = max - indent;
        String left = text;
        StringBuilder result = new StringBuilder();
        while (true) {
            while (left.length() > 0 && Character.isWhitespace(left.charAt(0))) {
                left = left.substring(1);
            }
            if (left.length() == 0) {
                return result.toString();
            }
            for (int i = 0; i < indent; i++) {
                result.append(' ');
            }
            if (left.length() <= len) {
                result.append(left);
                result.append('\n');
                return result.toString();
            }

            boolean printed = false;
            for (int i = len - 1; i > 40; i--) {
                if (!Character.isWhitespace(left.charAt(i))) {
                    continue;
                }
                result.append(left.substring(0, i));
                result.append('\n');
                left = left.substring(i + 1);
                printed = true;
                break;
            }
            if (printed) {
                indent = indentation;
                len = max - indent;
                continue;
            }

            for (int i = len; i < left.length(); i++) {
                if (Character.isWhitespace(left.charAt(i))) {
                    result.append(left.substring(0, i));
                    result.append('\n');
                    left = left.substring(i + 1);
                    printed = true;
                    break;
                }
            }
            if (printed) {
                indent = indentation;
                len = max - indent;
                continue;
            }

            result.append(left);
            result.append('\n');
            return result.toString();
        }
    }

    /**
     * Accepts +offset relative to lastAddress, 0x hex, a symbol containing !, or decimal. Example:
     * after a start of 0x1000, an end of +0x20 yields 0x1020. With a leading *, the resolved
     * address is read through memory, so the result is the pointer stored there.
     */
    protected final long parseAddress(String arg) {
        if (arg.startsWith("+")) {
            return lastAddress + parseOffset(arg.substring(1));
        } else if (arg.startsWith("0x")) {
            return parseLong(arg);
        } else if (arg.contains("!")) {
            if (arg.startsWith("*")) {
                long address = dump.getSymbolResolver().getAddressOrFail(arg);
                return dump.getMemory().getAddress(address);
            } else {
                return dump.getSymbolResolver().getAddressOrFail(arg);
            }
        } else {
            return Long.parseLong(arg);
        }
    }

    protected final long parseValue(String arg) {
        return parseLong(arg);
    }

    /**
     * Offsets are ints, given as 0x hex, as a field symbol resolved to its offset, or as decimal.
     */
    protected final int parseOffset(String arg) {
        if (arg.startsWith("0x")) {
            return Integer.parseInt(arg.substring(2), 16);
        } else if (arg.contains("!")) {
            return dump.getSymbolResolver().getOffsetOrFail(arg);
        } else {
            return Integer.parseInt(arg);
        }
    }

    /**
     * /a needs dump to be set, since its size comes from the dump's memory; any unlisted string
     * throws.
     */
    protected final int getTypeSize(String type) {
        if ("/1".equals(type)) {
            return 1;
        } else if ("/2".equals(type)) {
            return 2;
        } else if ("/4".equals(type)) {
            return 4;
        } else if ("/8".equals(type)) {
            return 8;
        } else if ("/a".equals(type)) {
            return dump.getMemory().getAddressSize();
        } else {
            throw new RuntimeException("Unkown type " + type);
        }
    }

    /**
     * Parses all but the last hex digit, shifts it left 4 and ORs in the last digit, so values
     * with the top bit set wrap to negative instead of failing. Example: 0xffffffffffffffff gives
     * 0x0fffffffffffffff, shifted to 0xfffffffffffffff0, OR 0xf, which is -1. The prepended 0
     * keeps the first part non-empty for one-digit input such as 0x7.
     */
    private long parseLong(String arg) {
        if (arg.startsWith("0x")) {
            String p = "0" + arg.substring(2);
            long result = Long.parseLong(p.substring(0, p.length() - 1), 16) << 4;
            return result | Long.parseLong(p.substring(p.length() - 1), 16);
        }
        return Long.parseLong(arg);
    }

    /**
     * Receives arguments keyed by spec name while dump, memory and, if needsJvm, the JVM view
     * fields are set.
     */
    protected abstract void performOperation(HashMap<String, Argument> args);

    protected static class ArgumentSpec {
        private final String name;
        private final String description;
        private final int tag;

        public ArgumentSpec(int tag, String name, String description) {
            this.tag = tag;
            this.name = name;
            this.description = description;
        }

        public int getTag() {
            return tag;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Holds either a number or a string, and the unused field stays 0 or null. getIntValue keeps
     * the low 32 bits, so 0x100000005 reads as 5.
     */
    protected static class Argument {
        private long longValue;
        private String stringValue;

        public Argument(long value) {
            this.longValue = value;
        }

        public Argument(String value) {
            this.stringValue = value;
        }

        public long getLongValue() {
            return longValue;
        }

        public boolean getBooleanValue() {
            return longValue != 0;
        }

        public int getIntValue() {
            return (int) (longValue & 0xffffffffL);
        }

        public String getStringValue() {
            return stringValue;
        }
    }
}
