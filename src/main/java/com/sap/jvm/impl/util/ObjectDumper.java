package com.sap.jvm.impl.util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Internal helper for generating object information for arbitrary objects, to be dumped in error scenarios.
 */
public class ObjectDumper 
{
	/**
	 * Basic level of detail.
	 */
	public static final int BASIC = 0;
	
	/**
	 * Normal level of detail.
	 */
	public static final int NORMAL = 1;
	
	/**
	 * Detailed level of detail.
	 */
	public static final int DETAILED = 2;
	
	/**
	 * Get a detailed info string for a specific object. Just fall back to very simple info string
	 * if anything goes wrong for whatever reason - better to report at least something here, 
	 * than to risk a secondary failure in a critical diagnosis.
	 * 
	 * @param obj The object to dump details for; may be null
	 * @param level The Level of detail (either BASIC, NORMAL, or DETAILED).
	 * @return The info string for the specified object
	 */
	public static String dump(Object obj, int level)
	{
		// Any Throwable is caught, including failures from reflection or from a toString call, so
		// dumping never throws into the error path that called it.
		try
		{
			if(obj == null)
				return "<null>";
			
			// Nothing but basic information for BASIC level
			if (level==BASIC)
				return getBasicInformation(obj);
			
			// Any level other than BASIC and DETAILED is treated as NORMAL. At NORMAL, loaders and
			// classes get details but never the loader's own toString, and all other types get
			// basic information.
			if (obj instanceof java.lang.ClassLoader)
			{
				// ClassLoader
				if (level==DETAILED)
					return getDetailedLoaderInformation((ClassLoader)obj,true);
				else
					return getDetailedLoaderInformation((ClassLoader)obj,false);
			} 
			else if (obj instanceof java.lang.Class)
			{
				// Class
				if (level==DETAILED)
					return getDetailedClassInformation((Class<?>)obj);
				else
					return getClassInformation((Class<?>)obj);
			} 
			else
			{
				// Non standard object
				return getBasicInformation(obj);
			}
		}
		catch(Throwable t)
		{
			try
			{
				// The fallback uses only getClass and the identity hash, e.g. "class
				// java.util.ArrayList@1b6d3586". If even that throws, a fixed marker is returned.
				return obj.getClass() + hashString(obj);
			}
			catch(Throwable t2)
			{
				return "<unknown object>";
			}
		}
	}
	
	/**
	 * Returns simple info string for the specified object.
	 * 
	 * @param obj The object to return the info string for
	 * @return The simple info string
	 */
	private static String getBasicInformation(Object obj)
	{
		// Class and ClassLoader are checked before the generic branch so they show their name and
		// loader instead of just their own class.
		if (obj instanceof java.lang.Class)
		{
			return getBasicClassInformation((Class<?>)obj);
		} 
		else if (obj instanceof java.lang.ClassLoader)
		{
			return getBasicLoaderInformation((ClassLoader)obj);
		}
		else if (obj instanceof String)
		{
			// String and StringBuffer contents are printed in full, with no length limit.
			// StringBuilder falls through to the last branch.
			return "string \"" + obj.toString() + "\"" + hashString(obj);
		} 
		else if (obj instanceof StringBuffer)
		{
			return "string buffer \"" + obj.toString() + "\"" + hashString(obj);
		}
		else
		{
			return obj.getClass() + hashString(obj);
		}
	}
	
	/**
	 * Returns a simple info string for a class object.
	 * 
	 * @param clazz The class to return the simple info string for
	 * @return The simple info string
	 */
	private static String getBasicClassInformation(Class<?> clazz)
	{
		return "class " + clazz.getName() + hashString(clazz) + 
               " (" + getBasicLoaderInformation(clazz.getClassLoader()) + ")";
	}

	/**
	 * Returns a detailed info string for a class object.
	 * 
	 * @param clazz The class to return the detailed info string for
	 * @return The detailed info string
	 */
	private static String getClassInformation(Class<?> clazz)
	{
		return "class " + clazz.getName() + hashString(clazz) + 
               " (" + getDetailedLoaderInformation(clazz.getClassLoader(),false) + ")";
	}	
	
	/**
	 * Returns a detailed info string for a class object.
	 * 
	 * @param clazz The class to return the detailed info string for
	 * @return The detailed info string
	 */
	private static String getDetailedClassInformation(Class<?> clazz)
	{
		return "class " + clazz.getName() + hashString(clazz) + 
               " (" + getDetailedLoaderInformation(clazz.getClassLoader(),true) + ")";
	}
	
