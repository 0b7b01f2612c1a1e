/*
 * Keeps a mutable map from string keys to string values, storing numbers and booleans as their
 * String.valueOf text and parsing them back on read. Changes made through setValue, clearAll or
 * setDataMap are reported to the registered CfgContextListener objects, and clearing is announced
 * both before and after. The whole map can be flattened to one string with serializeToString and
 * rebuilt with deserializeFromString, while cloneContext gives a copy without listeners.
 */
package com.sap.jvm.profiling.ui.cfg;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class CfgContext implements Serializable {

    public final static String KEY_ENABLEMENT = "KEY_ENABLEMENT"; //$NON-NLS-1$
    public final static String KEY_USER_FILTER = "KEY_USER_FILTER"; //$NON-NLS-1$
    public final static String KEY_SESSION_FILTER = "KEY_SESSION_FILTER"; //$NON-NLS-1$
    public final static String KEY_APPLICATION_FILTER = "KEY_APPLICATION_FILTER"; //$NON-NLS-1$
    public final static String KEY_REQUEST_FILTER = "KEY_REQUEST_FILTER"; //$NON-NLS-1$
    public final static String KEY_TENANT_FILTER = "KEY_TENANT_FILTER"; //$NON-NLS-1$
    
    private Map<String, String> data = new HashMap<String, String>();

    /**
     * A fresh context is disabled, with every filter set to the wildcard "*".
     */
    public CfgContext() {
        data.put(KEY_ENABLEMENT, String.valueOf(false));            
        data.put(KEY_USER_FILTER, "*"); //$NON-NLS-1$
        data.put(KEY_SESSION_FILTER, "*"); //$NON-NLS-1$
        data.put(KEY_APPLICATION_FILTER, "*"); //$NON-NLS-1$
        data.put(KEY_REQUEST_FILTER, "*"); //$NON-NLS-1$
        data.put(KEY_TENANT_FILTER, "*"); //$NON-NLS-1$
    }
    
    /**
     * The defaults from this() are discarded: the caller's map itself becomes the store, so
     * entries written here appear in that map and the other way round.
     */
    public CfgContext(Map<String, String> data) {
        this();
        this.data = data;
    }
    
    /**
     * A null value removes the key, so listeners get the old value and null; listeners are told on
     * every call, even when the value is unchanged.
     */
    public void setValue(String key, String value) {
        String tmp;
        if (value == null) {
            tmp = data.remove(key);
        } else {
            tmp = data.put(key, value);
        }
        notofyListenersValueChanged(key, tmp, data.get(key));
    }

    public void setValue(String key, int value) {
        String tmp = data.put(key, String.valueOf(value));
        notofyListenersValueChanged(key, tmp, data.get(key));
    }

    public void setValue(String key, double value) {
        String tmp = data.put(key, String.valueOf(value));
        notofyListenersValueChanged(key, tmp, data.get(key));
    }

    public void setValue(String key, long value) {
        String tmp = data.put(key, String.valueOf(value));
        notofyListenersValueChanged(key, tmp, data.get(key));
    }

    public void setValue(String key, boolean value) {
        String tmp = data.put(key, String.valueOf(value));
        notofyListenersValueChanged(key, tmp, data.get(key));
    }
    
    public String getStringValue(String key) {
        if (data.containsKey(key)) {
            return data.get(key);
        } else {
            return ""; //$NON-NLS-1$ 
        }
    }

    /**
     * A missing key reads as 0, but a present value that is not an integer, such as "abc" or
     * "1.5", makes Integer.parseInt throw NumberFormatException.
     */
    public int getIntValue(String key) {
        return (data.containsKey(key)) ? Integer.parseInt(data.get(key)) : 0;
    }

    public long getLongValue(String key) {
        return (data.containsKey(key)) ? Long.parseLong(data.get(key)) : 0;
    }

    public double getDoubleValue(String key) {
        return (data.containsKey(key)) ? Double.parseDouble(data.get(key)) : 0;
    }

    /**
     * Only "true", in any letter case, reads as true; any other text, or a missing key, gives
     * false.
     */
    public boolean getBooleanValue(String key) {
        return (data.containsKey(key)) ? Boolean.parseBoolean(data.get(key)) : false;
    }

    /**
     * Both notifications receive the same map object: before clearing it still holds the entries,
     * afterwards it is empty.
     */
    public void clearAll() {
        notifyContextClearing(data);    
        data.clear();
        notifyContextCleared(data);
    }

    /**
     * A null map is replaced by a new map holding only KEY_ENABLEMENT set to true, unlike the
     * disabled default of the no-argument constructor.
     */
    public void setDataMap(Map<String, String> data) {
        Map<String, String> tmp = this.data;
        if (data != null) {
            this.data = data;
        } else {
            this.data = new HashMap<String, String>();
            this.data.put(KEY_ENABLEMENT, String.valueOf(true));  
        }
        notifyDataMapChanged(tmp, this.data);
    }

    public Map<String, String> getDataMap() {
        return this.data;
    }

    /**
     * Entries are copied into a new map, so changes to the clone do not reach this context; the
     * clone starts with no listeners, and setDataMap drops its defaults.
     */
    public CfgContext cloneContext() {
        CfgContext newContext = new CfgContext();
        HashMap<String, String> newData = new HashMap<String, String>();
        for (String key : data.keySet()) {
            newData.put(key, data.get(key));
        }
        newContext.setDataMap(newData);
        return newContext;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (String key : data.keySet()) {
            buffer.append(key + '\t' + data.get(key) + '\n');
        }
        return buffer.toString();
    }

    /**
     * A set, so registering the same listener twice still notifies it only once per event.
     */
    HashSet<CfgContextListener> listeners = new HashSet<CfgContextListener>();

    public void addContextListener(CfgContextListener listner) {
        listeners.add(listner);
    }
    
    public void removeContextListener(CfgContextListener listner) {
        listeners.remove(listner);
    }
    
    private void notofyListenersValueChanged(String key, String oldValue, String newValue) {
        Iterator<CfgContextListener> i = listeners.iterator();
        while (i.hasNext()) {
            i.next().valueChanded(key, oldValue, newValue);
        }       
    }
    
    private void notifyDataMapChanged(Map<String, String> oldMap, Map<String, String> newMap) {
        Iterator<CfgContextListener> i = listeners.iterator();
        while (i.hasNext()) {
            i.next().dataMapChanged(oldMap, newMap);
        }       
    }

    private void notifyContextClearing(Map<String, String> clearingData) {
        Iterator<CfgContextListener> i = listeners.iterator();
        while (i.hasNext()) {
            i.next().contextClearing(clearingData);
        }       
    }
    
    private void notifyContextCleared(Map<String, String> emptyData) {
        Iterator<CfgContextListener> i = listeners.iterator();
        while (i.hasNext()) {
            i.next().contextCleared(emptyData);
        }       
    }
    
    private static String ENTRY = "%CTX_ENTRY%"; //$NON-NLS-1$
    private static String KEY = "%CTX_KEY%"; //$NON-NLS-1$
    
    /**
     * Each entry is written as key, KEY marker, value, ENTRY marker; for example {a=1} gives
     * "a%CTX_KEY%1%CTX_ENTRY%". Keys and values must not contain either marker, or they would
     * split wrongly on reading. Entry order follows the HashMap and is not fixed.
     */
    public String serializeToString() {
        StringBuffer buffer = new StringBuffer();
        for (String key : data.keySet()) {
            buffer.append(key);
            buffer.append(KEY);
            buffer.append(getStringValue(key));
            buffer.append(ENTRY);
        }
        return buffer.toString();
    }

    /**
     * Null or blank input gives null rather than a context. The result starts from the constructor
     * defaults, so keys missing from the string keep them, and each parsed entry is stored through
     * setValue.
     */
    public static CfgContext deserializeFromString(String serData) {
        if (serData == null || serData.trim().equals("")) {
            return null;
        }
        
        CfgContext context = new CfgContext();
        if (!serData.equals("")) {
            // String.split drops trailing empty parts, so the final ENTRY marker adds no empty
            // entry; likewise "a%CTX_KEY%" splits to just "a", which the length check turns into
            // an empty value.
            String[] entries = serData.split(ENTRY);
            for (String entry : entries) {
                String[] value = entry.split(KEY);
                context.setValue(value[0], (value.length > 1) ? value[1] : "");    
            }    
        }
        
        return context;
    }
    
}
