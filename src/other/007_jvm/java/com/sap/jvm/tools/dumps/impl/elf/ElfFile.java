/*
 * Reads ELF executables, shared libraries and core files through an endian-aware data file,
 * decoding header fields on demand at fixed offsets that depend on whether the file is 32- or
 * 64-bit. The constructor first sniffs the identification bytes to choose the byte order, then
 * caches the ELF header fields. It then indexes every note entry inside note segments and
 * remembers the indexes of a few named sections. The other accessors compute entry positions from
 * the cached header offsets and entry sizes, so they all rely on that constructor work having
 * finished. On top of this come symbol table extraction, DWARF parser creation and a load-offset
 * match between a core file and another ELF image.
 */
package com.sap.jvm.tools.dumps.impl.elf;

import com.sap.jvm.tools.dumps.impl.common.AbstractDataFile;
import com.sap.jvm.tools.dumps.impl.common.BigEndianDataFile;
import com.sap.jvm.tools.dumps.impl.common.LittleEndianDataFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

public class ElfFile {
	/**
	 * Program header type values compared against the 32-bit type word at the start of each
	 * program header entry.
	 */
	public static final int PROGRAM_HEADER_TYPE_LOADABLE = 1;
	public static final int PROGRAM_HEADER_NOTE = 4;

	/**
	 * Section header type values that getSymbols treats as symbol tables; the dynamic one resolves
	 * names through .dynstr.
	 */
	public static final int SECTION_HEADER_SYMBOLS = 2;
	public static final int SECTION_HEADER_DYN_SYMBOLS = 11;

	/**
	 * Result codes of getType, each combining the class byte (32/64-bit) with the data-encoding
	 * byte; NO_ELF means the magic or either byte was unrecognised.
	 */
	private static final int NO_ELF = 0;
	private static final int ELF_32_LE = 1;
	private static final int ELF_32_BE = 2;
	private static final int ELF_64_LE = 3;
	private static final int ELF_64_BE = 4;

	/**
	 * Accepted values of the 16-bit type field at offset 16; the constructor rejects any other
	 * value.
	 */
	private static final int EXE_TYPE = 2;
	private static final int SHARED_LIB_TYPE = 3;
	private static final int CORE_TYPE = 4;

	/**
	 * Accepted values of the 16-bit machine field at offset 18; the isXxx queries compare against
	 * them.
	 */
	private static final int SPARC = 43;
	private static final int X86 = 3;
	private static final int X86_64 = 62;
	private static final int IA64 = 50;
	private static final int PPC = 21;
	private static final int ZARCH = 22;
	private static final int PARISC = 15;

	/**
	 * Rounding granularity used when printing aligned sizes and when matching segments in
	 * getMappedAddressForLinux.
	 */
	private static final long ALIGNMENT = 4096;

	/**
	 * Chosen in the constructor from the identification bytes, so every multi-byte read below
	 * already uses the file's byte order.
	 */
	private final AbstractDataFile file;

	private final boolean is32Bit;
	private final boolean isLittleEndian;

	private final int fileType;
	private final int processorType;

	private final long programHeaderOffset;
	private final long sectionHeaderOffset;
	
	private final int programHeaderEntrySize;
	private final int programHeaderEntryCount;

	private final int sectionHeaderEntrySize;
	private final int sectionHeaderEntryCount;
	private final int sectionHeaderNameIndex;
	
	/*
	 * An arrays of offsets into the file assuming that the given file is a core file with note entries.
	 */
	private final long[] noteEntryOffsets;
	
	/**
	 * Section indexes found by name in the constructor, or -1 when no section has that name; when
	 * a name repeats, the last index wins.
	 */
	private final int dynamicNameIndex;
	private final int dwarfInfoIndex;
	private final int dwarfStringIndex;
	private final int dwarfAbbrIndex;
	