	/**
	 * Returns a simple info string for a classloader.
	 * 
	 * @param loader The loader to return the simple info string for
	 * @return The simple info string
	 */
	private static String getBasicLoaderInformation(ClassLoader loader)
	{
		// A null loader stands for the bootstrap loader, as returned by Class.getClassLoader.
		if(loader == null)
			return "<boostrap classloader>";
		
		String loaderName = getLoaderName(loader);
		// This gives e.g. "loader <app> x.MyLoader@1f" when a name field exists. Without one the
		// name part is dropped. The name already carries angle brackets.
		return "loader " + ((getLoaderName(loader) == null) ? "" : loaderName + " ") + loader.getClass().getName() + hashString(loader);
	}
	
	/**
	 * Returns a short info string for a classloader.
	 * 
	 * @param loader The loader to return the info string for
	 * @return The info string
	 */
	private static String getLoaderIdentifier(ClassLoader loader)
	{
		if(loader == null)
			return "<boostrap classloader>";
		
		String loaderName = getLoaderName(loader);
		if(loaderName != null)
		{
			// Names that already start with a bracket are returned as they are. Others are
			// wrapped.
			if(loaderName.startsWith("<"))
				return loaderName;
			
			return "<" + loaderName + ">";
		}
		
		// Without a name, the class name and identity hash identify the parent.
		return loader.getClass().getName() + hashString(loader);
	}
	
	/**
	 * Returns a detailed info string for a classloader.
	 * 
	 * @param loader The loader to return the detailed info string for
	 * @return The detailed info string
	 */
	private static String getDetailedLoaderInformation(ClassLoader loader, boolean allowToString)
	{
		if(loader == null)
			return "<boostrap classloader>";
		
		// get all relevant arrays
		ClassLoader[] parents = getParents(loader);
		// getParents always returns at least one element, which may be null.
		String[] urls = getUrls(loader);
		String loaderName = getLoaderName(loader);
		
		// if there is a single parent, no URLs and no name, just use the toString of the classloader
		if(parents.length == 1 && urls.length == 0 && loaderName == null && allowToString)
			return loader.toString();
		
		// build up info string
		StringBuffer b = new StringBuffer(getBasicLoaderInformation(loader));
		// This produces "loader ... (resources: [a, b], parents: [p1, p2])".
		b.append(" (resources: [");
		for (int i=0;i<urls.length;i++)
		{
			if (i>0)
				b.append(", ");
			b.append(urls[i]);
		}
		b.append("], parents: [");
		for (int i=0;i<parents.length;i++)
		{
			if (i>0)
				b.append(", ");
			// A null parent entry prints as the bootstrap marker.
			b.append(getLoaderIdentifier(parents[i]));
		}
		b.append("])");
		return b.toString();
	}

	/**
	 * Returns the loader name of the specified classloader.
	 * 
	 * @param loader
	 * @return The loader name
	 */
	private static String getLoaderName(ClassLoader loader)
	{
		// encoded name or plain name
		String name = utf8ToString((byte[])getField(loader, byte[].class, "name"));
		if(name == null)
			name = (String) getField(loader, String.class, "name");
		
		if(name == null)
			return null;
		
		return "<" + name + ">";
	}

	/**
	 * Returns the parent classloaders of the specified classloader
	 * 
	 * @param loader 
	 * @return The parent classloaders
	 */
	private static ClassLoader[] getParents(ClassLoader loader)
	{
		// A loader without these fields yields a null parent, giving the one-element array {null}.
		ClassLoader parent = (ClassLoader) getField(loader, ClassLoader.class, "parent");
		ClassLoader[] otherParents = (ClassLoader[]) getField(loader, ClassLoader[].class, "otherParents");
		
		if(otherParents == null)
			return new ClassLoader[]{parent};
		
		ClassLoader[] result = new ClassLoader[otherParents.length + 1];
		// The primary parent stays at index 0, followed by otherParents in their order. For
		// example, two other parents give a three-element array.
		System.arraycopy(otherParents, 0, result, 1, otherParents.length);
		result[0] = parent;
		
		return result;
	}

