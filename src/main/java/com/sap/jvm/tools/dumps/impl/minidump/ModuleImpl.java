/*
 * Represents one module of a minidump. The constructor derives the module name from its normalized
 * file name. It then walks the PE headers found in the dump's memory at the load address to record
 * each section's address and size. Symbol and field queries load the PDB file on first use from
 * the dump's directories; when the module has no PDB name, they return -1 or empty arrays.
 */
package com.sap.jvm.tools.dumps.impl.minidump;

import com.sap.jvm.tools.dumps.api.Memory;
import com.sap.jvm.tools.dumps.api.Module;
import com.sap.jvm.tools.dumps.impl.common.FileUtils;

public class ModuleImpl implements Module {
	
	private final short DOS_SIGNATURE = 0x5a4d;
	private final int PE_SIGNATURE = 0x4550;

	private final short TYPE_32 = 0x010B;
	private final short TYPE_32_PLUS = 0x020B;

	private final String name;
	private final String fileName;
	private final String fileNameWithoutSuffix;
	private final String pdbFileName;
	private PdbFile pdbFile;
	private final MiniDump dump;
	private final long[] sectionAddresses;
	private final long[] sectionSizes;

	/*package*/ ModuleImpl(MiniDump dump, String rawFileName, String rawPdbFile, long address) {
		this.dump = dump;
		this.fileName = FileUtils.normalize(rawFileName);
		int dotPos = fileName.lastIndexOf('.');
		int slashPos = fileName.lastIndexOf('/');
		// Strips a suffix only from the last path component: "C:/bin/jvm.dll" gives "C:/bin/jvm",
		// while a dot in a directory name or at index 0 is kept.
		if (dotPos > 0 && dotPos > slashPos) {
			this.fileNameWithoutSuffix = fileName.substring(0, dotPos);
		} else {
			this.fileNameWithoutSuffix = fileName;
		}
		slashPos = this.fileNameWithoutSuffix.lastIndexOf('/');
		if (slashPos >= 0) {
			this.name = this.fileNameWithoutSuffix.substring(slashPos + 1);
		} else {
			this.name = this.fileNameWithoutSuffix;
		}
		this.pdbFileName = FileUtils.normalize(rawPdbFile);

		final Memory memory = dump.getMemory();
		final short dosSignature = memory.getInt16(address);
		if (dosSignature != DOS_SIGNATURE) {
			throw new RuntimeException("Expected DOS header at start im image");
		}
		// The 32-bit value at offset 60 of the image gives the PE header's offset from the image
		// start.
		int peOffset = memory.getInt32(address + 60);
		final int peSignature = memory.getInt32(address + peOffset);
		if (peSignature != PE_SIGNATURE) {
			throw new RuntimeException("Found no PE header");
		}
		// Past the 4-byte signature, the section count sits 2 bytes in, and the optional header
		// starts 20 bytes after the end of the signature.
		peOffset += 4;
		final int nrOfSections = memory.getUint16(address + peOffset + 2);
		peOffset += 20;
		final short type = memory.getInt16(address + peOffset);
		boolean is64Bit = (type == TYPE_32_PLUS);
		if (type != TYPE_32 && type != TYPE_32_PLUS) {
			throw new RuntimeException("Unkown image type");
		}
		// the section table follows the optional header (224 bytes, 16 more for PE32+)
		long sectionOffset = peOffset + 224;
		if (is64Bit) {
			sectionOffset += 4 * 4;
		}
		sectionAddresses = new long[nrOfSections];
		sectionSizes = new long[nrOfSections];
		for (int i = 0; i < nrOfSections; i++) {
			// Section table entries are 40 bytes each; the field at 12 is added to the load
			// address, and the field at 16 is kept as the size.
			sectionAddresses[i] = memory.getUint32(address + sectionOffset + 12 + i * 40) + address;
			sectionSizes[i] = memory.getUint32(address + sectionOffset + 16 + i * 40);
		}
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public String getPdbFileName() {
		return pdbFileName;
	}

	/**
	 * Matches a suffix of the name without extension only at a path-component boundary: "jvm"
	 * matches ".../bin/jvm" but not ".../bin/libjvm".
	 */
	public boolean matches(String toMatch) {
		if (!this.fileNameWithoutSuffix.endsWith(toMatch)) {
			return false;
		}
		if (toMatch.length() == this.fileNameWithoutSuffix.length()) {
			return true;
		}
		final int slashPos = this.fileNameWithoutSuffix.length() - toMatch.length() - 1;
		return this.fileNameWithoutSuffix.charAt(slashPos) == '/';
	}

	private void ensurePdbFile() {
		if (pdbFile != null) {
			return;
		}
		if (pdbFileName == null) {
			return;
		}
		final String realName = FileUtils.findBestMatch(pdbFileName, dump.getDirectories());
		if (realName == null) {
			throw new RuntimeException("Could not find PDF file for " + pdbFileName);
		}
		this.pdbFile = new PdbFile(dump, realName, sectionAddresses, sectionSizes);
	}

	@Override
	public long getSymbolAddress(String symbol) {
		ensurePdbFile();
		if (pdbFile != null) {
			return pdbFile.getAddress(symbol);
		}
		return -1;
	}

	@Override
	public String[] getSymbols() {
		ensurePdbFile();
		if (pdbFile != null) {
			return pdbFile.getSymbols();
		}
		return new String[0];
	}

	@Override
	public int getFieldOffset(String field) {
		ensurePdbFile();
		if (pdbFile != null) {
			return pdbFile.getOffset(field);
		}
		return -1;
	}

	@Override
	public String[] getFields() {
		ensurePdbFile();
		if (pdbFile != null) {
			return pdbFile.getFields();
		}
		return new String[0];
	}
}
