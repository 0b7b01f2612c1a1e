/*
 * Parses an ELF file by first sniffing its identification bytes with a plain stream to learn word
 * size and byte order, then opening a matching little- or big-endian data file and reading header
 * fields at fixed offsets. The constructor walks every program header to record where each note
 * entry starts, and walks every section header to remember the indices of the dynamic string,
 * symbol string and DWARF sections by name. Accessors then compute each entry's position as table
 * offset plus index times entry size, so all of them depend on the header fields read first.
 * Symbol reading, the DWARF parser factory and the load-address matching in
 * getMappedAddressForLinux all build on these cached offsets and indices.
 */
package com.sap.jvm.tools.dumps.impl.elf;

import com.sap.jvm.tools.dumps.impl.common.AbstractDataFile;
import com.sap.jvm.tools.dumps.impl.common.BigEndianDataFile;
import com.sap.jvm.tools.dumps.impl.common.LittleEndianDataFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Parser for ELF files
 */
public class ElfFile {
	
	// Type of Program Header Entry to load into memory.
	public static final int PROGRAM_HEADER_TYPE_LOADABLE = 0x1;

	// Type of Program Header Entry for a note segment
	public static final int PROGRAM_HEADER_NOTE = 0x4;
	
	// Section Header of symbols
	public static final int SECTION_HEADER_SYMBOLS = 0x2;
	  
	// Section Header of dynamic symbols
	public static final int SECTION_HEADER_DYN_SYMBOLS = 0xb;
	
	// Internal Types for different ELF headers
	private static final int NO_ELF = 0;
	/**
	 * Codes returned by getType, combining the ELF class byte (1 for 32-bit, 2 for 64-bit) with
	 * the data byte (1 for little endian, 2 for big endian).
	 */
	private static final int ELF_32_LE = 1;
	private static final int ELF_32_BE = 2;
	private static final int ELF_64_LE = 3;
	private static final int ELF_64_BE = 4;
	
	// Type of ELF File
	private static final int EXE_TYPE = 0x2;
	private static final int SHARED_LIB_TYPE = 0x3;
	private static final int CORE_TYPE = 0x4;
	
	// Types of different Processors
	private static final int SPARC = 0x2b;
	/**
	 * Values compared against the machine field read at 0x12; the constructor rejects any machine
	 * not in this list.
	 */
	private static final int X86 = 0x3;
	private static final int X86_64 = 0x3e;
	private static final int IA64 = 0x32;
	private static final int PPC = 0x15;
	private static final int ZARCH = 0x16;
	private static final int PARISC = 0xf;
	
	// Alignment within elf
	private static final long ALIGNMENT = 0x1000;
	
	// Entry to access data on file
	private final AbstractDataFile file;
	
	// Is the file 32bit?
	private final boolean is32Bit;
	
	// Is the file in little endian order?
	private final boolean isLittleEndian;
	
	// File type (e.g. is it an exe?)
	private final int fileType;

	// Processor type (e.g. x86 or x86_64)
	private final int processorType;
	
	// File offset to Program Header section
	private final long programHeaderOffset;
	
	// File offset to Section Header section
	private final long sectionHeaderOffset;
	
	// Size of Program Header entry
	private final int programHeaderEntrySize;
	
	// Number of Program Header entries
	private final int programHeaderEntryCount;
	
	// Size of Section Header entry
	private final int sectionHeaderEntrySize;
	
	// Number of Section Header entries
	private final int sectionHeaderEntryCount;
	
	// Name index of section header
	private final int sectionHeaderNameIndex;
	
	// String Table Index
	private final int sectionStrTabIndex;
	
	// File offsets to the note entries
	private final long[] noteEntryOffsets;
	
	// Index of .dynstr section
	private final int dynamicNameIndex;
	
	// Index of .debug_info section
	private final int dwarfInfoIndex;
	
	// Index of .debug_str section
	private final int dwarfStringIndex;
	
