/*
 * Identifies a class loader by a numeric address and the loader's class name, with the bootstrap
 * loader fixed to a reserved name and address. Addresses for real loaders come from a delegate
 * found once at class initialization by the nested Factory. The Factory asks FactoryBase for an
 * implementation of ClassLoaderIdentifierDelegate, and when none is found it traces the failure
 * and returns null. Instances sort by address alone but are equal only when both address and name
 * match.
 */
package com.sap.vmc.core.monitor;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.Serializable;

@Deprecated
public class ClassLoaderIdentifier implements Serializable, Comparable<ClassLoaderIdentifier>
{
	public static final String BOOTSTRAP_CLASSLOADER_NAME = "<bootstrap>";
	public static final long BOOTSTRAP_CLASSLOADER_ADDRESS = 0L;

	private static final long serialVersionUID = -4700012964293088683L;

	/**
	 * Resolved once when the class loads. If no implementation is found it stays null, and the
	 * ClassLoader constructor then throws NullPointerException for any non-null loader.
	 */
	private static ClassLoaderIdentifierDelegate delegate = Factory.getInstance();

	private long address;
	private String name;

	/**
	 * Leaves address at 0 and name null for a subclass to fill in. hashCode and equals dereference
	 * name.
	 */
	protected ClassLoaderIdentifier()
	{
	}

	public ClassLoaderIdentifier(ClassLoader classLoader)
	{
		if (classLoader != null)
		{
			this.name = classLoader.getClass().getName();
			this.address = ClassLoaderIdentifier.delegate.getAddress(classLoader);
		}
		else
		{
			this.name = ClassLoaderIdentifier.BOOTSTRAP_CLASSLOADER_NAME;
			this.address = ClassLoaderIdentifier.BOOTSTRAP_CLASSLOADER_ADDRESS;
		}
	}

	public ClassLoaderIdentifier(long address, String name)
	{
		if (name == null)
		{
			throw new NullPointerException("name is null");
		}

		// The two checks enforce the bootstrap pairing in both directions: address 0 requires the
		// bootstrap name, and the bootstrap name requires address 0. For example, (0, "MyLoader")
		// and (5, "<bootstrap>") both throw IllegalArgumentException.
		if (address == ClassLoaderIdentifier.BOOTSTRAP_CLASSLOADER_ADDRESS && !name.equals(ClassLoaderIdentifier.BOOTSTRAP_CLASSLOADER_NAME))
		{
			throw new IllegalArgumentException("Address \"" + ClassLoaderIdentifier.BOOTSTRAP_CLASSLOADER_ADDRESS + "\" only allowed for the bootstrap class loader(parameter name=\"" + name + "\")");
		}
		if (name.equals(ClassLoaderIdentifier.BOOTSTRAP_CLASSLOADER_NAME) && address != ClassLoaderIdentifier.BOOTSTRAP_CLASSLOADER_ADDRESS)
		{
			throw new IllegalArgumentException("Address for the bootstrap class loader must be " + ClassLoaderIdentifier.BOOTSTRAP_CLASSLOADER_ADDRESS + "(parameter address=\"" + address + "\")");
		}
		
		this.address = address;
		this.name = name;
	}

	public long getAddress()
	{
		return this.address;
	}

	public String getName()
	{
		return this.name;
	}

	public int compareTo(ClassLoaderIdentifier o)
	{
		// Compares the addresses directly rather than subtracting them, since narrowing a long
		// difference to int could overflow or flip the sign.
		if (this.address == o.getAddress())
		{
			return 0;
		}
		else if (this.address > o.getAddress())
		{
			return 1;
		}
		else
		{
			return -1;
		}
	}

	public boolean equals(Object obj)
	{
		if (!obj.getClass().equals(this.getClass()))
		{
			return false;
		}

		ClassLoaderIdentifier tmpIdentifier = (ClassLoaderIdentifier) obj;

		if (tmpIdentifier.getAddress() == this.getAddress() && tmpIdentifier.getName().equals(this.getName()))
		{
			return true;
		}

		return false;
	}

	public int hashCode()
	{
		// Folds the 64-bit address into 32 bits by XORing its low and high halves. For example,
		// address 0x100000002 gives 2 ^ 1 = 3, which is then mixed with the name's hash.
		int addressHash = ((int) (this.getAddress() & 0xFFFFFFFF)) ^ ((int) (this.getAddress() >> 32));
		return addressHash ^ this.getName().hashCode();
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("ClassLoaderIdentifier [");
		buffer.append("address=\"");
		buffer.append(this.address);
		buffer.append("\", ");
		buffer.append("name=\"");
		buffer.append(this.name);
		buffer.append("\"");
		buffer.append("]");

		return buffer.toString();
	}

	@Deprecated
	protected static interface ClassLoaderIdentifierDelegate
	{
		public long getAddress(ClassLoader classLoader);
	}

	@Deprecated
	static class Factory extends FactoryBase
	{
		// static methods
		static ClassLoaderIdentifierDelegate getInstance()
		{
			try
			{
				return (ClassLoaderIdentifierDelegate) createImplementation(ClassLoaderIdentifierDelegate.class);
			}
			catch (ClassNotFoundException e)
			{
				Tracer tracer = TracerFactory.getTracer(ClassLoaderIdentifier.class);

				tracer.trace("Cannot find an implementation class for the \"ClassLoaderIdentifierDelegate\" interface", e);

				return null;
			}
		}
	}

}
