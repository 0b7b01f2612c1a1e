/*
 * Parses a full method definition such as pkg.Class.method(ParamType, ...)ReturnType while it is
 * being typed, keeping the class, method name, signature and return type text and an InputPart
 * with the position of each piece, plus one per parameter. validate clears the string fields,
 * splits the trimmed text at the first '(' and the ')' after it, and splits the part before '(' at
 * its last '.'. It then checks class, name, each parameter and the return type in turn, keeping
 * only the first error found and reporting it at the end. The getters expose the text from the
 * latest validate call.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Validator for method definitions
 * Definition format is:
 * java.util.Test.equals(java.util.Test, java.lang.String[], java.lang.Integer[][])boolean[]
 *
 */
public class InputMethodDefValidator extends com.sap.jvm.profiling.snapshot.filter.InputMethodDefValidator
{
  private static final String CONSTRUCTOR = "<init>";
  private static final String STATIC_CONSTRUCTOR = "<clinit>";
  private static final Pattern BASE = Pattern.compile("^.*\\(.*\\).*$");
  private static final Pattern BASE2 = Pattern.compile("^.*\\(.*$");
  private static final Pattern PARAMS = Pattern.compile(",");
  /**
   * Fixed parts updated in place; index 2 is reset whenever no return type is present.
   */
  private InputPart[] classMethodAndRetType =
    {
      new InputPart(ContentType.METHOD_CLASS),
      new InputPart(ContentType.METHOD_NAME),
      new InputPart(ContentType.RETURN_CLASS)
    };

  /**
   * One part per parameter, grown by updateParameter and shrunk by updateParametersCount so its
   * size follows the last parsed signature.
   */
  private List<InputPart> paramTypes = new ArrayList<InputPart>();
  String className;
  String methodName;
  String signature;
  String returnClassName;

  public InputValidatorIdentifier getIdentifier()
  {
    return InputValidatorIdentifier.METHOD_DEF_VALIDATOR;
  }

  public String getClassName()
  {
    return className;
  }

  public String getMethodName()
  {
    return methodName;
  }

  public String getSignature()
  {
    return signature;
  }

  public String getReturnClassName()
  {
    return returnClassName;
  }

  private void updateParameter(int idx, String param, int start)
  {
    // idx may only name an existing entry or the slot just past the end, so parameters must be
    // supplied in order starting at 0.
    if (idx > paramTypes.size())
    {
      throw new IllegalArgumentException(I18n._t(I18n.TextType.XMSG,"invalid parameter index!"));
    }

    String paramDef = param;
    // Varargs are recorded as an array: "String..." becomes "String[]".
    if (param.endsWith("..."))
    {
      paramDef = param.substring(0, param.length()-3)+"[]";
    }
    if (paramTypes.size() == idx)
    {
      InputPart newType = new InputPart(ContentType.PARAM_CLASS);
      newType.update(paramDef, start);
      paramTypes.add(newType);
    }
    else
    {
      paramTypes.get(idx).update(paramDef, start);
    }
  }

  private void updateParametersCount(int size)
  {
    // Drops entries from the end until size remain; a size at or above the current count leaves
    // the list unchanged.
    int toBeRemoved = paramTypes.size()-size;
    for (int i=0;i<toBeRemoved;i++)
    {
      paramTypes.remove(paramTypes.size()-1);
    }
  }

