/*
 * Wraps an ELF core file as a Dump. getMemory maps its program headers of type 1 to address ranges
 * backed by file offsets. getModuleFromName finds a shared library among the given directories and
 * pairs it with the address at which the core maps it. The memory view is built on first use and
 * cached, while each call to getSymbolResolver creates a new resolver.
 */
package com.sap.jvm.tools.dumps.impl.elf.linux;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.Memory;
import com.sap.jvm.tools.dumps.api.Module;
import com.sap.jvm.tools.dumps.api.SymbolResolver;
import com.sap.jvm.tools.dumps.impl.common.AbstractMemoryImpl;
import com.sap.jvm.tools.dumps.impl.common.FileUtils;
import com.sap.jvm.tools.dumps.impl.common.Memory32;
import com.sap.jvm.tools.dumps.impl.common.Memory64;
import com.sap.jvm.tools.dumps.impl.common.MemoryRange;
import com.sap.jvm.tools.dumps.impl.common.SymbolResolverImpl;
import com.sap.jvm.tools.dumps.impl.elf.ElfFile;

import java.io.IOException;
import java.util.ArrayList;

public class LinuxCore implements Dump {
	
	private final String[] directories;
	private final ElfFile core;

	/**
	 * The directories are kept for later library searches; a file that is not a core is rejected
	 * at once.
	 */
	public LinuxCore(String fileName, String... dirs) throws IOException {
		this.directories = dirs;
		this.core = new ElfFile(fileName);
		if (!core.isCore()) {
			throw new RuntimeException(fileName + " is not a core file");
		}
	}

	private AbstractMemoryImpl memory;

	public Memory getMemory() {
		if (memory == null) {
			final ArrayList<MemoryRange> ranges = new ArrayList<MemoryRange>();
			for (int i = 0; i < core.getNrOfProgramHeaders(); i++) {
				final int type = core.getProgramHeaderType(i);
				if (type == 1) {
					final long size = core.getProgramHeaderSize(i);
					if (size > 0) {
						final long offset = core.getProgramHeaderOffset(i);
						final long address = core.getProgramHeaderAddress(i);
						ranges.add(new MemoryRange(address, size, offset));
					}
				}
			}
			if (core.is32Bit()) {
				memory = new Memory32(core.getFile(), ranges);
			} else {
				memory = new Memory64(core.getFile(), ranges);
			}
		}
		return memory;
	}

	public SymbolResolver getSymbolResolver() {
		return new SymbolResolverImpl(this);
	}

	public Module getModuleFromName(String name) {
		// Turns a module name into a library file name: "a/b/jvm" becomes "a/b/libjvm.so", and
		// "jvm" becomes "libjvm.so".
		String realName = name + ".so";
		final int slashPos = name.lastIndexOf('/');
		if (slashPos >= 0) {
			realName = realName.substring(0, slashPos) + "/lib" + realName.substring(slashPos + 1);
		} else {
			realName = "lib" + realName;
		}
		final String file = FileUtils.findBestMatch(realName, directories);
		// Any failure while opening the library or finding its mapping is rethrown unchecked.
		try {
			final ElfFile elfFile = new ElfFile(file);
			return new ModuleImpl(elfFile, name, core.getMappedAddressForLinux(elfFile));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
