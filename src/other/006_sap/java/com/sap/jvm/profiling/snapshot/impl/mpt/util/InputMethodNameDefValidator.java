/*
 * Accepts a lone method name: validate trims the input and stores it as the single method-name
 * part. It marks the input complete and valid when NAME matches; otherwise it reports an error at
 * the name's place in the raw input.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

/**
 * Validator for method name definitions.
 *
 */
public class InputMethodNameDefValidator extends InputValidator
{
  private String pattern;
  private InputPart methodNameType = new InputPart(ContentType.METHOD_NAME);

  @Override
  protected void validate(String in)
  {
    this.pattern = in.trim();
    // The part always starts at 0, not at the trimmed position.
    methodNameType.update(this.pattern, 0, pattern.length());
    if (NAME.matcher(this.pattern).matches())
    {
      setInComplete();
      setValidIn();
    }
    else
    {
      setErrMsg(I18n.___2("Invalid method name definition!"),
        in.indexOf(this.pattern), this.pattern.length());
    }
  }

  @Override
  public InputValidatorIdentifier getIdentifier()
  {
    return InputValidatorIdentifier.METHOD_NAME_VALIDATOR;
  }

  @Override
  public InputPart[] getRecognizedParts()
  {
    // Null until validate has run at least once.
    return (this.pattern == null) ? null : new InputPart[]{this.methodNameType};
  }

}
