package com.sap.jvm.tools.dumps.impl.elf;

import com.sap.jvm.tools.dumps.impl.common.AbstractDataFile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parser for DWARF 2 debug info
 */
public class Dwarf2Parser {

   /*
    * DWARF tags used to build the field names
    */
   private final static int TAG_STRUCTURE = 0x13;
   private final static int TAG_CLASS = 0x2;
   private final static int TAG_MEMBER = 0xd;

   /**
    * Data file
    */
   private final AbstractDataFile file;

   /**
    * Info table location in file
    */
   private final long infoOffset;
   private final long infoSize;

   /**
    * String table location in file
    */
   private final long stringOffset;

   /**
    * Abbreviation table location in file
    */
   private final long abbrOffset;
   private final long abbrSize;

   /**
    * Map for the field offsets
    */
   private HashMap<String, Integer> fieldOffsets;

   /**
    * Tables to store the abbreviation attributes + forms, tags and if the
    * entries have children
    */
   private final long[][] abbrAttrTable, abbrFormTable;
   private final long[] abbrTypeTable;
   private final boolean[] abbrHasChildrenTable;

   /**
    * Structure for external state in {@link #parseInfos()} and
    * {@link #pushNextInfo()}
    */
   private static class InfoEntry {
      public String name;
      public int type;
      public int offset;
      public long sibling;
   }

   /**
    * Table to store the states for {@link #parseInfos()}
    */
   private final InfoEntry[] infoEntries;

   /**
    * Number of used entries in {@link #infoEntries}
    */
   private int stackSize;

   /**
    * Start and end of current info we are reading
    */
   private long infoStartddress, infoEndAddress;

   /**
    * Address size for current info we are reading
    */
   private int addressSize;

   /**
    * Current read position in the file
    */
   private long address;

   /**
    * Cache for strings read from the string table, keyed by offset
    */
   private final HashMap<Long, String> stringTableCache;

   public Dwarf2Parser(AbstractDataFile file, long infoOffset,
         long infoSize, long stringOffset, long abbrOffset, long abbrSize) {
      this.file = file;
      this.infoOffset = infoOffset;
      this.infoSize = infoSize;
      this.stringOffset = stringOffset;
      this.abbrOffset = abbrOffset;
      this.abbrSize = abbrSize;
      // Fixed capacities: abbreviation codes must be below 10000 and nesting below 1000 levels;
      // larger input throws rather than growing.
      abbrAttrTable = new long[10000][];
      abbrFormTable = new long[10000][];
      abbrTypeTable = new long[10000];
      abbrHasChildrenTable = new boolean[10000];
      infoEntries = new InfoEntry[1000];
      for (int i = 0; i < infoEntries.length; i++) {
         infoEntries[i] = new InfoEntry();
      }
      stringTableCache = new HashMap<Long, String>();
   }

   /**
    * Parses the Dwarf2 info and returns the map of field offsets
    */
   public HashMap<String, Integer> getFieldOffsets() {
      // Parsed once on first call; later calls return the same map.
      if (fieldOffsets == null) {
         fieldOffsets = new HashMap<String, Integer>();
         long curr = infoOffset;
         while (curr < infoOffset + infoSize) {
            // The unit length is 32 bits and counts the bytes after this field.
            long len = file.readUint32(curr);
            curr += 4;
            int version = file.readInt16(curr);
            curr += 2;

            if (version != 2) {
               throw new RuntimeException("Can only parse dwarf 2 not dwarf " + version);
            }

            // The abbreviation table is read first because it moves the shared read position; line
            // 280 then resets it to this unit's entries.
            long abbrAddress = file.readUint32(curr);
            address = abbrAddress + abbrOffset;
            createAbbrTable();
            curr += 4;

            addressSize = file.readInt8(curr);
            curr += 1;

            address = curr;
            // The header after the length field is 2+4+1 = 7 bytes, so len - 7 bytes of entries
            // remain.
            infoEndAddress = curr + len - 7;
            infoStartddress = curr;

            parseInfos();

            // Units lie back to back; the next starts where this one ends.
            curr = infoEndAddress;
         }

      }

      return fieldOffsets;
   }

