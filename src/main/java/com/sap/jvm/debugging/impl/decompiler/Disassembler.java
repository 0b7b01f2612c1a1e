/*
 * Turns one Java class into a readable text listing: a header with modifiers, name, superclass and
 * interfaces, then its fields, then each method with its decoded bytecode and exception table. A
 * Disassembler is built either by parsing raw class-file bytes from a DataInput or from a live JDI
 * ReferenceType, and both constructors fill the same final fields that print later reads. Printing
 * goes through an AnnotatedPrintStream, which is given each method as a context and each
 * instruction's bytecode index as an annotation. The static entry points walk files, folders, jar
 * or zip archives and resource names, and print every class found to standard output.
 */
package com.sap.jvm.debugging.impl.decompiler;

import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.jdi.ClassType;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.InterfaceType;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Immutable view of one class: every field is set once by a constructor and then only read by
 * print and the flag accessors.
 */
public final class Disassembler {

    /**
     * Marker stored in superClass when the class has no superclass; print compares against it to
     * leave out the extends clause.
     */
    public static final String NO_SUPER_CLASS = "<no super>";

    /**
     * Slash-separated name compared against superClass, so that an implicit Object superclass is
     * not printed as an extends clause.
     */
    public static final String JAVA_LANG_OBJECT_CLASS = "java/lang/Object";

    private final int minorVersion;

    private final int majorVersion;

    /**
     * Constant pool entries, indexed by their class-file index; operand indexes read from bytecode
     * look up entries here directly.
     */
    private final ConstantPoolEntry[] cp;

    private final MethodInfo[] methods;

    /**
     * Class access flag bits, as read from the class file or assembled from JDI queries; the is*
     * methods below test single bits of it.
     */
    private final int accessFlags;

    private final String className;

    private final String superClass;

    private final String interfaces[];

    private final FieldInfo[] fields;

    /**
     * Static and mutable, so it is shared by every instance; main sets it when it meets "-e", and
     * print reads it to decide whether to list versions and the constant pool.
     */
    private static boolean EXTENDED_OUTPUT = false;

    /**
     * Reads the class-file structures in their fixed order (magic, versions, constant pool, flags,
     * this and super class, interfaces, fields, methods), so each read depends on the one before
     * it having consumed exactly its bytes.
     */
    public Disassembler(DataInput di) throws IOException {
        // read magic number
        int magicNumber = di.readInt();
        // 0xcafebabe is the class-file magic number; any other value fails at once with a
        // RuntimeException, not an IOException.
        if (magicNumber != 0xcafebabe)
            throw new RuntimeException("Invalid magic number " + magicNumber);

        // JVMS7 4.1,4.4,4.3
        minorVersion = di.readChar();
        majorVersion = di.readChar();
        // The u2 constant pool count is read first and passed along, so the pool is parsed before
        // any index into it is resolved.
        cp = Decompiler.readConstantPool(di.readChar(), di);
        accessFlags = di.readChar();
        className = cp[di.readChar()].getString();

        // An index of zero means there is no superclass, as for java.lang.Object itself; it is
        // stored as the NO_SUPER_CLASS marker, not looked up.
        int superIndex = di.readChar();
        if (superIndex != 0)
            superClass = cp[superIndex].getString();
        else
            superClass = NO_SUPER_CLASS;

        // Each interface is a two-byte constant pool index, resolved here to its name string.
        int nrOfInterfaces = di.readChar();
        interfaces = new String[nrOfInterfaces];
        for (int i = 0; i < nrOfInterfaces; i++)
            interfaces[i] = cp[di.readChar()].getString();

        fields = Decompiler.readFields(di, cp);
        methods = Decompiler.readMethods(di, cp, className);
    }

