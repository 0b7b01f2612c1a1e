package com.sap.jvm.profiling.snapshot.filter;

import java.util.regex.Pattern;

/**
 * The abstract basic validator for UI input.<br>
 * The input is analyzed when the {@link InputValidator#process(String)} method
 * is called, e.g. when a text input field listener is fired. The content and error state of this object will 
 * be set. Afterwards it is possible to extract the content by the object specified 
 * by {@link InputValidator#getRecognizedParts()}
 */
public abstract class InputValidator {
  
  // regular expressions
  /**
   * regular expression pattern for an identifier
   */
  protected static final String P_NAME = "([a-zA-Z_$][\\w$]*)";

  /**
   * regular expression pattern for a class name
   */
  protected static final String P_CLASS = "(" + P_NAME + "(\\." + P_NAME +")*(\\[\\])*)";

  /**
   * regular expression pattern for a parameter class name
   */
  protected static final String P_PARAM_CLASS = "(" + P_NAME + "(\\." + P_NAME
      +")*((\\[\\])*(\\.\\.\\.)?))";
  
  /**
   * Anchored, so the whole string must match. CLASS accepts e.g. "java.lang.String[]". PR_CLASS
   * also accepts a varargs suffix as in "int[]...". NAME accepts a single identifier only.
   */
  protected static final Pattern CLASS = Pattern.compile("^" + P_CLASS + "$");
  protected static final Pattern PR_CLASS = Pattern.compile("^" + P_PARAM_CLASS + "$");
  protected static final Pattern NAME = Pattern.compile("^" + P_NAME + "$"); 
  
  //last error message
  private String errMsg;
  
  //last error start
  private int errStart;
  
  //last error length
  private int errLength;
  
  // is the input valid or not
  private boolean isValidIn;  
  
  // is the input incomplete
  private boolean isInComplete;
  
  // has the input reached the advanced state
  private boolean advancedState;
  
  private String input;
  
  /**
   * different types of content
   */
  public enum ContentType {
    METHOD_CLASS,
    METHOD_NAME,
    PARAM_CLASS,
    RETURN_CLASS,
    FIELD_NAME,
    CLASS_DEF,
    STATIC_METOD,
    NAME_DEF,
    INTERNAL_MODIFIER,
    NONE;
  }
  
  /**
   * The parsing process saves the input string in to several parts 
   * which can be accessed by the caller
   * of the parsing
   */
  public static class InputPart implements Cloneable {
    
    /**Constructs an empty input part
     */
    public InputPart(){
      this.type = ContentType.NONE;
    }
    
    /**Constructs a part of the given type
     * @param type The type of content
     */
    public InputPart(final ContentType type){
      this.type = type;
    }
    
    /**Constructs a input part object with the given content and 
     * the given start and length
     * @param content
     * @param start
     * @param length
     */
    public InputPart(final String content, final int start, final int length){
      this.type = ContentType.NONE;
      this.content = content;
      this.start = start;
      this.length = length;
    }
    
    private String content = "";    
    private String oldContent = "";
    private int start;
    private int length;
    private boolean changed;
    private ContentType type;
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public InputPart clone(){
      // A shallow copy. The catch cannot trigger because this class implements Cloneable, so the
      // result is never null.
      InputPart result = null;
      try {
        result = (InputPart)super.clone();
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
      return result;
    }
    
    /**
     * @return the content type
     */
    public ContentType getContentType(){
      return this.type;
    }
    
    /**
     * @return the content
     */
    public String getContent(){
      return this.content;
    }
    
    /**
     * @return the old content
     */
    public String getOldContent(){
      return this.oldContent;
    }
    
    /**
     * @return the start of the content
     */
    public int getStart() {
      return this.start;
    }
    
    /**
     * @return the length of the content
     */
    public int getLength() {
      return this.length;
    }
    
    /**
     * @return <code>true</code> if the content has changed, otherwise <code>false</code>
     */
    public boolean hasChanged(){
      return this.changed;
    }
    
    /**
     * Update the input part with the given input and start
     * @param newContent
     * @param newStart
     */
    public void update(final String newContent, final int newStart){
      // changed reflects only the latest update. oldContent is replaced only when the content
      // differs, so repeating the same content keeps the earlier old content.
      if (!this.content.equals(newContent)){
        this.changed = true;
        this.oldContent = this.content;
        this.content = newContent;
      }
      else {
        this.changed = false;
      }
      this.start = newStart;
      // Length always follows the new content here. Use the three-argument form when the covered
      // input span differs from the content length.
      this.length = newContent.length();
    }
    
    /**Update the input part with the given content, start and length.
     * This method can be used when the end char to the next part was
     * removed
     * @param newContent
     * @param newStart
     * @param newLength
     */
    public void update(final String newContent, final int newStart, final int newLength){
      if (!this.content.equals(newContent)){
        this.changed = true;
        this.oldContent = this.content;
        this.content = newContent;
      }
      else {
        this.changed = false;
      }
      this.start = newStart;
      // The length may differ from newContent.length(), e.g. when a trailing separator was removed
      // from the input.
      this.length = newLength;
    }      
    
    /**Update the input part with the given content, start, length and type
     * @param newContent
     * @param newStart
     * @param newLength
     * @param newType
     */
    public void update(final String newContent, final int newStart, final int newLength, final ContentType newType){
      this.type = newType;
      update(newContent, newStart, newLength);
    }  
    
    /**Copy method. Takes over content, old content, start and length
     * of the given part and sets the new type
     * @param part
     * @param newType
     */
    public void update(final InputPart part, final ContentType newType){
      this.type = newType;
      // Content is first set to the source's old content so that the delegated update sees the
      // same old-to-new transition. When the source's content and old content differ, this part
      // ends with the same oldContent and changed=true.
      this.content = part.oldContent;
      update(part.content, part.start, part.length);
    }  
    
    /**Update the content directly without using a start index.
     * It remove the start index to show that it is a method 
     * which must be treated separately 
     * @param newContent
     * @param newType
     */
    public void update(final String newContent, final ContentType newType){
      this.content = newContent;
      this.type = newType;
      // start and length -1 mark content that is not tied to a position in the input. changed and
      // oldContent are left as they were.
      this.start = -1;
      this.length = -1;
    }
    
    /**
     * Reset the content back to an empty state.
     * Do not reset the type
     */
    public void reset() {
      this.content = "";
      this.oldContent = "";
      // Unlike update(String, ContentType), the length becomes 0 here, not -1. The type is kept.
      this.start = -1;
      this.length = 0;
      this.changed = false;
    }
    
    @Override
    public String toString() {
      // '[' + content is String concatenation, so this calls the String constructor, not the int
      // capacity one.
      final StringBuilder txt = new StringBuilder('[' + this.content + "] ");
      txt.append(getContentType().name());
      return txt.toString();
    }
  }
  
