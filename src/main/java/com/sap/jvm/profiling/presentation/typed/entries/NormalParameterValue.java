/*
 * Wraps one recorded method parameter value for display and sorting. getDisplayValue turns error
 * kinds into localized labels and otherwise uses the value's own text. compareToUnique groups
 * values by type tag and only then defers to compareTo. compareTo compares like kinds by content:
 * strings by UTF-8 bytes ignoring case, integers and floats numerically across both kinds, and
 * classes and methods by name. Any pair it cannot match by kind falls back to comparing toString
 * text.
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
import com.sap.jvm.util.misc.UTF8Util;

public class NormalParameterValue implements UniqueEntry {
    private final Parameter value;

    public NormalParameterValue(Parameter value) {
        this.value = value;
    }

    public Parameter getValue() {
        return value;
    }

    public String getDisplayValue() {
        // Error kinds not covered by the switch drop through to toString below.
        if (value.isErrorType()) {
            switch (value.getType()) {
            case NULL: return I18n.___2("null");
            case ENABLE_FAILED: return I18n.___2("<enabling failed>");
            case EXCEPTION_DURING_CALL: return I18n.___2("<exception in call>");
            case NULL_INVOCATION_DURING_CALL: return I18n.___2("<null in modifier>");
            case CLASS_CAST_EXCEPTION: return I18n.___2("<class cast exception>");
            case INDEX_OUT_OF_BOUNDS: return I18n.___2("<index out of bounds>");
            case UNKNOWN: return I18n.___2("<unknown>");
            }
        }
        return value.toString();
    }

    @Override
    public int compareToUnique(UniqueEntry other) {
        NormalParameterValue otherValue = (NormalParameterValue) other;
        // Type tags set a fixed order between kinds: a value with the smaller tag sorts first
        // whatever its content.
        int tag1 = value.getType().getTag();
        int tag2 = otherValue.value.getType().getTag();
        if (tag1 < tag2) {
            return -1;
        }
        if (tag1 > tag2) {
            return 1;
        }
        // The null context is harmless because compareTo never reads its context argument.
        return compareTo(otherValue, null);
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {
        Parameter otherValue = ((NormalParameterValue)other).value;
        if (value instanceof StringParameter) {
            if (otherValue instanceof StringParameter) {
                byte[] bytes1 = ((StringParameter)value).getUTF();
                byte[] bytes2 = ((StringParameter)otherValue).getUTF();
                // Compares the raw UTF-8 bytes with the case-insensitive helper instead of
                // decoding them to String first.
                return UTF8Util.compareForCaseInsenstiveOrder(bytes1, bytes2);
            }
        } else if (value instanceof IntegerTypeParameter) {
            if (otherValue instanceof IntegerTypeParameter) {
                long value1 = ((IntegerTypeParameter)value).asLong();
                // Explicit comparisons rather than subtraction keep the result correct even for
                // longs far apart, where a difference could overflow.
                long value2 = ((IntegerTypeParameter)otherValue).asLong();
                if (value1 < value2) {
                    return -1;
                } else if (value1 > value2) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (otherValue instanceof FloatTypeParameter) {
                // Mixed integer and float values compare after the long is widened to double; for
                // example 3 against 2.5 compares 3.0 with 2.5 and returns 1.
                long value1 = ((IntegerTypeParameter)value).asLong();
                double value2 = ((FloatTypeParameter)otherValue).asDouble();
                if (value1 < value2) {
                    return -1;
                } else if (value1 > value2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else if (value instanceof FloatTypeParameter) {
            if (otherValue instanceof IntegerTypeParameter) {
                // This mirrors the mixed case above, so 2.5 against 3 returns -1 and the order
                // stays symmetric.
                double value1 = ((FloatTypeParameter)value).asDouble();
                long value2 = ((IntegerTypeParameter)otherValue).asLong();
                if (value1 < value2) {
                    return -1;
                } else if (value1 > value2) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (otherValue instanceof FloatTypeParameter) {
                // Two floats compare directly; equal doubles return 0.
                double value1 = ((FloatTypeParameter)value).asDouble();
                double value2 = ((FloatTypeParameter)otherValue).asDouble();
                if (value1 < value2) {
                    return -1;
                } else if (value1 > value2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else if (value instanceof ClassParameter) {
            if (otherValue instanceof ClassParameter) {
                ClassObject clazz1 = ((ClassParameter)value).getValue();
                ClassObject clazz2 = ((ClassParameter)otherValue).getValue();
                // Case-insensitive order comes first, and case-sensitive order breaks ties, so
                // class names that differ only in case still get a stable order.
                int result = clazz1.compareToIgnoreCase(clazz2);
                if (result == 0) {
                    return clazz1.compareTo(clazz2);
                }
                return result;
            }
        } else if (value instanceof MethodParameter) {
            if (otherValue instanceof MethodParameter) {
                // Methods sort by receiver class first, using the same two-step class comparison.
                ClassObject clazz1 = ((MethodParameter)value).getReceiverClass();
                ClassObject clazz2 = ((MethodParameter)otherValue).getReceiverClass();
                int result = clazz1.compareToIgnoreCase(clazz2);
                if (result == 0) {
                    result = clazz1.compareTo(clazz2);
                }
                if (result != 0) {
                    return result;
                }
                MethodObject method1 = ((MethodParameter)value).getMethod();
                MethodObject method2 = ((MethodParameter)otherValue).getMethod();
                // On equal receivers, the signature decides, then the return type, both ignoring
                // case.
                result = method1.getSignatureUTF().compareForCaseInsenstiveOrder(method2.getSignatureUTF());
                if (result == 0) {
                    result = method1.getReturnTypeUTF().compareForCaseInsenstiveOrder(method2.getReturnTypeUTF());
                }
                return result;
            }
        }
        // Reached when the kinds differ, for example a string against an integer, or when neither
        // kind is handled above. "Abc" against "abc" ties ignoring case, then 'A' (65) before 'a'
        // (97) gives a negative result.
        String str1 = value.toString();
        String str2 = otherValue.toString();
        int result = str1.compareToIgnoreCase(str2);
        if (result == 0) {
            return str1.compareTo(str2);
        }
        return result;
    }

    @Override
    public PersistableProviderEntry getPersistable() {
        // Passes the raw Parameter on; the persistable constructor converts class and method
        // values itself.
        return new NormalParameterValuePers(value);
    }

}
