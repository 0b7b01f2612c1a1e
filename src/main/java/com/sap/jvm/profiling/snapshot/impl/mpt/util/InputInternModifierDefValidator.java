/*
 * Checks an internal modifier: the keywords class and id, length when the validator is built for
 * arrays, or a name that starts with '%'. Keywords fill a modifier part and a return-type part,
 * and both parts are reset at the start of each call.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

public class InputInternModifierDefValidator extends InputValidator
{
  private InputPart modifier = new InputPart(ContentType.INTERNAL_MODIFIER);
  private InputPart returnType = new InputPart(ContentType.RETURN_CLASS);
  private InputPart[] parts = {modifier, returnType};
  /**
   * When false, length is not a keyword; since it does not start with '%', it is reported as
   * invalid.
   */
  private boolean forArray;
  
  public InputInternModifierDefValidator(boolean forArray)
  {
    this.forArray = forArray;
  }
  
  public InputValidatorIdentifier getIdentifier()
  {
    return InputValidatorIdentifier.INT_MOD_DEF_VALIDATOR;
  }

  @Override
  protected void validate(String input)
  {
    String pattern = input.trim();
    parts[0].reset();
    parts[1].reset();
    
    int length = pattern.length();
    
    if(length == 0) 
    {
       setValidIn();
    }
    else if(pattern.equals("class"))
    {
      setInComplete();
      parts[0].update(pattern, 0);
      parts[1].update("java.lang.Class", 0);
    }
    else if((forArray && pattern.equals("length")) || pattern.equals("id"))
    {
      setInComplete();
      parts[0].update(pattern, 0);
      parts[1].update("int", 0);
    }
    else 
    {
      // There must be exactly one '%', at the start. "%x" and a lone "%" are valid, while "%a%b"
      // and "abc" are errors that span the whole trimmed text.
      if(pattern.charAt(0)=='%' && pattern.substring(1).indexOf('%')==-1 ) 
      {
        setValidIn();
      }
      else 
      {
        setErrMsg(I18n.___2("Invalid internal modifier"), 0, pattern.length());
      }
    }
  }
  
  public InputPart[] getRecognizedParts()
  {
    return parts[0] == null ? null : parts;
  }
}
