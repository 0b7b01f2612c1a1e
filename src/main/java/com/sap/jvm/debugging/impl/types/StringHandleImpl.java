package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.StringHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.StringReference;

import java.util.Map;

/**
 * Implementation class to mirror a {@link StringReference} into a
 * {@link StringHandle}.
 */
public class StringHandleImpl extends ObjectHandleImpl implements StringHandle
{
    /**
     * Creates an {@link StringHandle} for the given {@link StringReference}
     * object.
     * 
     * @param ref
     *            string to be mirrored
     */
    public StringHandleImpl(StringReference ref)
    {
        super(ref);
    }

    /**
     * {@inheritDoc}
     */
    public String get()
    {
        return ((StringReference) object()).value();
    }

    /**
     * Returns the String. if the String is longer than 1000 characters, only
     * the first 1000 characters are returned, followed by "...".
     * 
     * This method is intended for output to the UI
     * (like {@link StringHandle#invokeToString(ThreadHandle, Map)}).
     */
    @Override
    public String invokeToString(ThreadHandle thread, Map<String, String> detailFormatters)
    {
        // A registered detail formatter takes precedence over the plain string value.
        if (hasDetailFormatter(detailFormatters))
        {
            return super.invokeToString(thread, detailFormatters);
        }
        
        int len = length();
        
        // Reading the value directly runs no code in the target thread. Exactly 1000 characters
        // are returned in full, while 1001 give the first 1000 plus "...".
        if (len > 1000)
        {
            return substring(0, 1000) + "...";
        }
        else
        {
            return get();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public int length()
    {
        return ((StringReference) object()).getLength();
    }
    
    /**
     * {@inheritDoc}
     */
    public String substring(int start, int end)
    {
        return ((StringReference) object()).substring(start, end);
    }
}
