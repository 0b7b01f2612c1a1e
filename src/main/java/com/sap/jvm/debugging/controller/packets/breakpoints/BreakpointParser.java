/*
 * Converts breakpoint specifications to and from a flat text form of comma separated key=value
 * pairs, which serialize always starts with the type and then the name. A static initializer
 * reflects over the implementation class for each breakpoint type and builds lowercased
 * attribute-to-getter and attribute-to-setter tables that both directions consult. Serialization
 * reads each attribute through its getter and escapes commas in values. Deserialization splits on
 * unescaped commas and converts each value to its setter's parameter type. It then builds the
 * specification through its name constructor and applies the setters, each returning the instance
 * to continue with.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple parser for breakpoint specifications. Breakpoints are serialized as
 * comma separated key/value pairs; the attributes are discovered through the
 * getters and setters of the specification implementations.
 */
public final class BreakpointParser {

    private final static String NAME_ID = "name";

    private final static String TYPE_ID = "type";

    private final static String CONDITION_ID = "condition";

    /**
     * Attribute key for the boolean flag that goes with a condition; it is parsed on its own and
     * never applied through the ordinary per-attribute setters.
     */
    private final static String CONDITION_TYPE_ID = "booleancondition";

    private final static String KEY_VALUE_SEPARATOR = "=";

    private final static String PAIR_SEPARATOR = ",";

    /**
     * Escaped form of the pair separator: a backslash followed by a comma.
     */
    private final static String ESCAPED_PAIR_SEPARATOR = "\\,";

    /**
     * Replacement string for replaceAll, quoted so the backslash is emitted literally instead of
     * being read as a replacement escape.
     */
    private final static String SERIALIZE_ESCAPED_PAIR_SEPARATOR = Matcher
            .quoteReplacement(ESCAPED_PAIR_SEPARATOR);

    /**
     * Regex that matches the escaped separator literally, used to turn backslash-comma back into a
     * plain comma.
     */
    private final static String DESERIALIZE_ESCAPED_PAIR_SEPARATOR = Pattern
            .quote(ESCAPED_PAIR_SEPARATOR);

    /**
     * Maps each breakpoint type to its lowercased attribute names and their getters; filled once
     * in the static initializer and only read afterwards.
     */
    private final static Map<BreakpointType, Map<String, Method>> gettersPerType = new HashMap<BreakpointType, Map<String, Method>>();

    private final static Map<BreakpointType, Map<String, Method>> settersPerType = new HashMap<BreakpointType, Map<String, Method>>();

    static {
        final String setPrefix = "set";
        final List<String> getterPrefixes = new ArrayList<String>();
        getterPrefixes.add("is");
        getterPrefixes.add("has");
        getterPrefixes.add("get");
        // Method names are stripped of their prefix and lowercased, so setNotifyOnCaught and
        // isNotifyOnCaught both map to the key notifyoncaught.
        for (final BreakpointType type : BreakpointType.values()) {
            // Reflection targets the class declaring the constructor that BreakpointListPacketImpl
            // returns for this type, the same constructor deserialize calls.
            final Class<?> clazz = BreakpointListPacketImpl
                    .getConstructorForType(type).getDeclaringClass();
            final Map<String, Method> getters = new HashMap<String, Method>();
            final Map<String, Method> setters = new HashMap<String, Method>();
            // getMethods also returns public inherited methods, so names such as getClass (key
            // class) or hashCode (key hcode, via the has prefix) produce getter entries too. The
            // filtering below drops any such entry that has no setter of the same name.
            for (final Method m : clazz.getMethods()) {
                final String methodName = m.getName();
                if (methodName.startsWith(setPrefix)) {
                    final String attributeName = methodName.substring(
                            setPrefix.length()).toLowerCase();
                    setters.put(attributeName, m);
                } else {
                    // Prefixes are tried in the order is, has, get, and only the first one that
                    // matches counts.
                    for (final String prefix : getterPrefixes) {
                        if (methodName.startsWith(prefix)) {
                            final String attributeName = methodName
                                    .substring(prefix.length()).toLowerCase();
                            // a "has" check never replaces a getter of the same attribute
                            if (!"has".equals(prefix)
                                    || !getters.containsKey(attributeName)) {
                                getters.put(attributeName, m);
                            }
                            break;
                        }
                    }
                }
            }
            // A null setter entry for booleancondition keeps its getter through the filter below.
            // deserialize handles that key in its own branch and never looks this setter up.
            setters.put(CONDITION_TYPE_ID, null);

            // Keep only those getters that have setter equivalents
            final String[] fromscratch = getters.keySet().toArray(
                    new String[getters.size()]);
            for (final String name : fromscratch) {
                if (!setters.containsKey(name)) {
                    getters.remove(name);
                }
            }
            gettersPerType.put(type, getters);
            settersPerType.put(type, setters);
        }
    }

