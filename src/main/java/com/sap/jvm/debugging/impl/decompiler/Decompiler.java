package com.sap.jvm.debugging.impl.decompiler;

import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.impl.decompiler.ast.ASTBuilder;
import com.sap.jvm.debugging.impl.decompiler.ast.Node;
import com.sap.jvm.debugging.impl.decompiler.ast.NodePrinter;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Decompiler {
  private final int minorVersion;
  private final int majorVersion;
  private final ConstantPoolEntry[] cp;
  private final MethodInfo[] methods;
  private final FieldInfo[] fields;
  private final String className;
  private final String superClass;
  private final String[] interfaces;
  private final int accessFlags;

  private static boolean DEBUG = false;
  private static boolean PRINT_ATTRIBUTES = false;

  /**
   * @param args
   *          the classfiles, directories, archives or class names to decompile
   * @throws Exception
   */
  public static void main(String[] args) throws Exception {
    // Arguments are handled left to right, so "-d" and "-a" only affect arguments after them. An
    // argument that is not an existing path is treated as a class name, optionally written as
    // "name#filter".
    for (String file : args) {
      if (file.equals("-d")) {
        DEBUG = true;
      } else if (file.equals("-a")) {
        PRINT_ATTRIBUTES = true;
      } else if (new File(file).exists()) {
        decompileAll(new File(file));
      } else {
        decompileClass(file);
      }
    }
  }

  public static void decompileAll(File file) throws Exception {
    if (!file.exists()) {
      return;
    }
    if (file.isDirectory()) {
      for (File child : file.listFiles()) {
        decompileAll(child);
      }
    } else if (file.getName().endsWith(".class")) {
      System.out.println("Decompiling " + file.getAbsolutePath());
      decompileClass(new FileInputStream(file), null);
    } else if (file.getName().endsWith(".zip") || file.getName().endsWith(".jar")) {
      // The finally block closes the archive even when one entry fails with a non-IO exception,
      // which propagates out of this method.
      ZipFile zip = new ZipFile(file);
      try {
        for (ZipEntry entry : Collections.list(zip.entries())) {
          if (entry.getName().endsWith(".class")) {
            System.out.println("Decompiling " + file.getAbsolutePath() + "#" + entry.getName());
            decompileClass(zip.getInputStream(entry), null);
          }
        }
      } finally {
        zip.close();
      }
    }
  }

  /**
   * An IOException from parsing is printed and swallowed, so a batch run continues with the next
   * class; other exceptions propagate. The stream is always closed here, so callers hand over
   * ownership. A null filter prints the whole class.
   */
  public static void decompileClass(InputStream is,String methodFilter) throws Exception {
    try {
      new Decompiler(new DataInputStream(new BufferedInputStream(is))).print(System.out, methodFilter);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (is != null) {
        is.close();
      }
    }
  }

  /**
   * The class name is mapped to a resource path, for example "a.b.C" becomes "/a/b/C.class", and
   * loaded through that class's own loader.
   */
  public static void decompileClass(Class<?> clazz) throws Exception {
    System.out.println("Decompiling " + clazz.getName());
    decompileClass(clazz.getResourceAsStream("/" + clazz.getName().replace(".", "/") + ".class"),null);
  }

  public static void decompileClass(String className) throws Exception {
    System.out.println("Decompiling " + className);
    // Text after '#' is a method filter, for example "java.lang.String#index" loads
    // "/java/lang/String.class" and prints only methods whose name contains "index". Only the
    // first two '#'-separated parts are used.
    if (className.contains("#")) {
      String realClassName = className.split("#")[0];
      String methodFilter = className.split("#")[1];
      decompileClass(Decompiler.class.getResourceAsStream("/" + realClassName.replace(".", "/") + ".class"), methodFilter);
    } else {
      decompileClass(Decompiler.class.getResourceAsStream("/" + className.replace(".", "/") + ".class"), null);
    }
  }

  /**
   * @param di reads the bytecode from
   * @throws Exception
   */
  public Decompiler(DataInput di) throws Exception {
    int magicNumber = di.readInt(); // 0xCAFEBABE
    if (magicNumber != 0xCAFEBABE) {
      throw new RuntimeException("Invalid magic number " + magicNumber);
    }

    // readChar reads an unsigned 16-bit value, so versions and all counts and indexes below come
    // out in 0..65535.
    minorVersion = di.readChar();
    majorVersion = di.readChar();
    if (DEBUG) {
      System.out.println("Version " + majorVersion + "." + minorVersion);
    }

    // The count read here is the constant_pool_count, which is one more than the number of usable
    // slots.
    cp = readConstantPool(di.readChar(), di);
    if (DEBUG) {
      for (int i = 1; i < cp.length; i++) {
        System.out.println("Entry " + i + " " + cp[i]);
      }
    }

    accessFlags = di.readChar();

    // this_class and the interface entries are constant-pool indexes; getString on those entries
    // gives the internal name with '/' separators.
    className = cp[di.readChar()].getString();
    int superIndex = di.readChar();
    // The class-file format uses index 0 for "no superclass", which only java/lang/Object has.
    if (superIndex != 0) {
      superClass = cp[superIndex].getString();
    } else {
      superClass = "<no super>";
    }

    int nrOfInterfaces = di.readChar();
    interfaces = new String[nrOfInterfaces];
    for (int i = 0; i < nrOfInterfaces; i++) {
      interfaces[i] = cp[di.readChar()].getString();
    }

    fields = readFields(di, cp);
    if (DEBUG) {
      System.out.println(className + " > " + superClass + " " + nrOfInterfaces + " interfaces " + fields.length + " fields ");
    }

    // Fields must be read before methods because both are consumed in stream order.
    methods = readMethods(di, cp, className);

    // Class-level attributes are parsed only when printing them; otherwise the rest of the stream
    // is left unread. This is harmless because nothing follows in the constructor.
    if (PRINT_ATTRIBUTES) {
      int attributes = di.readChar();
      for (int i = 0; i < attributes; i++) {
        int nameIndex = di.readChar();
        int length = di.readInt();
        if ("InnerClasses".equals(cp[nameIndex].getString())) {
          // An InnerClasses body is a count followed by four 16-bit values per class. The
          // inner-class info index is printed first; outer and name indexes of 0 mean absent and
          // are skipped.
          int clazzes = di.readChar();
          for (int j = 0; j < clazzes; j++) {
            int info = di.readChar();
            int outer = di.readChar();
            int inner = di.readChar();
            int flags = di.readChar();
            System.out.print("Attribute \"" + cp[nameIndex] + "\": " + cp[info]);
            if (outer != 0) {
              System.out.print(" outer=" + cp[outer]);
            }
            if (inner != 0) {
              System.out.print(" inner=" + cp[inner]);
            }
            // These masks are the JVM inner-class access flags, tested one bit at a time so
            // several words can print on one line.
            if ((flags & 0x0001) != 0) {
              System.out.print(" public");
            }
            if ((flags & 0x0002) != 0) {
              System.out.print(" private");
            }
            if ((flags & 0x0004) != 0) {
              System.out.print(" protected");
            }
            if ((flags & 0x0008) != 0) {
              System.out.print(" static");
            }
            if ((flags & 0x0010) != 0) {
              System.out.print(" final");
            }
            if ((flags & 0x0200) != 0) {
              System.out.print(" interface");
            }
            if ((flags & 0x0400) != 0) {
              System.out.print(" abstract");
            }
            if ((flags & 0x1000) != 0) {
              System.out.print(" synthetic");
            }
            if ((flags & 0x2000) != 0) {
              System.out.print(" annotation");
            }
            if ((flags & 0x4000) != 0) {
              System.out.print(" enum");
            }
            System.out.println();
          }
        } else if ("SourceFile".equals(cp[nameIndex].getString())) {
          // A SourceFile body is exactly one 16-bit index, so reading it consumes the whole
          // attribute without using length.
          System.out.println("Attribute \"" + cp[nameIndex] + "\": " + cp[di.readChar()]);
        } else {
          System.out.println("Attribute \"" + cp[nameIndex] + "\": length=" + length);
          // Any other attribute is skipped by its declared length to keep the stream aligned on
          // the next attribute header.
          di.skipBytes(length);
        }
      }
    }
  }

  /**
   * @param type reads the bytecode from
   */
  public Decompiler(ReferenceType type) {
    // Builds the same state from a JDI type in a running VM. The constant pool is parsed from the
    // raw bytes that the JDI type returns, and fields and methods come from its mirrors instead of
    // a stream.
    minorVersion = type.minorVersion();
    majorVersion = type.majorVersion();
    if (DEBUG) {
      System.out.println("Version " + majorVersion + "." + minorVersion);
    }

    try {
      cp = readConstantPool(type.constantPoolCount(), new DataInputStream(new ByteArrayInputStream(type.constantPool())));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    if (DEBUG) {
      for (int i = 1; i < cp.length; i++) {
        System.out.println("Entry " + i + " " + cp[i]);
      }
    }

    // The flags are rebuilt from JDI predicates using the class-file bit values, so the isXxx
    // methods work the same for both constructors. The annotation bit 0x2000 is never set here, so
    // isAnnotation is false for JDI-built instances.
    accessFlags = (type.isPublic() ? 0x0001 : 0) | 
        (type.isFinal() ? 0x0010 : 0) | 
        (type instanceof InterfaceType ? 0x0200 : 0) | 
        (type.isAbstract() ? 0x0400 : 0) | 
        ((type instanceof ClassType && ((ClassType)type).isEnum()) ? 0x4000 : 0);
    
    // JDI reports dotted names; converting them to '/' makes className match the class-file form
    // that printClass expects.
    className = type.name().replace('.', '/');
    if (type instanceof ClassType) {
      ClassType clazz = (ClassType) type;
      ClassType superClazz = clazz.superclass();
      superClass = superClazz == null ? "<no super>" : superClazz.name().replace('.', '/');
      List<InterfaceType> superInterfaces = clazz.interfaces();
      interfaces = new String[superInterfaces.size()];
      for (int i = 0; i < superInterfaces.size(); i++) {
        interfaces[i] = superInterfaces.get(i).name().replace('.', '/');
      }
    } else {
      // Non-class types get java/lang/Object, which printClass suppresses, so interfaces print
      // without an extends-superclass clause.
      superClass = "java/lang/Object";
      if (type instanceof InterfaceType) {
        InterfaceType clazz = (InterfaceType) type;
        List<InterfaceType> superInterfaces = clazz.superinterfaces();
        interfaces = new String[superInterfaces.size()];
        for (int i = 0; i < superInterfaces.size(); i++) {
          interfaces[i] = superInterfaces.get(i).name().replace('.', '/');
        }
      } else {
        interfaces = new String[0];
      }
    }

    List<Field> jdiFields = type.fields();
    fields = new FieldInfo[jdiFields.size()];
    for (int i = 0; i < jdiFields.size(); i++) {
      fields[i] = new FieldInfo(jdiFields.get(i));
    }
    if (DEBUG) {
      System.out.println(className + " > " + superClass + " " + interfaces.length + " interfaces " + fields.length + " fields ");
    }

    List<Method> jdiMethods = type.methods();
    methods = new MethodInfo[jdiMethods.size()];
    for (int i = 0; i < jdiMethods.size(); i++) {
      // Methods share this instance's constant pool so the bytecode's pool indexes resolve against
      // it.
      methods[i] = new MethodInfo(jdiMethods.get(i), cp);
    }
  }

  /**
   * Renders into an in-memory AnnotatedPrintStreamImpl first, then copies its collected lines to
   * the target stream.
   */
  public void print(PrintStream stream, String methodFilter) {
    AnnotatedPrintStreamImpl annotatedStream = new AnnotatedPrintStreamImpl();
    print(annotatedStream, methodFilter);
    for (String line : annotatedStream.getResult()) {
      stream.println(line);
    }
  }
  public MethodInfo[] getMethods(){
    // Array clones are shallow: callers get a new array, but the MethodInfo, FieldInfo and pool
    // entries are shared.
    return methods.clone();
  }
  
  public FieldInfo[] getFields(){
    return fields.clone();
  }
  
  public ConstantPoolEntry[] getCp(){
    return cp.clone();
  }
  public String getClassName() {
    return className;
  }

  public void print(AnnotatedPrintStream annotatedStream, String methodFilter) {
    printClass(annotatedStream);

    // Fields are printed only for a whole-class listing; a method filter restricts output to the
    // header and matching methods.
    if (methodFilter == null) {
      printFields(annotatedStream);
    }

    for (MethodInfo method : methods) {
      // The filter is a substring match on the method name, so "get" matches both getA and getB.
      if ((methodFilter == null || method.name.contains(methodFilter))) {
        NodePrinter printer = new NodePrinter(annotatedStream, method);
        printer.println("");
        printer.startBlock();
  
        // Only methods with a non-null code array are printed. setContext tags the following
        // output with the method's two qualified names.
        if (method.getCode() != null) {
          annotatedStream.setContext(method.getFullyQualifiedName(), method.getAlternativeFullyQualifiedName());
          if(method.isNative()){
            // Native methods get annotation -1 before their signature line is printed.
            annotatedStream.setAnnotation(-1);
          }
          printer.println(method);
          if (!method.isAbstract() && !method.isNative()) {
            ASTBuilder builder = new ASTBuilder(method, DEBUG);
            try {
              Node root = builder.createAST();
              // A StackOverflowError from building or printing a deeply nested tree is swallowed.
              // The method keeps its header, and finishMethod still closes its block, so the
              // remaining methods are printed.
              root.printOn(printer, false);
            } catch (StackOverflowError e) {
              // ignore
            }
          }
          printer.finishMethod();
        }
      }
    }
    // Closes the brace that printClass opened.
    annotatedStream.println('}');
  }

  private void printClass(AnnotatedPrintStream annotatedStream) {
    // The package is everything before the last '/', for example "java/util/Map" prints "package
    // java.util;" and name "Map". A class with no '/' prints no package line.
    int trailingSlash = className.lastIndexOf('/');
    String name = className;
    if (trailingSlash > 0) {
      annotatedStream.print("package ");
      annotatedStream.print(className.substring(0, trailingSlash).replace('/', '.'));
      annotatedStream.println(';');
      name = className.substring(trailingSlash + 1);
    }
    if (isPublic()) {
      annotatedStream.print("public ");
    }
    // Interfaces and annotations carry the abstract bit implicitly, so it is printed only for real
    // classes.
    if (isAbstract() && !isInterface() && !isAnnotation()) {
      annotatedStream.print("abstract ");
    }
    if (isFinal()) {
      annotatedStream.print("final ");
    }
    if (isAnnotation()) {
      annotatedStream.print('@');
    }
    if (isInterface()) {
      annotatedStream.print("interface ");
    } else if (isEnum()) {
      annotatedStream.print("enum ");
    } else {
      annotatedStream.print("class ");
    }
    annotatedStream.print(name);
    // Both "<no super>" and java/lang/Object are treated as "no explicit superclass".
    if (!"<no super>".equals(superClass) && !"java/lang/Object".equals(superClass)) {
      annotatedStream.print(" extends ");
      annotatedStream.print(superClass.replace('/', '.'));
    }
    if (interfaces.length > 0) {
      // An interface's supertypes are written with "extends", while a class lists them after
      // "implements".
      if (isInterface()) {
        annotatedStream.print(" extends ");
      } else {
        annotatedStream.print(" implements ");
      }
      for (int i = 0; i < interfaces.length; i++) {
        if (i != 0) {
          annotatedStream.print(", ");
        }
        annotatedStream.print(interfaces[i].replace('/', '.'));
      }
    }
    annotatedStream.println();
    annotatedStream.println('{');
  }

  private void printFields(AnnotatedPrintStream annotatedStream) {
    // Each field goes on its own line, indented four spaces. A run of enum constants is joined
    // with ',' and closed with ';'. For example, enum fields A and B followed by field x print
    // "A," then "B;" then "x".
    for (int i = 0; i < fields.length; i++) {
      annotatedStream.println();
      annotatedStream.print(' ');
      annotatedStream.print(' ');
      annotatedStream.print(' ');
      annotatedStream.print(' ');
      annotatedStream.print(fields[i]);
      if(fields[i].isEnum()){
        if(i+1 < fields.length && fields[i+1].isEnum()){
          annotatedStream.print(',');
        }else{
          annotatedStream.print(';');
        }
      }
    }
  }

  /**
   * Slot 0 is unused, and the entry after a long or double is left null. For example, with count 5
   * and a long at slot 1, entries fill slots 1, 3 and 4. The second pass resolves cross-references
   * only after every entry exists, since an entry may point to a later slot.
   */
  public static ConstantPoolEntry[] readConstantPool(int nrOfEntries, DataInput di) throws IOException {
    ConstantPoolEntry[] tmp = new ConstantPoolEntry[nrOfEntries];
    for (int i = 1; i < nrOfEntries; i++) {
      tmp[i] = new ConstantPoolEntry(di);
      if (tmp[i].isDoubleSlot()) {
        // since long and double use two entries in the constantpool
        i++;
      }
    }
    for (int i = 1; i < nrOfEntries; i++) {
      if (tmp[i] != null) {
        tmp[i].resolve(tmp);
      }
    }
    return tmp;
  }

  public static MethodInfo[] readMethods(DataInput di, ConstantPoolEntry[] cp, String className) throws IOException {
    int nrOfMethods = di.readChar();
    MethodInfo[] tmp = new MethodInfo[nrOfMethods];
    for (int i = 0; i < nrOfMethods; i++) {
      tmp[i] = readMethodInfo(di, cp, className);
    }
    return tmp;
  }

  public static FieldInfo[] readFields(DataInput di, ConstantPoolEntry[] cp) throws IOException {
    int nrOfFields = di.readChar();
    FieldInfo[] tmp = new FieldInfo[nrOfFields];
    for (int i = 0; i < nrOfFields; i++) {
      tmp[i] = readFieldInfo(di, cp);
    }
    return tmp;
  }

  private static FieldInfo readFieldInfo(DataInput di, ConstantPoolEntry[] cp) throws IOException {
    // The first 16-bit value of a field record is its access flags, stored here as attributes.
    int attributes = di.readUnsignedShort();
    String name = cp[di.readChar()].getString();
    String type = cp[di.readChar()].getString();

    int nrOfAttributes = di.readChar();
    for (int i = 0; i < nrOfAttributes; i++) {
      // skip field attributes since unnecessary for decompiling
      skipAttribute(di);
    }

    return new FieldInfo(name, type, attributes);
  }

  /**
   * An attribute header is a 2-byte name index and a 4-byte length, followed by that many body
   * bytes.
   */
  private static void skipAttribute(DataInput di) throws IOException {
    di.skipBytes(2); // attribute-name-index
    int len = di.readInt();
    di.skipBytes(len);
  }

  private static MethodInfo readMethodInfo(DataInput di, ConstantPoolEntry[] cp, String className) throws IOException {
    // As with fields, this first value holds the method's access flags. Abstract and native
    // methods have no Code attribute, so code stays null and the exception table stays empty.
    int attributes = di.readUnsignedShort();
    String name = cp[di.readChar()].getString();
    String signature = cp[di.readChar()].getString();

    byte[] code = null;
    ExceptionTableEntry[] exceptions = new ExceptionTableEntry[0];
    int maxStackSize = 0;
    int maxLocals = 0;

    int nrOfAttributes = di.readChar();
    ArrayList<LocalVariableTableEntry> variables = new ArrayList<LocalVariableTableEntry>();
    String[] thrownExceptions = new String[0];
    for (int i = 0; i < nrOfAttributes; i++) {
      String attributeName = cp[di.readChar()].getString();
      int len = di.readInt();
      // The Code attribute is parsed field by field, consuming exactly its bytes, so its outer
      // length is not needed.
      if ("Code".equals(attributeName)) {
        maxStackSize = di.readChar();
        maxLocals = di.readChar();

        int codeLength = di.readInt();
        code = new byte[codeLength];
        di.readFully(code);

        int nrOfExceptionHandlers = di.readChar();
        exceptions = new ExceptionTableEntry[nrOfExceptionHandlers];
        for (int j = 0; j < nrOfExceptionHandlers; j++) {
          int start = di.readChar();
          int end = di.readChar();
          int target = di.readChar();
          int catchType = di.readChar();
          // A catch type of 0 is kept as null, which the class-file format uses for catch-all
          // handlers such as finally blocks.
          String type = catchType != 0 ? cp[catchType].getString() : null;
          exceptions[j] = new ExceptionTableEntry(start, end, target, type);
        }

        int nrOfCodeAttributes = di.readChar();
        boolean hasTypedVariableTable = false;
        for (int j = 0; j < nrOfCodeAttributes; j++) {
          String codeAttributeName = cp[di.readChar()].getString();
          int codeAttributeLength = di.readInt();

          boolean isVarTable = "LocalVariableTable".equals(codeAttributeName);
          boolean isTypeVarTable = "LocalVariableTypeTable".equals(codeAttributeName);
          if (isVarTable || isTypeVarTable) {
            // When a LocalVariableTypeTable appears first, a later LocalVariableTable is skipped
            // entirely. When the plain table comes first, its entries are kept and then replaced
            // below.
            if (isVarTable && hasTypedVariableTable) {
              // skip LocalVariableTable if type table is present
              di.skipBytes(codeAttributeLength);
            } else {
              // A type table holds only the generic locals; each of its entries replaces the plain
              // entry of the same variable (same slot and start), so generic signatures replace the
              // plain descriptors and the other plain entries stay.
              if (isTypeVarTable && !hasTypedVariableTable) {
                hasTypedVariableTable = true;
              }

              int nrOfVariables = di.readChar();
              for (int k = 0; k < nrOfVariables; k++) {
                // Java evaluates arguments left to right, so the five reads match the on-disk
                // order: start pc, length, name, descriptor or signature, and slot.
                LocalVariableTableEntry entry = new LocalVariableTableEntry(di.readChar(), di.readChar(), cp[di.readChar()].getString(), cp[di.readChar()].getString(), di.readChar());
                if (isTypeVarTable) {
                  variables.removeIf(plain -> plain.slot == entry.slot && plain.startPc == entry.startPc);
                }
                variables.add(entry);
              }
            }
          } else {
            // unneeded code attribute
            di.skipBytes(codeAttributeLength);
          }
        }
      } else if ("Exceptions".equals(attributeName)) {
        // An Exceptions attribute lists the checked exceptions a method declares, each one a pool
        // index resolving to a class name.
        thrownExceptions = new String[di.readUnsignedShort()];
        for (int j = 0; j < thrownExceptions.length; j++) {
          thrownExceptions[j] = cp[di.readChar()].getString();
        }
      } else {
        // skip unsupported attributes
        di.skipBytes(len);
      }
    }
    // The variables list becomes an array in the order it was built: plain entries first, then
    // their replacements from the type table.
    return new MethodInfo(className, name, signature, attributes, maxStackSize, maxLocals, code, cp, exceptions, variables.toArray(new LocalVariableTableEntry[variables.size()]), thrownExceptions);
  }

  public boolean isPublic() {
    // The masks here are the standard class access-flag bits, matching the ones the JDI
    // constructor synthesizes.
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
  
  public boolean isAnnotation(){
    return (accessFlags & 0x2000) != 0;
  }
  
  public boolean isEnum(){
    return (accessFlags & 0x4000) != 0;
  }
}
