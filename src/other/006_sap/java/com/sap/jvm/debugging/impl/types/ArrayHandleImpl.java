/*
 * Wraps an array reference in the debugged program as an array handle, with elements read and
 * written through ValueHelper conversions in both directions. A null array is handled by the id,
 * length, type name, equality and retain/release methods; the element, class and component methods
 * dereference it. retain and release toggle garbage collection of the array in the target VM and
 * are meant to be called in pairs.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.exceptions.AssignmentException;
import com.sap.jvm.debugging.types.ArrayHandle;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.ArrayReference;
import com.sap.jvm.jdi.ArrayType;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.tracing.Trace;

import java.util.List;
import java.util.Map;

public class ArrayHandleImpl implements ArrayHandle 
{

    private final ArrayReference array;
    
    public ArrayHandleImpl(ArrayReference array) 
    {
    	this.array = array;
    }
    
    @Override
    public long getId() 
    {
        // A null array has id 0, so all null-backed handles share id and hash code.
        return array == null ? 0 : array.uniqueID(); // return uniqueId as stable id
    }
    
    ObjectReference object() 
    {
    	return array;
    }
    
    /**
     * Returns the object id as hash code 
     * @return the object id as hash code
     */
    public int hashCode() 
    {
        // Narrows the long id to int; different ids can give the same hash, and equals decides
        // identity.
        return (int) getId(); // return uniqueId as stable hash code
    }

    /**
     * Indicates whether the same JDI object is represented.
     */
    public boolean equals(Object object) 
    {
        if (object instanceof ArrayHandleImpl) 
        {
            ArrayHandleImpl other = (ArrayHandleImpl) object;
            if(array == null) 
            {
                return other.array == null;
            }
            else 
            {
                return array.equals(other.array); // identity
            }
        } 
        else 
        {
            return false;
        }
    }

	@Override
	public ClassHandle getClassHandle() 
	{
		// Builds a new class handle on every call, which again reads and sorts all fields of the
		// array type.
		return new ClassHandleImpl(array.referenceType());
	}

	@Override
	public int getLength() 
	{
		return array == null ? 0 : array.length();
	}

	@Override
	public ValueHandle getValue(int index) 
	{
		return ValueHelper.convert(array.getValue(index));
	}
		
	@Override
	public ValueHandle[] getValues(int index, int length) 
	{
		// The returned list's size sets the result length, and element i of the result is array
		// element index plus i.
		List<Value> values = array.getValues(index, length);
		
		ValueHandle[] result = new ValueHandle[values.size()];
		for(int i = 0; i < result.length; i++) 
		{
			result[i] = ValueHelper.convert(values.get(i));
		}	
		
		return result;
	}

	@Override
	public void setValue(int index, ValueHandle value, boolean throwException) 
	{
		// Converts before the try block, so any failure of the conversion propagates and is not
		// caught below.
		com.sap.jvm.jdi.Value valueToSet = ValueHelper.convert(array.virtualMachine(), value);
		try 
		{		
			array.setValue(index, valueToSet);
		} 
		catch (InvalidTypeException e) 
		{
			if(throwException) 
			{
				// A null value is reported with the type name of Object.
				String valueType = value == null ? "java.lang.Object" : value.getTypeName();
				throw new AssignmentException(getComponentTypeName(), valueType, e); // $JL-EXC$
			}
			else 
			{
				Trace.get("com.sap.jvm.debugging.core.types", array.virtualMachine().getTraceContext()).debug(e, ()-> "Invalid type while setting array element at index " + index);
			}
		} 
		catch (ClassNotLoadedException e) 
		{					
			Trace.get("com.sap.jvm.debugging.core.types", array.virtualMachine().getTraceContext()).debug(e, ()-> "Class not loaded while setting array element at index " + index);
		}
	}

	@Override
	public String invokeToString(ThreadHandle thread, Map<String,String> detailFormatters) 
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getComponentTypeName() 
	{
        // Assumes the reference type of an array reference is an ArrayType; the cast fails
        // otherwise.
        ArrayType type = (ArrayType) array.referenceType();
        
        return type.componentTypeName();
	}

	@Override
	public String getTypeName() 
	{
		// A null array reports the fallback name "java.lang.Object[]".
		return array == null ? "java.lang.Object[]" : array.referenceType().name();
	}
	
	@Override
	public void retain() 
	{
		if(array != null) 
		{
            // While collection is disabled the array object stays alive in the target VM; a later
            // release call enables collection again.
            array.disableCollection();
		}
	}

	@Override
	public void release() 
	{
		if(array != null) 
		{
            array.enableCollection();
		}
	}	
}
