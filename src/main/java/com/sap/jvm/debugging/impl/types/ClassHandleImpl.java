/*
 * Wraps one reference type of the debugged program as a class handle, with the type's class object
 * as the handle's object identity. The constructor splits the qualified name into a simple name
 * and a package, takes every field of the type sorted by name as field handles, and precomputes
 * three field-kind flags, so these getters never go back to the type. The supertype methods build
 * a new handle on each call from the superclass and interface links of the stored type.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.FieldHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.jdi.ClassType;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.InterfaceType;
import com.sap.jvm.jdi.ReferenceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassHandleImpl extends ObjectHandleImpl implements ClassHandle 
{
	
	/**
	 * Compares by name only, so same-named fields from different declaring types compare equal;
	 * Collections.sort is stable, so such fields keep the order allFields returned them in.
	 */
	private static class FieldComparator implements Comparator<Field> 
    {
        @Override
		public int compare(Field f1, Field f2) 
        {
        	return f1.name().compareTo(f2.name());
		}
	}
	
	private final String name;
	private final String packageName;
	private final FieldHandle[] fields;
	private final ReferenceType type;
	private final boolean hasStaticFields;
	private final boolean hasInstanceFields;
	private final boolean hasConstantFields;
	
	public ClassHandleImpl(ReferenceType type) 
	{
		// The handle's object identity is the type's class object, not the type itself.
		super(type.classObject());
				
		// Example: "java.util.Map$Entry" gives index 9, name "Map$Entry" and package "java.util";
		// a name with no dot (-1) or a leading dot (0) takes the else branch and keeps the whole
		// string as the name.
		int lastDotIndex = type.name().lastIndexOf('.');
		if(lastDotIndex > 0) 
		{
			this.name = type.name().substring(lastDotIndex + 1, type.name().length());
			// The package length is the full length minus the simple name minus one for the
			// separating dot.
			this.packageName = type.name().substring(0, type.name().length() - this.name.length() - 1);
		}
		else 
		{
			this.name = type.name();
			this.packageName = "";
		}
		
		List<Field> allFields = type.allFields();
		// Sorts the list that allFields returned, and the handle array below is filled in that
		// sorted order, so getField index i is the i-th field by name.
		Collections.sort(allFields, new FieldComparator());			
		this.fields = new FieldHandle[allFields.size()];
        boolean hasStatics = false;
        boolean hasNonStatics = false;
        boolean hasConstants = false;
        for(int i = 0; i < fields.length; i++)
        {
            fields[i] = new FieldHandleImpl(allFields.get(i));
			// A static final field counts only as a constant and a static non-final one only as
			// static; a non-static field counts as instance whether final or not.
			hasStatics |= fields[i].isStatic() && !fields[i].isFinal();
			hasNonStatics |= !fields[i].isStatic();
			hasConstants |= fields[i].isStatic() && fields[i].isFinal();
		}
        
        this.type                = type;
		this.hasStaticFields     = hasStatics;
		this.hasInstanceFields   = hasNonStatics;
		this.hasConstantFields   = hasConstants;
	}
	
	@Override
	public String getName() 
	{
		return this.name;
	}

	@Override
	public String getPackage() 
	{
		return this.packageName;
	}
	
	@Override
	public String getDisplayName() 
	{
		if(packageName.length() > 0) 
		{
			return packageName + "." + name;
		}
		else 
		{
			return name;
		}
	}

	@Override
	public ClassHandle getSuperClassHandle() 
	{
		if(type instanceof ClassType) 
		{
			ClassType clazz = (ClassType) type;
			// A null superclass ends at the root class and yields null instead of a handle.
			ClassType superclass = clazz.superclass();
			
			if(superclass == null) 
			{
				return null;
			}
			else 
			{
                return new ClassHandleImpl(superclass);
			}
		}
		else if (type instanceof InterfaceType)
		{
            InterfaceType clazz = (InterfaceType) type;
            List<InterfaceType> superclasses = clazz.superinterfaces();
			
		    // An interface with no super interface gives null, one gives a handle for it, and more
		    // than one throws instead of picking one.
		    if(superclasses.size() == 0)
		    {
		        return null;
            }
		    
            if(superclasses.size() > 1) 
            {
            	throw new UnsupportedOperationException("More than one super class: " + superclasses);
            }
			
            return new ClassHandleImpl(superclasses.get(0));
		}
		else
		{
		    // Reference types that are neither classes nor interfaces have no super handle here.
		    return null;
		}
	}

	@Override
	public ClassHandle[] getAllSuperClassHandles() 
	{
		List<ClassHandle> result = new ArrayList<>();
		
		if(this.type instanceof ClassType) 
		{
            ClassType clazz = (ClassType) type;
			// Walks the superclass chain nearest first until it ends, then appends the interfaces
			// after all superclasses.
			ClassType superclass = clazz.superclass();			
			while(superclass != null) 
			{
				result.add(new ClassHandleImpl(superclass));							
				superclass = superclass.superclass();
			}						

			List<InterfaceType> allInterfaces = clazz.allInterfaces();
			for(InterfaceType interf : allInterfaces) 
			{
				result.add(new ClassHandleImpl(interf));
			}
		}
		
		if(this.type instanceof InterfaceType) 
		{
            InterfaceType clazz = (InterfaceType) type;
			
			// breadth-first walk over the super interfaces, each one added once
			Set<InterfaceType> allInterfaces = new HashSet<>();
			// allInterfaces holds the interfaces already added, tmpInterfaces the current level
			// and superInterfaces the next level being collected.
			Set<InterfaceType> superInterfaces = new HashSet<>();
			Set<InterfaceType> tmpInterfaces = new HashSet<>();
			tmpInterfaces.addAll(clazz.superinterfaces());
			while(!tmpInterfaces.isEmpty()) 
			{
				for(InterfaceType interf : tmpInterfaces) 
				{
					// Interfaces reached through more than one path are added only once; order
					// within a level follows HashSet iteration.
					if(!allInterfaces.contains(interf)) 
					{
						result.add(new ClassHandleImpl(interf));
						allInterfaces.add(interf);
						superInterfaces.addAll(interf.superinterfaces());
					}	
				}
				// Clears the finished level and swaps the two sets, so the collected next level is
				// walked and the emptied set gathers the level after it; the loop stops when a
				// level adds nothing new.
				tmpInterfaces.clear();
				
				Set<InterfaceType> tmp = tmpInterfaces;
				tmpInterfaces = superInterfaces;
				superInterfaces = tmp;
			}
		}
		
		return result.toArray(new ClassHandle[result.size()]);
	}
	
	@Override
	public boolean isInterface() 
	{
        return type instanceof InterfaceType;
	}

	@Override
	public boolean isEnum() 
	{
        return type instanceof ClassType && ((ClassType) type).isEnum();
	}

	@Override
	public boolean isAnnotation() 
	{
		// Always false, whatever the wrapped type is.
		return false;
	}

	@Override
	public ObjectHandle getClassLoaderHandle() 
	{
		// A null class loader gives null rather than a handle.
		return type.classLoader() == null ? null : new ObjectHandleImpl(type.classLoader());
	}

	@Override
	public int getFieldCount() 
	{
		return fields.length;
	}

	@Override
	public FieldHandle getField(int index) 
	{
		// Valid indexes run from 0 to getFieldCount() minus one; others throw
		// ArrayIndexOutOfBoundsException.
		return fields[index];
	}
	
	@Override
	public boolean hasStaticFields()
	{
	    return hasStaticFields;
    }
	
	@Override
	public boolean hasInstanceFields()
	{
	    return hasInstanceFields;
	}
	
	@Override
	public boolean hasConstantFields()
	{
	    return hasConstantFields;
	}	

	@Override
	public String toString()
	{
	    return this.getDisplayName();
	}
	
    
    /**
     * Returns the underlying reference type
     */
    public ReferenceType getReferenceType() 
    {
        return type;
    }
}