	public ElfFile(String fileName) throws IOException
	{
		// The identification bytes are read with a plain stream before the data file exists,
		// because they decide which byte order the data file must use.
		int type = getType(fileName);
		if (type == NO_ELF) {
			throw new RuntimeException("Invalid elf file " + fileName);
		}
		is32Bit = ((type == ELF_32_BE) || (type == ELF_32_LE));
		isLittleEndian = ((type == ELF_32_LE) || (type == ELF_64_LE));

		if (isLittleEndian) {
			file = new LittleEndianDataFile(fileName);
		}
		else {
			file = new BigEndianDataFile(fileName);
		}
		fileType = file.readUint16(16);
		if ((fileType != EXE_TYPE) && (fileType != SHARED_LIB_TYPE) && (fileType != CORE_TYPE)) {
			throw new RuntimeException("Unknown type " + fileType);
		}
		
		processorType = file.readUint16(18);
		if ((processorType != X86) && (processorType != X86_64) && (processorType != IA64) && (processorType != SPARC) && (processorType != PARISC) && (processorType != PPC) && (processorType != ZARCH)) {
			throw new RuntimeException("Unsupported processor type");
		}
		
		if (is32Bit) {
			// In 32-bit files the header offsets are unsigned 32-bit words, widened to long; in
			// 64-bit files they are 8-byte words at later positions.
			programHeaderOffset = file.readUint32(28);
			sectionHeaderOffset = file.readUint32(32);

			programHeaderEntrySize = file.readUint16(42);
			programHeaderEntryCount = file.readUint16(44);
			sectionHeaderEntrySize = file.readUint16(46);
			sectionHeaderEntryCount = file.readUint16(48);
			sectionHeaderNameIndex = file.readUint16(50);

		} else {
			programHeaderOffset = file.readInt64(32);
			sectionHeaderOffset = file.readInt64(40);

			programHeaderEntrySize = file.readUint16(54);
			programHeaderEntryCount = file.readUint16(56);
			sectionHeaderEntrySize = file.readUint16(58);
			sectionHeaderEntryCount = file.readUint16(60);
			sectionHeaderNameIndex = file.readUint16(62);
		}
		
		// This scan can only run after is32Bit, file and the program header fields are set,
		// because the accessors and parseNoteSegement read them.
		ArrayList<Long> offsets = new ArrayList<Long>();
		for (int i = 0; i < programHeaderEntryCount; i++) {
			int headerType = getProgramHeaderType(i);
			if (headerType == PROGRAM_HEADER_NOTE) {
				parseNoteSegement(getProgramHeaderOffset(i), getProgramHeaderSize(i), offsets);
			}
		}
		// Copied into a primitive array so later note queries index by position; an empty array
		// means no note segment held an entry.
		noteEntryOffsets = new long[offsets.size()];
		for (int i = 0; i < noteEntryOffsets.length; i++) {
			noteEntryOffsets[i] = offsets.get(i);
		}
		
		int dynIndex = -1;
		int infoIndex = -1;
		int strIndex = -1;
		int abbrIndex = -1;
		// getSectionHeaderName needs sectionHeaderNameIndex, which is why this loop comes after
		// the header fields are read.
		for (int i = 0; i < sectionHeaderEntryCount; i++) {
			String name = getSectionHeaderName(i);
			if (name.equals(".dynstr")) {
				dynIndex = i;
			}
			else if (name.equals(".debug_info")) {
				infoIndex = i;
			}
			else if (name.equals(".debug_str")) {
				strIndex = i;
			}
			else if (name.equals(".debug_abbrev")) {
				abbrIndex = i;
			}
		}
		dynamicNameIndex = dynIndex;
		dwarfInfoIndex = infoIndex;
		dwarfStringIndex = strIndex;
		dwarfAbbrIndex = abbrIndex;
	}
	
	public static boolean isElfFile(String fileName) throws IOException {
		return getType(fileName) != NO_ELF;
	}
	
