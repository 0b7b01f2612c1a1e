package com.sap.jvm.profiling.impl.jit.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.jit.event.JitEventMethodCompilation;
import com.sap.jvm.profiling.jit.event.JitEventNMethodStateChange;
import com.sap.jvm.profiling.jit.event.NMethodState;
import com.sap.jvm.profiling.resource.PacketResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.IOException;

/**
 * Implementation of a state change of the execution state of a compiled method.
 * This event can come with a reference to a {@link JitEventMethodCompilationImpl} in order to fetch additional information,
 * like the compilation level and the OSR entry bci.
 */
public final class JitEventNMethodStateChangeImpl extends JitEventBaseImpl implements JitEventNMethodStateChange {

  /**
   * Constructor that reads all informations from the stream element by element.
   * Within the construction process, the reference to the compile event is fetched from the global map in {@link MappingInformation}
   * Therefore, the order and the size of the read type needs to match the corresponding writer, i.e. {@link #write(PacketResourceWriter)}.
   * @param reader  the reader instance that reads from the stream
   * @param mapInfo provides the mapping of packet ids and their references
   * @throws IOException
   */
  public JitEventNMethodStateChangeImpl(PacketResourceReader reader, MappingInformation mapInfo) throws IOException{
    super(reader);
    method = reader.readMethodObject();
    // The read order is method, compile id, OSR flag, state. It must match write().
    compileId = reader.readCompressedInt32();
    assert compileId > 0 && compileId < 500_000;
    boolean isOSR = reader.readBoolean();
    byte newStateRaw = reader.readInt8();
    // Raw codes 0..4 and 0xFF map to states. Any other code becomes UNKNOWN, and it fails the
    // assert when assertions are enabled.
    switch (newStateRaw){
    case 0x00 : newState = NMethodState.IN_USE; break;
    case 0x01 : newState = NMethodState.NOT_ENTRANT; break;
    case 0x02 : newState = NMethodState.ZOMBIE; break;
    case 0x03 : newState = NMethodState.UNLOADED; break;
    case 0x04 : newState = NMethodState.NOT_USED; break;
    case (byte)0xFF: newState = NMethodState.UNKNOWN; break;
    default: assert false;newState = NMethodState.UNKNOWN;
    }
    // The compile event is looked up by id and OSR flag. The rest of this class allows it to be
    // null.
    compilation = mapInfo.getJitCompilationEvent(compileId,isOSR);
    // The method may be missing from the stream. In that case it is taken from the matching
    // compile event.
    if(method == null && compilation != null){
      method = compilation.getMethod();
    }
    assert  (null == compilation || method == null || method.equals(compilation.getMethod()));
  }

  /**
   * Reads a {@link JitEventNMethodStateChangeImpl} through a {@link PacketResourceReader}, which is connected to exactly one event.
   * @param reader  the reader instance that reads from the stream
   * @param mapInfo provides the mapping of packet ids and their references
   * @return resulting {@link JitEventNMethodStateChangeImpl}
   * @throws IOException
   */
  public static ProfilingPacketImpl read(PacketResourceReader reader, MappingInformation mapInfo)
      throws IOException {
    return new JitEventNMethodStateChangeImpl(reader, mapInfo);
  }

  @Override
  public MethodObject getMethod()    { return method; }
  @Override
  public NMethodState getNewState()  { return newState; }
  @Override
  public int  getCompileId()         { return compileId; }
  @Override
  public JitEventMethodCompilation getCompilationEvent( ) { return compilation; }
  @Override
  public ProfilingPacketType getType() { return ProfilingPacketType.JIT_NMETHOD_STATE_CHANGE_EVENT; }

  /*
   * NMETHOD_STATE_CHANGE_EVENT : [method, compileId, isOSR <BOOL>, nmethod state]
   */
  @Override
  public void print(final ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    stream.println("method                        : " +  method);
    stream.println("new state                     : " +  newState);
    stream.println("compile id                    : " +  compileId);
    // Without a compile event, the tier is unknown and shown as n/a.
    stream.println("tier                          : " +    (null == compilation ? "n/a" : compilation.getCompilationLevel()));
    // When no compile event is known, the OSR status is unknown too, so the line is printed with
    // n/a.
    if(null == compilation || compilation.isOSR()){
      stream.println("osr entry bci                 : " +    (null == compilation ? "n/a" : compilation.getEntryBci()));
    }
    stream.formatln("timestamp                     : %*A", getTimestamp());
  }

  /**
   * Write a {@link JitEventNMethodStateChangeImpl} through the given {@link PacketResourceWriter}.
   * No sanity check is done, therefore the order and the size of the write type needs to match the corresponding reader.
   * @param writer the writer to use to write the information about this object
   * @throws IOException if any {@link IOException} was issued by the writer
   */
  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket((short)921);
    super.write(writer);
    writer.writeMethodObject(method);
    writer.writeCompressedInt32(getCompileId());
    // The OSR flag is not stored; it is rederived from the compile event. Without one, false is
    // written.
    writer.writeBoolean(null == compilation ? false : compilation.isOSR());
    byte newStateRaw ;
    // This is the inverse of the table in the constructor. The two must stay in sync.
    switch (newState){
    case IN_USE: newStateRaw = 0x00; break;
    case NOT_ENTRANT: newStateRaw = 0x01; break;
    case ZOMBIE: newStateRaw = 0x02; break;
    case UNLOADED: newStateRaw = 0x03; break;
    case NOT_USED: newStateRaw = 0x04; break;
    case UNKNOWN: newStateRaw = (byte)0xFF; break;
    default: assert false;newStateRaw = (byte)0xFF;
    }
    writer.writeInt8(newStateRaw);
    writer.finalizePacket();
  }

  private MethodObject method;
  private JitEventMethodCompilationImpl compilation;
  private int compileId;
  private NMethodState newState;

  @Override
  public String getPacketName() {
    return "JIT NMethod State Change Event";
  }

}
