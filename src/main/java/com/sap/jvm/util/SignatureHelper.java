/*
 * Converts JVM type descriptors and method signatures to and from source-style names such as int
 * or java.lang.String[][], and main prints sample conversions both ways. The field-level methods
 * do the per-type mapping, and the signature methods split a signature at the first ')' and apply
 * them to each parameter and to the return type.
 */
package com.sap.jvm.util;

public class SignatureHelper {
  
  public static void main(String[] args) {
    toExternal("I");
    toExternal("[[Ljava/lang/String;");
    toExternal("(IZJB[[[I[[Ljava/lang/String;Z)");
    toExternal("(IZJB[[[I[[Ljava/lang/String;Z)V");
    toExternal("(IZJB[[[I[[Ljava/lang/String;Z)[[Ljava/lang/String;");

    toInternal("int");
    toInternal("Object");
    toInternal("java.lang.String");
    toInternal("(int, byte[][][], String[][])");
    toInternal("(int, byte[][][], String[][])void");
    toInternal("(int, byte[][][], String[][])String");
  }
  
  /**
   * Picks the field-descriptor or the method-signature conversion by whether the text contains
   * '('; toInternal below makes the same choice.
   */
  private static void toExternal(String text) {
    if (text.indexOf('(') == -1) {
      System.out.println(text + " => " + fromFieldDescriptor(text));
    } else {
      System.out.println(text + " => " + toExternalSignature(text));
    }
  }
  
  private static void toInternal(String text) {
    if (text.indexOf('(') == -1) {
      System.out.println(text + " => " + toFieldDescriptor(text));
    } else {
      System.out.println(text + " => " + toInternalSignature(text));
    }
  }
  
  public static String fromFieldDescriptor(String fieldDescriptor) {
    int arrayDim = 0;
    
    // Counts the leading '[' characters, and each one becomes a trailing [] pair, so
    // "[[Ljava/lang/String;" gives a dimension of 2 and then "java.lang.String[][]".
    while(fieldDescriptor.charAt(arrayDim) == '[') {
      arrayDim++;
    }
    
    String rest = fieldDescriptor.substring(arrayDim);
    StringBuffer result = new StringBuffer();
    
    switch(rest.charAt(0)) {
    case 'B': result.append("byte");    break;
    case 'C': result.append("char");    break;
    case 'D': result.append("double");  break;
    case 'F': result.append("float");   break;
    case 'I': result.append("int");     break;
    case 'J': result.append("long");    break;
    // Drops the leading L and the last character, the ';', and turns slashes into dots; a letter
    // not listed here appends nothing, which leaves only the brackets.
    case 'L': result.append(rest.substring(1, rest.length()-1).replace('/', '.')); break;
    case 'S': result.append("short");   break;
    case 'V': result.append("void");    break;
    case 'Z': result.append("boolean"); break;
    }
    
    for(int i=0;i<arrayDim;i++) {
      result.append("[]");
    }
    return result.toString(); 
  }
  
  public static String toFieldDescriptor(String externalName) {
    String rest = externalName;
    StringBuffer result = new StringBuffer();
    
    // Each trailing [] pair becomes one leading '[', so "byte[][][]" gives "[[[B".
    while (rest.endsWith("[]")) {
      result.append("[");
      rest = rest.substring(0, rest.length()-2);
    }
    
    if (rest.equals("void")) {
      result.append("V");
    } else if (rest.equals("boolean")) {
      result.append("Z");
    } else if (rest.equals("byte")) {
      result.append("B");
    } else if (rest.equals("short")) {
      result.append("S");
    } else if (rest.equals("char")) {
      result.append("C");
    } else if (rest.equals("int")) {
      result.append("I");
    } else if (rest.equals("long")) {
      result.append("J");
    } else if (rest.equals("float")) {
      result.append("F");
    } else if (rest.equals("double")) {
      result.append("D");
    } else {
      // Any name that is neither a primitive nor void is taken as a class name exactly as written:
      // "Object" gives "LObject;", with no package added.
      result.append('L');
      result.append(rest.replace('.', '/'));
      result.append(';');
    }
    
    return result.toString();
  }

  public static String toInternalSignature(String externalSignature) {
    String trimmed = externalSignature.trim();
    // Parameters are split on commas between '(' and the first ')', and empty pieces, as in "()",
    // are skipped; an empty return part appends nothing.
    String[] params = trimmed.substring(1, trimmed.indexOf(')')).split(",");
    String returnType = trimmed.substring(trimmed.indexOf(')')+1);
    
    StringBuffer result = new StringBuffer("(");
    for (int i=0;i<params.length;i++) {
      String param = params[i].trim();
      if (param.length() > 0) {
        result.append(toFieldDescriptor(param));
      }
    }
    result.append(")");
    
    if (returnType.length() > 0) {
      result.append(toFieldDescriptor(returnType.trim()));
    }

    return result.toString();
  }

  public static String toExternalSignature(String internalSignature) {
    StringBuffer result = new StringBuffer("(");
    String returnType = internalSignature.substring(internalSignature.indexOf(')')+1);
    int endIndex = internalSignature.indexOf(')');
    
    for(int index=1;index< endIndex;index++) {
      int arrayDim = 0;
      // Counts the brackets from the current position, then moves index past them to the base type
      // letter.
      while(internalSignature.charAt(arrayDim+index) == '[') {
        arrayDim++;
      }
      
      index += arrayDim;
      
      switch (internalSignature.charAt(index)) {
      case 'B': result.append("byte");    break;
      case 'C': result.append("char");    break;
      case 'D': result.append("double");  break;
      case 'F': result.append("float");   break;
      case 'I': result.append("int");     break;
      case 'J': result.append("long");    break;
      case 'L': 
        int end = internalSignature.indexOf(';', index);
        result.append(internalSignature.substring(index+1, end).replace('/', '.')); 
        // For a class type, index jumps to its ';' so the loop's increment lands on the next
        // parameter.
        index = end;
        break;
      case 'S': result.append("short");   break;
      case 'V': result.append("void");    break;
      case 'Z': result.append("boolean"); break;
      }
      
      for(int i=0;i<arrayDim;i++) {
        result.append("[]");
      }
      // A separator is written only if another parameter starts before ')', so "(IZ)" gives "(int,
      // boolean)".
      if (((index)+1) < endIndex) {
        result.append(", ");
      }
    }
    result.append(")");
    // An empty return part is skipped because fromFieldDescriptor reads its first character.
    if (returnType.length() > 0) {
      result.append(fromFieldDescriptor(returnType));
    }

    return result.toString();  
  }
}
