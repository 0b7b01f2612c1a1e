/*
 * Builds a small command packet and pumps bytes between streams on background threads. Each
 * connect call starts one thread per direction, which copies until end of stream and then closes
 * both of its streams.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JvmmondUtils
{
	private static final  Tracer trc = Trace.get( JvmmondUtils.class );

  /**
   * Returns a five-byte command whose last byte is the suspend policy's index.
   */
  public static byte[] getChangeToDebuggingCommand(SuspendPolicy policy)
  {
    return new byte[]{0, 'H', 0, 5, (byte) policy.getIndex()};
  }
  
  @SuppressWarnings( "resource" )
  public static void connect( final InputStream in, final OutputStream out )
  {
    Thread connector = new Thread( new Runnable() {
      public void run()
      {
        byte[] buffer = new byte[8192];
        try
        {
          int read;
          // copy until end of stream; empty reads are retried
          while ((read = in.read( buffer )) >= 0)
          {
            if (read > 0)
              out.write( buffer, 0, read );
          }
        }
        catch (IOException e)
        {
        	// A read or write failure ends the copy and is only logged, and the finally block
        	// still closes both streams.
        	trc.debug(e, e.getMessage());
        }
        finally
        {
          try
          {
            in.close();
          }
          catch (IOException e)
          {
          	trc.debug(e, e.getMessage());
          }
          try
          {
            out.close();
          }
          catch (IOException e)
          {
          	trc.debug(e, e.getMessage());
          }
        }

      }
    } );
    connector.start();
  }

  /**
   * Bridges two duplex endpoints, with in1 feeding out2 and in2 feeding out1, each on its own
   * thread, so the method returns at once.
   */
  public static void connect( InputStream in1, OutputStream out1, InputStream in2, OutputStream out2 )
  {
    connect( in1, out2 );
    connect( in2, out1 );
  }
}
