package com.sap.jvm.profiling.presentation.typed.entries;

import static com.sap.jvm.profiling.i18n.I18n.___2;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Represents a provider entry based on boolean.
 * 
 * <p>
 * This class is immutable.
 * </p>
 */
public class BooleanType implements PersistableProviderEntry {

    /**
     * Prototype used only to call read on; its value and type are never used by read.
     */
    static final BooleanType readerInstance = Type.YES_NO.create(false);

    /**
     * Defines the type of this boolean type (determines the true and false strings for the
     * presentation).
     */
    public static enum Type {

        /**
         * The ordinal is what gets persisted, so new constants must go at the end and existing
         * ones must not be reordered or removed.
         */
        YES_NO(___2("yes"), ___2("no")), ON_OFF(___2("on"), ___2("off")), TRUE_FALSE(___2("true"), ___2("false")), ENABLED_DISABLED(___2("enabled"), ___2("disabled")),

        TCP_UDP(___2("TCP/IP"), ___2("Network connection using a stream socket with TCP/IP as protocol"), ___2("UDP/IP"), ___2("Network connection using a datagram socket with UDP/IP as protocol")),

        SERVER_CLIENT(___2("server"), ___2("Server side of the network connection, i.e. the side on which accept(...) was called"), ___2("client"),
                ___2("Client side of the network connection, i.e. the side on which connect(...) was called")),
        
        YOUNG_MIXED(___2("young"), ___2("Only young regions were garbage collected."), ___2("mixed"), ___2("Some old regions were garbage collected in addition to the young regions."));

        private String trueText;
        private String falseText;
        private final String trueToolTip;
        private final String falseToolTip;

        /**
         * With this constructor the tool tips are the same strings as the texts.
         */
        Type(String someTrueText, String someFalseText) {
            this(someTrueText, someTrueText, someFalseText, someFalseText);
        }

        Type(String someTrueText, String someTrueToolTip, String someFalseText, String someFalseToolTip) {
            trueText = someTrueText;
            trueToolTip = someTrueToolTip;
            falseText = someFalseText;
            falseToolTip = someFalseToolTip;
        }

        public String getTrueText() {
            return trueText;
        }

        public String getFalseText() {
            return falseText;
        }

        /**
         * Returns the tool tip used for {@code true}.
         * 
         * @return the tool tip used for {@code true}
         */
        public String getTrueToolTip() {
            return trueToolTip;
        }

        /**
         * Returns the tool tip used for {@code false}.
         * 
         * @return the tool tip used for {@code false}
         */
        public String getFalseToolTip() {
            return falseToolTip;
        }

        public BooleanType create(boolean value) {
            return new BooleanType(value, this);
        }

    }
    
    /**
     * Filled on the first call to getMaximumText and kept from then on.
     */
    private static String maximumText = null;

    private final boolean value;
    private final Type type;

    /**
     * Creates a new boolean type.
     * 
     * @param aValue the boolean value 
     * @param aType the boolean type
     */
    public BooleanType(boolean aValue, Type aType) {
        value = aValue;
        type = aType;
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {
        BooleanType otherBoolean = (BooleanType) other;
        // False sorts before true. The type is ignored, so this can return 0 for two entries that
        // equals treats as different.
        return (value == otherBoolean.value) ? 0 : (value ? 1 : -1);
    }

    /**
     * Returns the boolean value.
     * 
     * @return the boolean value
     */
    public boolean getValue() {
        return value;
    }

    /**
     * Returns the boolean type.
     * 
     * @return the boolean type
     */
    public Type getType() {
        return type;
    }

    /**
     * Returns the text associated with the boolean value and type.
     * 
     * @return the text associated with the boolean value and type
     */
    public String getValueText() {
        return value ? type.getTrueText() : type.getFalseText();
    }

    /**
     * Returns the tool tip associated with the boolean value and type.
     * 
     * @return the tool tip associated with the boolean value and type
     */
    public String getValueToolTip() {
        return value ? type.getTrueToolTip() : type.getFalseToolTip();
    }

    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        boolean tmpValue = reader.readBoolean();
        // An unknown ordinal throws ArrayIndexOutOfBoundsException.
        Type tmpType = Type.values()[reader.readInt8()];

        return new BooleanType(tmpValue, tmpType);
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeBoolean(value);
        // The type is stored as its ordinal in one byte, which is valid while there are fewer than
        // 128 constants.
        writer.writeInt8(type.ordinal());
    }

    /**
     * Returns the text associated with the boolean type values (either for true or false) which is
     * the longest one.
     * 
     * @return the text associated with the boolean type values (either for true or false) which is
     *         the longest one
     */
    public static String getMaximumText() {
        // Only the display texts are compared, never the tool tips. Because the test is a strict
        // greater-than, the first text found wins a tie in length.
        if (maximumText == null) {
            String max = "";
            for (Type type : Type.values()) {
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
    
    @Override
    public int hashCode() {
        // The conditional covers the whole expression, so every true entry hashes to 0 and only
        // false entries depend on the type. This still agrees with equals.
        return value ? 0 : 1+type.hashCode(); 
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BooleanType) {
            BooleanType other = (BooleanType) obj;
            return value == other.value && type.equals(other.type);
        } else {
            return false;
        }
    }

}
