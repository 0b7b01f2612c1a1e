/*
 * Mirror of a string in the target VM whose contents are fetched lazily over JDWP. The full value
 * and its length are cached after the first fetch, and len stays -1 until the length is known.
 * getLength and substring try cheap paths first: the cached value, then the string extension
 * commands when the VM supports them. After that they read the string object's count, offset and
 * char array fields directly, and the last resort is fetching the whole value.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.ArrayReference;
import com.sap.jvm.jdi.CharValue;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.IntegerValue;
import com.sap.jvm.jdi.StringReference;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.VirtualMachine;

public class StringReferenceImpl extends ObjectReferenceImpl
    implements StringReference {

    private String value; 
    /**
     * -1 means unknown; any value of zero or more is cached and returned directly by getLength.
     */
    private int len = -1;

    StringReferenceImpl(VirtualMachine aVm, long aRef) {
        super(aVm,aRef);
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.jdi.StringReference#value()
     */
    public String value() {
        return valueImpl();
    }
    
    private String valueImpl() {
        // Fetched at most once; a JDWPException is rethrown in its JDI exception form.
        if (value == null) {
            try {
                value = JDWP.StringReference.Value.
                             process(vm, this).stringValue;
                // Sets len as well, so later length and substring calls need no further request.
                len = value.length();
            } catch (JDWPException exc) {
                throw exc.toJDIException();                 
            }
        }
        return value;
    }

    @Override
    public String toString() {
        return "\"" + value() + "\"";
    }

    @Override
    byte typeValueKey() {
        return JDWP.Tag.STRING;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.jdi.StringReference#getLength()
     */
    public int getLength() {
    	
    	if (len >= 0) return len;
    	
    	if (this.virtualMachine().canUseStringExtensions()) {
    		try {
    			// If this request fails the exception is swallowed and the field-based paths below
    			// are tried.
    			len = JDWP.SapExtensions.GetStringLength.process(vm, this).length;
    			return len;
    		} catch (JDWPException e) {
    			// ignore
    		}
    	}

    	// do it the hard way
    	
    	// 1. try the count field
    	for (Field f : referenceType().allFields()) {
    		// A string class with an int count field keeps the length there.
    		if (f.name().equals("count") && f.signature().equals("I")) { //$NON-NLS-1$ //$NON-NLS-2$
    			Value v = getValue(f);
    			if (v instanceof IntegerValue) {
    				len = ((IntegerValue)v).intValue();
    				return len;
    			}
    		}
    	}
    	
    	// 2. get the array length
    	for (Field f : referenceType().allFields()) {
    		// Otherwise the length of a char array field named value is used.
    		if (f.name().equals("value") && f.signature().equals("[C")) { //$NON-NLS-1$ //$NON-NLS-2$
    			Value v = getValue(f);
    			if (v instanceof ArrayReference) {
    				len = ((ArrayReference)v).length();
    				return len;
    			}
    		}
    	}
    		
    	// 3. call the string value
    	
    	valueImpl();
    	// valueImpl has set len from the fetched string.
    	return len;
    }

    public String substring(int beginIndex, int endIndex) {
    	
    	// A cached value answers directly; String.substring throws on invalid indexes.
    	if (value != null) return value.substring(beginIndex, endIndex);

    	// If the requested range covers nearly the whole string,
    	// read the whole value at once.
    	final int smallDiff = 100;
    	// Example: with len 1000, range 0..950 leaves 50, which is at most 100, so the whole
    	// string is fetched; range 0..50 leaves 950 and skips this.
    	if (len != -1 && len - (endIndex - beginIndex) <= smallDiff) {
    		valueImpl();
    		if (value != null) return value.substring(beginIndex, endIndex);
    	}

    	if (this.virtualMachine().canUseStringExtensions()) {
    		try {
    			// Sends the start index and the range length, not the end index.
    			return JDWP.SapExtensions.GetStringRange.process(vm, this, beginIndex, endIndex-beginIndex).value;
    		} catch (JDWPException e) {
    			// ignore
    		}
    	}

    	Field countField = null;
		Field offsetField = null;
		Field valueField = null;

		// One pass over all fields picks up count, value and offset by name and signature.
		for (Field f : referenceType().allFields()) {
    		if (f.name().equals("count") && f.signature().equals("I")) { //$NON-NLS-1$ //$NON-NLS-2$
    			countField = f;
    		} else if (f.name().equals("value") && f.signature().equals("[C")) { //$NON-NLS-1$ //$NON-NLS-2$
    			valueField = f;
    		}else if (f.name().equals("offset") && f.signature().equals("I")) { //$NON-NLS-1$ //$NON-NLS-2$
    			offsetField = f;
    		}
    	}

		if (valueField != null) {
			ArrayReference value = (ArrayReference)getValue(valueField);
			int offset = 0;
			int count = 0;
			// With both offset and count, characters start at offset in the array; otherwise the
			// whole array is the string. Example: offset 5, begin 2, end 6 reads 4 chars from
			// index 7.
			if (offsetField != null && countField != null) {
				offset = ((IntegerValue)getValue(offsetField)).intValue();
				count = ((IntegerValue)getValue(countField)).intValue();
			} else {
				offset = 0;
				count = value.length();
			}
			// The count is stored as the length only if len is still unknown.
			if (len == -1) len = count;

			StringBuilder result = new StringBuilder(endIndex - beginIndex);
			for (Value ch : value.getValues(beginIndex + offset, endIndex - beginIndex)) {
				result.append(((CharValue)ch).charValue());
			}
			return result.toString();
		}
		
		// No char array field was found, so the whole string is fetched and cut.
		valueImpl();
		return value.substring(beginIndex, endIndex);
	}

}