	/**
	 * Returns the URLs of the specified classloader.
	 * 
	 * @param loader
	 * @return The URLs of the specified classloader
	 */
	private static String[] getUrls(ClassLoader loader)
	{
		// encoded URLs
		byte[][] rawUrls = (byte[][]) getField(loader, byte[][].class, "urls");
		// Each entry is decoded as UTF-8. Null entries stay null.
		if(rawUrls != null)
		{
			String[] result = new String[rawUrls.length];
			
			for(int i = 0; i < rawUrls.length; i++)
				result[i] = utf8ToString(rawUrls[i]);
			
			return result;
		}
			
		// loaders holding a resource object
		Object resource = getField(loader, null, "resource");
		if(resource != null)
		{
			String[] resources = extractResourceStrings(resource);
			// If extraction yields nothing, the method falls through to the empty array.
			if(resources.length > 0)
				return resources;
		}
		
		return new String[0];
	}

	/**
	 * Extract resources strings from a resource object. This implementation is aware of the MultipleResource class.
	 * 
	 * @param resource A resource object 
	 * @return The extracted strings
	 */
	private static String[] extractResourceStrings(Object resource)
	{
		// Types are matched by class name suffix, not instanceof, so no compile-time dependency on
		// the resource classes is needed.
		String clazz = resource.getClass().getName();
		
		boolean isMultiResource = clazz.endsWith(".MultipleResource");
		boolean isJarsResource = clazz.endsWith(".JarsResource");
		boolean isDirsResource = clazz.endsWith(".DirsResource");
		boolean isJarResource = clazz.endsWith(".JarResource");
		boolean isDirResource = clazz.endsWith(".DirResource");
		
		if(isMultiResource || isJarsResource || isDirsResource)
		{
			String field = isMultiResource ? "res" : isJarsResource ? "jars" : "dirs";
			Object[] resources = (Object[]) getField(resource, null, field);
			
			String[] result = new String[0];
			// Nested resources are flattened recursively, keeping their order.
			for(int i = 0; i < resources.length; i++)
			{
				String[] toAdd = extractResourceStrings(resources[i]);
				String[] newResult = new String[result.length + toAdd.length];
				System.arraycopy(result, 0, newResult, 0, result.length);
				System.arraycopy(toAdd, 0, newResult, result.length, toAdd.length);
				result = newResult;
			}
			return result;
		}
		else if(isJarResource || isDirResource)
		{
			String field = isJarResource ? "jarName" : "dirName";
			String jar = (String) getField(resource, String.class, field);
			if(jar != null)
				return new String[]{jar};
		}
		
		return new String[0];
	}
	
	/**
	 * Get a simple hash string for an object.
	 * 
	 * @param obj The object to get the hash string for
	 * @return The hash string
	 */
	private static String hashString(Object obj)
	{
		// This uses the identity hash rather than hashCode, so no overridden user code runs, e.g.
		// "@1b6d3586".
		return "@" + Integer.toHexString(System.identityHashCode(obj));
	}
	
	/**
	 * Returns the value of the field of an instance of a class with the specified name. Returns null if
	 * the field is not found or the value could not be accessed for whatever reason.
	 * 
	 * @param obj The object to get the field value from
	 * @param type The type required for the field
	 * @param name The name of the field
	 * @return The value of the field or null
	 */
	private static Object getField(final Object obj, final Class<?> type, final String name)
	{
		// A null object gives null for every field.
		if(obj == null)
			return null;
			
		// Privileged, so the reflective access is checked against this class's permissions rather
		// than every caller's.
		return AccessController.doPrivileged(new PrivilegedAction<Object>()
		{
			@Override
			public Object run()
			{
				// Also try to access private fields declared in superclasses.
				Class<?> clazz = obj.getClass();
				while(clazz != null)
				{
					try
					{
						// Missing fields and access failures are swallowed, and the search moves
						// on to the superclass.
						Field field = clazz.getDeclaredField(name);
						field.setAccessible(true);
						
						// On a type mismatch the search continues upward, so a same-named subclass
						// field of another type does not hide a matching base field.
						if(type == null || type.isAssignableFrom(field.getType()))
							return field.get(obj);
					}
					catch(Exception e)
					{
						
					}
					
					clazz = clazz.getSuperclass();
				}
				
				return null;
			}
		});
	}
	
	private static String utf8ToString(byte[] utf8)
	{
		if(utf8 == null)
			return null;
		
		try
		{
			return new String(utf8, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			// this is unlikely to ever happen
		}
		
		return null;
	}
}
