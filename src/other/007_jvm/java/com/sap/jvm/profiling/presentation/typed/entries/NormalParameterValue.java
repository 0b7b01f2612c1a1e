/*
 * Wraps a method parameter value for display, ordering and persistence. getDisplayValue turns
 * error-typed parameters into localized placeholders and everything else into its toString.
 * compareToUnique orders first by type tag and passes ties to compareTo. compareTo compares values
 * of the same kind by their content and falls back to a string comparison for every other pairing.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.parameters.ClassParameter;
import com.sap.jvm.profiling.method.parameters.FloatTypeParameter;
import com.sap.jvm.profiling.method.parameters.IntegerTypeParameter;
import com.sap.jvm.profiling.method.parameters.MethodParameter;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.parameters.StringParameter;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.util.UTF8Util;

public class NormalParameterValue implements UniqueEntry {

	private final Parameter value;
	public NormalParameterValue(Parameter value) {
		this.value = value;
	}

	public Parameter getValue() { return this.value; }

	/**
	 * Error types not listed in the switch, and all non-error parameters, fall through to
	 * toString.
	 */
	public String getDisplayValue() {
		if ( this.value.isErrorType() ) {
			switch( this.value.getType() ) {
				case NULL: return I18n.___2("null"); //$NON-NLS-1$
				case ENABLE_FAILED: return I18n.___2("<enabling failed>"); //$NON-NLS-1$
				case CLASS_CAST_EXCEPTION: return I18n.___2("<class cast exception>"); //$NON-NLS-1$
				case EXCEPTION_DURING_CALL: return I18n.___2("<exception in call>"); //$NON-NLS-1$
				case INDEX_OUT_OF_BOUNDS: return I18n.___2("<index out of bounds>"); //$NON-NLS-1$
				case NULL_INVOCATION_DURING_CALL: return I18n.___2("<null in modifier>"); //$NON-NLS-1$
				case UNKNOWN: return I18n.___2("<unknown>"); //$NON-NLS-1$
				default:
			}
		}
		return this.value.toString();
	}
	
	/**
	 * Lower type tags sort first whatever the values, so tag 1 comes before tag 4. Only equal tags
	 * reach the value comparison.
	 */
	public int compareToUnique(UniqueEntry other) {
		NormalParameterValue otherValue = (NormalParameterValue) other;
		int tag1 = this.value.getType().getTag();
		int tag2 = otherValue.value.getType().getTag();
		if ( tag1 < tag2 ) {
			return -1;
		}
		else if ( tag1 > tag2 ) {
			return 1;
		}
		return this.compareTo(otherValue, null);
	}

	/**
	 * Whenever a branch's inner type test fails, such as a string against an integer, control
	 * drops past the whole chain to the toString comparison at the end.
	 */
	public int compareTo(ProviderEntry other, EntryContext context) {
		Parameter otherValue = ((NormalParameterValue)other).value;
		// Strings are ordered on their raw UTF-8 bytes through
		// UTF8Util.compareForCaseInsenstiveOrder, without building Java strings.
		if ( this.value instanceof StringParameter ) {
			if ( otherValue instanceof StringParameter ) {
				byte[] bytes1 = ((StringParameter)this.value).getUTF();
				byte[] bytes2 = ((StringParameter)otherValue).getUTF();
				return UTF8Util.compareForCaseInsenstiveOrder(bytes1, bytes2);
			}
		}
		else if ( this.value instanceof IntegerTypeParameter ) {
			if ( otherValue instanceof IntegerTypeParameter ) {
				long value1 = ((IntegerTypeParameter)this.value).asLong();
				long value2 = ((IntegerTypeParameter)otherValue).asLong();
				if ( value1 < value2 ) return -1;
				if ( value1 > value2 ) return 1;
				return 0;
			}
			else if ( otherValue instanceof FloatTypeParameter ) {
				long value1 = ((IntegerTypeParameter)this.value).asLong();
				double value2 = ((FloatTypeParameter)otherValue).asDouble();
				if ( value1 < value2 ) return -1;
				if ( value1 > value2 ) return 1;
				return 0;
			}
		}
		else if ( this.value instanceof FloatTypeParameter ) {
			if ( otherValue instanceof IntegerTypeParameter ) {
				double value1 = ((FloatTypeParameter)this.value).asDouble();
				long value2 = ((IntegerTypeParameter)otherValue).asLong();
				if ( value1 < value2 ) return -1;
				if ( value1 > value2 ) return 1;
				return 0;
			}
			else if ( otherValue instanceof FloatTypeParameter ) {
				// Comparisons involving NaN are neither less nor greater, so NaN compares as 0
				// against any value.
				double value1 = ((FloatTypeParameter)this.value).asDouble();
				double value2 = ((FloatTypeParameter)otherValue).asDouble();
				if ( value1 < value2 ) return -1;
				if ( value1 > value2 ) return 1;
				return 0;
			}
		}
		else if ( this.value instanceof ClassParameter ) {
			if ( otherValue instanceof ClassParameter ) {
				ClassObject clazz1 = ((ClassParameter)this.value).getValue();
				ClassObject clazz2 = ((ClassParameter)otherValue).getValue();
				// Case-insensitive order comes first; the case-sensitive compareTo only breaks
				// ties.
				int result = clazz1.compareToIgnoreCase(clazz2);
				if ( result == 0 ) {
					return clazz1.compareTo(clazz2);
				}
				return result;
			}
		}
		else if ( this.value instanceof MethodParameter ) {
			if ( otherValue instanceof MethodParameter ) {
				ClassObject clazz1 = ((MethodParameter)this.value).getReceiverClass();
				ClassObject clazz2 = ((MethodParameter)otherValue).getReceiverClass();
				// The receiver class decides first. The method signature, and then the return
				// type, are compared only when the classes are equal.
				int result = clazz1.compareToIgnoreCase(clazz2);
				if ( result == 0 ) {
					result = clazz1.compareTo(clazz2);
				}
				if ( result == 0 ) {
					MethodObject method1 = ((MethodParameter)this.value).getMethod();
					MethodObject method2 = ((MethodParameter)otherValue).getMethod();
					
					result = method1.getSignatureUTF().compareForCaseInsenstiveOrder(method2.getSignatureUTF());
					if ( result == 0 ) {
						result = method1.getReturnTypeUTF().compareForCaseInsenstiveOrder(method2.getReturnTypeUTF());
					}
				}
				return result;
			}
		}
		
		// This is the fallback for mismatched kinds and for parameter types not handled above. It
		// uses case-insensitive text order, then case-sensitive order to break ties; for example,
		// "abc" and "ABC" differ only in the second step.
		String str1 = this.value.toString();
		String str2 = otherValue.toString();
		int result = str1.compareToIgnoreCase(str2);
		if ( result == 0 ) {
			return str1.compareTo(str2);
		}
		return result;
	}

	public PersistableProviderEntry getPersistable() {
		return new NormalParameterValuePers(this.value);
	}
}
