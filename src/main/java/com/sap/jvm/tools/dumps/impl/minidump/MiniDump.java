/*
 * Reads a minidump file, whose header points to a stream directory; getLocationOffset scans that
 * directory for streams of one type and returns their data offsets. The constructor reads the
 * system info stream to choose 32- or 64-bit addressing. getMemory gathers the descriptors of both
 * memory list stream types into one cached view. getModules parses the module list streams into
 * modules, which in turn read this dump's memory. Modules and the module classes also use the
 * little-endian read helpers.
 */
package com.sap.jvm.tools.dumps.impl.minidump;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.Memory;
import com.sap.jvm.tools.dumps.api.Module;
import com.sap.jvm.tools.dumps.api.SymbolResolver;
import com.sap.jvm.tools.dumps.impl.common.AbstractMemoryImpl;
import com.sap.jvm.tools.dumps.impl.common.LittleEndianDataFile;
import com.sap.jvm.tools.dumps.impl.common.Memory32;
import com.sap.jvm.tools.dumps.impl.common.Memory64;
import com.sap.jvm.tools.dumps.impl.common.MemoryRange;
import com.sap.jvm.tools.dumps.impl.common.SymbolResolverImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MiniDump implements Dump {
	private static final int SIGNATURE = 0x504d444d;
	private static final int MEMORY_LIST_32 = 5;
	private static final int MEMORY_LIST_64 = 9;
	private static final int SYSTEM_INFO = 7;
	private static final int MODULE_INFO = 4;
	
	/**
	 * A processor type equal to this value marks a 32-bit dump; any other value is treated as
	 * 64-bit.
	 */
	private final int PROCESSOR_ARCHITECTURE_INTEL = 0;

	
	private final LittleEndianDataFile file;
	private AbstractMemoryImpl memory;
	private Modules modules;
	private SymbolResolverImpl symbolResolver;
	private final boolean is64Bit;
	private final String[] directories;

	public MiniDump(String fileName, String...dirs) throws IOException {
		this.file = new LittleEndianDataFile(fileName);
		this.directories = dirs;
		// A file without the mini dump signature is not parsed any further: DumpFactory rejects it.
		if (!isMiniDump()) {
			this.is64Bit = false;
			return;
		}
		final long[] offsets = getLocationOffset(SYSTEM_INFO);
		final long offset = offsets[0];
		// The processor type is the first 16-bit field of the first system info stream.
		final int processorType = readUint16(offset);
		this.is64Bit = processorType != PROCESSOR_ARCHITECTURE_INTEL;
	}

	public void close() {
		file.close();
	}

	public boolean isMiniDump() {
		final int signature = readInt32(0);
		return signature == SIGNATURE;
	}

	public byte[] read(long offset, int size) {
		final byte[] result = new byte[size];
		readBytes(result, 0, offset, size);
		return result;
	}

	/**
	 * Reads a length-prefixed UTF-16 string whose 32-bit prefix counts bytes, so a prefix of 10
	 * yields 5 characters read from offset + 4.
	 */
	public String readString(long offset) {
		final int length = readInt32(offset) / 2;
		final char[] text = new char[length];
		for (int i = 0; i < length; i++) {
			text[i] = readUint16(offset + 4 + i * 2);
		}
		return new String(text);
	}

	
	public byte readInt8(long offset) {
		return file.readInt8(offset);
	}

	public short readInt16(long offset) {
		return file.readInt16(offset);
	}

	public char readUint16(long offset) {
		return file.readUint16(offset);
	}

	public int readInt32(long offset) {
		return file.readInt32(offset);		
	}

	public long readUint32(long offset) {
		return file.readUint32(offset);
	}

	public long readInt64(long offset) {
		return file.readInt64(offset);
	}

	public String readUTF8String(long offset) {
		return file.readUTF8String(offset);
	}

	public void readBytes(byte[] result, int offset, long fileOffset, int size) {
		file.readBytes(result, offset, fileOffset, size);
	}

	public Memory getMemory() {
		if (memory == null) {
			final ArrayList<MemoryRange> ranges = new ArrayList<MemoryRange>();
			for (long offset : getLocationOffset(MEMORY_LIST_32)) {
				addList32(offset, ranges);
			}
			for (long offset : getLocationOffset(MEMORY_LIST_64)) {
				addList64(offset, ranges);
			}
			// The word size was fixed by the constructor, not by the memory lists.
			if (is64Bit) {
				memory = new Memory64(file, ranges);
			} else {
				memory = new Memory32(file, ranges);
			}
		}
		return memory;
	}
	
	/**
	 * The header holds the stream count at offset 8 and the directory offset at 12. Each entry
	 * starts with its type. Its data offset is read as 32 bits at entry + 8 with a 12-byte stride,
	 * or as 64 bits at entry + 12 with a 20-byte stride when the entry lies at or above 4 GiB.
	 */
	private long[] getLocationOffset(int type) {
		final ArrayList<Long> offsets = new ArrayList<Long>();
		final long nrOfStreams = readUint32(8);
		final long directoryOffset = readUint32(8+4);
		long offset = directoryOffset;
		for (long i = 0; i < nrOfStreams; i++) {
			final int currType = readInt32(offset);
			long rva;
			if (offsetIsLarge(offset)) {
				rva = readInt64(offset + 12);
				offset += 20;
			} else {
				rva = readUint32(offset + 8);
				offset += 12;
			}
			if (currType == type) {
				offsets.add(rva);
			}
		}
		final long[] result = new long[offsets.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = offsets.get(i);
		}
		return result;
	}

	/**
	 * True for offsets at or above 2^32, which no longer fit in an unsigned 32-bit value.
	 */
	public static boolean offsetIsLarge(long offset) {
		return offset >= 0x100000000L;
	}
	
	public Modules getModules() {
		if (modules == null) {
			final long[] offsets = getLocationOffset(MODULE_INFO);
			modules = new Modules(this, offsets);
		}
		return modules;
	}
	
	public String[] getDirectories() {
		return directories;		
	}

	public SymbolResolver getSymbolResolver() {
		if (symbolResolver == null) {
			symbolResolver = new SymbolResolverImpl(this);
		}
		return symbolResolver;
	}

	/**
	 * Each descriptor holds a start address (8 bytes), then a size and a data offset. The
	 * width of the size and offset depends on where they lie, as for directory entries.
	 */
	private void addList32(long offset, ArrayList<MemoryRange> result) {
		final long nrOfRanges = readUint32(offset);
		long curr = offset + 4;
		for (long i = 0; i < nrOfRanges; i++) {
			final long startAddress = readInt64(curr);
			curr += 8;
			final long size;
			long rva;
			if (offsetIsLarge(curr)) {
				size = readInt64(curr);
				curr += 8;
				rva = readInt64(curr);
				curr += 8;
			} else {
				size = readUint32(curr);
				curr += 4;
				rva = readUint32(curr);
				curr += 4;
			}
			result.add(new MemoryRange(startAddress, size, rva));
		}
	}

	/**
	 * The list header holds a range count and one data offset for all ranges. The descriptors
	 * follow 16 bytes in, 16 bytes each, and their data is packed back to back. With a base of
	 * 1000 and sizes 0x100 and 0x200, the ranges start at file offsets 1000 and 1256.
	 */
	private void addList64(long offset, ArrayList<MemoryRange> result) {
		final long nrOfRanges = readInt64(offset);
		long rva = readInt64(offset + 8);
		for (long i = 0; i < nrOfRanges; i++) {
			final long startAddress = readInt64(offset + 16 + i * 16);
			final long size = readInt64(offset + 24 + i * 16);
			result.add(new MemoryRange(startAddress, size, rva));
			rva += size;
		}
	}

	/**
	 * Names are matched by ModuleImpl.matches; zero matches, or more than one, raise an exception.
	 */
	@Override
	public Module getModuleFromName(String name) {
		final Module[] foundModules = getModules().getModulesByName(name);
		if (foundModules.length == 0) {
			throw new RuntimeException("Could not find module " + name);
		}
		if (foundModules.length > 1) {
			throw new RuntimeException("Found more than one matching module: " + Arrays.toString(foundModules));
		}
		return foundModules[0];
	}
}
