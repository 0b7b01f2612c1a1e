package com.sap.jvm.tools.dumps.impl.minidump;

import com.sap.jvm.tools.dumps.impl.common.LittleEndianDataFile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An object, which parses a PDB file.
 */
public class PdbFile {
	/**
	 * The signature is split into 8 parts.
	 */
	private static final int SIG_PART_1 = 1919117645;
	private static final int SIG_PART_2 = 1718580079;
	private static final int SIG_PART_3 = 792928372;
	private static final int SIG_PART_4 = 539700035;
	private static final int SIG_PART_5 = 541479757;
	private static final int SIG_PART_6 = 808463927;
	private static final int SIG_PART_7 = 1142557197;
	private static final int SIG_PART_8 = 'S';

	private static final short LDATA_32 = 0x110c;
	private static final short GDATA_32 = 0x110d;
	private static final short FIELD_LIST = 0x1203;
	private static final short MEMBER = 0x150d;
	private static final int CLASS = 0x1504;
	private static final int STRUCT = 0x1505;

	/**
	 * A map, which maps all external symbols to their address.
	 */
	private final HashMap<String, Long> symbolAddresses;
	/**
	 * Maps each <class>.<field> to the offset of the field.
	 */
	private final HashMap<String, Integer> fieldOffsets;
	/**
	 * The file offsets of the root pages.
	 */
	private final int[] rootPages;
	/**
	 * The addresses of the pages, which are needed by stream.
	 */
	private final int[][] streamPages;
	/**
	 * The size of each stream.
	 */
	private final int[] streamSizes;

	private final LittleEndianDataFile file;