	/**
	 * Checks the four magic bytes, then reads the class byte (1 = 32-bit, 2 = 64-bit) and the data
	 * byte (1 = little-endian, 2 = big-endian); any other value yields NO_ELF. Because &&
	 * short-circuits, the first mismatched magic byte stops further reads.
	 */
	private static int getType(String fileName) throws IOException {
		FileInputStream fis = new FileInputStream(fileName);
		int result = 0;
		if ((fis.read() == 0x7f) &&
				(fis.read() == 'E') &&
				(fis.read() == 'L') &&
				(fis.read() == 'F')) {
			int classTag = fis.read();
			int endianTag = fis.read();
			
			if (classTag == 1) {
				if (endianTag == 1) {
					result = ELF_32_LE;
				}
				else if (endianTag == 2) {
					result = ELF_32_BE;						
				}
			}
			else if (classTag == 2) {
				if (endianTag == 1) {
					result = ELF_64_LE;
				}
				else if (endianTag == 2) {
					result = ELF_64_BE;						
				}				
			}
		}
		
		fis.close();
		return result;
	}
	
	/**
	 * Walks one note segment and records the file offset of each entry's 12-byte header (name
	 * size, descriptor size, type). It skips the padded name and descriptor, using 4-byte padding
	 * for 32-bit and 8-byte padding for 64-bit. Example for a 32-bit file with size 24, name size
	 * 5 and descriptor size 4: curr becomes 12 + 8 + 4 = 24, and 24 + 12 < 24 fails, so one entry
	 * is recorded. The loop ends once fewer than 13 bytes are left.
	 */
	private void parseNoteSegement(long offset, long size, ArrayList<Long> offsets) {
		long curr = 0;
		while (curr + 12 < size) {
			offsets.add(offset + curr);
			long nameSize = file.readUint32(offset + curr);
			long descSize = file.readUint32(offset + curr + 4);
			curr += 12;
			if (is32Bit) {
				curr += alignUp(nameSize, 4);
				curr += alignUp(descSize, 4);
			}
			else {
				curr += alignUp(nameSize, 8);
				curr += alignUp(descSize, 8);
			}
		}
	}
	
	public boolean isCore()
	{
		return fileType == CORE_TYPE;
	}

	public boolean isExe() {
		return fileType == EXE_TYPE;
	}

	public boolean isSharedLib() {
		return fileType == SHARED_LIB_TYPE;
	}

	public boolean isX86() {
		return processorType == X86;
	}

	public boolean isAmd64() {
		return processorType == X86_64;
	}

	public boolean isSparc() {
		return processorType == SPARC;
	}

	public boolean isPaRisc() {
		return processorType == PARISC;
	}

	public boolean isPowerPC() {
		return processorType == PPC;
	}

	public boolean isZArch() {
		return processorType == ZARCH;
	}

	public boolean isIA64() {
		return processorType == IA64;
	}

	public int getNrOfProgramHeaders()
	{
		return programHeaderEntryCount;
	}
	
	public int getNrOfSectionHeaders()
	{
		return sectionHeaderEntryCount;
	}
	
	/**
	 * Each program header entry starts at programHeaderOffset + index * programHeaderEntrySize;
	 * the type word sits at offset 0 for both classes.
	 */
	public int getProgramHeaderType(int index)
	{
		assert (index >= 0);
		assert (index < programHeaderEntryCount);
		return file.readInt32(programHeaderOffset + (index * programHeaderEntrySize));
	}

	public long getProgramHeaderOffset(int index)
	{
		assert (index >= 0);
		assert (index < programHeaderEntryCount);

		if (is32Bit) {
			return file.readUint32(programHeaderOffset + (index * programHeaderEntrySize) + 4);
		}
		else {
			return file.readInt64(programHeaderOffset + (index * programHeaderEntrySize) + 8);
		}		
	}
	
	public long getProgramHeaderAddress(int index)
	{
		assert (index >= 0);
		assert (index < programHeaderEntryCount);
		if (is32Bit) {
			return file.readUint32(programHeaderOffset + (index * programHeaderEntrySize) + 8);
		}
		else {
			return file.readInt64(programHeaderOffset + (index * programHeaderEntrySize) + 16);
		}		
	}

	public long getProgramHeaderSize(int index)
	{
		assert (index >= 0);
		assert (index < programHeaderEntryCount);
		if (is32Bit) {
			return file.readUint32(programHeaderOffset + (index * programHeaderEntrySize) + 16);
		}
		else {
			return file.readInt64(programHeaderOffset + (index * programHeaderEntrySize) + 32);
		}		
	}

