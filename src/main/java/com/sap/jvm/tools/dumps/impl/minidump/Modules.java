/*
 * Parses every module list stream of a minidump into ModuleImpl objects. For each module it reads
 * the base address, the UTF-16 file name and, when the debug record carries the expected
 * signature, the PDB path. getModulesByName filters these modules with ModuleImpl.matches.
 */
package com.sap.jvm.tools.dumps.impl.minidump;

import java.util.ArrayList;

public final class Modules {
	
	private static final int PDB_70_SIGNATURE = 0x53445352;

	private final ModuleImpl[] modules;

	public Modules(MiniDump dump, long[] offsets) {
		final ArrayList<ModuleImpl> result = new ArrayList<ModuleImpl>();
		for (long offset : offsets) {
			final int nrOfModules = dump.readInt32(offset);
			offset += 4;
			for (int i = 0; i < nrOfModules; i++) {
				// Walks a module entry with a fixed layout; field widths grow to 64 bits when the
				// current offset lies at or above 4 GiB, and this shifts every later step.
				final long address = dump.readInt64(offset);
				final long nameRva;
				if (MiniDump.offsetIsLarge(offset)) {
					nameRva = dump.readInt64(offset + 20);
					offset += 28;
				} else {
					nameRva = dump.readUint32(offset + 20);
					offset += 24;
				}
				final String fileName = dump.readString(nameRva);
				offset += 52;
				long cvSize, cvRva;
				if (MiniDump.offsetIsLarge(offset)) {
					cvSize = dump.readInt64(offset);
					cvRva = dump.readInt64(offset + 8);
					offset += 16;
				} else {
					cvSize = dump.readUint32(offset);
					cvRva = dump.readUint32(offset + 4);
					offset += 8;
				}
				String pdbFile = null;
				// The PDB path is read as UTF-8 from 24 bytes into the record; a record of 24
				// bytes or fewer leaves it null.
				if (cvSize > 24) {
					final int sig = dump.readInt32(cvRva);
					if (sig == PDB_70_SIGNATURE) {
						pdbFile = dump.readUTF8String(cvRva + 24);
					}
				}
				result.add(new ModuleImpl(dump, fileName, pdbFile, address));
				if (MiniDump.offsetIsLarge(offset)) {
					offset += 16;
				} else {
					offset += 8;
				}
				offset += 16;
			}
		}
		modules = result.toArray(new ModuleImpl[result.size()]);
	}
	
	public ModuleImpl[] getModules() {
		return modules;
	}
	
	public ModuleImpl[] getModulesByName(String name) {
		final ArrayList<ModuleImpl> result = new ArrayList<ModuleImpl>();
		for (ModuleImpl module : this.modules) {
			if (module.matches(name)) {
				result.add(module);
			}
		}
		return result.toArray(new ModuleImpl[result.size()]);
	}
}