	/**
	 * @param dump The dump this pdb file belongs to.
	 * @param pdbFile The path to the pdb file.
	 * @param sectionAddresses The addresses of all sections.
	 * @param sectionSizes The sizes of all section.
	 */
	public PdbFile(MiniDump dump, String pdbFile, long[] sectionAddresses, long[] sectionSizes) {
		try {
			file = new LittleEndianDataFile(pdbFile);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		symbolAddresses = new HashMap<String, Long>();
		fieldOffsets = new HashMap<String, Integer>();

		/**
		 * Test the header.
		 */
		if (file.readInt32(0) != SIG_PART_1) {
			throw new RuntimeException("Invalid PDB File");
		}
		if (file.readInt32(4) != SIG_PART_2) {
			throw new RuntimeException("Invalid PDB File");
		}
		if (file.readInt32(8) != SIG_PART_3) {
			throw new RuntimeException("Invalid PDB File");
		}
		if (file.readInt32(12) != SIG_PART_4) {
			throw new RuntimeException("Invalid PDB File");
		}
		if (file.readInt32(16) != SIG_PART_5) {
			throw new RuntimeException("Invalid PDB File");
		}
		if (file.readInt32(20) != SIG_PART_6) {
			throw new RuntimeException("Invalid PDB File");
		}
		if (file.readInt32(24) != SIG_PART_7) {
			throw new RuntimeException("Invalid PDB File");
		}
		if (file.readInt32(28) != SIG_PART_8) {
			throw new RuntimeException("Invalid PDB File");
		}

		long offset = 32;
		// getFromStream splits stream offsets with a fixed 10-bit shift, so any page size other
		// than 1024 is rejected here.
		int pageSize = file.readInt32(offset);
		if (pageSize != 1024) {
			throw new RuntimeException("Page size must be 1024");
		}
		int rootStreamSize = file.readInt32(offset + 12);
		if (rootStreamSize < 4) {
			throw new RuntimeException("Invalid PDB File");
		}
		// Rounds up to whole pages, e.g. a root stream of 2500 bytes needs (2500 + 1023) / 1024 =
		// 3 pages.
		int nrOfRootPages = (rootStreamSize + pageSize - 1) / pageSize;
		rootPages = new int[nrOfRootPages];
		// The header holds a page number; multiplying by the page size gives a file offset. Every
		// entry of rootPages is likewise a file offset, not a page number.
		int rootPageOffset = file.readInt32(offset + 20) * pageSize;
		for (int i = 0; i < nrOfRootPages; i++) {
			rootPages[i] = file.readInt32(rootPageOffset + i * 4) * pageSize;
		}
		/**
		 * Now, let's start with the root page itself.
		 */
		int nrOfStreams = LittleEndianDataFile.getInt32(getFromStream(rootPages,
				0, 4));
		// The count plus one 4-byte size per stream must fit in the root stream, e.g. 100 bytes
		// allow at most (100 - 4) / 4 = 24 streams.
		if (nrOfStreams < 0 || nrOfStreams > (rootStreamSize - 4) / 4) {
			throw new RuntimeException("Invalid PDB File");
		}
		streamPages = new int[nrOfStreams][];
		streamSizes = new int[nrOfStreams];
		// Page lists follow the count and the size table, e.g. with 3 streams they start at 3 * 4
		// + 4 = 16.
		int streamOffset = nrOfStreams * 4 + 4;
		//Now, compute all pages referenced by the root page.
		for (int i = 0; i < nrOfStreams; i++) {
			streamSizes[i] = LittleEndianDataFile.getInt32(getFromStream(
					rootPages, i * 4 + 4, 4));
			// Negative sizes get no pages. The long arithmetic keeps sizes near Integer.MAX_VALUE
			// from overflowing while rounding up.
			int nrOfStreamPages = streamSizes[i] < 0 ? 0
					: (int) (((long) streamSizes[i] + pageSize - 1) / pageSize);
			// Stops a stream's page list from reading past the end of the root stream.
			if ((long) streamOffset + (long) nrOfStreamPages * 4 > rootStreamSize) {
				throw new RuntimeException("Invalid PDB File");
			}
			streamPages[i] = new int[nrOfStreamPages];
			for (int j = 0; j < nrOfStreamPages; j++) {
				streamPages[i][j] = LittleEndianDataFile.getInt32(getFromStream(
						rootPages, streamOffset, 4))
						* pageSize;
				streamOffset += 4;
			}
			if (streamSizes[i] > 0) {

			}
		}
		// Every stream is tried; parseSymbolAddresses skips those under 8 bytes or with version
		// -1.
		for (int i = 0; i < nrOfStreams; i++) {
			parseSymbolAddresses(streamPages[i], streamSizes[i], sectionAddresses, sectionSizes);
		}
		//The field offsets are parsed from stream #2
		if (nrOfStreams >= 3) {
			parseFieldOffsets(streamPages[2], streamSizes[2], sectionAddresses,
					sectionSizes);
		}
	}

	/**
	 * Parse all symbol addresses.
	 * @param pages The pages belonging to this stream.
	 * @param size The size of the stream.
	 * @param sectionAddresses THe addresses of all sections.
	 * @param sectionSizes The sized of all sections.
	 */
	private void parseSymbolAddresses(int[] pages, int size,
			long[] sectionAddresses, long[] sectionSizes) {
		// Anything shorter cannot hold the version and header size read below.
		if (size < 8) {
			return;
		}
		//Header
		int version = LittleEndianDataFile.getInt32(getFromStream(pages, 0, 4));
		if (version == -1) {
			return;
		}
		int headerSize = LittleEndianDataFile
				.getInt32(getFromStream(pages, 4, 4));
		int offset = headerSize;
		//Now, parse the items
		while (offset < size) {
			int entrySize = LittleEndianDataFile.getUint16(getFromStream(pages, offset, 2));
			int type = LittleEndianDataFile.getUint16(getFromStream(pages, offset+2, 2));
			if (type == LDATA_32 || type == GDATA_32) {
				int sectionIndex = LittleEndianDataFile.getUint16(getFromStream(pages, offset + 12, 2));
				// Section indexes are 1-based; 0 and indexes past the known sections are skipped.
				if (sectionIndex > 0 && sectionIndex <= sectionAddresses.length) {
					long sectionOffset = LittleEndianDataFile.getUint32(getFromStream(pages, offset + 8, 4));
					String name = readName(pages, offset + 14);
					long address = sectionAddresses[sectionIndex - 1]
							+ sectionOffset;
					if (symbolAddresses.containsKey(name)) {
						//We may have two values: One global and one static
						assert (symbolAddresses.get(name).equals(address) || type == LDATA_32);
					}
					// A later record with the same name replaces the earlier address.
					symbolAddresses.put(name, address);
				}
			}
			offset += 2 + entrySize;
		}
	}
	
	/**
	 * Parse all fields with their offsets of this stream.
	 * @param pages
	 * @param size
	 * @param sectionAddresses
	 * @param sectionSizes
	 */
	private void parseFieldOffsets(int[] pages, int size, long[] sectionAddresses, long[] sectionSizes) {
		if (size < 16) {
			return;
		}
		int version = LittleEndianDataFile.getInt32(getFromStream(pages, 0, 4));
		if (version == -1) {
			return;
		}
		int headerSize = LittleEndianDataFile.getInt32(getFromStream(pages, 4, 4));
		int indexStart = LittleEndianDataFile.getInt32(getFromStream(pages, 8, 4));
		int indexEnd = LittleEndianDataFile.getInt32(getFromStream(pages, 12, 4));
		int offset = headerSize;
		HashMap<Integer, HashMap<String, Integer>> seenOffsets = new HashMap<Integer, HashMap<String, Integer>>();
		// i counts record indexes starting at indexStart. Class records refer to field lists by
		// that index, so a field list is only found if it comes earlier in the stream.
		for (int i = indexStart; i <= indexEnd && offset >= 0 && offset < size; i++) {
			int entrySize = LittleEndianDataFile.getUint16(getFromStream(pages, offset, 2));
			int type = LittleEndianDataFile.getUint16(getFromStream(pages, offset+2, 2));
			if (type == FIELD_LIST) {
				HashMap<String, Integer> fields = new HashMap<String, Integer>();
				// The loop scans the field list one byte at a time for MEMBER tags rather than
				// stepping from member to member.
				for (int j = 2; j + 12 < entrySize; j++) {
					int fieldType = LittleEndianDataFile.getInt16(getFromStream(pages, offset + j + 2, 2));
					if (fieldType == MEMBER) {
						int fieldOffset = LittleEndianDataFile.getUint16(getFromStream(pages, offset + j + 8 + 2, 2));
						if (fieldOffset < 0x8000) {
							int nameLength = getNameLength(pages, offset + j + 10 + 2);
							if (nameLength > 0 && nameLength + j + 10 < entrySize) {
								fields.put(readName(pages, offset + j + 10 + 2), fieldOffset);
							}
						}
					}
				}
				if (fields.size() > 0) {
					seenOffsets.put(i, fields);
				}
			} else if (type == CLASS | type == STRUCT) {
				int nrOfItems = LittleEndianDataFile.getUint16(getFromStream(pages, offset + 4, 2));
				if (nrOfItems > 0) {
					int fieldListIndex = LittleEndianDataFile.getInt32(getFromStream(pages, offset +8, 4));
					HashMap<String, Integer> fieldList = seenOffsets.get(fieldListIndex);
					if (fieldList != null) {
						// Records whose field list index was not seen earlier are skipped.
						String name = readName(pages, offset + 22);
						for (String fieldName : fieldList.keySet()) {
							fieldOffsets.put(name + "." + fieldName, fieldList.get(fieldName));
						}
					}
				}
			}
			offset = 2 + offset + entrySize;
		}
	}
	
	/**
	 * @param pages
	 * @param offset
	 * @return The name of the symbol in the stream.
	 */
	private String readName(int[] pages, int offset) {
		int len = 0;
		// Reads up to the terminating zero byte; a zero at the start gives an empty name.
		while (getFromStream(pages, offset + len, 1)[0] != 0) {
			len++;
		}
		byte[] raw = getFromStream(pages, offset, len);
		try {
			return new String(raw, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "<could not convert string>";
	}
	
	private int getNameLength(int[] pages, int offset) {
		int len = 0;
		while (getFromStream(pages, offset + len, 1)[0] != 0) {
			len++;
		}
		byte[] raw = getFromStream(pages, offset, len);
		try {
			new String(raw, "UTF-8");
			return len + 1;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Maps a stream offset onto the file via the stream's page list. The page size is fixed at
	 * 1024, e.g. offset 2050 becomes page 2, byte 2, read at pages[2] + 2. An offset past the last
	 * page indexes outside the array.
	 */
	private byte[] getFromStream(int[] pages, int offset, int size) {
		byte[] result = new byte[size];
		for (int i = offset; i < offset + size; i++) {
			int pageOffset = i & 0x3FF;
			int page = i >> 10;
			result[i - offset] = file.readInt8(pages[page] + pageOffset);
		}
		return result;
	}
	
	/**
	 * Returns -1 for names that are not known.
	 */
	public long getAddress(String name) {
		Long address = symbolAddresses.get(name);
		if (address == null) {
			return -1;
		}
		return address;
	}
	
	/**
	 * The order is that of the HashMap, not sorted.
	 */
	public String[] getSymbols() {
		ArrayList<String> symbols = new ArrayList<String>(symbolAddresses.keySet());
		return symbols.toArray(new String[symbols.size()]);
	}
	
	/**
	 * @param field THe <class>.<field> which is requested. 
	 * @return The offset of the given field, or -1 if the field could not be found.
	 */
	public int getOffset(String field) {
		Integer offset = fieldOffsets.get(field);
		if (offset == null) {
			return -1;
		}
		return offset;
	}
	
	public String[] getFields() {
		ArrayList<String> fields = new ArrayList<String>(fieldOffsets.keySet());
		return fields.toArray(new String[fields.size()]);
	}
}