  /**
   * Constructor. Initializes an empty, valid input without error
   */
  public InputValidator(){
    this.errMsg = "";
    this.errStart = -1;
    this.errLength = -1;
    this.isValidIn = true;
    this.isInComplete = false;
    this.input = "";    
  }  
  
  /**
   * @return the current input string
   */
  public final String getInput(){
    return this.input;
  } 
  
  /**
   * @return <code>true</code> if the validation process has reached its advanced state,
   * otherwise <code>false</code>
   */
  public final boolean reachedAdvancedSate(){
    return this.advancedState;
  }
  
  /**
   * @return <code>true</code> if the input is valid, otherwise <code>false</code>
   */
  public final boolean isValidInput(){
    return this.isValidIn;
  }
  
  /**
   * @return <code>true</code> if the input is complete, otherwise <code>false</code>
   */
  public final boolean isInputComplete(){
    return this.isInComplete;
  }
  
  /**
   * @return the error message text
   */
  public final String getErrorMessage() {
    return this.errMsg;
  }  
  
  /**
   * @return the error start or <code>-1</code> if no error adjustment exists;
   */
  public final int getErrStart(){
    return this.errStart;
  }
  
  /**
   * @return the error length or <code>-1</code> if no error adjustment exists;
   */
  public final int getErrLength(){
    return this.errLength;
  }   
  
  
  /**
   * Process the input for validation. To get the result of the validation 
   * use {@link #isValidInput()}, {@link #isInputComplete()} and {@link #getRecognizedParts()}.
   * @param in the input string
   */
  public final void process(final String in) {    
    this.input = in;    
    // The advanced state is cleared before every run, so only a setAdvancedState call made during
    // this validate counts. Validity and error state are not reset here; validate must set them.
    this.advancedState = false;
    validate(this.input);
  }
  
  
  /**
   * Set that the validation process has reached its advanced state
   */
  protected final void setAdvancedState(){
    this.advancedState = true;
  }  
  
  /**
   * Sets the error message, start and length.
   * Setting the validity to <code>false</code> 
   * and the complete state to <code>false</code>
   * @param errMsg 
   */
  protected final void setErrMsg(final String errMsg, final int start, final int length) {
    this.errMsg = errMsg;
    this.errStart = start;
    this.errLength = length;
    // An error always leaves the input invalid and not incomplete.
    this.isValidIn = false;
    this.isInComplete = false;
  }  
  
  /**
   * Sets the error message
   * @param errMsg
   */
  protected final void setErrMsg(final String errMsg){
    setErrMsg(errMsg, -1, -1);
  }
  
  /**
   * Reset the error state
   */
  protected final void resetErrState(){
    // Clears only the error details; the validity flags are left to the caller.
    this.errMsg = "";
    this.errLength = -1;
    this.errStart = -1;
  }
  
  /**
   * Sets the input as valid
   */
  protected final void setValidIn(){
    this.isValidIn = true;
    this.isInComplete = false;
    resetErrState();
  }
  
  /**
   * Sets the input as incomplete, but valid
   */
  protected final void setInComplete(){
    // Incomplete input still counts as valid, and any earlier error is discarded.
    this.isInComplete = true;
    this.isValidIn = true;
    resetErrState();
  }   
  
  /**
   * This abstract method have to be overwritten to validate the given input
   * @param in
   */
  protected abstract void validate(final String in);  
  /**
   * @return the identifier of this validator
   */
  public abstract InputValidatorIdentifier getIdentifier();  
  /**
   * @return the recognized input parts
   */
  public abstract InputPart[] getRecognizedParts();

}
