/*
 * Checks text typed for a cast in a filter expression, such as (java.lang.String[]), and also
 * accepts the keywords class and id. The tests run in a fixed order from the full match down to
 * partial and faulty forms, so the first branch that matches decides the state. Error offsets come
 * from the untrimmed input. The single return part is reused and updated in place, so
 * getRecognizedParts reflects the last update made.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

import java.util.regex.Pattern;

public class InputCastDefValidator extends InputValidator
{
  /**
   * A complete cast: parentheses around a dotted name with optional [] suffixes. CAST2 is the same
   * name without the parentheses.
   */
  private final Pattern CAST = Pattern.compile("^\\(\\s*(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)\\s*\\)$");
  private final Pattern CAST2 = Pattern.compile("^(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)$");
  private final Pattern BASE = Pattern.compile("^\\(.*\\)\\s*$");
  /**
   * An opened but unclosed cast, for example "(java.ut".
   */
  private final Pattern BASE2 = Pattern.compile("^\\([^\\)]+$");
  /**
   * Something after the closing parenthesis, for example "(Foo) bar".
   */
  private final Pattern CAST_ERR = Pattern.compile("^.*\\)(\\s*[\\S]+)+$");
  private InputPart[] castType = {new InputPart(ContentType.RETURN_CLASS)};

  /**
   * @see com.sap.jvm.profiling.snapshot.filter.InputValidator#getIdentifier()
   */
  public InputValidatorIdentifier getIdentifier()
  {
    return InputValidatorIdentifier.MPT_CAST_VALIDATOR;
  }

  @Override
  protected void validate(String input)
  {
    String pattern = input.trim();
    
    if(pattern.length()==0) 
    {
      setValidIn();
    }
    else if(pattern.equals("class"))
    {
      setInComplete();
      castType[0].update("java.lang.Class", ContentType.RETURN_CLASS);
    }
    else if(pattern.equals("id"))
    {
      setInComplete();
      castType[0].update("long", ContentType.RETURN_CLASS);
    }
    else if(CAST.matcher(pattern).matches()) 
    {
      setInComplete();
      int start = input.indexOf('(')+1;
      String type = input.substring(start,input.indexOf(')')).trim();
      castType[0].update(type, start);
    }
    else if(BASE.matcher(pattern).matches()) 
    {
      setAdvancedState();
      int start = input.indexOf('(')+1;
      int end = input.indexOf(')');
      String typeSource = input.substring(start,end);
      String type = typeSource.trim();
      int typeTrim = type.length()>0 ? typeSource.indexOf(type.charAt(0)) : start;
      castType[0].update(type, start+typeTrim);
      if(type.length() == 0) 
      {
        // Marks the two characters "()", starting at the '('.
        setErrMsg(I18n.___2("missing the cast type '(...)'"), start-1, 2);
      }
      else 
      {
        if(!CLASS.matcher(type).matches())
        {
          setErrMsg(I18n.___2("invalid cast type specification!"), start+typeTrim, type.length());
        }
        else
        {
          setValidIn();
        }
      }
    }
    else if(BASE2.matcher(pattern).matches())
    {
      setAdvancedState();
      int start = input.indexOf('(')+1;
      String type = input.substring(start);
      // BASE2 needs a non-')' character after '(' and the pattern is trimmed, so the trimmed type
      // is not empty and charAt(0) is safe.
      int typeTrim = type.indexOf((type=type.trim()).charAt(0));
      castType[0].update(type, start+typeTrim);
      if(!CAST2.matcher(type).matches())
      {
        setErrMsg(I18n.___2("invalid cast type specification!"),start+typeTrim, type.length());
      }
      else 
      {
        setValidIn();
      }
    }
    else if(pattern.charAt(0)!='(')
    {
      int start = input.indexOf(pattern.charAt(0));
      setErrMsg(I18n.___2("missing the '('"), start, pattern.length());
    }
    else if(CAST_ERR.matcher(pattern).matches())
    {
      int start = input.indexOf(')')+1;
      String rest = input.substring(start);
      // CAST_ERR requires non-space text after ')', so rest is not empty after trimming, and start
      // moves to its first character.
      start += rest.indexOf((rest=rest.trim()).charAt(0));
      setErrMsg(I18n.___2("nothing expected after the ')'"),start, rest.length());
    }
    else
    {
      // A lone "(" reaches this branch, for example.
      setValidIn();
    }
  }

  @Override
  public InputPart[] getRecognizedParts()
  {
    return castType;
  }
}
