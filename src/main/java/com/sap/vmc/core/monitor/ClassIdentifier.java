/*
 * Identifies a class by its name together with an identifier of its defining class loader, so
 * classes with equal names from different loaders stay distinct. Ordering sorts first by loader
 * address through ClassLoaderIdentifier.compareTo and then by name, while equality and hashing use
 * both the name and the full loader identifier.
 */
package com.sap.vmc.core.monitor;

import java.io.Serializable;

@Deprecated
public class ClassIdentifier implements Serializable, Comparable<ClassIdentifier>
{
	private static final long serialVersionUID = -1973841560698962928L;
	private final String name;
	private final ClassLoaderIdentifier classLoader;
	
	public ClassIdentifier(Class<?> cls)
	{
		// A null class throws NullPointerException from getName. A class from the bootstrap loader
		// has a null getClassLoader, which ClassLoaderIdentifier maps to its bootstrap name and
		// address.
		this(cls.getName(), new ClassLoaderIdentifier(cls.getClassLoader()));
	}
	
	public ClassIdentifier(String name, ClassLoaderIdentifier classLoader)
	{
		if (name == null)
		{
			throw new NullPointerException("name is null");
		}
		
		if (classLoader == null)
		{
			throw new NullPointerException("classLoader is null");
		}
		
		this.name = name;
		this.classLoader = classLoader;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public ClassLoaderIdentifier getClassLoaderIdentifier()
	{
		return this.classLoader;
	}
	
	public int compareTo(ClassIdentifier o)
	{
		// Loader comparison looks only at addresses. Two loaders with the same address but
		// different names therefore compare as equal here, even though equals treats them as
		// different.
		int loaderCompare = this.classLoader.compareTo(o.getClassLoaderIdentifier()); 
		if (loaderCompare != 0)
		{
			return loaderCompare;
		}
		else
		{
			return this.name.compareTo(o.getName());			
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Requires the exact same runtime class, so a subclass instance never equals a
		// ClassIdentifier. A null argument throws NullPointerException rather than returning
		// false.
		if (!(obj.getClass().equals(this.getClass())))
		{
			return false;
		}
		
		ClassIdentifier tmpIdentifier = (ClassIdentifier)obj;
		
		if (this.getName().equals(tmpIdentifier.getName())
				&&
			this.getClassLoaderIdentifier().equals(tmpIdentifier.getClassLoaderIdentifier()))
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.getName().hashCode() ^ this.getClassLoaderIdentifier().hashCode();
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("ClassIdentifier [");
		buffer.append("classLoader=\"");
		buffer.append(this.classLoader.toString());
		buffer.append("\", ");
		buffer.append("name=\"");
		buffer.append(this.name);
		buffer.append("\"");
		buffer.append("]");
		
		return buffer.toString();
	}
	
}
