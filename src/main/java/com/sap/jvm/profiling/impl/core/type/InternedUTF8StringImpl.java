package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.core.type.UTF8String;

/**
 * Representation of strings in UTF-8 encoding that have to be interned. 
 */
public final class InternedUTF8StringImpl extends UTF8StringImpl {
	
	public InternedUTF8StringImpl(byte[] string) {
		super(string);
	}

	/**
	 * If passed argument is of type {@link InternedUTF8StringImpl}, references are compared first,
	 * in order to avoid byte-by-byte comparison as in standard implementation.
	 * Otherwise, the call is passed to standard implementation.  
	 */
	public boolean equals(Object obj) {
		// fast comparison in case we have interned objects
		if(obj instanceof InternedUTF8StringImpl) {
			InternedUTF8StringImpl other = (InternedUTF8StringImpl) obj;
			if(string == other.string) {
				return true;
			}
		}
		return super.equals(obj);
	}

	/**
	 * If passed argument is of type {@link InternedUTF8StringImpl}, references are compared first,
	 * in order to avoid byte-by-byte comparison as in standard implementation.
	 * Otherwise, the call is passed to standard implementation.
	 */
	public int compareTo(UTF8String obj) {
		// fast comparison in case we have interned objects
		if(obj instanceof InternedUTF8StringImpl) {
			InternedUTF8StringImpl other = (InternedUTF8StringImpl) obj;
			if(string == other.string) {
				return 0;
			}
		}
		return super.compareTo(obj);
	}

}
