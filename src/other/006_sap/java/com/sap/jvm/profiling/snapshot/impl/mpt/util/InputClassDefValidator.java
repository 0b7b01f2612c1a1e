/*
 * Checks a class definition against the CLASS pattern of InputValidator and records the trimmed
 * text as the single class-definition part.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

public class InputClassDefValidator extends InputValidator
{
  /**
   * Null until the first validate call, so getRecognizedParts returns null before then.
   */
  String pattern;
  private InputPart classDefType = new InputPart(ContentType.CLASS_DEF);
  
  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.filter.InputValidator#validate(String)
   */
  protected void validate(String in)
  {
    pattern = in.trim();
    classDefType.update(pattern, 0, pattern.length());
    if (!CLASS.matcher(pattern).matches())
    {
      // The error starts where the trimmed text begins in the raw input, for example at offset 2
      // when the input has two leading blanks.
      setErrMsg(I18n.___2("Invalid java class definition!"), in.indexOf(pattern), pattern.length());
    }
    else
    {
      setInComplete();
    }
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.filter.InputValidator#getIdentifier()
   */
  public InputValidatorIdentifier getIdentifier()
  {
    return InputValidatorIdentifier.CLASS_DEF_VALIDATOR;
  }

  public InputPart[] getRecognizedParts()
  {
    return pattern == null ? null : new InputPart[] {classDefType};
  }

}
