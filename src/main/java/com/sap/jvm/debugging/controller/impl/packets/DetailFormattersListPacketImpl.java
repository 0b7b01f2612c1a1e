/*
 * A dispatchable packet with a list of detail formatters, held as two parallel arrays where index
 * i pairs a class name with its expression. It can be built from two arrays, which are
 * length-checked and cloned, from a map in its iteration order, or from a stream. On the wire the
 * body is one gzip-compressed block holding the count followed by name/expression UTF pairs.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.variables.DetailFormattersListPacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Packet that represents a {@link DetailFormattersListPacket}
 */
public final class DetailFormattersListPacketImpl implements DetailFormattersListPacket {
  public static DetailFormattersListPacketImpl read(DataInputStream in) throws IOException {
    return new DetailFormattersListPacketImpl(in);
  }

  public DetailFormattersListPacketImpl(String[] classNames, String[] expressions) {
    if (classNames.length != expressions.length) {
      throw new IllegalArgumentException("Number of class names ("+classNames.length+") and expressions ("+expressions.length+") must be the same");
    }
    // Cloning keeps later changes to the caller's arrays out of the packet; the strings themselves
    // are shared.
    this.classNames = classNames.clone();
    this.expressions = expressions.clone();
  }

  public DetailFormattersListPacketImpl(Map<String, String> formatters) {
    classNames = new String[formatters.size()];
    expressions = new String[formatters.size()];
    int i = 0;
    // The order of the pairs follows the map's iteration order; a LinkedHashMap, for example,
    // keeps insertion order.
    for (Map.Entry<String, String> entry : formatters.entrySet()) {
      classNames[i] = entry.getKey();
      expressions[i] = entry.getValue();
      i++;
    }
  }

  private DetailFormattersListPacketImpl(DataInputStream in) throws IOException {
    // The rest of the packet is read through a gzip decompressor, so it must be the complete
    // compressed block produced by write.
    DataInputStream input = new DataInputStream(new GZIPInputStream(in));
    int size = input.readInt();
    if (size < 0) {
      throw new IOException("Invalid number of detail formatters: "+size);
    }
    // The starting capacity is capped at 16, so a large count does not preallocate; the lists grow
    // only as pairs are actually read.
    List<String> names = new ArrayList<String>(Math.min(size, 16));
    List<String> exprs = new ArrayList<String>(Math.min(size, 16));
    for  (int i=0; i<size; i++) {
      names.add(input.readUTF());
      exprs.add(input.readUTF());
    }
    classNames = names.toArray(new String[names.size()]);
    expressions = exprs.toArray(new String[exprs.size()]);
  }

  @Override
  public void dispatch(PacketHandler handler) {
    handler.handle(this);
  }

  @Override
  public DebuggingTag getType() {
    return DebuggingTag.DETAIL_FORMATTERS_LIST_TAG;
  }

  @Override
  public void write(DataOutputStream out) throws IOException {
    assert classNames.length == expressions.length;
    // Everything below is compressed into the caller's stream; finish() writes the remaining
    // compressed data and the gzip trailer without closing the underlying stream, so the caller
    // can keep using it afterwards.
    GZIPOutputStream zipOut = new GZIPOutputStream(out);
    DataOutputStream output = new DataOutputStream(zipOut);
    output.writeInt(classNames.length);
    for (int i=0; i<classNames.length; i++) {
      output.writeUTF(classNames[i]);
      output.writeUTF(expressions[i]);
    }
    zipOut.finish();
    output.flush();
  }

  @Override
  public void print(PrintStream stream) {
    stream.println(getType());
    for  (int i=0; i<classNames.length; i++) {
      // Entries are numbered from 0, the same index used by getClassName and getExpression.
      stream.println("    "+i+". Detail Formatter            : "+classNames[i]);
      stream.println("    Expression                    : "+expressions[i]);
    }
  }

  @Override
  public int getNumberOfFormatters() {
    assert classNames.length == expressions.length;
    return classNames.length;
  }

  @Override
  public String getClassName(int index) {
    return classNames[index];
  }

  @Override
  public String getExpression(int index) {
    return expressions[index];
  }
  
  @Override
  public int hashCode() {
    // The two array hashes are combined with XOR; the arrays are already checked to be the same
    // length when built from arrays.
    return Arrays.hashCode(classNames) ^ Arrays.hashCode(expressions);
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    } else {
      DetailFormattersListPacketImpl other = (DetailFormattersListPacketImpl)obj;
      // Two packets are equal only when both arrays match pair by pair, in the same order.
      return Arrays.equals(classNames, other.classNames) && Arrays.equals(expressions, other.expressions);  
    }
  }

  private final String [] classNames;
  private final String [] expressions;
}