    /**
     * Returns a string representation of the breakpoint specification.
     * @param breakpoint the breakpoint specification
     * @return string representation of the breakpoint specification.
     */
    public static String serialize(final BreakpointSpecification breakpoint) {
        // Type and name go first because deserialize needs the type before any setter-backed
        // attribute and passes the name to the constructor.
        final StringBuilder buffer = new StringBuilder();
        buffer.append(serializePair(TYPE_ID, breakpoint.getType()));
        buffer.append(PAIR_SEPARATOR);
        buffer.append(serializePair(NAME_ID, breakpoint.getName()));
        buffer.append(PAIR_SEPARATOR);
        final Map<String, Method> fromscratch = gettersPerType.get(breakpoint
                .getType());
        final Method getCondition = fromscratch.get(CONDITION_ID);
        final Method getConditionType = fromscratch.get(CONDITION_TYPE_ID);

        // Attribute order follows HashMap iteration and is not fixed; deserialize only needs the
        // type pair to come first.
        for (final Map.Entry<String, Method> entry : fromscratch.entrySet()) {
            if (entry.getValue() == getConditionType) {
                // conditions are always written together
                continue;
            } else if (entry.getValue() == getCondition) {
                // The flag and the condition are written as a pair, booleancondition before
                // condition, and only when the specification reports a condition. deserialize
                // applies them in one two-argument setter call, and only when both are present.
                if (breakpoint.hasCondition()) {
                    buffer.append(serializePair(CONDITION_TYPE_ID, safeInvoke(
                            breakpoint, getConditionType)));
                    buffer.append(PAIR_SEPARATOR);
                    buffer.append(serializePair(CONDITION_ID, safeInvoke(
                            breakpoint, getCondition)));
                    buffer.append(PAIR_SEPARATOR);
                }
                continue;
            }

            final Object value = safeInvoke(breakpoint, entry.getValue());
            assert value != null;
            // Array values become one pair per element with the same key, for example key=a,key=b
            // for a two-element array; deserializePair appends repeated keys back into an array.
            if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    buffer.append(serializePair(entry.getKey(), Array.get(value,
                            i)));
                    buffer.append(PAIR_SEPARATOR);
                }
            } else {
                buffer.append(serializePair(entry.getKey(), value));
                buffer.append(PAIR_SEPARATOR);
            }
        }
        // Remove last PAIR_SEPARATOR
        buffer.setLength(buffer.length() - PAIR_SEPARATOR.length());
        // The trailing separator removed above always exists, because the type and name pairs are
        // each followed by one before any attribute is written.
        return buffer.toString();
    }

    /**
     * Builds type=<type>,name= followed by the raw text and parses the result. The text supplies
     * the name and may continue with further pairs, for example an exception type with
     * java.io.IOException,notifyoncaught=false. An unescaped comma in the text ends the name.
     */
    public static BreakpointSpecification deserialize(
            final BreakpointType type, final String breakpoint) {
        return deserialize(serializePair(TYPE_ID, type) + PAIR_SEPARATOR
                + NAME_ID + KEY_VALUE_SEPARATOR + breakpoint);
    }

    /**
     * Deserializes a breakpoint representation into the actual breakpoint.
     * @param breakpoint input data
     * @return breakpoint specification
     */
    public static BreakpointSpecification deserialize(final String breakpoint) {
        // PAIR_SEPARATOR is handled correctly with escaping, so try escaping
        // and do the splitting
        String current = breakpoint;
        // Scans for commas starting at index. A comma preceded by a backslash belongs to a value,
        // so the scan moves past it. An unescaped comma ends a pair, which is cut off and parsed,
        // and scanning restarts at zero in the remainder. For name=a\,b,x=1 the comma at 7 is
        // skipped and the one at 9 ends the pair name=a\,b.
        int index = 0;
        // this serves as the container for the parsed data
        final Map<String, Object> attributes = new HashMap<String, Object>();
        Map<String, Method> setters = null;
        // Length of the escape prefix, one backslash, so only the character directly before each
        // comma is checked.
        final int prefixLength = ESCAPED_PAIR_SEPARATOR.length()
                - PAIR_SEPARATOR.length();
        while ((index = current.indexOf(PAIR_SEPARATOR, index)) != -1) {
            // check to make sure we do not have an escaped separator
            final int possiblePrefixStart = index - prefixLength;
            if (possiblePrefixStart >= 0
                    && current.indexOf(ESCAPED_PAIR_SEPARATOR,
                            possiblePrefixStart) == possiblePrefixStart) {
                // the current separator is an escaped separator, search
                // for next separator
                ++index;
                continue;
            }

            // no escaped separator, this is our separator
            final String pair = current.substring(0, index);
            current = current.substring(index + PAIR_SEPARATOR.length());
            index = 0; // reset, since the pair string moved
            // setters stays null until the type pair has been seen and is threaded through every
            // call.
            setters = deserializePair(breakpoint, pair, attributes, setters);
        }
        // Text after the last unescaped comma is the final pair; input with no comma at all is
        // parsed as a single pair.
        setters = deserializePair(breakpoint, current, attributes, setters);

        // Type and name are removed from the map so the setter loop below only sees setter-backed
        // attributes.
        final BreakpointType type = (BreakpointType) attributes.remove(TYPE_ID);
        if (type == null) {
            throw new IllegalArgumentException(
                    "Incorrect breakpoint (missing type attribute): "
                            + breakpoint);
        }

        final Constructor<?> constructor = BreakpointListPacketImpl
                .getConstructorForType(type);

        final String name = (String) attributes.remove(NAME_ID);
        if (name == null) {
            throw new IllegalArgumentException(
                    "Incorrect breakpoint (missing name attribute): "
                            + breakpoint);
        }

        // Each setter returns the instance to continue with, and the exception implementation
        // returns a modified clone, so spec is reassigned after every call rather than mutated.
        try {
            // initializing constructor
            Object spec = constructor.newInstance(name);

            // setting condition type
            final Object condition = attributes.remove(CONDITION_ID);
            final Object conditionType = attributes.remove(CONDITION_TYPE_ID);
            if (condition != null && conditionType != null) {
                final Method setCondition = setters.get(CONDITION_ID);
                spec = setCondition.invoke(spec, condition, conditionType);
            }

            // setting all the other attributes
            for (final Map.Entry<String, Object> entry : attributes.entrySet()) {
                final Method set = setters.get(entry.getKey());
                spec = set.invoke(spec, entry.getValue());
            }

            return (BreakpointSpecification) spec;
        } catch (final IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (final InstantiationException e) {
            throw new RuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private static String serializePair(final String key, final Object value) {
        return key + KEY_VALUE_SEPARATOR + serializeValue(value);
    }

    /**
     * Uses toString, so enums serialize as their toString text, and escapes every comma, for
     * example a,b becomes a\,b.
     */
    private static String serializeValue(final Object value) {
        // Enums are easiest serialized via 'toString'
        final String v = value.toString();
        return v.replaceAll(PAIR_SEPARATOR, SERIALIZE_ESCAPED_PAIR_SEPARATOR);
    }

    private static String unescapeValue(final String escapedValue) {
        return escapedValue
                .replaceAll(DESERIALIZE_ESCAPED_PAIR_SEPARATOR, PAIR_SEPARATOR);
    }

    /**
     * Converts text to the setter's parameter type for boolean, int, long and BreakpointLocation;
     * any other type receives the string unchanged. parseBoolean yields false for anything but
     * true in any letter case, while the number parsers throw NumberFormatException.
     */
    private static Object deserializeValue(final String value,
            final Class<?> type) {
        if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        if (type == int.class) {
            return Integer.parseInt(value);
        }
        if (type == long.class) {
            return Long.parseLong(value);
        }
        if (type == BreakpointLocation.class) {
            return new BreakpointLocation(value);
        }
        return value;
    }

    /**
     * Parses one key=value pair into attributes and returns the setter table, which the type pair
     * selects and all later setter-backed pairs need. The split is at the first equals sign, so
     * condition=a==b gives the value a==b, and the value is unescaped before conversion.
     */
    private static Map<String, Method> deserializePair(
            final String breakpoint, final String pair,
            final Map<String, Object> attributes, Map<String, Method> setters) {
        final int separatorStart = pair.indexOf(KEY_VALUE_SEPARATOR);
        if (separatorStart < 0) {
            throw new IllegalArgumentException("key/value pair without "
                    + "separator: " + pair + " (breakpoint: \"" + breakpoint
                    + "\")");
        }
        final String key = pair.substring(0, separatorStart);
        final String value = unescapeValue(pair
                .substring(separatorStart + KEY_VALUE_SEPARATOR.length()));

        if (TYPE_ID.equals(key)) {
            // assumes that serializable form is "type=XXXXX,..."
            // so type has to be the first attribute contained in serialized
            // breakpoint
            assert setters == null && attributes.get(TYPE_ID) == null;
            // valueOf on the uppercased text throws IllegalArgumentException for an unknown type
            // name.
            final BreakpointType type = BreakpointType.valueOf(value
                    .toUpperCase());
            attributes.put(TYPE_ID, type);
            setters = settersPerType.get(type);
        } else if (NAME_ID.equals(key)) {
            assert attributes.get(key) == null;
            attributes.put(key, deserializeValue(value, String.class));
        } else if (CONDITION_TYPE_ID.equals(key)) {
            assert attributes.get(key) == null;
            attributes.put(key, deserializeValue(value, boolean.class));
        } else {
            if (setters == null) {
                throw new IllegalArgumentException(
                        "Serialized representation does not start with type: "
                                + breakpoint);
            }
            final Method method = setters.get(key);
            // ignore unknown attributes
            if (method == null) {
                return setters;
            }
            // Only the first parameter type is used; for the two-argument condition setter that is
            // the condition's own type.
            final Class<?> targetType = method.getParameterTypes()[0];
            // Array-typed setters collect repeated keys. Each occurrence copies the old array into
            // a new one that is one slot longer and stores the new element last, so elements keep
            // their input order.
            if (targetType.isArray()) {
                final Class<?> componentType = targetType.getComponentType();
                final Object oldArray = attributes.get(key);
                // append value to array
                final int length = oldArray == null ? 1 : Array
                        .getLength(oldArray) + 1;
                final Object newArray = Array.newInstance(componentType, length);
                if (oldArray != null) {
                    System.arraycopy(oldArray, 0, newArray, 0, length - 1);
                }
                Array.set(newArray, length - 1, deserializeValue(value,
                        componentType));
                attributes.put(key, newArray);
            } else {
                assert attributes.get(key) == null;
                attributes.put(key, deserializeValue(value, targetType));
            }
        }
        return setters;
    }

    /**
     * Calls a no-argument getter reflectively and rethrows reflection failures unchecked.
     */
    private static Object safeInvoke(final BreakpointSpecification object,
            final Method method, final Object... args) {
        try {
            return method.invoke(object);
        } catch (final IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

}