	public long getProgramHeaderMemSize(int index)
	{
		assert (index >= 0);
		assert (index < programHeaderEntryCount);
		if (is32Bit) {
			return file.readUint32(programHeaderOffset + (index * programHeaderEntrySize) + 20);
		}
		else {
			return file.readInt64(programHeaderOffset + (index * programHeaderEntrySize) + 40);
		}		
	}

	/**
	 * The flags word lies at different positions in the two layouts: after the sizes (offset 24)
	 * in 32-bit entries, and directly after the type (offset 4) in 64-bit entries.
	 */
	public int getProgramHeaderFlags(int index)
	{
		assert (index >= 0);
		assert (index < programHeaderEntryCount);
		if (is32Bit) {
			return file.readInt32(programHeaderOffset + (index * programHeaderEntrySize) + 24);
		}
		else {
			return file.readInt32(programHeaderOffset + (index * programHeaderEntrySize) + 4);
		}		
	}

	public boolean getProgramHeaderIsWritable(int index)
	{
		assert (index >= 0);
		assert (index < programHeaderEntryCount);
		// Bit 0x2 of the flags word marks the segment as writable.
		return (getProgramHeaderFlags(index) & 0x2) == 0x2;
	}
	
	public boolean is32Bit()
	{
		return is32Bit;
	}

	public boolean isLittleEndian()
	{
		return isLittleEndian;
	}
	
	public AbstractDataFile getFile()
	{
		return file;
	}
	
	public int getNrOfNoteEntries()
	{
		return noteEntryOffsets.length;
	}
	
	/**
	 * The name bytes begin right after the 12-byte note header.
	 */
	public long getNoteNameOffset(int index)
	{
		return noteEntryOffsets[index] + 12;
	}

	public long getNoteNameSize(int index)
	{
		return file.readUint32(noteEntryOffsets[index]);
	}	
	
	/**
	 * The descriptor follows the name padded to 4 or 8 bytes. Example for a 64-bit file: entry at
	 * 0x200 with name size 5 gives 0x200 + 12 + 8 = 0x214.
	 */
	public long getNoteDescOffset(int index)
	{
		if (is32Bit) {
			return noteEntryOffsets[index] + 12 + alignUp(getNoteNameSize(index), 4);
		}
		else {
			return noteEntryOffsets[index] + 12 + alignUp(getNoteNameSize(index), 8);
		}
	}

	public long getNoteDescSize(int index)
	{
		return file.readUint32(noteEntryOffsets[index] + 4);
	}	

	public int getNoteType(int index)
	{
		return file.readInt32(noteEntryOffsets[index] + 8);
	}
	
	/**
	 * Rounds val up to a multiple of a power-of-two alignment by adding alignment-1 and clearing
	 * the low bits. Example: (5 + 3) & ~3 = 8, while 8 stays 8 and 0 stays 0.
	 */
	private static long alignUp(long val, long alignment) {
		assert ((alignment & (alignment - 1)) == 0);
		return (val + alignment - 1) & (~(alignment - 1));
	}
	
	/**
	 * Returns true when every byte of [address, address+size) lies inside the file-backed part of
	 * some loadable segment, and an empty or negative size counts as mapped. When a segment covers
	 * only the start of the range, the rest is checked recursively. Example: segment at 0x1000
	 * with file size 0x2000 and range 0x2800 of size 0x1000 give leftSize 0x800, so the call
	 * continues with 0x3000 and size 0x800.
	 */
	private final boolean rangeIsFileMapped(long address, long size)
	{
		if (size <= 0) {
			return true;
		}
		for (int i = 0; i < getNrOfProgramHeaders(); i++) {
			if (getProgramHeaderType(i) == PROGRAM_HEADER_TYPE_LOADABLE) {
				long fileSize = getProgramHeaderSize(i);
				long fileAddress = getProgramHeaderAddress(i);
				if ((fileSize > 0) && (address >= fileAddress) && (address - fileAddress < fileSize)) {
					if (address + size <= fileAddress + fileSize) {
						return true;
					}
					long leftSize = (fileAddress + fileSize) - address;
					// Check the part of the range beyond this segment.
					return rangeIsFileMapped(address + leftSize, size - leftSize);
				}
			}
		}
		return false;
	}
	
