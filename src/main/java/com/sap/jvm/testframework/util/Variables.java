package com.sap.jvm.testframework.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A map of name/value-pairs, where name and value are String values.
 *
 */
public class Variables implements Cloneable {

    /**
     * Upper bound on expansion passes that still change a value; expandVars treats more passes
     * than this as a cyclic dependency.
     */
    private static final int MAX_ITERATIONS = 10;

    /**
     * Values are normally strings, but fill(Properties) can insert other objects;
     * expandVarsInternally skips those and toProperties converts them with toString().
     */
    private Properties data = new Properties();


    public boolean contains(String name) {
        return data.containsKey(name);
    }

    public void setVariable(String name, String value) {
        data.put(name, value);
    }

    public String getVariable(String name) {
        return getVariable(name, null);
    }

    public String getVariable(String name, String defaultValue) {
        String value = data.getProperty(name);
        return (value != null) ? value : defaultValue;
    }

    /**
     * The default is returned both for a missing name and for text that Long.parseLong rejects,
     * e.g. "12x" or " 5", which is not trimmed.
     */
    public long getLong(String name, long defaultValue) {
        String value = data.getProperty(name);
        long result = 0;
        if (value != null) {
            try {
                result =  Long.parseLong(value);
            } catch (NumberFormatException ex) {
                result = defaultValue;
            }
        }
        else {
            result = defaultValue;
        }
        return result;
    }

    public String[] getVariableNames() {
        return data.keySet().toArray(new String[data.keySet().size()]);
    }

    public Object removeVariable(String name) {
        return data.remove(name);
    }

    /**
     * Replaces all occurrences of '${name}' in the given string with the
     * corresponding value. The '${...}' will be kept, if the given variable
     * was not found.
     *
     * @param string the text to replace variables in
     * @return the given string with replaced variables
     */
    public String replaceVars(String string) {
        return replaceVars(string, false);
    }

    public String replaceVars(String string, boolean escapes) {
        return replaceVars(string, escapes, true);
    }