   /**
    * Iterates the info table and stores all member names with their
    * offsets (as Type.field or Outer::Inner.field).
    */
   private void parseInfos() {
      // Slot 0 holds the current top-level entry; deeper slots hold the open parents of the
      // current entry.
      stackSize = 1;

      while (address < infoEndAddress) {
         // Pop info from stack if sibling is in stack
         for (int i = stackSize - 1; i >= 0; i--) {
            if (address == infoEntries[i].sibling) {
               stackSize = i + 1;
               break;
            }
         }
         pushNextInfo();

         InfoEntry entry = infoEntries[stackSize - 1];

         if (entry.type == TAG_MEMBER) {
            // The name is built from the inside out. Member x in Inner inside Outer gives Inner.x,
            // then Outer::Inner.x. Enclosing entries that are not class or struct are skipped.
            String name = "." + entry.name;
            boolean addedType = false;
            for (int i = stackSize - 2; i >= 0; i--) {
               entry = infoEntries[i];
               if (entry.type == TAG_CLASS || entry.type == TAG_STRUCTURE) {
                  if (!addedType) {
                     name = entry.name + name;
                  } else {
                     name = entry.name + "::" + name;
                  }
                  addedType = true;
               }
            }

            fieldOffsets.put(name, infoEntries[stackSize - 1].offset);
         }
      }
   }

   /**
    * Read the next abbrevation from the file and push it on the stack if needed
    */
   private void pushNextInfo() {
      int abbr = (int) readLEB128();
      if (abbr < 0 || abbr >= abbrTypeTable.length) {
         throw new RuntimeException("Invalid abbreviation code " + abbr);
      }
      long type = abbrTypeTable[abbr];

      // Code 0 is a null entry and writes nothing to the stack.
      if (abbr == 0) { // null info -> nothing to do
         return;
      }

      if (abbrAttrTable[abbr] == null || abbrFormTable[abbr] == null) {
         throw new RuntimeException("Undefined abbreviation code " + abbr);
      }

      // Sibling and offset stay -1 when the entry lacks those attributes.
      infoEntries[stackSize - 1].type = (int) type;
      infoEntries[stackSize - 1].name = null;
      infoEntries[stackSize - 1].sibling = -1;
      infoEntries[stackSize - 1].offset = -1;

      for (int i = 0; i < abbrAttrTable[abbr].length; i++) {
         readAttribute(abbrAttrTable[abbr][i], abbrFormTable[abbr][i]);
      }

      // An entry with children opens a new slot, so the entries that follow are written one level
      // deeper.
      if (abbrHasChildrenTable[abbr]) {
         if (stackSize >= infoEntries.length) {
            throw new RuntimeException("Debug info nesting too deep: " + stackSize);
         }
         stackSize++;
      }
   }

