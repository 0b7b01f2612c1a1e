package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.profiling.util.persistence.ProfilingInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.zip.DeflaterOutputStream;

/**
 * Filters out a set of packet types and stores the selected packets in a new prf file. 
 */
public class BinaryPacketDumper {

	/**
	 * Argument 1: prf file
	 * Argument 2: data output file
	 * If two arguments are given the packets of all types are copied,
	 * i.e. no filtering is done.
	 * Argument 3 .. n: indices of the packet types that are selected
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("Dumps all packets in the given profiling file in binary format.");
			System.out.println("Can be used to filter out specific kinds of packets.");
			System.out.println();
			System.out.println("Syntax: PacketDumper <input> <output> [<packet index> ...]"); 
			System.out.println();
			System.out.println("<packet index>: If at least one is given we dump only packets");
			System.out.println("              : which matches one index.");
			System.exit(1);
		} 
		if (args.length > 2) {
		  // 0x8000 = 32768 entries, one per 15-bit type index. An argument outside 0..32767 throws
		  // ArrayIndexOutOfBoundsException.
		  boolean[] indicesToDump = new boolean[0x8000];
		  for (int i = 2; i < args.length; i++) {
		    int value = Integer.parseInt(args[i]);
		    indicesToDump[value] = true;
		  }
		  dumpPackets(args[0], args[1], indicesToDump);
		} else {
		  // With no indices given, every type is selected.
		  boolean[] indicesToDump = new boolean[0x8000];
		  for (int i = 0; i < indicesToDump.length; i++) {
		    indicesToDump[i] = true;
		  }
		  dumpPackets(args[0], args[1], indicesToDump);
		}
	}

	/**
	 * @param input the input file of the profiling session
	 * @param output the output file of the packet filter
	 * @param indicesToDump selected packet types
	 * @throws IOException
	 */
	private static void dumpPackets(String input, String output, boolean[] indicesToDump) throws IOException {
	  FileInputStream fis = new FileInputStream(input);
	  BufferedInputStream bis = new BufferedInputStream(fis);
	  ProfilingInputStream pis = new ProfilingInputStream(bis);
	  FileOutputStream fos = new FileOutputStream(output);
	  BufferedOutputStream bos = new BufferedOutputStream(fos);

	  byte[] header = new byte[4];
	  // A packet size is 16 bits, so any packet body (size - 4, at most 65531 bytes) fits.
	  byte[] data   = new byte[65536];

	  // Copy the file header unchanged: 1 byte, 4 bytes, then 2 bytes
	  // holding the total header length.
	  if (!readFully(bis, header, 1)) {
	    return;
	  }
	  bos.write(header, 0, 1);
	  if (!readFully(bis, header, 4)) {
	    return;
	  }
	  bos.write(header, 0, 4);
	  if (!readFully(bis, header, 2)) {
	    return;
	  }
	  bos.write(header, 0, 2);
	  // copy the rest of the header
	  int toSkip = ((header[0] & 0xff) << 8) + (header[1] & 0xff) - 7;
	  if (!readFully(bis, data, toSkip)) {
	    return;
	  }
	  bos.write(data, 0, toSkip);
	  // The copied header's encoding byte says that the packets are deflated, so they are.
	  DeflaterOutputStream dos = new DeflaterOutputStream(bos);

	  long[] nrFound = new long[0x8000]; 

	  // Filter packets
	  while (readFully(pis, header, header.length)) {
	    int type = ((header[0] & 0xff) << 8) + (header[1] & 0xff);
	    int size = ((header[2] & 0xff) << 8) + (header[3] & 0xff);
	    // A truncated last packet ends the loop and is not written.
	    if (!readFully(pis, data, size - 4)) {
	      break;
	    }
	    // Types at or above 0x8000 are not counted, but they are still filtered by their low 15
	    // bits. For example, 0x8005 is dumped when 5 is selected.
	    if (type < 0x8000) {
	      nrFound[type] += 1;
	    }
	    if (indicesToDump[type & 0x7fff]) {
	      dos.write(header);
	      dos.write(data, 0, size - 4);
	    }
	  }
	  // Closing finishes the deflated stream and flushes the buffered output to the file.
	  dos.close();
	  pis.close();
	  for (int i = 0; i < 0x8000; i++) {
	    if (nrFound[i] > 0 && indicesToDump[i]) {
	      System.out.println("Found and dumped " + nrFound[i] + " packets of type " + i + getTagName(i));
	    }
	  }
	  for (int i = 0; i < 0x8000; i++) {
	    if (nrFound[i] > 0 && !indicesToDump[i]) {
	      System.out.println("Found but ignored " + nrFound[i] + " packets of type " + i + getTagName(i));
	    }
	  }
	}

	/**
	 * Reads the given number of bytes into the given buffer.
	 * 
	 * @param is The input stream
	 * @param buffer The input buffer
	 * @param len The number of bytes to read
	 * @return <code>true</code> in case all bytes were read
	 * @throws IOException
	 */
	private static boolean readFully(InputStream is, byte[] buffer, int len) throws IOException {
	  // Returns false if the stream ends before len bytes arrive; the bytes already read stay in
	  // the buffer. A len of 0 returns true.
	  int offset = 0;
	  int toRead = len;
	  while (toRead > 0) {
	    int read = is.read(buffer, offset, toRead);
	    if (read <= 0) {
	      return false;
	    }
	    toRead -= read;
	    offset += read;
	  }
	  return true;
	}

  /**
   * Resolves a packet type index to its meaningful tag name using
   * the profiling session internal class <code>ProfilingTags</code>.
   * 
   * @param tag the packet type index
   * @return the tag name in parentheses, or an empty string if not found
   */
  private static String getTagName(int tag) {
    try {
      // Loaded by name on every call. If the class is absent or a field can't be accessed, the
      // name part is empty.
      Class<?> tagClass = Class.forName("com.sap.jvm.profiling.impl.core.ProfilingTags");
      Field[] fields = tagClass.getDeclaredFields();
      for (Field field : fields) {
        // Each field is read as a static int; the first one equal to the tag gives the name.
        if (field.getInt(null) == tag) {
          return " (" + field.getName() + ")";
        }
      }
      return "";
    } catch (ClassNotFoundException e) {
      return "";
    } catch (IllegalAccessException e) {
      return "";
    }
  }
	
}
