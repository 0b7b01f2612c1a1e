/*
 * Opens an ELF core file and exposes its memory as a Dump, using program headers whose type lies
 * in the LOADABLE_START..LOADABLE_END range. isHPCore tests for such headers, and getMemory builds
 * the memory view once and caches it. Symbol and module lookups always throw.
 */
package com.sap.jvm.tools.dumps.impl.elf.hp;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.Memory;
import com.sap.jvm.tools.dumps.api.Module;
import com.sap.jvm.tools.dumps.api.SymbolResolver;
import com.sap.jvm.tools.dumps.impl.common.AbstractMemoryImpl;
import com.sap.jvm.tools.dumps.impl.common.Memory32;
import com.sap.jvm.tools.dumps.impl.common.Memory64;
import com.sap.jvm.tools.dumps.impl.common.MemoryRange;
import com.sap.jvm.tools.dumps.impl.elf.ElfFile;

import java.io.IOException;
import java.util.ArrayList;

public class HPCore implements Dump {
	
	/**
	 * Inclusive bounds of the program header types that isHPCore and getMemory both treat as
	 * memory segments.
	 */
	private static final int LOADABLE_START = 0x60000001;
	private static final int LOADABLE_END = 0x60000009;
		
	private final ElfFile core;

	/**
	 * Throws if the ELF file is not a core file, so every later call can assume it is one.
	 */
	public HPCore(String fileName) throws IOException {
		core = new ElfFile(fileName);
		if (!core.isCore()) {
			throw new RuntimeException(fileName + " is not a core file");
		}
	}

	/**
	 * Returns true at the first program header whose type falls in the range; a core with no such
	 * header yields false.
	 */
	public boolean isHPCore() {
		for (int i = 0; i < core.getNrOfProgramHeaders(); i++) {
			final int type = core.getProgramHeaderType(i);
			if (type >= LOADABLE_START && type <= LOADABLE_END) {
				return true;
			}
		}
		return false;
	}

	private AbstractMemoryImpl memory;

	public Memory getMemory() {
		if (memory == null) {
			final ArrayList<MemoryRange> ranges = new ArrayList<MemoryRange>();
			for (int i = 0; i < core.getNrOfProgramHeaders(); i++) {
				final int type = core.getProgramHeaderType(i);
				if (type >= LOADABLE_START && type <= LOADABLE_END) {
					final long size = core.getProgramHeaderSize(i);
					if (size > 0) {
						final long offset = core.getProgramHeaderOffset(i);
						final long address = core.getProgramHeaderAddress(i);
						ranges.add(new MemoryRange(address, size, offset));
					}
				}
			}
			// The memory implementation follows the core's word size; zero-size headers were
			// already skipped because they hold no bytes.
			if (core.is32Bit()) {
				memory = new Memory32(core.getFile(), ranges);
			} else {
				memory = new Memory64(core.getFile(), ranges);
			}
		}
		return memory;
	}

	@Override
	public SymbolResolver getSymbolResolver() {
		throw new RuntimeException("No symbol information available");
	}

	@Override
	public Module getModuleFromName(String name) {
		throw new RuntimeException("No module information available");
	}
}
