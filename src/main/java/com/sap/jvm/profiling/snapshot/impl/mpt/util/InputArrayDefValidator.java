/*
 * Checks text typed for an array access in a filter expression: either the keyword length or a
 * bracketed index such as [-3]. validate sorts the trimmed text into one of the InputValidator
 * states, and for errors it gives the offset and length in the untrimmed input. getRecognizedParts
 * returns the shared int return part only after length was typed; otherwise it returns null.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

import java.util.regex.Pattern;

public class InputArrayDefValidator extends InputValidator
{
  private final Pattern MOD_ARRAY = Pattern.compile("^\\[\\s*[-]?\\d+\\s*\\]$");
  private final Pattern MOD_ARRAY_IDX = Pattern.compile("^[-]?\\d*$");
  private final Pattern MOD_ARRAY_ERR = Pattern.compile("^\\[.*\\].+$");
  /**
   * Shared by all instances and set once in the static block.
   */
  private static final InputPart LENGTH_RETURN = new InputPart();
  static 
  {
    LENGTH_RETURN.update("int", ContentType.RETURN_CLASS);
  }
  private InputPart[] parts = new InputPart[1];
  
  public InputValidatorIdentifier getIdentifier()
  {
    return InputValidatorIdentifier.MPT_ARRAY_VALIDATOR;
  }

  @Override
  protected void validate(String input)
  {
    String pattern = input.trim();
    
    // Cleared on each call so that a part left from an earlier length input is not reported for
    // new input.
    parts[0] = null;

    int length = pattern.length();

    if(length==0)
    {
      setValidIn();
    }
    else if(pattern.equals("length"))
    {
      setInComplete();
      parts[0] = LENGTH_RETURN;
    }
    else if(MOD_ARRAY.matcher(pattern).matches()) 
    {
      // For example, " [ -3 ] " trims to "[ -3 ]", which matches MOD_ARRAY.
      setInComplete();
    }
    else if(pattern.charAt(0)!='[') 
    {
      int start = input.indexOf(pattern.charAt(0));
      setErrMsg(I18n.___2("'[' expected!"), start, pattern.length());
    }
    else
    {
      // From here on the text starts with '[' but is not a complete index.
      setAdvancedState();
      if(MOD_ARRAY_ERR.matcher(pattern).matches())
      {
        int start = input.indexOf(']')+1;
        setErrMsg(I18n.___2("nothing expected after the ']'"), start, input.length() - start);
      }
      else
      {	    
        // A lone "[" is valid. For "[]" the index is empty, which MOD_ARRAY_IDX accepts. For "[7"
        // with no ']' the rest of the text, "7", is taken as the index.
        if(length > 1) 
        {
          String idxStr;
          int idxEnd = pattern.indexOf(']');
          if(idxEnd > 0) 
          {
            idxStr = pattern.substring(1,idxEnd).trim();
          }
          else 
          {
            idxStr = pattern.substring(1).trim();
          }
    
          if(!MOD_ARRAY_IDX.matcher(idxStr).matches()) 
          {
            int start = input.indexOf(idxStr.charAt(0));
            setErrMsg(I18n.___2("invalid array index, can only be negative or positive digit."), start, idxStr.length());
          }
          else 
          {
            setValidIn();
          }
        }
        else 
        {
          setValidIn();
        }
      }
    }
  }

  @Override
  public InputPart[] getRecognizedParts()
  {
    return parts[0] == null ? null : parts;
  }
}