    /**
     * Single pass over the text with a small state machine. With a=x, "p${a}q" gives "pxq"; an
     * unknown b gives "p${b}q", or "pq" when keepUnknownVariables is false. A '$' not followed by
     * '{' is copied unchanged.
     */
    public String replaceVars(String string, boolean escapes, boolean keepUnknownVariables) {
        char[] chars = string.toCharArray();
        // The capacity is only a starting size; substitution may make the result longer or
        // shorter.
        StringBuffer result = new StringBuffer(chars.length); // length = lower limit
        
        // states
        final int DOLLAR_DETECTED = 1;
        final int INSIDE_NAME = 4;
        final int OUTSIDE_NAME = 5;
        final int NESTED_DOLLAR = 6;
        
        int state = OUTSIDE_NAME;
        StringBuffer name = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            
            // transition tests
            if (c == '$' && state == OUTSIDE_NAME) {
                state = DOLLAR_DETECTED;
            }
            else if (c == '$' && state == INSIDE_NAME) {
                state = NESTED_DOLLAR;
            }
            else if (c == '{' && state == NESTED_DOLLAR) {
                // replace nested argument
                StringBuffer nestedVariable = new StringBuffer();
                nestedVariable.append("$");
                for (; i < chars.length && chars[i] != '}'; i++) {
                    nestedVariable.append(chars[i]);
                }
                nestedVariable.append('}');
                name.append(replaceVars(nestedVariable.toString()));
                state = INSIDE_NAME;
            }
            else if (c == '{' && state == DOLLAR_DETECTED) {
                state = INSIDE_NAME;
            }
            else if (c == '}' && state == INSIDE_NAME) {
                state = OUTSIDE_NAME;
                String n = name.toString();
                // If a nested placeholder stayed unresolved, the name is not looked up. It is
                // resolved again as plain text, and the outer "${" and "}" are not added back.
                if (n.indexOf("${") < 0) {  // no unresolved nested variables
                    String value = getVariable(n);
                    if (value != null) {
                        // Escaping applies only to values looked up here, not to text outside
                        // placeholders.
                        n = (!escapes) ? value : ScriptFileParser.escapeSpecialChars(value);
                    }
                    else {
                        n = keepUnknownVariables ? new StringBuffer().
                                append("${").append(n).append("}").toString() : "";
                    }
                } else {
                    n = replaceVars(n);
                }
                result.append(n);
                name = new StringBuffer();
            }
            else if (state == DOLLAR_DETECTED) {
                result.append('$');
                // Steps back so the current character is processed again in OUTSIDE_NAME; "$${a}"
                // therefore gives "$" followed by the value of a.
                i--;
                state = OUTSIDE_NAME;
            }
            else if (state == NESTED_DOLLAR) {
                name.append('$');
                // Same step back inside a name: a '$' not followed by '{' becomes part of the
                // name.
                i--;
                state = INSIDE_NAME;
            }
            else if (state == INSIDE_NAME) {
                name.append(c);
            }
            else if (state == OUTSIDE_NAME) {
                result.append(c);
            }
        }
        if (state == DOLLAR_DETECTED) {
            result.append('$');
        }
        else if (state == INSIDE_NAME || state == NESTED_DOLLAR) {
            result.append("${").append(name).append(state == NESTED_DOLLAR ? "$" : "");
        }
        return result.toString();
    }

    /**
     * Adds all properties from the given Properties object, substitutes if a
     * variable name already exists.
     *
     * @param props
     *            the Properties object to be inserted
     */
    public void fill(Properties props) {
        if (props == null)
            return;

        data.putAll(props);
    }

    /**
     * Adds all properties from the given Variables object, substitutes if a
     * variable name already exists.
     *
     * @param vars
     *            the Variables object to be inserted
     */
    public void fill(Variables vars) {
        // Entries from vars overwrite existing entries with the same name.
        data.putAll(vars.data);
    }

    /**
     * Adds all properties from the given Variables object whose names are
     * contained in the given filter.
     *
     * @param vars
     *            the Variables object to be inserted
     * @param filter
     *            the names of the variables to be inserted
     */
    public void fill(Variables vars, Collection filter) {
        // Only names present in both vars and filter are copied; filter entries that vars lacks
        // are ignored.
        String[] keys = vars.getVariableNames();

        for (int i = 0; i < keys.length; i++) {
            if (filter.contains(keys[i]))
                setVariable(keys[i], vars.getVariable(keys[i]));
        }
    }

    /**
     * Adds all properties from the given Variables object, which are not
     * already defined.
     *
     * @param vars
     *            the Variables object
     */
    public void add(Variables vars) {
        // Existing entries take priority; only names missing here are copied.
        Iterator it = (vars.data.keySet().iterator());
        while (it.hasNext()) {
            String var = (String) it.next();
            if (!data.containsKey(var)) {
                data.put(var, vars.data.get(var));
            }
        }
    }

    public void expandVars() {
        expandVars(this);
    }

    /**
     * Substitutes values from vars into this object's values until a full pass changes nothing.
     * Placeholders that stay unknown do not count as a change. a="x${a}" grows on every pass and
     * throws after 10 passes; a="${a}" never changes and does not throw.
     */
    public void expandVars(Variables vars) {
        int iterations = 0;
        while (expandVarsInternally(vars) > 0) {
            if (++iterations > MAX_ITERATIONS) {
                throw new IllegalArgumentException("Cyclic variable dependency detected.");
            }
        }
    }

    /**
     * Updates values through entry.setValue, which is allowed during iteration because no entries
     * are added or removed. Returns the number of values that changed.
     */
    private int expandVarsInternally(Variables vars) {
        Iterator values = data.entrySet().iterator();
        int replacements = 0;
        while (values.hasNext()) {
            Map.Entry entry = (Map.Entry) values.next();
            Object value = entry.getValue();
            if (value instanceof String) {
                String oldString = (String) value;
                String newString = vars.replaceVars(oldString);
                if (!oldString.equals(newString)) {
                    replacements++;
                    entry.setValue(newString);
                }
            }
        }
        return replacements;
    }

    public String toString() {
        return data.toString();
    }

    public Properties toProperties() {
        Properties props = new Properties();
        Iterator it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            props.setProperty((String) entry.getKey(), entry.getValue().toString());
        }
        return props;
    }

    public Object clone() {
        try {
            Variables vars = (Variables) super.clone();
            // Gives the copy its own Properties, so setVariable on the clone leaves this instance
            // unchanged.
            vars.data = (Properties) data.clone();
            return vars;
        } catch (CloneNotSupportedException ex) {
            // Not reached, because this class implements Cloneable.
            return null;
        }
    }

    /**
     * Takes an array of Strings, trims each of them and removes every
     * '${xxx}' placeholder (where xxx is a string), replacing it by "".
     * The entries of the given array are updated in place.
     *
     * @param input
     *            an array of Strings e.g. "The ${var1} day of ${var2} month"
     * @return the resulting Strings after all placeholders have been
     *         removed, or null if input is null
     */
    public static String[] removeUnexpandedVars(String[] input) {
        // Uses an empty Variables, so every placeholder counts as unknown and is removed. Trimming
        // happens first: "The ${v} day " becomes "The  day", keeping two inner spaces.
        if (input == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();

        Variables v = new Variables();
        for (int i = 0; i < input.length; i++) {
            input[i] = input[i].trim();
            input[i] = v.replaceVars(input[i], false, false);
            result.add(input[i]);
        }
        return result.toArray(new String[result.size()]);
    }
}
