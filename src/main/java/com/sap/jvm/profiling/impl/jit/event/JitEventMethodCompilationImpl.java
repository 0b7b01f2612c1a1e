package com.sap.jvm.profiling.impl.jit.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.jit.event.JitEventMethodCompilation;
import com.sap.jvm.profiling.resource.PacketResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.IOException;

/**
 * Implementation of a JIT Compilation Event.
 * This event contains a list of sub events; one list per type.
 */
public final class JitEventMethodCompilationImpl extends JitEventBaseImpl
    implements JitEventMethodCompilation {

  /**
   * Private constructor that reads all informations from the stream element by element.
   * Therefore, the order and the size of the read type needs to match the corresponding writer, i.e. {@link #write(PacketResourceWriter)}.
   * @param reader  the reader instance that reads from the stream
   * @param mapInfo provides the mapping of packet ids and their references
   * @throws IOException
   */
  private JitEventMethodCompilationImpl(PacketResourceReader reader, MappingInformation mapInfo) throws IOException
  {
    super(reader);
    compileId = reader.readCompressedInt32();
    // These range checks run only with assertions enabled. Without them, any id is accepted.
    assert compileId > 0 && compileId < 500_000;
    compiledMethod = reader.readMethodObject();
    // Bit 0 is the failed flag, bits 1-3 the compilation level and bit 4 the OSR flag. For
    // example, 0x13 means failed, level 1, OSR.
    bitfield = reader.readInt8();
    // The bitfield must be read first, because it decides whether an entry bci follows. When it is
    // absent, 0xffff stands in and no bytes are consumed.
    entryBci = isOSR() ? reader.readUint16() : 0xffff ;
    assert !isOSR() || (0 <= entryBci && entryBci < 10_000);
    // Both messages are present only for failed compiles. They are read in the same order as
    // write() emits them.
    failureMsg = compilationFailed() ? reader.readInternedUTF() : null;
    ciEnvfailureMsg = compilationFailed() ? reader.readInternedUTF() : null;

    // Sized by JIT_SUBEVENT_COMP_LAST, so each sub event type gets one slot. Inlining is currently
    // the only type, at index 0.
    nrOfSubEvents = new int[JIT_SUBEVENT_COMP_LAST];
    jitSubEvents = new JitSubEventBaseImpl[JIT_SUBEVENT_COMP_LAST][];

    int type = JIT_SUBEVENT_COMP_METHOD_INLINED;
    // The count is an unsigned 16-bit value. The assert additionally rejects 0xffff itself.
    nrOfSubEvents[type] = reader.readUint16();
    assert 0 <= nrOfSubEvents[type] && nrOfSubEvents[type] < 0xffff;
    JitEventMethodCompilationImpl.this.jitSubEvents[type] =JitSubEventMethodInlinedImpl.read(reader,nrOfSubEvents[type],mapInfo);
  }

  /**
   * Checks the inlining events to be monotonic in the bci of the caller.
   * Messages if not.
   */
  private void checkInlining(ProfilingPrintStream stream){
    // Keeps the last caller bci seen at each depth. A deeper event records its bci without
    // checking. An event at the same or a shallower depth must not have a smaller bci than the one
    // stored for that depth. Example: (depth 1 @9) followed by (depth 1 @4) is reported. Depths
    // must stay below 50.
    JitSubEventMethodInlinedImpl[] inliningEvents = (JitSubEventMethodInlinedImpl[])jitSubEvents[JIT_SUBEVENT_COMP_METHOD_INLINED];
    // With no inlining events there is nothing to check.
    if(inliningEvents.length == 0){
      return;
    }
    final int MAX_INLINING_DEPTH = 50;
    int seenBciAtDepth[] = new int[MAX_INLINING_DEPTH];
    int curDepth = 0;
    for(int ii = 0; ii < inliningEvents.length;++ii){
      JitSubEventMethodInlinedImpl curEvent = inliningEvents[ii];
      if(curEvent.getInliningDepth() > curDepth){
        curDepth = curEvent.getInliningDepth();
        seenBciAtDepth[curDepth] = curEvent.getCallerBci();
      } else if(curEvent.getInliningDepth() <= curDepth){
        curDepth = curEvent.getInliningDepth();
        if(curEvent.getCallerBci() < seenBciAtDepth[curDepth]){
          stream.println("ERROR: non monotonic bcis");
          stream.println("inlining event: " + curEvent);
          // Only the first violation is reported.
          return;
        }
        seenBciAtDepth[curDepth] = curEvent.getCallerBci();
      }
    }
  }

  /**
   * Reads a {@link JitEventMethodCompilationImpl} through a {@link PacketResourceReader}, which is connected to exactly one event.
   * The event is mapped in the global map of {@link MappingInformation}
   * @param reader  the reader instance that reads from the stream
   * @param mapInfo provides the mapping of packet ids and their references
   * @return resulting {@link JitEventMethodCompilationImpl}
   * @throws IOException
   */
  public static ProfilingPacketImpl read(PacketResourceReader reader, MappingInformation mapInfo) throws IOException {
    JitEventMethodCompilationImpl result = new JitEventMethodCompilationImpl(reader,mapInfo);
    mapInfo.addJitCompilationEvent(result); // maps the event so it can be looked up by its compile id
    return result;
  }

  /**
   * Prints all sub events of the compilation to the stream.
   * Uses the subevent's print() methods: first a printHeader for the type, then for each event print().
   */
  private void printEvents(ProfilingPrintStream stream){
    int type = JIT_SUBEVENT_COMP_METHOD_INLINED;
    // When there are no inlining events, nothing is printed, not even the header.
    if(nrOfSubEvents[type] > 0){
      JitSubEventMethodInlinedImpl[] subEvents = (JitSubEventMethodInlinedImpl[])jitSubEvents[type];
      JitSubEventMethodInlinedImpl.printHeader(stream);
      for(int ii = 0; ii<nrOfSubEvents[type];++ii){
        subEvents[ii].print(stream);
      }
    }
  }

  /**
   * Prints this event, followed by its sub events, to the stream.
   */
  @Override
  public void print(final ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    stream.println("compile id                    : " + compileId);
    stream.formatln("compiled method               : %*M", compiledMethod);
    stream.println("tier                          : " + getCompilationLevel());
    if(isOSR()){
      stream.println("osr entry bci                 : " + getEntryBci());
    }
    stream.formatln("timestamp                     : %*A", getTimestamp());
    if(compilationFailed()){
      stream.println("failed with reason            : " + failureMsg + " (ciEnv: " + ciEnvfailureMsg + ")");
    }
    printEvents(stream);
  }

  /**
   * Write a {@link JitEventMethodCompilationImpl} through the given {@link PacketResourceWriter}.
   * No sanity check is done, therefore the order and the size of the write type needs to match the corresponding reader.
   * @param writer the writer to use to write the information about this object
   * @throws IOException if any {@link IOException} was issued by the writer
   */
  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    // The field order below mirrors the reading constructor. Both must change together, or the
    // stream is misread.
    writer.initializePacket((short)920);
    super.write(writer);
    writer.writeCompressedInt32(compileId);
    writer.writeMethodObject(compiledMethod);
    writer.writeInt8(bitfield);
    if(isOSR()){
      // Cast to char to write an unsigned 16-bit value. Bcis read via readUint16 always fit.
      writer.writeUint16((char)getEntryBci());
    }
    if(compilationFailed()){
      writer.writeUTF(failureMsg);
      writer.writeUTF(ciEnvfailureMsg);
    }

    int type = JIT_SUBEVENT_COMP_METHOD_INLINED;
    // The count is written before the events, so the reader can size its array first.
    writer.writeUint16((char)nrOfSubEvents[type]);
    JitSubEventBaseImpl[] inliningSubEvents = jitSubEvents[type];
    for(int ii = 0; ii < nrOfSubEvents[type];++ii){
      inliningSubEvents[ii].write(writer);
    }
    writer.finalizePacket();
  }

  /**
   * Returns the type JIT COMPILATION EVENT of this event.
   */
  @Override
  public ProfilingPacketType getType() {
    return ProfilingPacketType.JIT_COMPILATION_EVENT;
  }

  /**
   * Returns the compiled method.
   * @return {@link #compiledMethod}
   */
  @Override
  public MethodObject getMethod() {
    return compiledMethod;
  }
  /**
   * Returns the id of the compilation.
   * @return {@link #compileId}
   */
  @Override
  public int getCompileId(){
    return compileId;
  }

  /**
   * Returns the entry bci of the OSR'd compile.
   * Is only valid if isOSR() == true
   * @return {@link #entryBci}
   */
  @Override
  public int getEntryBci(){
    // With assertions disabled, a non-OSR compile returns the 0xffff placeholder.
    assert isOSR();
    return entryBci;
  }

  /**
   * Returns whether the compile is an OSR compile.
   * @return {@link #isOSR()}
   */
  @Override
  public boolean isOSR(){
    return ((bitfield >> IS_OSR_SHIFT) & IS_OSR_MASK) != 0;
  }

  /**
   * Returns whether the compile was not completed successfully.
   * @return {@link #compilationFailed()}
   */
  @Override
  public boolean compilationFailed(){
    // The mask is one bit wide, so == 1 and != 0 are equivalent here.
    return ((bitfield >> COMP_FAILED_SHIFT) & COMP_FAILED_MASK) == 1;
  }

  /**
   * Returns the reason for why this compile failed.
   * Is only set if {@link #compilationFailed()} is true.
   * @return {@link #failureMsg}
   */
  @Override
  public UTF8String getFailureMsg(){
    return failureMsg;
  }

  /**
   * Returns the ciEnv's failure message information.
   * Is only set if {@link #compilationFailed()} is true.
   * @return {@link #ciEnvfailureMsg}
   */
  @Override
  public UTF8String getCiEnvFailureMsg(){
    return ciEnvfailureMsg;
  }

  /**
   * Returns the level (tier) at which this compile was performed.
   * @return the compilation level stored in {@link #bitfield}
   */
  @Override
  public int getCompilationLevel(){
  	// The 3-bit mask limits the level to 0..7.
  	return (bitfield >> COMP_LEVEL_SHIFT) & COMP_LEVEL_MASK;
  }

  /**
   * eventType must be below JIT_SUBEVENT_COMP_LAST, or the array index throws.
   */
  public JitSubEventBaseImpl[] getEvents(int eventType){
    return jitSubEvents[eventType];
  }

  /**
   * This lists the JIT events related to inlining which took place in this compilation.
   * @return the inlining sub events
   */
  @Override
  public JitSubEventMethodInlinedImpl[] getInliningEvents(){
    return (JitSubEventMethodInlinedImpl[])
        getEvents(JitSubEventBaseImpl.JIT_SUBEVENT_COMP_METHOD_INLINED);
  }

  /** Helper functions */
  private static int right_n_bits(int n){ return nth_bit(n) - 1; }
  /**
   * Java masks shift counts to 5 bits, so 1 << 32 would equal 1. Returning 0 instead makes
   * right_n_bits(32) yield -1, which is all bits set.
   */
  private static int nth_bit(int n){ return (n >= 32) ? 0 : 1 << n; }

  private final MethodObject compiledMethod;
  private final int entryBci;
  private final int compileId;
  private final byte bitfield;
  private final int[] nrOfSubEvents;
  private final JitSubEventBaseImpl[][] jitSubEvents;
	private final UTF8String failureMsg;
	private final UTF8String ciEnvfailureMsg;

	@Override
	public String getPacketName()
	{
		return "JIT Compilation Event";
	}

	private static final int COMP_FAILED_BITS = 1;
	private static final int COMP_LEVEL_BITS  = 3;
	private static final int IS_OSR_BITS      = 1;

	private static final int COMP_FAILED_SHIFT = 0;
	private static final int COMP_LEVEL_SHIFT  = COMP_FAILED_SHIFT + COMP_FAILED_BITS;
	private static final int IS_OSR_SHIFT      = COMP_LEVEL_SHIFT + COMP_LEVEL_BITS;

	/**
	 * These evaluate to 1, 7 and 1. They rely on the *_BITS constants being declared above them.
	 */
	private static final int COMP_FAILED_MASK = right_n_bits(COMP_FAILED_BITS);
	private static final int COMP_LEVEL_MASK   = right_n_bits(COMP_LEVEL_BITS);
	private static final int IS_OSR_MASK      = right_n_bits(IS_OSR_BITS);
}
