package com.sap.jvm.profiling.impl.jit.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.jit.event.JitSubEventMethodInlined;
import com.sap.jvm.profiling.resource.PacketResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.IOException;

/**
 * Sub event describing a method that was inlined at a caller bci and inlining depth.
 */
public class JitSubEventMethodInlinedImpl extends JitSubEventBaseImpl implements JitSubEventMethodInlined {
  private MethodObject inlinedMethod;
  /**
   * char holds the bci as an unsigned 16-bit value, range 0..65535.
   */
  private char callerBci;
  /**
   * The depth is read as uint8 and narrowed to byte. Values 128..255 would become negative; the
   * reader's assert keeps it below 20.
   */
  private byte inliningDepth;

  public JitSubEventMethodInlinedImpl(MethodObject inlinedMethod, char callerBci, byte depth)
  {
    this.inlinedMethod = inlinedMethod;
    this.callerBci = callerBci;
    this.inliningDepth = depth;
  }

  @Override
  protected void print(final ProfilingPrintStream stream) {
    // One ". " per depth level. Depth 2 at bci 12 prints ". . @12" followed by the method.
    for(int ii = 0; ii < inliningDepth;++ii){
      stream.print(". ");
    }
    stream.formatln("@%d %*M",(int)callerBci,inlinedMethod);
  }

  /**
   * Reads {@link JitSubEventMethodInlinedImpl} instances through a {@link PacketResourceReader}, which is connected to a bulk of similar events.
   * Used from {@link JitEventMethodCompilationImpl#read(PacketResourceReader, MappingInformation) JitEventMethodCompilationImpl.read(...)}
   * @param reader  the reader instance that reads from the stream
   * @param nrOfEvents the number of events contained in a bulk in order to create a result array
   * @param mapInfo provides the mapping of packet ids and their references
   * @return resulting {@link JitSubEventMethodInlinedImpl} array
   * @throws IOException
   */
  public static JitSubEventBaseImpl[] read(PacketResourceReader reader, int nrOfEvents, MappingInformation mapInfo) throws IOException
  {
    // With nrOfEvents 0, an empty array is returned and nothing is read.
    JitSubEventMethodInlinedImpl[] events = new JitSubEventMethodInlinedImpl[nrOfEvents];
    for(int ii = 0; ii < nrOfEvents; ++ii){
      MethodObject inlinedMethod = reader.readMethodObject();
      char callerBci = reader.readUint16();
      // A char is never negative, so only the upper bound can fail.
      assert (0 <= callerBci && callerBci < 10_000);
      int depth = reader.readUint8();
      assert (0 <= depth && depth < 20);
      events[ii] = new JitSubEventMethodInlinedImpl(inlinedMethod,callerBci,(byte)depth);
    }

    return events;
  }

  /**
   * Write a {@link JitSubEventMethodInlinedImpl} through the given {@link PacketResourceWriter}.
   * Used from {@link JitEventMethodCompilationImpl#write(PacketResourceWriter) JitEventMethodCompilationImpl.write(...)}.
   * No sanity check is done, therefore the order and the size of the write type needs to match the corresponding reader.
   * @param writer the writer to use to write the information about this object
   * @throws IOException if any {@link IOException} was issued by the writer
   */
  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    writer.writeMethodObject(inlinedMethod);
    writer.writeUint16(callerBci);
    // Written as a signed byte and read back as uint8. Depths 0..127 round-trip unchanged.
    writer.writeInt8(inliningDepth);
  }


  @Override
  public MethodObject getInlinedMethod() {
    return inlinedMethod;
  }

  @Override
  public char getCallerBci() {
    return callerBci;
  }

  @Override
  public byte getInliningDepth() {
    return inliningDepth;
  }

  protected static void printHeader(final ProfilingPrintStream stream)
  {
    stream.println("inlining                      : ");
  }
}
