/*
 * Builds the command that starts method parameter tracing for a list of requested parameters plus
 * four flags. The constructor copies the list and keeps the flags; print shows the flags only, and
 * writeToStreamImpl turns everything into a fixed sequence of primitive and UTF fields.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.method.command.EnableMethodParameterTraceCommand;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

final public class EnableMethodParameterTraceCommandImpl extends CommandImpl implements
    EnableMethodParameterTraceCommand {

  private final ArrayList<RequestedMethodParameter> specs;
  private final boolean includeTimeStamp;
  private final boolean includeCpuTime;
  private final boolean includeStackTrace;
  private final boolean includeStackTraceInExitEvents;
  
  public EnableMethodParameterTraceCommandImpl(List<RequestedMethodParameter> specs,
      boolean includeTimeStamp, 
      boolean includeCpuTime, 
      boolean includeStackTrace,
      boolean includeStackTraceInExitEvents) {
    // Copying means later changes to the caller's list do not alter the command; a null list
    // throws NullPointerException here.
    this.specs = new ArrayList<RequestedMethodParameter>(specs);
    this.includeTimeStamp = includeTimeStamp;
    this.includeCpuTime = includeCpuTime;
    this.includeStackTrace = includeStackTrace;
    this.includeStackTraceInExitEvents = includeStackTraceInExitEvents;
  }

  @Override
  public void print(PrintStream ps) {    
    ps.println("Enable method parameter trace command");
    ps.println("Include time stamps: " + includeTimeStamp);
    ps.println("Include CPU time: " + includeCpuTime);
    ps.println("Include stack trace: " + includeStackTrace);
    ps.println("Include stack trace in exit events: " + includeStackTraceInExitEvents);
  }

  @Override
  protected void writeToStreamImpl(DataOutputStream daos) throws IOException {
    // The order of writes is the byte layout. Worked size after the tag for one spec with
    // one-character name, description and method and no modifiers: id 8 + count 4 + three flags 3
    // + spec (3 strings of 2+1) + type 1 + index 4 + modifier count 4 = 18 + last flag 1, giving
    // 34 bytes.
    writeUint16(daos, PROFILING_COMMAND_ENABLE_METHOD_PARAMETER_TRACE_TAG);       
    daos.writeLong(getId());   
    // The count precedes the three flags, while the spec entries themselves only start after the
    // flags.
    daos.writeInt(specs.size());
    daos.writeBoolean(includeTimeStamp);
    daos.writeBoolean(includeCpuTime);
    daos.writeBoolean(includeStackTrace);
    for(RequestedMethodParameter spec: specs){
    	daos.writeUTF(spec.getName());
    	daos.writeUTF(spec.getDescription());
    	daos.writeUTF(spec.getMethod());
    	// Only the low 8 bits of the include type value are written by writeByte.
    	daos.writeByte(spec.getIncludeType().getType());
    	daos.writeInt(spec.getIndex());
    	final List<String> modifiers = spec.getModifiers();
    	// Each spec carries its own modifier count, so the modifier strings form a length-prefixed
    	// list inside that spec's entry.
    	daos.writeInt(modifiers.size());
    	for(String modifierString: modifiers){
    		daos.writeUTF(modifierString);
    	}    
    }
    // This flag is written after all specs, not with the other three flags.
    daos.writeBoolean(includeStackTraceInExitEvents);
  }
  
  @Override
  public CommandType getType() {
    return CommandType.ENABLE_METHOD_PARAMETER_TRACE;
  }

}