    /**
     * Builds the same model from a JDI type of a running VM: versions and the raw constant pool
     * bytes come from the type, while flags, supertypes, fields and methods are rebuilt from JDI
     * queries.
     */
    public Disassembler(ReferenceType type) {
        minorVersion = type.minorVersion();
        majorVersion = type.majorVersion();
        try {
            // The constant pool bytes are parsed with the same reader as the file path; an
            // IOException from an in-memory stream is wrapped in a RuntimeException, because this
            // constructor declares none.
            cp = Decompiler.readConstantPool(type.constantPoolCount(), new DataInputStream(new ByteArrayInputStream(type.constantPool())));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Only the public, final, interface, abstract and enum bits are reconstructed, using their
        // standard class-file values; the annotation bit 0x2000 is never set here, so isAnnotation
        // is false for instances built this way.
        accessFlags = (type.isPublic() ? 0x0001 : 0) | 
                      (type.isFinal() ? 0x0010 : 0) | 
                      (type instanceof InterfaceType ? 0x0200 : 0) | 
                      (type.isAbstract() ? 0x0400 : 0) | 
                      ((type instanceof ClassType && ((ClassType)type).isEnum()) ? 0x4000 : 0);

        className = type.name();

        if (type instanceof ClassType) {
            ClassType clazz = (ClassType)type;
            ClassType superClazz = clazz.superclass();
            // JDI gives dotted names; the superclass is converted to slash form so the comparisons
            // with NO_SUPER_CLASS and JAVA_LANG_OBJECT_CLASS in print still work. A null
            // superclass maps to the no-super marker.
            superClass = (superClazz == null) ? NO_SUPER_CLASS : superClazz.name().replace('.', '/');
            List<InterfaceType> superInterfaces = clazz.interfaces();
            interfaces = new String[superInterfaces.size()];
            for (int i = 0; i < superInterfaces.size(); i++) {
                interfaces[i] = superInterfaces.get(i).name();
            }
        } else {
            // Types that are not classes get java/lang/Object as their superclass, which print
            // treats as implicit, so no extends clause for a superclass appears.
            superClass = JAVA_LANG_OBJECT_CLASS;
            if (type instanceof InterfaceType) {
                InterfaceType clazz = (InterfaceType)type;
                // For interfaces the JDI superinterfaces fill the interfaces array, which print
                // then shows after "extends" instead of "implements".
                List<InterfaceType> superInterfaces = clazz.superinterfaces();
                interfaces = new String[superInterfaces.size()];
                for (int i = 0; i < superInterfaces.size(); i++) {
                    interfaces[i] = superInterfaces.get(i).name();
                }
            } else {
                // Any other reference type, such as an array type, gets an empty interface list.
                interfaces = new String[0];
            }
        }

        List<Field> jdiFields = type.fields();
        fields = new FieldInfo[jdiFields.size()];
        for (int i = 0; i < jdiFields.size(); i++) {
            fields[i] = new FieldInfo(jdiFields.get(i));
        }

        List<Method> jdiMethods = type.methods();
        methods = new MethodInfo[jdiMethods.size()];
        for (int i = 0; i < jdiMethods.size(); i++) {
            // Methods receive the constant pool parsed above, so their bytecode operands resolve
            // against the same entries print uses.
            methods[i] = new MethodInfo(jdiMethods.get(i), cp);
        }

    }

    /**
     * Arguments are handled in order, and each one is printed before the next is read, so "-e"
     * only affects the arguments that follow it. An existing path is disassembled as a file or
     * folder; anything else is treated as a class name.
     */
    public static void main(String[] args) throws IOException {
        for (String file : args) {
            if (file.equals("-e")) {
                EXTENDED_OUTPUT = true;
            } else if (new File(file).exists()) {
                disassembleAll(new File(file));
            } else {
                disassembleClass(file);
            }
        }
    }

    /**
     * Disassemble all '*.class' file the specified file or folder. If zip or jar file is provided,
     * all *.class files are disassembled.
     * 
     * @param file
     *            to disassemble
     * @throws IOException
     */
    public static void disassembleAll(File file) throws IOException {
        // A path that does not exist is silently ignored.
        if (!file.exists())
            return;
        if (file.isDirectory()) {
            // Recurses into subfolders, so a whole tree is processed; files that are neither
            // .class nor archives are skipped.
            for (File child : file.listFiles()) {
                disassembleAll(child);
            }
        } else if (file.getName().endsWith(".class")) {
            // disassembleClass closes the stream it is given, so no close is needed here.
            disassembleClass(new FileInputStream(file));
        } else if (file.getName().endsWith(".zip") || file.getName().endsWith(".jar")) {
            ZipFile zip = new ZipFile(file);
            try {
                // Only entries ending in .class are read; each entry stream is closed by
                // disassembleClass, and the archive itself is closed in the finally block even if
                // one class fails.
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        disassembleClass(zip.getInputStream(entry));
                    }
                }
            } finally {
                zip.close();
            }
        }
    }

    /**
     * Disassemble the class or interface with the specified name, looked up as a resource.
     * 
     * @param file
     *            to disassemble
     * @throws IOException
     */
    public static void disassembleClass(String file) throws IOException {
        disassembleClass(Decompiler.class.getResourceAsStream("/" + file.replace(".", "/") + ".class"));
    }

    /**
     * Wraps the stream for buffered DataInput reading and prints the result to standard output. An
     * IOException is printed rather than thrown, while runtime exceptions such as a bad magic
     * number still propagate; the input is closed in every case.
     */
    public static void disassembleClass(final InputStream input) throws IOException {
        try {
            new Disassembler(new DataInputStream(new BufferedInputStream(input))).print(System.out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null)
                input.close();
        }
    }

    /**
     * Prints the disassembly at the specified PrintStream.
     * 
     * @param stream
     */
    public void print(PrintStream stream) {
        // The listing is first written to an in-memory annotated stream and only afterwards copied
        // line by line, so the target stream receives whole lines and none of the annotations.
        AnnotatedPrintStreamImpl annotatedStream = new AnnotatedPrintStreamImpl();
        print(annotatedStream);

        for (String line : annotatedStream.getResult()) {
            stream.println(line);
        }
    }

    /**
     * Writes the header, optional version and constant pool block, fields and then methods. For
     * each method it sets the stream context and, per instruction, the bytecode index as
     * annotation, so consumers can map every output line back to a method and position.
     */
    public void print(AnnotatedPrintStream stream) {
        if (isPublic())
            stream.print("public ");
        // Interfaces and annotation types carry the abstract bit as well, so abstract is printed
        // only for ordinary classes.
        if (isAbstract() && !isInterface() && !isAnnotation())
            stream.print("abstract ");
        if (isFinal())
            stream.print("final ");
        // An annotation type also has the interface bit set, so this yields "@interface".
        if (isAnnotation())
            stream.print('@');
        if (isInterface())
            stream.print("interface ");
        else if (isEnum()) {
            stream.print("enum ");
        } else {
            stream.print("class ");
        }
        stream.print(className.replace('/', '.'));
        // Both the no-super marker and java/lang/Object mean there is nothing worth printing as a
        // superclass.
        if (!NO_SUPER_CLASS.equals(superClass) && !JAVA_LANG_OBJECT_CLASS.equals(superClass)) {
            stream.print(" extends ");
            stream.print(superClass.replace('/', '.'));
        }
        if (interfaces.length > 0) {
            if (isInterface())
                stream.print(" extends ");
            else
                stream.print(" implements ");
            for (int i = 0; i < interfaces.length; i++) {
                if (i != 0)
                    stream.print(", ");
                stream.print(interfaces[i].replace('/', '.'));
            }
        }
        if (EXTENDED_OUTPUT) {
            stream.println();
            stream.print("  minor version: ");
            stream.println(minorVersion);
            stream.print("  major version: ");
            stream.println(majorVersion);
            stream.println("  Constant pool:");
            // Width of the largest index label; for a pool of length 120, "121" has three digits,
            // giving the format "    %4s = %s", so labels such as "#5" are right-aligned in four
            // columns.
            int longestCpIndexText = Integer.toString(cp.length + 1).length();
            String firstFormat = "#%d";
            String secondFormat = "    %" + (longestCpIndexText + 1) + "s = %s";
            // Starts at 1 because constant pool indexes begin at 1 in the class-file format.
            for (int i = 1; i < cp.length; i++) {
                stream.format(secondFormat, String.format(firstFormat, i), cp[i]);
                stream.println();
            }
        } else {
            stream.print(' ');
        }
        stream.println('{');
        for (int i = 0; i < fields.length; i++) {
            stream.print(' ');
            stream.print(' ');
            stream.print(fields[i]);
            // Consecutive enum constants are joined with commas and the last one before a non-enum
            // field, or the end, gets a semicolon, matching enum source syntax.
            if (fields[i].isEnum()) {
                if (i + 1 < fields.length && fields[i + 1].isEnum())
                    stream.print(',');
                else
                    stream.print(';');
            }
            stream.println();
        }
        if (fields.length > 0) {
            // new line before methods
            stream.println();
        }
        for (int i = 0; i < methods.length; i++) {
            MethodInfo method = methods[i];
            // The context is set before the method's line is printed, so even the signature line
            // is tied to that method.
            stream.setContext(method.getFullyQualifiedName(), method.getAlternativeFullyQualifiedName());
            // Native methods have no bytecode; -1 marks their signature line as having no bytecode
            // position.
            if (method.isNative())
                stream.setAnnotation(-1);
            stream.print(' ');
            stream.print(' ');
            stream.print(method.toString());
            stream.print(';');
            stream.println();
            // Only methods with a body have code to decode; abstract and native ones print just
            // their signature.
            if (!method.isAbstract() && !method.isNative()) {
                stream.println("    Code:");
                // ByteCode.getSize gives the length of the instruction at bci, operands and
                // padding included, so the loop steps from one instruction start to the next and
                // never lands inside operands.
                for (int bci = 0; bci < method.getCode().length; bci += ByteCode.getSize(bci, method)) {
                    stream.setAnnotation(bci);

                    int byteCode = ByteCode.getByteCode(bci, method);
                    int parameterOffset = ByteCode.getByteCodeParameterOffset(byteCode);
                    // The reader starts just past the opcode, at the first operand byte; each case
                    // below reads the operands in the order the format lays them out.
                    ByteCodeReader reader = new ByteCodeReader(method.getCode(), bci + parameterOffset);
                    String parameter;
                    switch (byteCode) {
                    case 0x10: // bipush
                        parameter = Integer.toString(reader.readInt8());
                        break;
                    case 0x11: // sipush
                        parameter = Integer.toString(reader.readInt16());
                        break;
                    case 0x12: // ldc
                    {
                        // ldc has a one-byte unsigned index, so it can only reach the first 256
                        // pool entries; ldc_w below is the same with a two-byte index.
                        ConstantPoolEntry entry = cp[reader.readUint8()];
                        switch (entry.getType()) {
                        case ConstantPoolEntry.CONSTANT_Integer: // int
                            parameter = Integer.toString(entry.getNumericValue().intValue());
                            break;
                        case ConstantPoolEntry.CONSTANT_Float: // float
                            parameter = Float.toString(entry.getNumericValue().floatValue());
                            break;
                        case ConstantPoolEntry.CONSTANT_Utf8:
                        case ConstantPoolEntry.CONSTANT_String: // string
                            parameter = '\"' + entry.getString() + '\"';
                            break;
                        case ConstantPoolEntry.CONSTANT_Class: // reference type
                            parameter = "class " + entry.getExternalClass();
                            break;
                        case ConstantPoolEntry.CONSTANT_MethodHandle:
                        case ConstantPoolEntry.CONSTANT_MethodType:
                            // Method handle and method type constants stop the whole listing with
                            // an UnsupportedOperationException instead of printing a placeholder.
                            throw new UnsupportedOperationException("Method handle not supported yet");
                        default:
                            // Any other entry type is printed with its numeric tag, so the listing
                            // goes on.
                            parameter = "ILLEGAL PARAMETER TYPE: " + entry.getType();
                            break;
                        }
                        break;
                    }
                    case 0x13: // ldc_w
                    {
                        ConstantPoolEntry entry = cp[reader.readUint16()];
                        switch (entry.getType()) {
                        case ConstantPoolEntry.CONSTANT_Integer: // int
                            parameter = Integer.toString(entry.getNumericValue().intValue());
                            break;
                        case ConstantPoolEntry.CONSTANT_Float: // float
                            parameter = Float.toString(entry.getNumericValue().floatValue());
                            break;
                        case ConstantPoolEntry.CONSTANT_Utf8:
                        case ConstantPoolEntry.CONSTANT_String: // string
                            parameter = '\"' + entry.getString() + '\"';
                            break;
                        case ConstantPoolEntry.CONSTANT_Class: // reference type
                            parameter = "class " + entry.getExternalClass();
                            break;
                        case ConstantPoolEntry.CONSTANT_MethodHandle:
                        case ConstantPoolEntry.CONSTANT_MethodType:
                            throw new UnsupportedOperationException("Method handle not supported yet");
                        default:
                            parameter = "ILLEGAL PARAMETER TYPE: " + entry.getType();
                            break;
                        }
                        break;
                    }
                    case 0x14: // ldc2_w
                    {
                        // ldc2_w loads only long or double constants, which are told apart by the
                        // entry type; anything not long is formatted as a double.
                        ConstantPoolEntry entry = cp[reader.readUint16()];
                        Number n = entry.getNumericValue();
                        if (entry.getType() == ConstantPoolEntry.CONSTANT_Long) {
                            // is long
                            parameter = Long.toString(n.longValue());
                        } else {
                            assert (entry.getType() == ConstantPoolEntry.CONSTANT_Double); // type is double
                            parameter = Double.toString(n.doubleValue());
                        }
                        break;
                    }
                    case 0x15: // iload
                    case 0x16: // lload
                    case 0x17: // fload
                    case 0x18: // dload
                    case 0x19: // aload
                    case 0x36: // istore
                    case 0x37: // lstore
                    case 0x38: // fstore
                    case 0x39: // dstore
                    case 0x3a: // astore
                    case 0xa9: // ret
                        // These instructions take a single unsigned byte local variable index.
                        parameter = Integer.toString(reader.readUint8());
                        break;
                    case 0x84: // iinc
                        // The local index is unsigned and the increment signed; operand bytes 3
                        // and 0xff print "3 += -1".
                        parameter = Integer.toString(reader.readUint8()) + " += " + Integer.toString(reader.readInt8());
                        break;
                    case 0x99: // ifeq
                    case 0x9a: // ifne
                    case 0x9b: // iflt
                    case 0x9c: // ifge
                    case 0x9d: // ifgt
                    case 0x9e: // ifle
                    case 0x9f: // if_icmpeq
                    case 0xa0: // if_icmpne
                    case 0xa1: // if_icmplt
                    case 0xa2: // if_icmpge
                    case 0xa3: // if_icmpgt
                    case 0xa4: // if_icmple
                    case 0xa5: // if_acmpeq
                    case 0xa6: // if_acmpne
                    case 0xa7: // goto
                    case 0xa8: // jsr
                    case 0xc7: // ifnonnull
                    case 0xc6: // ifnull
                    {
                        // Branch offsets are signed and relative to the opcode position; printing
                        // bci plus offset gives an absolute target, for example bci 10 with offset
                        // -4 prints 6.
                        parameter = Integer.toString(bci + reader.readInt16());
                        break;
                    }
                    case 0xaa: // tableswitch
                    {
                        // Skip up to three bytes for 4-byte boundary
                        int startOffset = (bci + 4) & ~3;
                        reader = new ByteCodeReader(method.getCode(), startOffset);
                        int defaultOffset = reader.readInt32();
                        int low = reader.readInt32();
                        int high = reader.readInt32();
                        StringBuilder buffer = new StringBuilder();
                        buffer.append('[').append(low).append("..").append(high).append("] ");
                        // The table holds high - low + 1 jump offsets, one per key from low to
                        // high; each is printed as key:absolute target, relative to the opcode
                        // position like other branches.
                        for (int j = 0; j < high - low + 1; j++) {
                            int target = reader.readInt32();
                            buffer.append(low + j).append(':').append(bci + target).append(' ');
                        }
                        buffer.append("default:").append(bci + defaultOffset);
                        parameter = buffer.toString();
                        break;
                    }
                    case 0xab: // lookupswitch
                    {
                        // Skip up to three bytes for 4-byte boundary
                        int startOffset = (bci + 4) & ~3;
                        reader = new ByteCodeReader(method.getCode(), startOffset);
                        int defaultOffset = reader.readInt32();
                        // After the default offset comes a count, then that many match/offset
                        // pairs, each printed as match:absolute target.
                        int pairs = reader.readInt32();
                        StringBuilder buffer = new StringBuilder();
                        buffer.append('[').append(pairs).append("] ");
                        for (int j = 0; j < pairs; j++) {
                            int match = reader.readInt32();
                            int target = reader.readInt32();
                            buffer.append(match).append(':').append(bci + target).append(' ');
                        }
                        buffer.append("default:").append(bci + defaultOffset);
                        parameter = buffer.toString();
                        break;
                    }
                    case 0xb2: // getstatic
                    case 0xb3: // putstatic
                    case 0xb4: // getfield
                    case 0xb5: // putfield
                    {
                        ConstantPoolEntry entry = cp[reader.readUint16()];
                        // The owning class is wrapped as an "L...;" descriptor so the same
                        // descriptor-to-name helper can be used; the field's type is added after a
                        // comment marker.
                        parameter = ConstantPoolEntry.getExternalClass('L' + entry.getReferenceClass() + ';') + '.'
                                + entry.getReferenceName() + "          // type: "
                                + ConstantPoolEntry.getExternalClass(entry.getReferenceType());
                        break;
                    }
                    case 0xb6: // invokevirtual
                    case 0xb7: // invokespecial
                    case 0xb8: // invokestatic
                    case 0xb9: // invokeinterface
                    {
                        ConstantPoolEntry entry = cp[reader.readUint16()];
                        // The method's descriptor is turned into a readable parameter list and
                        // return type by externalizeMethodSignature.
                        parameter = ConstantPoolEntry.getExternalClass('L' + entry.getReferenceClass() + ';') + '.'
                                + entry.getReferenceName()
                                + externalizeMethodSignature(entry.getReferenceType());
                        break;
                    }
                    case 0xba: // invokedynamic
                    {
                        // Only the two-byte pool index is read; the entry supplies the name,
                        // descriptor and bootstrap method index, the last shown as "[#n]".
                        int index = reader.readUint16();
                        parameter = cp[index].getMethodNameOfInvokeDynamic()
                                + externalizeMethodSignature(cp[index].getMethodSigOfInvokeDynamic())
                                + " [#" + cp[index].getBoostrapMethodIndexOfInvokeDynamic() + "]";
                        break;
                    }
                    case 0xbb: // new
                    {
                        ConstantPoolEntry entry = cp[reader.readUint16()];
                        parameter = entry.getExternalClass();
                        break;
                    }
                    case 0xbc: // newarray
                    {
                        // The array type code follows the standard newarray codes 4 to 11; any
                        // other value is printed as illegal rather than failing.
                        int type = reader.readUint8();
                        switch (type) {
                        case 4: // boolean
                            parameter = "boolean[]";
                            break;
                        case 5: // char
                            parameter = "char[]";
                            break;
                        case 6: // float
                            parameter = "float[]";
                            break;
                        case 7: // double
                            parameter = "double[]";
                            break;
                        case 8: // byte = 8
                            parameter = "byte[]";
                            break;
                        case 9: // short
                            parameter = "short[]";
                            break;
                        case 10: // int
                            parameter = "int[]";
                            break;
                        case 11: // long
                            parameter = "long[]";
                            break;
                        default:
                            parameter = "ILLEGAL PARAMETER: " + type;
                            break;
                        }
                        break;
                    }
                    case 0xbd: // anewarray
                    {
                        ConstantPoolEntry entry = cp[reader.readUint16()];
                        parameter = entry.getExternalClass();
                        break;
                    }
                    case 0xc0: // checkcast
                    case 0xc1: // instanceof
                    {
                        ConstantPoolEntry entry = cp[reader.readUint16()];
                        parameter = entry.getExternalClass();
                        break;
                    }
                    case 0xc5: // multianewarray
                    {
                        ConstantPoolEntry entry = cp[reader.readUint16()];
                        String externalClass = entry.getExternalClass();
                        // The two-byte class index is read first and the one-byte dimension count
                        // second, matching their order in the instruction.
                        parameter = externalClass + ", dimension=" + reader.readUint8();
                        break;
                    }
                    case 0xc8: // goto_w
                    case 0xc9: // jsr_w
                    {
                        // Wide branch forms use a signed four-byte offset, again relative to the
                        // opcode position.
                        parameter = Integer.toString(bci + reader.readInt32());
                        break;
                    }
                    // Codes above 0xff are the wide variants named in the labels; their local
                    // index is two bytes and unsigned instead of one.
                    case 0x115: // iload_wide
                    case 0x116: // lload_wide
                    case 0x117: // fload_wide
                    case 0x118: // dload_wide
                    case 0x119: // aload_wide
                    case 0x136: // istore_wide
                    case 0x137: // lstore_wide
                    case 0x138: // fstore_wide
                    case 0x139: // dstore_wide
                    case 0x13a: // astore_wide
                    case 0x1a9: // ret_wide
                        parameter = Integer.toString(reader.readUint16());
                        break;
                    case 0x184: // iinc_wide
                        // The wide iinc reads a two-byte index followed by a signed two-byte
                        // increment.
                        parameter = Integer.toString(reader.readUint16()) + " += " + Integer.toString(reader.readInt16());
                        break;
                    default:
                        // Instructions without operands, or ones not handled above, print no
                        // parameter.
                        parameter = "";
                        break;
                    }
                    // The position is right-aligned in four columns and the mnemonic padded to
                    // fifteen, so parameters line up in a column.
                    stream.format("      %4d: %-15s %s", bci, ByteCode.getName(byteCode), parameter);
                    stream.println();
                }

                /*
                 * Print the exception table
                 */
                if (method.getExceptionTable().length > 0) {
                    stream.println("    Exception table:");
                    stream.println("      from   to target type");
                    for (ExceptionTableEntry entry : method.getExceptionTable()) {
                        String type = entry.getType();
                        // a missing catch type catches any exception
                        type = (type == null) ? "any" : "Class " + type.replace('/', '.');
                        stream.format("      %4d %4d %6d %s", entry.getStart(), entry.getEnd(), entry.getTarget(), type);
                        stream.println();
                    }
                }
            }
            // Methods are separated by a blank line, with none after the last before the closing
            // brace.
            if (i + 1 != methods.length)
                stream.println();
        }
        stream.println('}');
    }

    public boolean isPublic() {
        return (accessFlags & 0x0001) != 0;
    }

    public boolean isFinal() {
        return (accessFlags & 0x0010) != 0;
    }

    public boolean isInterface() {
        return (accessFlags & 0x0200) != 0;
    }

    public boolean isAbstract() {
        return (accessFlags & 0x0400) != 0;
    }

    public boolean isAnnotation() {
        return (accessFlags & 0x2000) != 0;
    }

    public boolean isEnum() {
        return (accessFlags & 0x4000) != 0;
    }

    /**
     * Turns a method descriptor into "(p1,p2,...):ret" by splitting the parameter section into
     * single types and passing each one to ConstantPoolEntry.getExternalClass, then appending the
     * return type after a colon.
     */
    private String externalizeMethodSignature(String signature) {
        StringBuilder result = new StringBuilder();

        result.append('(');

        // Everything after the closing parenthesis is the return type and is converted in one
        // piece at the end.
        int closingParentheses = signature.indexOf(')');

        assert (signature.charAt(0) == '(');

        String params = signature.substring(1, closingParentheses);

        while (params.length() > 0) {
            int endIndex = 0;
            // Leading '[' characters are array dimensions and stay part of the same parameter, so
            // "[[I" is handled as one type.
            while (params.charAt(endIndex) == '[') {
                // array dimensions
                ++endIndex;
            }

            switch (params.charAt(endIndex)) {
            case 'V': // void
            case 'Z': // boolean
            case 'B': // byte
            case 'S': // short
            case 'F': // float
            case 'I': // int
            case 'C': // char
            case 'D': // double
            case 'J': // long
                ++endIndex;
                break;
            case 'L':
                // params always starts with the current parameter, so the first ';' closes its
                // class name; for "[Ljava/lang/String;I" this gives endIndex 19, covering the
                // whole String array type.
                endIndex = params.indexOf(';') + 1;
                break;
            default:
                // Any other character means the descriptor is malformed and stops processing with
                // an IllegalStateException.
                throw new IllegalStateException("Incorrect method signature: " + signature);
            }
            result.append(ConstantPoolEntry.getExternalClass(params.substring(0, endIndex)));
            // The consumed type is cut off and the loop goes on with the rest; a comma is added
            // only if more parameters follow.
            params = params.substring(endIndex);
            if (params.length() > 0)
                result.append(',');
        }
        result.append(')').append(':');
        result.append(ConstantPoolEntry.getExternalClass(signature.substring(closingParentheses + 1)));

        return result.toString();

    }

}
