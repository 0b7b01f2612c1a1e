/*
 * Checks text typed for a field definition: a class name and a field name separated by whitespace,
 * for example "java.lang.String name". A full match records the class part with its offset. Any
 * other input is checked token by token against the CLASS and NAME patterns, which gives an error,
 * the advanced state or the valid state. getRecognizedParts returns the same one-element array
 * each time, and that array is updated only on a full match.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputFieldDefValidator extends InputValidator
{
  private final Pattern FIELD = Pattern.compile("^(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)\\s+([a-zA-Z_$][\\w$]*)$");
  private final Pattern CLASS2 = Pattern.compile("(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)");
  /**
   * Matches two or more whitespace-separated tokens; BASE_ERR catches three or more.
   */
  private final Pattern BASE = Pattern.compile("^.+\\s+.+$");
  private final Pattern BASE_ERR = Pattern.compile("^[\\S]+\\s+[\\S]+(\\s+[\\S]+)+$");
  private final Pattern SPLIT = Pattern.compile("\\s+");
  
  private InputPart[] fieldType = {new InputPart(ContentType.RETURN_CLASS)};
  
  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.filter.InputValidator#getIdentifier()
   */
  public InputValidatorIdentifier getIdentifier()
  {
    return InputValidatorIdentifier.MPT_FIELD_VALIDATOR;
  }

  protected void validate(String input)
  {
    String pattern = input.trim();
    if (pattern.length() == 0)
    {
      setValidIn();
    }
    else
    {
      if (FIELD.matcher(pattern).matches())
      {
        setInComplete();
        updateFieldType(input);
        return;
      }
      else if (BASE.matcher(pattern).matches())
      {
        if (BASE_ERR.matcher(pattern).matches())
        {
          setErrMsg(I18n._t(I18n.TextType.XMSG, "the field definition has to be composed of the two parts class+name!"),
                    0,
                    input.length());
          return;
        }
        else
        {
          // There are exactly two tokens here, because BASE_ERR excluded longer input.
          String[] parts = SPLIT.split(pattern);
          if (!CLASS.matcher(parts[0]).matches())
          {
            int start = input.indexOf(parts[0].charAt(0));
            setErrMsg(I18n._t(I18n.TextType.XMSG, "the field class definition is invalid!"), start, parts[0].length());
            return;
          }
          else
          {   
            // The class part has passed, so only the name is left to check. If it also passes,
            // control falls through to setValidIn.
            setAdvancedState();
            if(!NAME.matcher(parts[1]).matches())
            {
              int start = input.indexOf(parts[1]);
              setErrMsg(I18n._t(I18n.TextType.XMSG, "the field name definition is invalid!"), start, parts[1].length());
              return;
            }
          }
        }
      }
      else if (!CLASS.matcher(pattern).matches())
      {
        int start = input.indexOf(pattern.charAt(0));
        setErrMsg(I18n._t(I18n.TextType.XMSG, "invalid class definition!"), start, input.length() - start);
        return;
      }
      setValidIn();
    }
  }

  public InputPart[] getRecognizedParts()
  {
    return fieldType;
  }

  private void updateFieldType(String input)
  {
    // CLASS2 is unanchored and its first character must be a letter, '_' or '$', so find skips
    // leading blanks. In "  java.lang.String x" it matches at offset 2. FIELD has already matched,
    // so find succeeds.
    Matcher pos = CLASS2.matcher(input);
    pos.find();
    fieldType[0].update(pos.group(), pos.start());
  }
}
