package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

/**
 * Validator for modifier definition in output mode.
 * The validator is based on a parent type and extensions of it.
 * Primitive parent types cannot be extended.
 */
public class InputModifierDefValidator extends InputValidator
{
  private final static String BOOLEAN = "boolean";
  private final static String INT = "int";
  private static final String LONG = "long";
  private static final String BYTE = "byte";
  private static final String CHAR = "char";
  private static final String DOUBLE = "double";
  private static final String FLOAT = "float";
  private static final String SHORT = "short";
  private static final String VOID = "void";
  
  /**
   * Modifier class def extension for Arrays
   */
  private final InputValidator ARRAY_CLASS_CHAIN[] =
  {
    new InputInternModifierDefValidator(true),
    new InputArrayDefValidator(),
    new InputCastDefValidator(),
    new InputModifierMethodDefValidator(),
    new InputStaticMethodValidator(),
    new InputFieldDefValidator()
  };
  /**
   * Modifier class def extension for normal classes
   */
  private final InputValidator CLASS_CHAIN[] =
  {
    new InputInternModifierDefValidator(false),
    new InputCastDefValidator(),
    new InputModifierMethodDefValidator(),
    new InputStaticMethodValidator(),
    new InputFieldDefValidator()
  };
  private final InputPart PARENT_TYPE[] =
  {
    new InputPart(ContentType.RETURN_CLASS)
  };
  /**
   * Null means that no usable parent type is set, and any non-blank input is then rejected.
   */
  private String parentType;
  private InputValidator currentValidator;
  
  public void setParentType(String type)
  {
    if (type == null || type.trim().length() == 0)
    {
      this.parentType = null;
    }
    else if (!InputValidator.CLASS.matcher(type).matches())
    {
      this.parentType = null;
    }
    else
    {
      this.parentType = type;
    }
  }

  public InputValidatorIdentifier getIdentifier()
  {
    return (this.currentValidator==null)
            ? InputValidatorIdentifier.UNKNOWN
            : this.currentValidator.getIdentifier();
  }
  
  @Override
  protected void validate(String source)
  {
    // Blank input is valid and leaves currentValidator unchanged.
    if (source.trim().length() == 0)
    {
      setValidIn();
      return;
    }
    if (this.parentType == null)
    {
      setErrMsg(I18n.___2("invalid parent type!"));
      return;
    }
    //Yet we need to distinguish between primitive classes and other
    if (isPrimitive(parentType))
    {
      setErrMsg(I18n.___2("the parent type could not be primitive!"));
      return;
    }
    if (this.parentType.endsWith("[]"))
    {
      processValidatorChain(source, this.ARRAY_CLASS_CHAIN);
      // currentValidator is non-null here, because the last chain entry never continues and always
      // sets it.
      if (this.currentValidator.getRecognizedParts() == null)
      {
        //In the case that we are in the expression array[] 
        //and no array extension pattern was found we want to show the whole
        //type as return type
        this.PARENT_TYPE[0].update(this.parentType.substring(0, this.parentType.lastIndexOf('[')),
                                   ContentType.RETURN_CLASS);
      }
    }
    else
    {
      processValidatorChain(source, this.CLASS_CHAIN);
    }
    
    if (this.currentValidator.isInputComplete() && 
        (this.currentValidator instanceof InputStaticMethodValidator))
    {
      // We need to check here if the parent type is equal to the static method parameter type
      InputPart param = this.currentValidator.getRecognizedParts()[2];
      // Only a leading "java.lang." is ignored, so "java.lang.Integer" and "Integer" compare
      // equal.
      if (!getSimpleType(this.parentType).equals(getSimpleType(param.getContent())))
      {
        setErrMsg(I18n.___2("The parameter type of the static method is invalid!"),
          param.getStart(), param.getLength());
      }
    }
  }
  
  @Override
  public InputPart[] getRecognizedParts()
  {
    if (this.currentValidator != null)
    {
      InputPart result[] = this.currentValidator.getRecognizedParts(); 
      // When the array validator recognized nothing, the stripped parent type is reported instead.
      if ((this.currentValidator instanceof InputArrayDefValidator) && (result == null))
      {
        //If the given source field is unseparated by a array pattern we return the whole element
        return this.PARENT_TYPE;
      }
      else
      {
        return result;
      }
    }
    // No validation has selected a validator yet.
    return new InputPart[0];
  }

  /**
   * Actual processing of the chain
   * @param input The input to be processed
   * @param chain The validator chain
   */
  private void processValidatorChain(String input, InputValidator[] chain)   
  {
    InputValidator item;
    for (int i=0; i<chain.length; i++)
    {
      item = chain[i];
      //Process input
      item.process(input);
      //Now check if the input is already complete or still valid
      if (item.isInputComplete())
      {
        //We minmal need to update the state
        setInComplete();
        this.currentValidator = item;
        return;
      }
      else if (!item.isValidInput())
      {
        if (item.reachedAdvancedSate() ||
            (i+1 >= chain.length))
        {
          //If the validator has reached an advance
          //state we should not go any further with
          //other validators.
          setErrMsg(item.getErrorMessage(),
                    item.getErrStart(),
                    item.getErrLength());
          this.currentValidator = item;
          return;
        }
        else
        {
          continue;
        }
      }
      else
      {
        setValidIn();
        this.currentValidator = item;
        return;
      }
    }
  }
  
  /**
   * Checks whether the type is primitive or void
   * @param type The type name
   * @return true if the type is primitive or void
   */
  public static boolean isPrimitive(String type)
  {
    return isVoid(type) || isPrimitiveWithoutVoid(type);
  }
  
  public static boolean isPrimitiveWithoutVoid(String type)
  {    
    return BOOLEAN.equals(type) ||
           INT.equals(type) ||
           LONG.equals(type) ||
           BYTE.equals(type) ||
           CHAR.equals(type) ||
           DOUBLE.equals(type) ||
           FLOAT.equals(type) ||
           SHORT.equals(type);
  }
  
  public static boolean isVoid(String type)
  {
    // Only this check trims, so " int " is void-free but not primitive, while " void " counts as
    // void. Null is never primitive.
    return (type != null) ? VOID.equals(type.trim()) : false;
  }
  
  /**
   * Returns the type without a leading java.lang. package prefix
   * @param type The type e.g. java.lang.Integer
   * @return The simple type e.g. Integer for java.lang.Integer, otherwise the type unchanged
   */
  public String getSimpleType(String type)
  {
    // Only the prefix is removed, so "java.lang.reflect.Method" becomes "reflect.Method". A null
    // type throws NullPointerException.
    if (type.startsWith("java.lang."))
    {
      return type.substring("java.lang.".length());
    }
    else
    {
      return type;
    }
  }
}
