/*
 * Buffers the typed fields of profiling packets by passing each write to a ProfilingEventBuffer
 * that is created in the constructor and owned by this writer. A packet is framed by
 * initializePacket and finalizePacket, with primitive and composite writes in between. Composite
 * values such as thread filters, package names and object references are broken into primitive
 * writes here, while method parameter specs and methods to trace are encoded by the session, which
 * writes back through this writer. The inInitialize flag and the packet counter record that
 * lifecycle, and close ends any open packet before it releases the buffer.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.IOException;

public abstract class AbstractResourcePacketWriter implements PacketResourceWriter
{
  private ProfilingEventBuffer eventBuffer;

  private long nrOfWrittenPackets;

  private ProfilingSession session;

  /**
   * True only between initializePacket and finalizePacket; isFinalized reports its negation, so a
   * writer that has not started any packet also counts as finalized.
   */
  private boolean inInitialize;

  private boolean closed;

  public AbstractResourcePacketWriter(
    final PacketWriterDestination writer,
    ProfilingSession session,
    boolean writeThreadInfo )
    throws IOException
  {
    super();
    this.session = session;
    this.eventBuffer = new ProfilingEventBuffer( writer, session, writeThreadInfo );
    this.inInitialize = false;
    this.closed = false;
  }

  public boolean isFinalized()
  {
    return !this.inInitialize;
  }

  public void beforeNewPacket() throws IOException
  {
    try
    {
      this.eventBuffer.beforeNewPacket();
    }
    catch ( NullPointerException e )
    {
      // the event buffer is gone once the writer has been closed
    }
  }

  public void initializePacket( final short eventType ) throws IOException
  {
    this.eventBuffer.initializePacket( eventType );

    // The flag is set only after the buffer has accepted the new packet, so if initializePacket
    // throws, the writer's state is left as it was.
    this.inInitialize = true;
  }

  public void finalizePacket() throws IOException
  {
    this.eventBuffer.finalizePacket();

    this.inInitialize = false;

    // The count grows only after the buffer has finalized the packet, so a failed finalize is not
    // counted.
    this.nrOfWrittenPackets++;
  }

  public void writeBoolean( final boolean value ) throws IOException
  {
    // A boolean takes one byte: 1 for true and 0 for false.
    if ( !value ) writeInt8( 0 );
    else
      writeInt8( 1 );
  }

  public void writeBytes( final byte[] bytes ) throws IOException
  {
    this.eventBuffer.writeBytes( bytes );
  }

  public void writeBytes( final byte[] bytes, final int offset, final int length ) throws IOException
  {
    this.eventBuffer.writeBytes( bytes, offset, length );
  }

  public void writeDouble( final double value ) throws IOException
  {
    this.eventBuffer.writeDouble( value );
  }

  public void writeFloat( final float value ) throws IOException
  {
    this.eventBuffer.writeFloat( value );
  }

  public void writeInt16( final short value ) throws IOException
  {
    this.eventBuffer.writeInt16( value );
  }

  public void writeUint16( final char value ) throws IOException
  {
    this.eventBuffer.writeUint16( value );
  }

  public void writeInt32( final int value ) throws IOException
  {
    this.eventBuffer.writeInt32( value );
  }

  /**
   * The version has no encoding of its own and is written as a plain 32-bit int.
   */
  public void writeVersion( final int version ) throws IOException
  {
    this.eventBuffer.writeInt32( version );
  }

  public void writeInt64( final long value ) throws IOException
  {
    this.eventBuffer.writeInt64( value );
  }

  public void writeInt8( final int value ) throws IOException
  {
    this.eventBuffer.writeInt8( value );
  }

  public void writeString( String value ) throws IOException
  {
    this.eventBuffer.writeString( value );
  }

  public void writeStringSafe( String value ) throws IOException
  {
    // A null value becomes an empty string, so a string field is always present in the packet.
    if ( value == null )
    {
      this.eventBuffer.writeString( "" ); //$NON-NLS-1$
    }
    else
    {
      this.eventBuffer.writeString( value );
    }
  }

  public void writeUTF( final UTF8String value ) throws IOException
  {
    // Only the raw bytes of the UTF8String are passed on, and a null argument throws
    // NullPointerException here.
    this.eventBuffer.writeUTF( value.getBytes() );
  }

  public void writeUTF( final byte[] value, final int offset, final int length ) throws IOException
  {
    this.eventBuffer.writeUTF( value, offset, length );
  }

  public void writeMethodLocation( final MethodLocation location ) throws IOException
  {
    writeInt32( location.getIndex() );
  }

  public void writePackageName( final PackageName name ) throws IOException
  {
    writeUTF( name.getName() );
    writeBoolean( name.includesSubPackages() );
  }

  public void writeClassLoaderObject( final ClassLoaderObject classLoaderObject ) throws IOException
  {
    // A null reference is written as index -1 instead of a real index; the class and method writes
    // below follow the same rule.
    writeInt32( classLoaderObject == null ? -1 : classLoaderObject.getIndex() );
  }

  public void writeClassObject( final ClassObject classObject ) throws IOException
  {
    writeInt32( classObject == null ? -1 : classObject.getIndex() );
  }

  public void writeMethodObject( final MethodObject methodObject ) throws IOException
  {
    writeInt32( methodObject == null ? -1 : methodObject.getIndex() );
  }

  public void writeThreadFilter( final ThreadFilter threadFilter ) throws IOException
  {
    String userPattern = threadFilter.getUserFilter();
    // Without a user pattern, the filter is just the string "**" with no length field that
    // follows.
    if ( null == userPattern )
    {
      writeString( "**" );
      return;
    }

    // Otherwise the marker is followed by the character count and then each UTF-16 unit as uint16;
    // for example, "ab" gives "user=", 2, 'a', 'b'.
    writeString( "user=" ); //$NON-NLS-1$
    writeInt32( userPattern.length() );

    for ( int cptr = 0; cptr < userPattern.length(); cptr++ )
    {
      writeUint16( userPattern.charAt( cptr ) );
    }
  }

  public void writeNewThreadFilter( ThreadFilter threadFilter ) throws IOException
  {
    String filter = threadFilter.asString();
    writeString( filter );
  }

  public void writeMethodParameterSpec( MethodParameterSpec spec ) throws IOException
  {
    // The session decides the field layout and gets this writer so that it can emit the fields
    // itself.
    session.writeMethodParameterSpec( spec, this );
  }

  public void writeMethodToTrace( MethodParameterMethodToTraceEvent methodToTrace ) throws IOException
  {
    session.writeMethodToTrace( methodToTrace, this );
  }

  public void flush() throws IOException
  {
    this.eventBuffer.dump( true );
  }

  public void close() throws IOException
  {
    // Close must be called only once, and this assertion checks that only while assertions are
    // enabled; a second call would otherwise reach the buffer that was set to null.
    assert !this.closed;

    if ( this.inInitialize )
    {
      // A packet that is still open is finalized first, so its data is completed and counted
      // before the buffer closes.
      finalizePacket();
    }

    this.eventBuffer.close();
    // After this, beforeNewPacket does nothing because its catch absorbs the null, while the other
    // write methods throw NullPointerException.
    this.eventBuffer = null;
    this.closed = true;
  }

  public boolean isClosed()
  {
    return this.closed;
  }

  public long getNrOfWrittenPackets()
  {
    return this.nrOfWrittenPackets;
  }

  public ProfilingSession getSession()
  {
    return session;
  }
}
