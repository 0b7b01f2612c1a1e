package com.sap.jvm.debugging.impl.decompiler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Tool to display all references in a list of jar files. Self-references are removed.
 */
public class ConstantPoolReferenceDisplay
{
	public static void main(String[] args) throws Exception
	{
		if(args.length == 0)
		{
			System.out.println("ConstantPoolReferenceDisplay <jar> [<jar> ...]");
			return;
		}
		
		HashSet<String> references = new HashSet<>();
		HashSet<String> classes = new HashSet<>();
		
		for(String jar : args)
		{
			addReferences(references, classes, jar);
		}
		
		// find self-references
		for(String clazz : classes)
		{
			references.remove(clazz);
		}
		
		ArrayList<String> result = new ArrayList<>(references);
		Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
		
		for(String clazz : result)
		{
		    System.out.println(clazz);
		}
	}

	private static void addReferences(HashSet<String> references, HashSet<String> classes, String jar) throws Exception
	{
		JarFile file = new JarFile(jar);

		Enumeration<JarEntry> it = file.entries();
        while(it.hasMoreElements())
        {
        	JarEntry entry = it.nextElement();
        	if(entry.getName().endsWith(".class"))
        	{
        		InputStream is = file.getInputStream(entry);
        		BufferedInputStream bis = new BufferedInputStream(is);
        		DataInputStream dis = new DataInputStream(bis);

        		Decompiler decomp = new Decompiler(dis);
        		
        		for(ConstantPoolEntry cpEntry : decomp.getCp())
        		{
        			if(cpEntry == null)
        			{
        				continue;
        			}
        			if(cpEntry.getType() == ConstantPoolEntry.CONSTANT_Class)
        			{
        				// Array classes come out as, for example, "int[]" or "a.B[]", so arrays of
        				// a jar's own classes stay in the output.
        				references.add(cpEntry.getExternalClass());
        			}
           		}
        		// Slashes become dots so the name compares equal to the names made by
        		// getExternalClass.
        		classes.add(decomp.getClassName().replace('/', '.'));
        	}
        }
	}
}
