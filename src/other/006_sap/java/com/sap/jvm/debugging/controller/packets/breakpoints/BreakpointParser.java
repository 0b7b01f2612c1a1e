/*
 * Converts breakpoint specifications to and from a one-line text of key=value pairs joined by
 * commas, such as name=...,notifyoncaught=true. A static block inspects each type's implementation
 * class by reflection and records its is/get getters and set methods under lower-cased attribute
 * names. Besides type and name, only attributes that have both a getter and a setter are written.
 * serialize calls those getters and escapes commas in values. deserialize splits on unescaped
 * commas, converts values to each setter's parameter type, builds the specification from its name
 * and applies the setters in turn, keeping each returned object. The type pair must precede every
 * ordinary attribute, since it selects the setter table used for them.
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

public final class BreakpointParser {
  private static final String NAME_ID = "name";
  private static final String TYPE_ID = "type";
  private static final String CONDITION_ID = "condition";
  private static final String CONDITION_TYPE_ID = "booleancondition";

  private static final String KEY_VALUE_SEPARATOR = "=";
  private static final String PAIR_SEPARATOR = ",";
  private static final String ESCAPED_PAIR_SEPARATOR = "\\" + PAIR_SEPARATOR;
  /**
   * The replacement is quoted so replaceAll takes its backslash literally and turns each comma
   * into backslash-comma; the pattern below is quoted for the reverse replacement.
   */
  private static final String SERIALIZE_ESCAPED_PAIR_SEPARATOR = Matcher.quoteReplacement(ESCAPED_PAIR_SEPARATOR);
  private static final String DESERIALIZE_ESCAPED_PAIR_SEPARATOR = Pattern.quote(ESCAPED_PAIR_SEPARATOR);

  private static final Map<BreakpointType, Map<String, Method>> gettersPerType = new HashMap<BreakpointType, Map<String, Method>>();
  private static final Map<BreakpointType, Map<String, Method>> settersPerType = new HashMap<BreakpointType, Map<String, Method>>();

  static {
    String setPrefix = "set";
    List<String> getterPrefixes = new ArrayList<String>();
    getterPrefixes.add("is");
    getterPrefixes.add("get");

    for (BreakpointType type : BreakpointType.values()) {
      // The class is reached through its registered String constructor, so every type's class must
      // be in BreakpointListPacketImpl's table.
      Class<?> clazz = BreakpointListPacketImpl.getConstructorForType(type).getDeclaringClass();
      Map<String, Method> getters = new HashMap<String, Method>();
      Map<String, Method> setters = new HashMap<String, Method>();

      // getMethods returns public methods, inherited ones included, so names such as getClass
      // enter the maps too; the sanitizing step below drops getters without a matching setter.
      // Keys are lower-cased, so isNotifyOnCaught and setNotifyOnCaught both map to
      // notifyoncaught.
      Method[] methods = clazz.getMethods();
      for (Method m : methods) {
        String methodName = m.getName();
        if (methodName.startsWith(setPrefix)) {
          String attributeName = methodName.substring(setPrefix.length()).toLowerCase();
          setters.put(attributeName, m);
          continue;
        }

        // A name is filed under the first matching prefix, is before get; a name starting with set
        // never becomes a getter.
        for (String prefix : getterPrefixes) {
          if (methodName.startsWith(prefix)) {
            String attributeName = methodName.substring(prefix.length()).toLowerCase();
            getters.put(attributeName, m);
            break;
          }
        }
      }

      // special entry for conditions
      setters.put(CONDITION_TYPE_ID, null);

      // sanitize the getters: only those having setters are serialized
      for (String name : getters.keySet().toArray(new String[getters.size()])) {
        // The null entry under booleancondition counts as a setter here, so a getter for the
        // condition type survives; deserialize never calls it as a setter, because deserializePair
        // handles that key itself.
        if (!setters.containsKey(name)) {
          getters.remove(name);
        }
      }

      gettersPerType.put(type, getters);
      settersPerType.put(type, setters);
    }
  }

  public static String serialize(BreakpointSpecification breakpoint) {
    StringBuilder buffer = new StringBuilder();
    // Type and name are always written first, type leading, which is the order deserialize relies
    // on; the name is also the constructor argument.
    buffer.append(serializePair(TYPE_ID, breakpoint.getType()));
    buffer.append(PAIR_SEPARATOR);

    buffer.append(serializePair(NAME_ID, breakpoint.getName()));
    buffer.append(PAIR_SEPARATOR);

    Map<String, Method> attributes = gettersPerType.get(breakpoint.getType());
    final Method getCondition = attributes.get(CONDITION_ID);
    final Method getConditionType = attributes.get(CONDITION_TYPE_ID);

    // The condition type getter is skipped here and written just before the condition instead, and
    // both are left out when the breakpoint has no condition. Other pairs follow HashMap iteration
    // order, which is not fixed.
    for (Map.Entry<String, Method> entry : attributes.entrySet()) {
      if (entry.getValue() == getConditionType) {
        // special handling for condition types
        continue;
      } else if (entry.getValue() == getCondition) {
        // special handling for conditions
        if (!breakpoint.hasCondition()) {
          continue;
        }
        buffer.append(serializePair(CONDITION_TYPE_ID, safeInvoke(breakpoint, getConditionType)));
        buffer.append(PAIR_SEPARATOR);
        buffer.append(serializePair(CONDITION_ID, safeInvoke(breakpoint, getCondition)));
        buffer.append(PAIR_SEPARATOR);
      } else {
        Object value = safeInvoke(breakpoint, entry.getValue());
        assert value != null;
        // An array value becomes one pair per element under the same key: a two-element array x
        // yields x=a,x=b, and deserializePair collects the repeated key back into an array. An
        // empty array writes no pair.
        if (value.getClass().isArray()) {
          for (int i = 0; i < Array.getLength(value); i++) {
            buffer.append(serializePair(entry.getKey(), Array.get(value, i)));
            buffer.append(PAIR_SEPARATOR);
          }
        } else {
          buffer.append(serializePair(entry.getKey(), value));
          buffer.append(PAIR_SEPARATOR);
        }
      }
    }

    // Every pair above ends with a separator, and type and name guarantee at least one, so the
    // trailing comma can always be trimmed.
    buffer.setLength(buffer.length() - PAIR_SEPARATOR.length());
    return buffer.toString();
  }

  public static BreakpointSpecification deserialize(BreakpointType type, String breakpoint) {
    // breakpoint is appended unescaped after name=, so any unescaped comma in it starts further
    // pairs; a string ending in ,notifyoncaught=false also sets that attribute.
    return deserialize(serializePair(TYPE_ID, type) + PAIR_SEPARATOR + NAME_ID + KEY_VALUE_SEPARATOR + breakpoint);
  }

  public static BreakpointSpecification deserialize(String breakpoint) {
    // prefixLength is the length of the escape prefix, one backslash here; a comma directly after
    // it belongs to a value. Example: in name=a\,b,x=1 the first comma follows a backslash and is
    // skipped, and the second ends the pair name=a\,b, whose value unescapes to a,b.
    int prefixLength = ESCAPED_PAIR_SEPARATOR.length() - PAIR_SEPARATOR.length();
    String current = breakpoint;
    int index = 0;

    Map<String, Object> attributes = new HashMap<String, Object>();
    Map<String, Method> setters = null;

    while ((index = current.indexOf(PAIR_SEPARATOR, index)) != -1) {
      int possiblePrefixStart = index - prefixLength;
      if (possiblePrefixStart >= 0) {
        int prefixStart = current.indexOf(ESCAPED_PAIR_SEPARATOR, possiblePrefixStart);
        if (prefixStart == possiblePrefixStart) {
          index++; // an escaped separator; proceed
          continue;
        }
      }

      // found a key/value pair
      String pair = current.substring(0, index);
      // The rest of the string becomes the new input and the scan restarts at zero, so index is
      // always relative to current.
      current = current.substring(index + PAIR_SEPARATOR.length()); // removes processed pair
      index = 0; // reset index to start at zero in the next loop run
      setters = deserializePair(breakpoint, pair, attributes, setters);
    }

    // last element which is not followed by a separator
    setters = deserializePair(breakpoint, current, attributes, setters);

    // attributes are now processed
    final BreakpointType type = (BreakpointType) attributes.remove(TYPE_ID);
    // Type and name are removed from the map as they are read, as are condition and its type
    // below, leaving only values for the ordinary setters.
    if (type == null) {
      throw new IllegalArgumentException("Incorrect breakpoint (missing type attribute): " + breakpoint);
    }
    final Constructor<?> constructor = BreakpointListPacketImpl.getConstructorForType(type);
    final String name = (String) attributes.remove(NAME_ID);
    if (name == null) {
      throw new IllegalArgumentException("Incorrect breakpoint (missing name attribute): " + breakpoint);
    }
    try {
      // Each setter returns the updated specification, which replaces spec, so setters that return
      // a modified copy still accumulate. The condition is applied only when both it and its type
      // are present, through a two-argument setter.
      Object spec = constructor.newInstance(name);
      Object condition = attributes.remove(CONDITION_ID);
      Object conditionType = attributes.remove(CONDITION_TYPE_ID);
      if (condition != null && conditionType != null) {
        Method setCondition = setters.get(CONDITION_ID);
        spec = setCondition.invoke(spec, condition, conditionType);
      }
      for (Map.Entry<String, Object> entry : attributes.entrySet()) {
        Method set = setters.get(entry.getKey());
        spec = set.invoke(spec, entry.getValue());
      }
      return (BreakpointSpecification) spec;
    } catch (IllegalArgumentException e) {
      // Reflection failures, including exceptions thrown by the constructor or a setter, are
      // rethrown unchecked.
      throw new RuntimeException(e);
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  private static String serializePair(String key, Object value) {
    return key + KEY_VALUE_SEPARATOR + serializeValue(value);
  }

  private static String serializeValue(Object value) {
    String v = value.toString();
    // Values are written with toString and only commas are escaped; an equals sign needs no
    // escape, because deserializePair splits at the first one.
    return v.replaceAll(PAIR_SEPARATOR, SERIALIZE_ESCAPED_PAIR_SEPARATOR);
  }

  private static String unescapeValue(String escapedValue) {
    return escapedValue.replaceAll(DESERIALIZE_ESCAPED_PAIR_SEPARATOR, PAIR_SEPARATOR);
  }

  /**
   * Only boolean, int, long and BreakpointLocation are converted, and any other parameter type
   * receives the string. parseBoolean yields false for anything but true, ignoring case, while
   * malformed numbers throw NumberFormatException.
   */
  private static Object deserializeValue(String value, Class<?> type) {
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

  private static Map<String, Method> deserializePair(String breakpoint, String pair, Map<String, Object> attributes,
      Map<String, Method> setters) {
    // The key ends at the first equals sign, so the value may contain more of them.
    int separatorStart = pair.indexOf(KEY_VALUE_SEPARATOR);
    if (separatorStart < 0) {
      throw new IllegalArgumentException("key/value pair without separator: " + pair + " (breakpoint: \""
          + breakpoint + "\")");
    }
    String key = pair.substring(0, separatorStart);
    String value = unescapeValue(pair.substring(separatorStart + KEY_VALUE_SEPARATOR.length()));

    if (TYPE_ID.equals(key)) {
      // special handling for type
      assert setters == null && attributes.get(TYPE_ID) == null;
      // The value is upper-cased before valueOf, so lower-case input is accepted and an unknown
      // name throws IllegalArgumentException. The returned setter table is passed into every later
      // pair.
      BreakpointType type = BreakpointType.valueOf(value.toUpperCase());
      attributes.put(TYPE_ID, type);
      setters = settersPerType.get(type);
      return setters;
    } else if (NAME_ID.equals(key)) {
      // special handling for name
      assert attributes.get(key) == null;
      attributes.put(key, deserializeValue(value, String.class));
      return setters;
    } else if (CONDITION_TYPE_ID.equals(key)) {
      // special handling for condition type
      assert attributes.get(key) == null;
      attributes.put(key, deserializeValue(value, boolean.class));
      return setters;
    }

    // Name and condition type may appear before the type, but any other key needs the setter table
    // that only the type pair supplies.
    if (setters == null) {
      throw new IllegalArgumentException("Serialized representation does not start with type: " + breakpoint);
    }

    final Method method = setters.get(key);
    // Keys with no setter for this type are dropped without error.
    if (method == null) {
      // not an attribute; ignore
      return setters;
    }

    final Class<?> targetType = method.getParameterTypes()[0];
    if (targetType.isArray()) {
      final Class<?> componentType = targetType.getComponentType();
      final Object oldArray = attributes.get(key);
      // A repeated key for an array setter grows the array by one: x=a gives [a], and a following
      // x=b copies that into [a, b].
      final int length = (oldArray == null) ? 1 : Array.getLength(oldArray) + 1;
      final Object newArray = Array.newInstance(componentType, length);
      if (oldArray != null) {
        System.arraycopy(oldArray, 0, newArray, 0, length - 1);
      }
      Array.set(newArray, length - 1, deserializeValue(value, componentType));
      attributes.put(key, newArray);
    } else {
      assert attributes.get(key) == null;
      attributes.put(key, deserializeValue(value, targetType));
    }
    return setters;
  }

  private static Object safeInvoke(BreakpointSpecification object, Method method, Object... args) {
    try {
      // Checked reflection exceptions are rethrown unchecked, with the getter's own exception
      // wrapped when it throws.
      return method.invoke(object);
    } catch (IllegalArgumentException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }
}