	public void printProgramHeader(PrintStream out)
	{
		for (int i = 0; i < getNrOfProgramHeaders(); i++) {
			long type = getProgramHeaderType(i);
			long fileOffset = getProgramHeaderOffset(i);
			long fileSize = getProgramHeaderSize(i);
			long memOffset = getProgramHeaderAddress(i);
			long memSize = getProgramHeaderMemSize(i);
			
			out.println("type: 0x" + Long.toHexString(type) +
					" file offset 0x" + Long.toHexString(fileOffset) + 
					" file size 0x" +  Long.toHexString(fileSize) + 
					" file size aligned 0x" +  Long.toHexString(alignUp(fileSize, ALIGNMENT)) + 
					" address 0x" + Long.toHexString(memOffset) +
					" mem size 0x" + Long.toHexString(memSize) +
					" mem size aligned 0x" + Long.toHexString(alignUp(memSize, ALIGNMENT)) +
					" unmapped size 0x" + Long.toHexString(alignUp(memSize, ALIGNMENT) - alignUp(fileSize, ALIGNMENT)) +
					(getProgramHeaderIsWritable(i) ? " writable" : " non writable")
				 );
		}
	}
	
	/**
	 * Expects other to begin with a read-only loadable segment followed by a writable one.
	 * Searches this file's program headers for one that has no file data and whose aligned memory
	 * size equals other's aligned first-segment file size. It then requires that the place of
	 * other's second segment, shifted by the same gap, is backed by file data for both its file
	 * part (mr1) and its remaining memory part (mr2). The result is the distance from other's
	 * first segment address to the matching header's address.
	 */
	public long getMappedAddressForLinux(ElfFile other) {
		// First check that we understand the criteria of the address mapping 
		if (other.getProgramHeaderType(0) != PROGRAM_HEADER_TYPE_LOADABLE) {
			throw new RuntimeException("Expected loadable segment first");
		}
		if (other.getProgramHeaderType(1) != PROGRAM_HEADER_TYPE_LOADABLE) {
			throw new RuntimeException("Expected loadable segment second");
		}
		if (other.getProgramHeaderIsWritable(0)) {
			throw new RuntimeException("Expected read-only first segment");
		}
		if (!other.getProgramHeaderIsWritable(1)) {
			throw new RuntimeException("Expected writabke second segment");
		}
		// First segment info.
		long fs1 = alignUp(other.getProgramHeaderSize(0), ALIGNMENT);
		// Gap between first and second segment.
		long gap = other.getProgramHeaderAddress(1) - other.getProgramHeaderAddress(0);
		
		// Second segment info.
		long mr1 = alignUp(other.getProgramHeaderSize(1), ALIGNMENT);
		// Memory-only tail of the second segment after both sizes are aligned; when it is 0, the
		// second rangeIsFileMapped call returns true at once.
		long mr2 = alignUp(other.getProgramHeaderMemSize(1), ALIGNMENT) - mr1;	
		
		for (int i = 0; i < getNrOfProgramHeaders(); i++) {
			// Entry without file data whose aligned mem size equals the first segment's aligned file size
			if ((getProgramHeaderSize(i) == 0) && alignUp(getProgramHeaderMemSize(i), ALIGNMENT) == fs1) {
				// Example: other's segments at 0x0 and 0x201000 give a gap of 0x201000; a
				// candidate at 0x7f0000000000 is then probed at 0x7f0000201000, and a match
				// returns 0x7f0000000000.
				long address = getProgramHeaderAddress(i) + gap;
				if (rangeIsFileMapped(address, mr1) && rangeIsFileMapped(address + mr1, mr2)) {
					// The offset to be added
					return getProgramHeaderAddress(i) - other.getProgramHeaderAddress(0);
				}
			}
		}
		// Reached when no candidate header satisfies both size and mapping checks.
		throw new RuntimeException("Could not match");
	}

