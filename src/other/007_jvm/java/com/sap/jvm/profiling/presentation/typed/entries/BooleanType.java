package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Class that encapsulates boolean values using the type specific abstraction layer.
 */
public class BooleanType implements PersistableProviderEntry {
  /**
   * special instance for reading only
   */
  static final BooleanType readerInstance = Type.YES_NO.create(false);
  
  /**
   * enumeration defining the texts and tool tips for both values
   */
  public enum Type {
    /**
     * write() persists the ordinal of the constant. Reordering or inserting constants changes how
     * stored data reads back, so new constants go at the end.
     */
    YES_NO(I18n.___2("yes"), I18n.___2("no")),
    ON_OFF(I18n.___2("on"), I18n.___2("off")), 
    TRUE_FALSE(I18n.___2("true"), I18n.___2("false")),
    ENABLED_DISABLED(I18n.___2("enabled"), I18n.___2("disabled")),
    TCP_UDP(I18n.___2("TCP/IP"), I18n.___2("Network connection using a stream socket with TCP/IP as protocol"), I18n.___2("UDP/IP"), I18n.___2("Network connection using a datagram socket with UDP/IP as protocol")),
    SERVER_CLIENT(I18n.___2("server"), I18n.___2("Server side of the network connection, i.e. the side on which accept(...) was called"), I18n.___2("client"), I18n.___2("Client side of the network connection, i.e. the side on which connect(...) was called")),
    YOUNG_MIXED(I18n.___2("young"), I18n.___2("Only young regions were garbage collected."), I18n.___2("mixed"), I18n.___2("Some old regions were garbage collected in addition to the young regions."));
    
    private String trueText;
    private String falseText;
    private final String trueToolTip;
    private final String falseToolTip;
    
    /**
     * Without separate tooltips, each text doubles as its own tooltip.
     */
    private Type(String trueText, String falseText) {
      this(trueText, trueText, falseText, falseText);
    }
    
    private Type(String trueText, String trueToolTip, String falseText, String falseToolTip) {
      this.trueText = trueText;
      this.trueToolTip = trueToolTip;
      this.falseText = falseText;
      this.falseToolTip = falseToolTip;
    }
    
    /**
     * @return the text for the <i>true</i>-case
     */
    public String getTrueText() {
      return this.trueText;
    }
    
    /**
     * @return the text for the <i>false</i>-case
     */
    public String getFalseText() {
      return this.falseText;
    }

    /**
     * @return the text of a tooltip for the <i>true</i>-case
     */
    public String getTrueToolTip() {
      return this.trueToolTip;
    }
    
    /**
     * @return the text of a tooltip for the <i>false</i>-case
     */
    public String getFalseToolTip() {
      return this.falseToolTip;
    }
      
    /**
     * @return a {@link BooleanType} instance according to the <code>value</code>
     */
    public BooleanType create(boolean value) {
      return new BooleanType(value, this);
    }
  }
  
  private final boolean value;
  private final Type type;
  
  /**
   * Creates a new instance of {@link BooleanType}.
   * 
   * @param value  the real boolean value, <code>true</code> or <code>false</code>
   * @param type   the {@link Type} specifying valid text values
   */
  public BooleanType(boolean value, Type type) {
    this.value = value;
    this.type = type;
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    BooleanType otherBoolean = (BooleanType)other;
    // false orders before true; equal values compare as 0.
    return (value == otherBoolean.value) ? 0 : (value) ? 1: -1;
  }
  
  /**
   * @return the real boolean <code>value</code>, <code>true</code> or <code>false</code>
   */
  public boolean getValue() {
    return this.value;
  }
  
  /**
   * @return the {@link Type} defining the text for the <code>value</code>
   */
  public Type getType() {
    return this.type;
  }
  
  /**
   * @return text representation of the <code>value</code>
   */
  public String getValueText() {
    return this.value ? type.getTrueText() : type.getFalseText();
  }

  /**
   * @return tool tip describing the <code>value</code>
   */
  public String getValueToolTip() {
    return this.value ? type.getTrueToolTip() : type.getFalseToolTip();
  }
  
  /**
   * Reads the fields in the order write() stores them: the boolean, then the type ordinal as an
   * int8.
   */
  public PersistableProviderEntry read(ResourceReader reader) throws IOException {
    boolean tmpValue = reader.readBoolean();
    // A stored ordinal outside the range of values() throws ArrayIndexOutOfBoundsException.
    Type tmpType = Type.values()[reader.readInt8()];
    return new BooleanType(tmpValue, tmpType);
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeBoolean(this.value);
    writer.writeInt8(this.type.ordinal());
  }
  
  /**
   * Computed once on first use and cached. Constants are not added at runtime, so the cached value
   * does not go stale.
   */
  private static String maximumText = null;
  
  /**
   * @return the text with the maximum width
   */
  public static String getMaximumText() {
    // Length is counted in characters, not rendered width. With strict >, the first text of a
    // given length wins. Type constants are visited in declaration order, true text before false.
    if (maximumText == null) {
      String max = "";
      for(Type type : BooleanType.Type.values()) {
        if (type.getTrueText().length() > max.length()) {
          max = type.getTrueText();
        }
        if (type.getFalseText().length() > max.length()) {
          max = type.getFalseText();
        }
      }
      maximumText = max;
    }
    return maximumText;
  }
}