   /**
    * Reads an attribute and its value
    */
   private void readAttribute(long attr, long form) {
      String stringValue = null;
      byte[] blockValue = null;
      long referenceValue = -1;
      switch ((int) form) {
         case 0x1: // address
            address += addressSize;
            break;
         case 0x3: // block2
            address += 2 + file.readUint16(address);
            break;
         case 0x4: // block4
            address += 4 + file.readUint32(address);
            break;
         case 0x5: // data2
            address += 2;
            break;
         case 0x6: // data4
            address += 4;
            break;
         case 0x7: // data8
            address += 8;
            break;
         case 0x8: // string
            stringValue = file.readUTF8String(address);
            address += 1 + file.getLengthOfString(address);
            break;
         case 0x9: // block
            long len = readLEB128();
            address += len;
            break;
         case 0xa: // block1
            // Only member locations keep their block bytes; other one-byte-length blocks are
            // skipped.
            if (attr == 0x38) { // DW_AT_data_member_location
               int size = file.readUint8(address);
               blockValue = new byte[size];
               file.readBytes(blockValue, 0, address + 1, size);
               address += 1 + size;
            } else {
               address += 1 + file.readUint8(address);
            }
            break;
         case 0xb: // data1
            address += 1;
            break;
         case 0xc: // flag
            address += 1;
            break;
         case 0xd: // sdata
            readLEB128();
            break;
         case 0xe: // strp
            long offset = file.readUint32(address);
            address += 4;
            // Cached by offset so a string that is referenced repeatedly is read once.
            stringValue = stringTableCache.get(offset);
            if (stringValue == null) {
               stringValue = file.readUTF8String(stringOffset + offset);
               stringTableCache.put(offset, stringValue);
            }
            break;
         case 0xf: // udata
            readLEB128();
            break;
         case 0x10: // ref_addr
            // In DWARF 2, ref_addr has the size of a target address.
            address += addressSize;
            break;
         case 0x11: // ref1
            referenceValue = file.readUint8(address);
            address += 1;
            break;
         case 0x12: // ref2
            referenceValue = file.readUint16(address);
            address += 2;
            break;
         case 0x13: // ref4
            referenceValue = file.readUint32(address);
            address += 4;
            break;
         case 0x14: // ref8
            address += 8;
            break;
         case 0x15: // ref_udata
            readLEB128();
            break;
         case 0x16: // indirect
            // The actual form is ULEB128-encoded just before the value.
            readAttribute(attr, readLEB128());
            break;
      }

      if (attr == 0x1) { // DW_AT_sibling
         // Ref forms are relative to the unit header start, which lies 4+2+4+1 = 11 bytes before
         // infoStartddress.
         infoEntries[stackSize - 1].sibling = referenceValue + infoStartddress - 11;
      } else if (attr == 0x3) { // DW_AT_name
         infoEntries[stackSize - 1].name = stringValue;
      } else if (attr == 0x38 && blockValue != null && blockValue.length > 1
            && blockValue[0] == 0x23) {
         // DW_AT_data_member_location + DW_OP_plus_uconst
         infoEntries[stackSize - 1].offset = 0;
         int i = 0;
         int shift = 0;
         do {
            i++;
            // The DW_OP_plus_uconst operand is ULEB128 from index 1: {0x23, 0x90, 0x01} gives 0x10
            // + (1 << 7) = 144.
            infoEntries[stackSize - 1].offset += (blockValue[i] & 0x7F) << shift;
            shift += 7;
         } while (blockValue[i] < 0 && i + 1 < blockValue.length);
      }
   }

   /**
    * Creates the abbreviation table for the current offset in the file
    */
   private void createAbbrTable() {
      long lastAbbr = 0;
      while (address < abbrOffset + abbrSize) {
         // Stops at code 0, which ends a unit's abbreviation list.
         int abbr = (int) readLEB128();
         // This prevents parsing the table infinitely
         if (abbr <= lastAbbr) {
            break;
         }
         if (abbr >= abbrTypeTable.length) {
            throw new RuntimeException("Invalid abbreviation code " + abbr);
         }
         abbrTypeTable[abbr] = readLEB128();
         ArrayList<Long> attributes = new ArrayList<Long>();
         ArrayList<Long> forms = new ArrayList<Long>();

         // The has-children flag is one byte; 1 means the entry opens a nesting level.
         abbrHasChildrenTable[abbr] = file.readInt8(address) == 1;
         address += 1;

         while (true) {
            long attr = readLEB128();
            long form = readLEB128();
            // End of block
            if (attr == 0 && form == 0) {
               abbrAttrTable[abbr] = new long[attributes.size()];
               abbrFormTable[abbr] = new long[forms.size()];
               for (int i = 0; i < abbrAttrTable[abbr].length; i++) {
                  abbrAttrTable[abbr][i] = attributes.get(i);
                  abbrFormTable[abbr][i] = forms.get(i);
               }
               break;
            }
            attributes.add(attr);
            forms.add(form);
         }
      }
   }

   /**
    * Reads an LEB128 encoded number and updates the current address
    */
   private long readLEB128() {
      long read;
      long result = 0;
      int shift = 0;
      do {
         // readInt8 is signed, so a negative byte means the continuation bit is set. Example: E5
         // 8E 26 gives 101 + (14 << 7) + (38 << 14) = 624485. The value is decoded as unsigned;
         // sdata also passes through here, but its value is discarded.
         read = file.readInt8(address);
         address += 1;
         result += (read & 0x7F) << shift;
         shift += 7;
      } while (read < 0);

      return result;
   }

}