  @Override
  protected void validate(String source)
  {
    String pattern = source.trim();
    className = null;
    methodName = null;
    signature = null;
    returnClassName = null;
    if (pattern.length() == 0)
    {
      setValidIn();
      classMethodAndRetType[0].reset();
      classMethodAndRetType[1].reset();
      classMethodAndRetType[2].reset();
      updateParametersCount(0);
      return;
    }

    // Offset of the first non-blank character in source; added to positions in pattern so they
    // point into the raw input.
    int trimOffset = source.indexOf(pattern.charAt(0));
    String classMethodName = null;
    // sigOffset is the index after the first '(' (0 when there is none), and retOffset the index
    // after the first ')' following it (0 when there is none).
    int sigOffset = pattern.indexOf('(') + 1;
    int retOffset = pattern.indexOf(')', sigOffset) + 1;
    InputPart error = null;
    if (BASE.matcher(pattern).matches())
    {
      // A '(' with a later ')': the text after ')' is the return type, possibly empty.
      classMethodName = pattern.substring(0, sigOffset - 1);
      signature = pattern.substring(sigOffset, retOffset-1);
      returnClassName = pattern.substring(retOffset);
    }
    else if (BASE2.matcher(pattern).matches())
    {
      // Only '(' typed so far: the rest is an unfinished signature and no return type exists.
      classMethodName = pattern.substring(0, sigOffset - 1);
      signature = pattern.substring(sigOffset);
      classMethodAndRetType[2].reset();
    }
    else
    {
      // No '(' at all: only the class and method name, with no parameters.
      classMethodName = pattern;
      classMethodAndRetType[2].reset();
      updateParametersCount(0);
    }
    // A dot after the first character splits at the last dot: "java.util.Test.equals" gives class
    // "java.util.Test" and method "equals".
    if (classMethodName.indexOf('.') > 0)
    {
      int methodNameOffset = classMethodName.lastIndexOf('.') + 1;
      this.className = classMethodName.substring(0, methodNameOffset - 1);
      this.methodName = classMethodName.substring(methodNameOffset).trim();
      classMethodAndRetType[0].update(this.className, trimOffset);
      classMethodAndRetType[1].update(this.methodName, trimOffset+methodNameOffset);

      if (!CLASS.matcher(this.className).matches())
      {
        error = new InputPart(I18n._t(I18n.TextType.XMSG,"invalid method class specification!"), trimOffset,
          this.className.length());
      }
      // An empty method name, as in "java.util.", passes while typing; <init> and <clinit> bypass
      // the NAME check.
      if ((error == null) && (this.methodName.length() > 0))
      {
        if (!CONSTRUCTOR.equals(this.methodName) &&
            !STATIC_CONSTRUCTOR.equals(this.methodName) &&
            !NAME.matcher(this.methodName).matches())
        {
          error = new InputPart(I18n._t(I18n.TextType.XMSG,"invalid method name specification!"),
            trimOffset+ methodNameOffset, this.methodName.length());
        }
      }
    }
    else
    {
      // Without a usable dot, both parts cover the same text.
      classMethodAndRetType[0].update(classMethodName, trimOffset);
      classMethodAndRetType[1].update(classMethodName, trimOffset);
      // Identity check: classMethodName is the pattern object itself only in the no-'(' branch, so
      // a bare word is accepted, while a parenthesized form without a dot is an error.
      if (classMethodName != pattern)
      {
        error = new InputPart(I18n._t(I18n.TextType.XMSG,"missing either the class or method definition!"),
                              trimOffset, classMethodName.length());
      }
    }

    //Now check the arguments
    String trimedSig = null;
    if ((signature != null) && ((trimedSig = signature.trim()).length() > 0))
    {
      // String.split drops trailing empty pieces, so a final comma leaves no empty entry and is
      // caught separately below.
      String[] paramClasses = PARAMS.split(signature);
      int i = 0;
      int idx= 0;
      for (String paramClass:paramClasses)
      {
        // i is the piece's offset within signature and grows by the piece length plus the comma:
        // for "int, String", " String" starts at i=4 and its trimmed text at 5.
        int paramOffset = trimOffset + sigOffset + i;
        String tmpParam = paramClass.trim();
        if (tmpParam.length() > 0)
        {
          int start = paramOffset + paramClass.indexOf(tmpParam.charAt(0));
          updateParameter(idx, tmpParam, start);
          if ((error == null) && !PR_CLASS.matcher(tmpParam).matches())
          {
            error = new InputPart(I18n._t(I18n.TextType.XMSG,"invalid parameter class definition!"),
                                  start, tmpParam.length());
          }
        }
        else
        {
          updateParameter(idx, "", paramOffset);
          // Assigned without checking error, so an empty parameter replaces any earlier error; the
          // span includes the comma before it.
          error = new InputPart(I18n._t(I18n.TextType.XMSG,"empty parameter class definition!"), paramOffset-1, paramClass.length()+1);
        }
        i += paramClass.length() + 1;
        ++idx;
      }
      updateParametersCount(idx);

      // A trailing comma, e.g. "int,", which split turned into a single piece.
      if ((error == null) && (trimedSig.charAt(trimedSig.length() - 1) == ','))
      {
        error = new InputPart(I18n._t(I18n.TextType.XMSG,"missing next parameter definition!"),
                              trimOffset+sigOffset + signature.length() - 1, 1);
      }
    }
    else
    {
      //No parameters defined
      updateParametersCount(0);
    }

    //Now check the return type
    if (returnClassName != null)
    {
      String tmpRetType = returnClassName.trim();
      if (tmpRetType.length() > 0)
      {
        // Blanks after ')' are skipped so the part starts at the type's first character.
        int trimRetOffset = returnClassName.indexOf(tmpRetType.charAt(0));
        int start = trimOffset + retOffset + trimRetOffset;
        classMethodAndRetType[2].update(tmpRetType, start);
        if ((error == null) && !CLASS.matcher(tmpRetType).matches())
        {
          error = new InputPart(I18n._t(I18n.TextType.XMSG,"invalid return type definition!"),
                                start, tmpRetType.length());
        }
      }
      else
      {
        classMethodAndRetType[2].reset();
      }
      // With a ')' present and no error, the input counts as complete, even when the return type
      // is empty as in "a.B.m()".
      if (error == null)
      {
        //Return type exists, so we expect here something useful
        setInComplete();
        return;
      }
    }
    else
    {
      //No return type was given
      classMethodAndRetType[2].reset();
    }

    if (error == null)
    {
      setValidIn();
    }
    else
    {
      // Only the first error recorded above is reported.
      setErrMsg(error.getContent(), error.getStart(), error.getLength());
    }
  }

  public InputPart[] getRecognizedParts()
  {
    // Without parameters the fixed array itself is returned; otherwise a new array holds class,
    // method, return type, then the parameters in order.
    if (this.paramTypes.isEmpty())
    {
      return this.classMethodAndRetType;
    }
    InputPart[] result = new InputPart[3+this.paramTypes.size()];
    result[0] = this.classMethodAndRetType[0];
    result[1] = this.classMethodAndRetType[1];
    result[2] = this.classMethodAndRetType[2];
    for (int i = 3; i < result.length; i++)
    {
      result[i] = this.paramTypes.get(i-3);
    }
    return result;
  }
}
