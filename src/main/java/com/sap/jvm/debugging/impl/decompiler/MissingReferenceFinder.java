package com.sap.jvm.debugging.impl.decompiler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class MissingReferenceFinder {

	private static final HashSet<String> classes = new HashSet<String>();
	private static final HashSet<String> methods = new HashSet<String>();
	private static final HashSet<String> fields = new HashSet<String>();
	/**
	 * Keyed by the missing class's external name; each value is the set of jar paths that
	 * reference it.
	 */
	private static final HashMap<String, HashSet<String>> missingClasses = new HashMap<String, HashSet<String>>();

	public static void main(String[] args) throws Exception {
		if (args.length==0) {
			System.out.println("MissingReferenceFinder <jar> [<jar> ...]");
			return;
		}
		for (String arg : args) {
			add(arg);
		}
		// Checking starts only after every jar is added, so a class defined in a later argument
		// still counts as present.
		for (String arg : args) {
			check(arg);
		}
		for (String clazz : MissingReferenceFinder.missingClasses.keySet()) {
			System.out.println(clazz + " missing in " + MissingReferenceFinder.missingClasses.get(clazz));
		}
	}

	private static void add(String arg) throws Exception {
		JarFile file = new JarFile(arg);
		for (Enumeration<JarEntry> it=file.entries(); it.hasMoreElements();) {
			JarEntry entry = it.nextElement();
			if (entry.getName().endsWith(".class")) {
				InputStream is = file.getInputStream(entry);
				BufferedInputStream bis = new BufferedInputStream(is);
				DataInputStream dis = new DataInputStream(bis);
				Decompiler decomp = new Decompiler(dis);
				MissingReferenceFinder.classes.add(decomp.getClassName());
				for (MethodInfo method : decomp.getMethods()) {
					MissingReferenceFinder.methods.add(method.className + "." + method.name + method.signature);
				}
				for (FieldInfo field : decomp.getFields()) {
					MissingReferenceFinder.fields.add(field.type + " " +  field.name);
				}
			}
		}
	}
	
	private static void check(String arg) throws Exception {
		JarFile file = new JarFile(arg);
		for (Enumeration<JarEntry> it=file.entries(); it.hasMoreElements();) {
			JarEntry entry = it.nextElement();
			if (entry.getName().endsWith(".class")) {
				InputStream is = file.getInputStream(entry);
				BufferedInputStream bis = new BufferedInputStream(is);
				DataInputStream dis = new DataInputStream(bis);
				Decompiler decomp = new Decompiler(dis);
				for (ConstantPoolEntry cpEntry : decomp.getCp()) {
					if (cpEntry!=null) {
						// constant pool tag 7: class reference
						if (cpEntry.getType() == ConstantPoolEntry.CONSTANT_Class) {
							String toSearch = cpEntry.getString();
							if (toSearch.startsWith("[")) {
								if (toSearch.contains(";")) {
									toSearch = toSearch.substring(toSearch.indexOf('L') + 1, toSearch.indexOf(';'));
								} else {
									continue;
								}
							}
							if (!MissingReferenceFinder.classes.contains(toSearch)) {
								HashSet<String> missing = MissingReferenceFinder.missingClasses.get(cpEntry.getExternalClass());
								// A set is created on the first miss for a class; the put below
								// stores it in either case.
								if (missing==null) {
									missing = new HashSet<String>();
								}
								missing.add(arg);
								MissingReferenceFinder.missingClasses.put(cpEntry.getExternalClass(), missing);
							}
						}
					}
				}
				MissingReferenceFinder.classes.add(decomp.getClassName().replace('/', '.'));
			}
		}
	}
}