	// Index of .debug_abbrev section
	private final int dwarfAbbrIndex;
	
	
	/**
	 * Throws RuntimeException when the file is not ELF or has an unlisted file type or machine;
	 * IOException comes from opening or reading the file.
	 */
	public ElfFile(String fileName) throws IOException {
		
		// The byte order has to be known before any multi-byte header field can be read, so the
		// identification bytes are read separately before the data file is created.
		int type = getType(fileName);
		if (type == NO_ELF) {
			throw new RuntimeException("Invalid elf file "+fileName);
		}
		
		is32Bit = type == ELF_32_BE || type == ELF_32_LE;
		isLittleEndian = type == ELF_32_LE || type == ELF_64_LE;
		
		if (isLittleEndian) {
			file = new LittleEndianDataFile(fileName);
		}
		else {
			file = new BigEndianDataFile(fileName);
		}
		
		
		// The type field sits right after the 16 identification bytes, at the same offset for both
		// classes.
		fileType = file.readUint16(0x10);
		if (fileType != EXE_TYPE && fileType != SHARED_LIB_TYPE && fileType != CORE_TYPE) {
			throw new RuntimeException("Unknown type " + fileType);
		}
		
		processorType = file.readUint16(0x12);
		if (processorType != X86 && processorType != X86_64 && processorType != IA64 && processorType != SPARC && processorType != PARISC && processorType != PPC && processorType != ZARCH) {
			throw new RuntimeException("Unsupported processor type");
		}
		
		// The 64-bit header uses 8-byte entry and table offset fields, which shifts every later
		// field; for example, the program header table offset is at 0x1c after a 4-byte entry
		// point in 32-bit files, but at 0x20 in 64-bit files.
		if (is32Bit) {
			programHeaderOffset = file.readUint32(0x1c);
			sectionHeaderOffset = file.readUint32(0x20);
			programHeaderEntrySize = file.readUint16(0x2a);
			programHeaderEntryCount = file.readUint16(0x2c);
			sectionHeaderEntrySize = file.readUint16(0x2e);
			sectionHeaderEntryCount = file.readUint16(0x30);
			sectionHeaderNameIndex = file.readUint16(0x32);
		}
		else {
			programHeaderOffset = file.readInt64(0x20);
			sectionHeaderOffset = file.readInt64(0x28);
			programHeaderEntrySize = file.readUint16(0x36);
			programHeaderEntryCount = file.readUint16(0x38);
			sectionHeaderEntrySize = file.readUint16(0x3a);
			sectionHeaderEntryCount = file.readUint16(0x3c);
			sectionHeaderNameIndex = file.readUint16(0x3e);
		}
		
		// Every note segment is scanned in program header order, so a note's index in
		// noteEntryOffsets follows that order across all segments.
		ArrayList<Long> offsets = new ArrayList<Long>();
		for (int i = 0; i < programHeaderEntryCount; i++) {
			int headerType = getProgramHeaderType(i);
			if (headerType == PROGRAM_HEADER_NOTE) {
				parseNoteSegement(getProgramHeaderOffset(i), getProgramHeaderSize(i), offsets);
			}
		}
		
		noteEntryOffsets = new long[offsets.size()];
		for (int i = 0; i < noteEntryOffsets.length; i++) {
			noteEntryOffsets[i] = offsets.get(i);
		}
		
		// -1 marks a section that was not found; if two sections share a name, the later index
		// overwrites the earlier one.
		int dynIndex = -1;
		int infoIndex = -1;
		int strIndex = -1;
		int abbrIndex = -1;
		int strTabIndex = -1;
		// getSectionHeaderName reads through sectionHeaderNameIndex, so this loop must run after
		// that field has been assigned above.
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
			else if (name.equals(".strtab")) {
				strTabIndex = i;
			}
		
		}
		dynamicNameIndex = dynIndex;
		dwarfInfoIndex = infoIndex;
		dwarfStringIndex = strIndex;
		dwarfAbbrIndex = abbrIndex;
		sectionStrTabIndex = strTabIndex;
	}
	
	/**
	 * Only the magic and class/data bytes are checked, so a true result can still be followed by a
	 * constructor failure for an unlisted type or machine.
	 */
	public static boolean isElfFile(String fileName) throws IOException {
		return getType(fileName) != NO_ELF;
	}

	/**
	 * read() returns -1 at end of file, so a file shorter than the magic yields NO_ELF; the
	 * short-circuit && skips the remaining reads after the first mismatch.
	 */
	private static int getType(String fileName) throws IOException {

		FileInputStream fis = new FileInputStream(fileName);

		int result = NO_ELF;
		// These four bytes are 0x7f followed by the ASCII letters E, L and F.
		if (fis.read() == 0x7f && fis.read() == 0x45 && fis.read() == 0x4c && fis.read() == 0x46) {
			int classTag = fis.read();
			int endianTag = fis.read();
			if (classTag == 1) {
				if (endianTag == 1) {
					result = ELF_32_LE;
				} else if (endianTag == 2) {
					result = ELF_32_BE;
				}
			}
			else if (classTag == 2) {
				if (endianTag == 1) {
					result = ELF_64_LE;
				} else if (endianTag == 2) {
					result = ELF_64_BE;
				}
			}

		}
		fis.close();
		return result;
	}

	public boolean isCore() {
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
	
	public int getNrOfProgramHeaders() {
		return programHeaderEntryCount;
	}
	
	public int getNrOfSectionHeaders() {
		return sectionHeaderEntryCount;
	}
	
	/**
	 * The entry type is the first 4-byte field in both layouts, so no class check is needed.
	 */
	public int getProgramHeaderType(int index) {
		assert index >= 0;
		assert index < programHeaderEntryCount;
		return file.readInt32(programHeaderOffset + index*programHeaderEntrySize);
	}
	
	/**
	 * In 64-bit entries the flags word moves up to offset 4, which pushes the file offset to 0x8.
	 */
	public long getProgramHeaderOffset(int index) {
		assert index >= 0;
		assert index < programHeaderEntryCount;
		if (is32Bit) {
			return file.readUint32(programHeaderOffset + index*programHeaderEntrySize + 0x4);
		} else {
			return file.readInt64(programHeaderOffset + index*programHeaderEntrySize + 0x8);
		}
	}
	
	public long getProgramHeaderAddress(int index) {
		assert index >= 0;
		assert index < programHeaderEntryCount;
		if (is32Bit) {
			return file.readUint32(programHeaderOffset + index*programHeaderEntrySize + 0x8);
		} else {
			return file.readInt64(programHeaderOffset + index*programHeaderEntrySize + 0x10);
		}
	}
	
	/**
	 * Returns the segment's size in the file, while getProgramHeaderMemSize returns its size in
	 * memory; the difference is the memory-only tail.
	 */
	public long getProgramHeaderSize(int index) {
		assert index >= 0;
		assert index < programHeaderEntryCount;
		if (is32Bit) {
			return file.readUint32(programHeaderOffset + index*programHeaderEntrySize + 0x10);
		} else {
			return file.readInt64(programHeaderOffset + index*programHeaderEntrySize + 0x20);
		}
	}
	
	public long getProgramHeaderMemSize(int index) {
		assert index >= 0;
		assert index < programHeaderEntryCount;
		if (is32Bit) {
			return file.readUint32(programHeaderOffset + index*programHeaderEntrySize + 0x14);
		} else {
			return file.readInt64(programHeaderOffset + index*programHeaderEntrySize + 0x28);
		}
	}
	
	/**
	 * The flags sit at the end of a 32-bit entry but second in a 64-bit entry.
	 */
	public int getProgramHeaderFlags(int index) {
		assert index >= 0;
		assert index < programHeaderEntryCount;
		if (is32Bit) {
			return file.readInt32(programHeaderOffset + index*programHeaderEntrySize + 0x18);
		} else {
			return file.readInt32(programHeaderOffset + index*programHeaderEntrySize + 0x4);
		}
	}
	
	/**
	 * Bit 0x2 is the write permission; flags 0x6 (read and write) give 0x6 & 0x2 = 0x2, which is
	 * true.
	 */
	public boolean getProgramHeaderIsWritable(int index) {
		assert index >= 0;
		assert index < programHeaderEntryCount;
		return (getProgramHeaderFlags(index) & 0x2) == 0x2;
	}
	
	public boolean is32Bit() {
		return is32Bit;
	}
	
	public boolean isLittleEndian() {
		return isLittleEndian;
	}
	
	public AbstractDataFile getFile() {
		return file;
	}
	
	/**
	 * Parses a note segment and adds the offsets to the note entries to the offsets array
	 * @param offset Offset to the start of the segment
	 * @param size Size of the segment
	 * @param offsets Array to add the offsets to
	 */
	private void parseNoteSegement(long offset, long size, ArrayList<Long> offsets) {
		// Each note has a 12-byte header (name size, descriptor size, type) followed by the name
		// and the descriptor, each padded to 4 or 8 bytes. Example for 64-bit: a name size of 5
		// and a descriptor size of 0x150 advance curr by 12 + 8 + 0x150. An entry is recorded only
		// when more than 12 bytes of the segment remain.
		long curr = 0;
		while (curr + 12 < size) {
			offsets.add(offset + curr);
			long nameSize = file.readUint32(offset+curr);
			long descSize = file.readUint32(offset+curr+0x4);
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
	
	public int getNrOfNoteEntries() {
		return noteEntryOffsets.length;
	}
	
	/**
	 * The name starts directly after the 12-byte note header.
	 */
	public long getNoteNameOffset(int index) {
		return noteEntryOffsets[index] + 12;
	}
	
	public long getNoteNameSize(int index) {
		return file.readUint32(noteEntryOffsets[index]);
	}
	
	/**
	 * Must use the same padding as parseNoteSegement, or the descriptor offset would drift from
	 * the scanned layout.
	 */
	public long getNoteDescOffset(int index) {
		if (is32Bit) {
			return noteEntryOffsets[index] + 12 + alignUp(getNoteNameSize(index), 4);
		} else {
			return noteEntryOffsets[index] + 12 + alignUp(getNoteNameSize(index), 8);
		}
	}
		
	public long getNoteDescSize(int index) {
		return file.readUint32(noteEntryOffsets[index] + 4);
	}
	
	public int getNoteType(int index) {
		return file.readInt32(noteEntryOffsets[index] + 8);
	}
	
	/**
	 * alignment must be a power of two. Example: alignUp(0x1234, 0x1000) = (0x1234 + 0xfff) &
	 * ~0xfff = 0x2000, and an already aligned 0x2000 stays 0x2000.
	 */
	private static long alignUp(long val, long alignment) {
		assert (alignment & (alignment-1)) == 0;
		return (val + alignment - 1) & (~(alignment-1));
	}
	
	/**
	 * Checks whether the virtual range [address, address + size) is covered by the file-backed
	 * part of loadable segments, starting each segment at its virtual address and ending it after
	 * its file size. A range that runs past a segment's end recurses on the remainder. Example:
	 * with a segment at 0x1000 and file size 0x800, the range 0x1400 with size 0x600 leaves 0x200
	 * bytes at 0x1800, which must lie in another segment. The search stops at the first segment
	 * containing the start, and an empty or negative size counts as mapped.
	 */
	private final boolean rangeIsFileMapped(long address, long size) {
		if (size <= 0) {
			return true;
		}
		
		for (int i = 0; i < getNrOfProgramHeaders(); i++) {
			if (getProgramHeaderType(i) == PROGRAM_HEADER_TYPE_LOADABLE) {
				long fileSize = getProgramHeaderSize(i);
				long fileAddress = getProgramHeaderAddress(i);
				if (address >= fileAddress && address < fileAddress+fileSize) {
					if (address + size <= fileAddress+fileSize) {
						return true;
					}
					else {
						long leftSize = fileAddress+fileSize - address;
						return rangeIsFileMapped(address + leftSize, size - leftSize);
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * The unmapped size is the page-aligned memory size minus the page-aligned file size, which is
	 * the part with no file data behind it.
	 */
	public void printProgramHeader(PrintStream out) {
		for (int i = 0; i < getNrOfProgramHeaders(); i++) {
			long type = getProgramHeaderType(i);
			long fileOffset = getProgramHeaderOffset(i);
			long fileSize = getProgramHeaderSize(i);
			long memOffset = getProgramHeaderAddress(i);
			long memSize = getProgramHeaderMemSize(i);
			out.println("type: " + "0x" + Long.toHexString(type) + " file offset 0x" + Long.toHexString(fileOffset) + " file size 0x"+Long.toHexString(fileSize)+" file size aligned 0x" + Long.toHexString(alignUp(fileSize, ALIGNMENT)) + " address 0x" +Long.toHexString(memOffset) + " mem size 0x" + Long.toHexString(memSize) + " mem size aligned 0x" + Long.toHexString(alignUp(memSize, ALIGNMENT)) + " unmapped size 0x" + Long.toHexString(alignUp(memSize, ALIGNMENT) - alignUp(fileSize, ALIGNMENT)) + (getProgramHeaderIsWritable(i) ? " writable" : " non writable"));
		}
	}
	
	/**
	 * other must start with a read-only loadable segment followed by a writable one; otherwise a
	 * RuntimeException is thrown. fs1 is other's first segment file size rounded to a page, gap is
	 * the distance between its two segment addresses, mr1 is the second segment's file part
	 * rounded, and mr2 is the memory beyond that. The first of this file's segments that has file
	 * data and a rounded memory size of fs1, and whose second segment range is file-mapped, gives
	 * the returned shift. Example: other's segments at 0 and 0x21a000 with a match at
	 * 0x7f0000000000 return 0x7f0000000000.
	 */
	public long getMappedAddressForLinux(ElfFile other) {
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
		
		long fs1 = alignUp(other.getProgramHeaderSize(0), ALIGNMENT);
		long gap = other.getProgramHeaderAddress(1) - other.getProgramHeaderAddress(0);
		long mr1 = alignUp(other.getProgramHeaderSize(1), ALIGNMENT);
		long mr2 = alignUp(other.getProgramHeaderMemSize(1), ALIGNMENT) - mr1;
		for (int i = 0; i < getNrOfProgramHeaders(); i++) {
			if (getProgramHeaderSize(i) != 0 && alignUp(getProgramHeaderMemSize(i), ALIGNMENT) == fs1) {
				long address = getProgramHeaderAddress(i) + gap;
				if (rangeIsFileMapped(address, mr1) && rangeIsFileMapped(address + mr1, mr2)) {
					return getProgramHeaderAddress(i) - other.getProgramHeaderAddress(0);
				}
			}
		}
		throw new RuntimeException("Could not match");
	}
	
	/**
	 * The name offset is at 0 and the type is at 4 in both section header layouts.
	 */
	public int getSectionHeaderType(int index) {
		assert index >= 0;
		assert index < getNrOfSectionHeaders();
		return file.readInt32(sectionHeaderOffset + index*sectionHeaderEntrySize + 4);
	}
	
	/**
	 * The section's file offset is at 0x10 in 32-bit entries and at 0x18 in 64-bit entries, after
	 * the wider flags and address fields.
	 */
	public long getSectionHeaderOffset(int index) {
		assert index >= 0;
		assert index < getNrOfSectionHeaders();
		if (is32Bit) {
			return file.readUint32(sectionHeaderOffset + index*sectionHeaderEntrySize + 0x10);
		} else {
			return file.readInt64(sectionHeaderOffset + index*sectionHeaderEntrySize + 0x18);
		}
	}
	
	public long getSectionHeaderSize(int index) {
		assert index >= 0;
		assert index < getNrOfSectionHeaders();
		if (is32Bit) {
			return file.readUint32(sectionHeaderOffset + index*sectionHeaderEntrySize + 0x14);
		} else {
			return file.readInt64(sectionHeaderOffset + index*sectionHeaderEntrySize + 0x20);
		}
	}
	
	/**
	 * Per-entry size of table sections; addSymbols divides the section size by it and steps
	 * through the entries with it.
	 */
	public long getSectionHeaderEntrySize(int index) {
		assert index >= 0;
		assert index < getNrOfSectionHeaders();
		if (is32Bit) {
			return file.readUint32(sectionHeaderOffset + index*sectionHeaderEntrySize + 0x24);
		} else {
			return file.readInt64(sectionHeaderOffset + index*sectionHeaderEntrySize + 0x38);
		}
	}
	
	/**
	 * The first word of a section header is an offset into the section-name string table selected
	 * by sectionHeaderNameIndex.
	 */
	public String getSectionHeaderName(int index) {
		assert index >= 0;
		assert index < getNrOfSectionHeaders();
		
		return getStringTableEntry(file.readUint32(sectionHeaderOffset + index*sectionHeaderEntrySize));
	}
	
	/**
	 * Requires a .strtab section, found in the constructor; index is a byte offset into it.
	 */
	public String getStringFromStringTableEntry(long index) {
		long offset = getSectionHeaderOffset(sectionStrTabIndex);
		assert index >= 0;
		assert index < getSectionHeaderSize(sectionStrTabIndex);
		return file.readUTF8String(offset + index);
	}
	
	/**
	 * Reads from the section-name string table named in the ELF header; index is a byte offset
	 * into that table.
	 */
	public String getStringTableEntry(long index) {
		long offset = getSectionHeaderOffset(sectionHeaderNameIndex);
		assert index >= 0;
		assert index < getSectionHeaderSize(sectionHeaderNameIndex);
		return file.readUTF8String(offset + index);
	}
	
	/**
	 * Requires a .dynstr section; dynamic symbol names are byte offsets into it.
	 */
	public String getDynamicStringTableEntry(long index) {
		long offset = getSectionHeaderOffset(dynamicNameIndex);
		assert index >= 0;
		assert index < getSectionHeaderSize(dynamicNameIndex);
		
		return file.readUTF8String(offset + index);
	}
	
	public void printSectionHeader(PrintStream out) {
		for (int i = 0; i < getNrOfSectionHeaders(); i++) {
			long type = getSectionHeaderType(i);
			long fileOffset = getSectionHeaderOffset(i);
			long fileSize = getSectionHeaderSize(i);
			long entrySize = getSectionHeaderEntrySize(i);
			String name = getSectionHeaderName(i);
			out.println("name: "+ name + "type: " + "0x" + Long.toHexString(type) + " file offset 0x" + Long.toHexString(fileOffset) + " file size 0x"+Long.toHexString(fileSize)+" file size aligned 0x" + Long.toHexString(alignUp(fileSize, ALIGNMENT))+" entry size 0x" + Long.toHexString(entrySize));
		}
	}
	
	/**
	 * The entry count is the section size divided by the entry size, so 0x1800 / 0x18 gives 256
	 * entries. The field order differs by class: a 32-bit entry has name, value, size, info, other
	 * and section index, while a 64-bit entry has name, info, other, section index, value and
	 * size. Dynamic symbols take their names from .dynstr and others from .strtab; 64-bit files
	 * fall back to the section-name table when .strtab is absent.
	 */
	private void addSymbols(int index, boolean isDynamic, ArrayList<Symbol> result) {
		long offset = getSectionHeaderOffset(index);
		long size = getSectionHeaderSize(index);
		long entrySize = getSectionHeaderEntrySize(index);
		
		if (is32Bit) {
			int nrOfEntries = (int)(size / entrySize);
			for (int i = 0; i < nrOfEntries; i++) {
				String name;
				if (isDynamic) {
					name = getDynamicStringTableEntry(file.readUint32(offset));
				}
				else {
					name = getStringFromStringTableEntry(file.readUint32(offset));
				}
				long value = file.readUint32(offset + 4);
				long sizeValue = file.readUint32(offset + 8);
				// Masking with 0xff keeps info between 0 and 255, so Symbol's split into a low
				// 4-bit type and a high binding does not see sign bits.
				int info = file.readInt8(offset+12) & 0xff;
				int sectionIndex = file.readUint16(offset+14);
				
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
				else if (sectionStrTabIndex != -1) {
					name = getStringFromStringTableEntry(file.readUint32(offset));
				}
				else {
					name = getStringTableEntry(file.readUint32(offset));
				}
				long value = file.readInt64(offset + 8);
				long sizeValue = file.readInt64(offset + 16);
				int info = file.readInt8(offset+4) & 0xff;
				int sectionIndex = file.readUint16(offset+6);
				result.add(new Symbol(name, value, sizeValue, info, sectionIndex));
				offset += entrySize;
			}
		}
	}
	
	/**
	 * Collects from both regular (2) and dynamic (0xb) symbol tables in section order; a symbol
	 * present in both tables appears twice.
	 */
	public Symbol[] getSymbols() {
		ArrayList<Symbol> result = new ArrayList<Symbol>();
		for (int i = 0; i < getNrOfSectionHeaders(); i++) {
			int type = getSectionHeaderType(i);
			if (type == SECTION_HEADER_SYMBOLS || type == SECTION_HEADER_DYN_SYMBOLS) {
				addSymbols(i, type == SECTION_HEADER_DYN_SYMBOLS, result);
			}
		}
		return result.toArray(new Symbol[result.size()]);
	}
	
	public void printSymbols(PrintStream out) {
		Symbol[] syms = getSymbols();
		
		for (Symbol symbol : syms) {
			out.println(symbol);
		}
	}
	
	/**
	 * Returns null unless the info, abbreviation and string sections were all found; only the
	 * string section's offset is passed on, not its size.
	 */
	public Dwarf2Parser getDwarf2Parser() {
		if (dwarfInfoIndex == -1 || dwarfAbbrIndex == -1 || dwarfStringIndex == -1) {
			return null;
		}
		return new Dwarf2Parser(file, getSectionHeaderOffset(dwarfInfoIndex), getSectionHeaderSize(dwarfInfoIndex), getSectionHeaderOffset(dwarfStringIndex), getSectionHeaderOffset(dwarfAbbrIndex), getSectionHeaderSize(dwarfAbbrIndex));
	}
}