	public int getSectionHeaderType(int index)
	{
		assert (index >= 0);
		assert (index < getNrOfSectionHeaders());
		// The section type is the second 32-bit word of each section header entry, at offset 4 in
		// both classes.
		return file.readInt32(sectionHeaderOffset + (index * sectionHeaderEntrySize) + 4);
	}

	public long getSectionHeaderOffset(int index)
	{
		assert (index >= 0);
		assert (index < getNrOfSectionHeaders());

		if (is32Bit) {
			return file.readUint32(sectionHeaderOffset + (index * sectionHeaderEntrySize) + 16);
		}
		else {
			return file.readInt64(sectionHeaderOffset + (index * sectionHeaderEntrySize) + 24);
		}
	}

	public long getSectionHeaderSize(int index)
	{
		assert (index >= 0);
		assert (index < getNrOfSectionHeaders());

		if (is32Bit) {
			return file.readUint32(sectionHeaderOffset + (index * sectionHeaderEntrySize) + 20);
		}
		else {
			return file.readInt64(sectionHeaderOffset + (index * sectionHeaderEntrySize) + 32);
		}
	}

	/**
	 * Returns the per-entry size field of a section; for symbol tables it divides the section size
	 * into the entry count in addSymbols.
	 */
	public long getSectionHeaderEntrySize(int index)
	{
		assert (index >= 0);
		assert (index < getNrOfSectionHeaders());

		if (is32Bit) {
			return file.readUint32(sectionHeaderOffset + (index * sectionHeaderEntrySize) + 36);
		}
		else {
			return file.readInt64(sectionHeaderOffset + (index * sectionHeaderEntrySize) + 56);
		}
	}

	public String getSectionHeaderName(int index)
	{
		assert (index >= 0);
		assert (index < getNrOfSectionHeaders());

		// The section names are located in the section header string table
		return getStringTableEntry(file.readUint32(sectionHeaderOffset + (index * sectionHeaderEntrySize)));
	}
	
	/**
	 * The caller passes a byte offset into the string table whose section index came from the ELF
	 * header, not a string number. The string is read starting at that offset.
	 */
	public String getStringTableEntry(long index)
	{
		// Read string from the section header string table,
		// the offset into the table must be provided.
		long offset = getSectionHeaderOffset(sectionHeaderNameIndex);
		assert (index >= 0);
		assert (index < getSectionHeaderSize(sectionHeaderNameIndex));
		
		return file.readUTF8String(offset + index);
	}
	
	/**
	 * Relies on the constructor having found a .dynstr section; dynamicNameIndex is used as a
	 * section index without a check here.
	 */
	public String getDynamicStringTableEntry(long index)
	{
		// Read string from the dynamic string table,
		// the offset into the table must be provided.
		long offset = getSectionHeaderOffset(dynamicNameIndex);
		assert (index >= 0);
		assert (index < getSectionHeaderSize(dynamicNameIndex));
		
		return file.readUTF8String(offset + index);
	}	
	
	public void printSectionHeader(PrintStream out)
	{
		for (int i = 0; i < getNrOfSectionHeaders(); i++) {
			long type = getSectionHeaderType(i);
			long fileOffset = getSectionHeaderOffset(i);
			long fileSize = getSectionHeaderSize(i);
			long entrySize = getSectionHeaderEntrySize(i);
			String name = getSectionHeaderName(i);
			
			out.println("name: " + name +
					"type: 0x" + Long.toHexString(type) +
					" file offset 0x" + Long.toHexString(fileOffset) + 
					" file size 0x" +  Long.toHexString(fileSize) + 
					" file size aligned 0x" +  Long.toHexString(alignUp(fileSize, ALIGNMENT)) + 
					" entry size 0x" +  Long.toHexString(entrySize));
		}		
	}
	
