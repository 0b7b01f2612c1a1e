/*
 * Checks a modifier method definition of the form name()ReturnType as it is being typed, and
 * records where the method name and return type sit in the raw input. validate trims the text;
 * when it fully matches METHOD it marks the input complete and locates both parts through
 * updateMethodName and updateReturTypes. Otherwise it works through the partial forms (parentheses
 * closed, only '(' typed, bare name) and reports the first problem, with an offset into the
 * untrimmed input. The two InputPart objects are reused across calls and handed out as the same
 * array by getRecognizedParts.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * InputMethodValidator for modifier method definitions
 * The format is: MethodName()ReturnType
 */
public class InputModifierMethodDefValidator extends InputValidator
{
  /**
   * Name, empty parentheses with optional blanks, then a dotted type with any number of []
   * suffixes; group 1 is the name and group 2 the whole return type.
   */
  protected static final String P_METHOD = "([a-zA-Z_$][\\w$]*)\\s*\\(\\s*\\)\\s*"+
                                           "(([a-zA-Z_$][\\w$]*)"+
                                           "(\\.([a-zA-Z_$][\\w$]*))*"+
                                           "(\\[\\])*)";
  public static final Pattern METHOD = Pattern.compile("^"+P_METHOD+"$");

  /**
   * BASE needs a '(' with a ')' somewhere after it, while BASE2 only needs a '('.
   */
  private static final Pattern BASE = Pattern.compile("^.*\\(.*\\).*$");
  private static final Pattern BASE2 = Pattern.compile("^.*\\(.*$");
  /**
   * P4 finds the first run of non-blank characters other than '(', which is the name token; P6
   * finds a ')' followed by at least one character.
   */
  private static final Pattern P4 = Pattern.compile("[\\S&&[^\\(]]+");
  private static final Pattern P6 = Pattern.compile("\\).+$");
  
  /**
   * Index 0 is the method name part and index 1 the return type part; both are updated in place.
   */
  private InputPart[] nameAndRetTypetype =
    {
      new InputPart(ContentType.METHOD_NAME),
      new InputPart(ContentType.RETURN_CLASS)
    };

  @Override
  public InputValidatorIdentifier getIdentifier()
  {
    return InputValidatorIdentifier.MPT_MODIFIER_METHOD_VALIDATOR;
  }
  
  private void updateMethodName(String input)
  {
    Matcher pos = P4.matcher(input);
    if (pos.find())
    {
      nameAndRetTypetype[0].update(pos.group().trim(), pos.start());
    }
  }
  
  private void updateReturTypes(String input)
  {
    Matcher pos = P6.matcher(input);
    // Only called after METHOD matched, so a ')' followed by the return type exists and find
    // succeeds.
    pos.find();
    int start = pos.start();
    String type = pos.group().substring(1).trim();
    if (type.length() > 0)
    {
      // Moves start from the ')' to the first type character: for "foo() int" the group is ")
      // int", ')' is at 4 and 'i' is 2 further on, so start is 6.
      start+=pos.group().indexOf(type.charAt(0));
      nameAndRetTypetype[1].update(type, start);
    }
  }
  
  @Override
  protected void validate(String source)
  {
    String pattern = source.trim();
    if (pattern.length() == 0)
    {
      setValidIn();
      return;
    }
    if (METHOD.matcher(pattern).matches())
    {
      setInComplete();
      // Positions are taken from the untrimmed source so they match the raw input.
      updateMethodName(source);
      updateReturTypes(source);
    }
    else
    {
      // Position of the first non-blank character; offsets found in pattern are shifted by it to
      // point into source.
      int trimOffset = source.indexOf(pattern.charAt(0));
      // The name part is updated before any branch, so it is set even when an error follows.
      updateMethodName(source);
      if (BASE.matcher(pattern).matches())
      {
        //Seems that a method signature exists
        String name = pattern.substring(0, pattern.indexOf('(')).trim();
        //Check if method name is valid
        if (!NAME.matcher(name).matches())
        {
          setErrMsg(I18n.___2("invalid method name!"), trimOffset, name.length());
          return;
        }
        //Now check if the the signature is empty
        setAdvancedState();
        // Only reached once the name is valid; setAdvancedState makes processValidatorChain in
        // InputModifierDefValidator report this validator's error instead of trying the next
        // validator.
        int start = pattern.indexOf('(') + 1;
        int end = pattern.indexOf(')');
        String sig = pattern.substring(start, end).trim();
        if (sig.length() > 0)
        {
          // The error span covers everything between the first '(' and first ')', blanks included.
          setErrMsg(I18n.___2("the signature has to be empty!"),
                    trimOffset+start, end-start);
          return;
        }
        // Now check if there is a return type
        int retTrimOffset = pattern.indexOf(')') +1;
        String retType = pattern.substring(retTrimOffset);
        String tmp = retType.trim();
        if (tmp.length() > 0)
        {
          // Skips the blanks after ')' so the part and any error start at the type itself.
          retTrimOffset += retType.indexOf(tmp.charAt(0));
          retType = tmp;
          nameAndRetTypetype[1].update(retType, trimOffset+retTrimOffset);
          //Check if the type matches to class schema
          if (!CLASS.matcher(retType).matches())
          {
            setErrMsg(I18n.___2("invalid return type def!"),trimOffset+retTrimOffset, retType.length());
            return;
          }
        }
        else
        {
          // A missing type is flagged from just after ')' to the end of the raw input.
          start = trimOffset + retTrimOffset;
          // The class type is missing
          setErrMsg(I18n.___2("missing return type!"), start, source.length()-start);
          return;
        }
      }
      else if (BASE2.matcher(pattern).matches())
      {
        String name = pattern.substring(0, pattern.indexOf('(')).trim();
        if (!NAME.matcher(name).matches())
        {
          setErrMsg(I18n.___2("invalid method name!"), trimOffset, name.length());
          return;
        }
        //Take the whole input as error
        setAdvancedState();
        // The error runs from the '(' to the end of the input.
        int start = trimOffset+pattern.indexOf('(');
        setErrMsg(I18n.___2("missing )!"), start, source.length()-start);
        return;
      }
      else
      {
        //Could be that it is only the method name
        String name = pattern;
        if (!NAME.matcher(name).matches())
        {
          setErrMsg(I18n.___2("invalid method name!"), trimOffset, name.length());
          return;
        }
      }
      // Reached only when no check failed: the partial input is acceptable but not yet complete.
      setValidIn();
    }
  }

  @Override
  public InputPart[] getRecognizedParts()
  {
    return this.nameAndRetTypetype;
  }
}
