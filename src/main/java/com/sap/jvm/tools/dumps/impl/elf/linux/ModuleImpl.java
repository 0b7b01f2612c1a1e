/*
 * Answers symbol and field queries for one shared library of a Linux core. Field offsets come from
 * the library's DWARF debug data. Symbol addresses come from its object symbols, shifted by the
 * load offset. Each map is filled on its first query and reused afterwards.
 */
package com.sap.jvm.tools.dumps.impl.elf.linux;

import com.sap.jvm.tools.dumps.api.Module;
import com.sap.jvm.tools.dumps.impl.elf.Dwarf2Parser;
import com.sap.jvm.tools.dumps.impl.elf.ElfFile;
import com.sap.jvm.tools.dumps.impl.elf.Symbol;

import java.util.ArrayList;
import java.util.HashMap;

public class ModuleImpl implements Module {
	
	private final ElfFile file;
	private final String name;
	/**
	 * Added to every symbol value so that the returned addresses lie in the core's address space.
	 */
	private final long addressOffset;
	private HashMap<String, Long> symbols;
	private HashMap<String, Integer> fieldOffsets;

	public ModuleImpl(ElfFile file, String name, long addressOffset) {
		this.file = file;
		this.name = name;
		this.addressOffset = addressOffset;
	}

	/**
	 * Loads the offsets from the DWARF parser on the first call, or uses an empty map when the
	 * library has none; an unknown field gives -1.
	 */
	public int getFieldOffset(String field) {
		if (fieldOffsets == null) {
			final Dwarf2Parser parser = file.getDwarf2Parser();
			if (parser != null) {
				fieldOffsets = parser.getFieldOffsets();
			} else {
				fieldOffsets = new HashMap<String, Integer>();
			}
		}
		final Integer result = fieldOffsets.get(field);
		if (result == null) {
			return -1;
		}
		return result;
	}

	public String[] getFields() {
		if (fieldOffsets == null) {
			final Dwarf2Parser parser = file.getDwarf2Parser();
			if (parser != null) {
				fieldOffsets = parser.getFieldOffsets();
			} else {
				fieldOffsets = new HashMap<String, Integer>();
			}
		}
		final ArrayList<String> result = new ArrayList<String>(fieldOffsets.keySet());
		return result.toArray(new String[result.size()]);
	}

	public String getName() {
		return name;
	}

	/**
	 * Keeps only object symbols whose name is nonempty, has no '@' and demangles to a non-null
	 * name; when two symbols demangle to the same name, the first one seen wins.
	 */
	private void ensureSymbols() {
		if (symbols != null) {
			return;
		}
		symbols = new HashMap<String, Long>();
		for (Symbol symbol : file.getSymbols()) {
			if (symbol.getType() == Symbol.TYPE_OBJECT) {
				final String rawName = symbol.getName();
				if (rawName.length() == 0) {
					continue;
				}
				if (rawName.indexOf('@') >= 0) {
					continue;
				}
				final String demangledName = demangle(symbol.getName());
				if (demangledName == null) {
					continue;
				}
				if (symbols.containsKey(demangledName)) {
					continue;
				}
				symbols.put(demangledName, symbol.getValue() + addressOffset);
			}
		}
	}

	public long getSymbolAddress(String symbol) {
		ensureSymbols();
		final Long result = symbols.get(symbol);
		if (result == null) {
			return -1;
		}
		return result;
	}

	public String[] getSymbols() {
		ensureSymbols();
		final String[] result = new String[symbols.size()];
		int index = 0;
		for (String symbol : symbols.keySet()) {
			result[index] = symbol;
			index++;
		}
		return result;
	}

	/**
	 * Handles plain names and nested C++ names only: a name not starting with "_Z" is returned
	 * unchanged, and any other "_Z" form gives null. For "_ZN3foo3barE", the length prefixes 3 and
	 * 3 select "foo" and "bar", giving "foo::bar".
	 */
	private static String demangle(String name) {
		if (!name.startsWith("_Z")) {
			return name;
		}
		if (name.charAt(2) != 'N') {
			return null;
		}
		StringBuilder result = new StringBuilder();
		int offset = 3;
		while (name.charAt(offset) != 'E') {
			int intSize = 0;
			while (Character.isDigit(name.charAt(offset + intSize))) {
				intSize++;
			}
			if (intSize == 0) {
				return null;
			}
			final int size = Integer.parseInt(name.substring(offset, offset + intSize));
			offset += intSize;
			final String part = name.substring(offset, offset + size);
			offset += size;
			if (result.length() > 0) {
				result.append("::");
			}
			result.append(part);
		}
		return result.toString();
	}
}