	/**
	 * Decodes each fixed-size symbol entry of one section and appends it to result; nothing is
	 * added when the entry size or section size is zero or less. Example: size 0x180 and entry
	 * size 0x18 give 16 entries.
	 */
	private void addSymbols(int index, boolean isDynamic, ArrayList<Symbol> result) {
		long offset = getSectionHeaderOffset(index);
		long size = getSectionHeaderSize(index);
		long entrySize = getSectionHeaderEntrySize(index);
		if ((entrySize <= 0) || (size <= 0)) {
			return;
		}
		
		if (is32Bit) {
			int nrOfEntries = (int)(size / entrySize);
			for (int i = 0; i < nrOfEntries; i++) {
				String name;
				if (isDynamic) {
					name = getDynamicStringTableEntry(file.readUint32(offset));
				}
				else {
					// Static symbol names come from the string section named in this symbol
					// section's link field, at offset 24 in 32-bit section headers and 40 in
					// 64-bit ones.
					long link = file.readUint32(sectionHeaderOffset + (index * sectionHeaderEntrySize) + 24);
					name = file.readUTF8String(getSectionHeaderOffset((int) link) + file.readUint32(offset));
				}
				long value = file.readUint32(offset + 4);
				long sizeValue = file.readUint32(offset + 8);
				// The info byte is masked to 0..255 so it reaches Symbol unsigned.
				int info = (int)(file.readInt8(offset + 12) & 0xffL);
				int sectionIndex =file.readUint16(offset + 14);
				result.add(new Symbol(name, value, sizeValue, info, sectionIndex));
				offset += entrySize;
			}
		}
		else {
			int nrOfEntries = (int)(size / entrySize);
			for (int i = 0; i < nrOfEntries; i++) {
				String name;
				if (isDynamic) {
					name = getDynamicStringTableEntry(file.readUint32(offset));
				}
				else {
					long link = file.readUint32(sectionHeaderOffset + (index * sectionHeaderEntrySize) + 40);
					name = file.readUTF8String(getSectionHeaderOffset((int) link) + file.readUint32(offset));
				}
				// 64-bit entries keep info and section index before the 8-byte value and size,
				// unlike the 32-bit order read above.
				long value = file.readInt64(offset + 8);
				long sizeValue = file.readInt64(offset + 16);
				int info = (int)(file.readInt8(offset +  4) & 0xffL);
				int sectionIndex =file.readUint16(offset + 6);
				result.add(new Symbol(name, value, sizeValue, info, sectionIndex));
				offset += entrySize;
			}
		}		
	}
	
	/**
	 * Collects entries from all static and dynamic symbol sections in section order; a symbol
	 * present in both tables appears twice.
	 */
	public Symbol[] getSymbols() {
		ArrayList<Symbol> result = new ArrayList<Symbol>();
		for (int i = 0; i < getNrOfSectionHeaders(); i++) {
			int type = getSectionHeaderType(i);			
			if ((type == SECTION_HEADER_SYMBOLS) || (type == SECTION_HEADER_DYN_SYMBOLS)) {
				addSymbols(i, (type == SECTION_HEADER_DYN_SYMBOLS), result);
			}
		}
		return result.toArray(new Symbol[result.size()]);
	}
	
	public void printSymbols(PrintStream out) {
		Symbol[] symbols = getSymbols();
		for (Symbol symbol : symbols) {
			out.println(symbol);
		}
	}
	
	/**
	 * Returns null unless .debug_info, .debug_abbrev and .debug_str were all found; only the
	 * string section's offset, not its size, is passed on.
	 */
	public Dwarf2Parser getDwarf2Parser()
	{
		if ((dwarfInfoIndex != -1) && (dwarfAbbrIndex != -1) && (dwarfStringIndex != -1)) {
			return new Dwarf2Parser(file, 
					getSectionHeaderOffset(dwarfInfoIndex), getSectionHeaderSize(dwarfInfoIndex), 
					getSectionHeaderOffset(dwarfStringIndex), 
					getSectionHeaderOffset(dwarfAbbrIndex), getSectionHeaderSize(dwarfAbbrIndex));
		}
		return null;
	}
	
}
