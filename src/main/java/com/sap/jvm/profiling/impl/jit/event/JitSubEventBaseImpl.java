package com.sap.jvm.profiling.impl.jit.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This defines the base class for JIT sub events, which occur within a compilation.
 */
public abstract class JitSubEventBaseImpl {
  /**
   * Indices are handed out in declaration order, so INLINED is 0 and LAST is 1. New types must be
   * declared before LAST.
   */
  private static int jit_comp_subevent_counter = 0;

  /**
   * Index of the inlining sub events within the enclosing {@link JitEventMethodCompilationImpl}.
   */
  public static final int JIT_SUBEVENT_COMP_METHOD_INLINED = jit_comp_subevent_counter++;
  public static final int JIT_SUBEVENT_COMP_LAST = jit_comp_subevent_counter++;

  public abstract void write(PacketResourceWriter writer) throws IOException;
  /**
   * This defines a common interface to provide a convenient way to define
   * the print() method for sub event instances.
   */
  protected abstract void print(ProfilingPrintStream stream);

  public final void print(final PrintStream stream)
  {
    SimpleProfilingPrintStream sps = new SimpleProfilingPrintStream(stream);
    print(sps);
    sps.flush();
  }

  @Override
  public String toString(){
    // The bytes are encoded and decoded with the platform default charset on both sides, so the
    // text round-trips.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(bos); // wrap it
    print(ps);
    ps.close();
    return new String(bos.toByteArray());

  }
}
