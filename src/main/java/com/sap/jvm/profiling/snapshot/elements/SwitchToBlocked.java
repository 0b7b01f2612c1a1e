package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Switches from reporting blocking to reporting blocked threads. This is the opposite of {@link SwitchToBlocking}.
 */
public final class SwitchToBlocked implements ResourceNameElement
{
  /**
   * Creates a new element of this class.
   */
  public SwitchToBlocked()
  {
    // Nothing to be done.
  }


  /**
   * Loads this element from the given reader.
   * 
   * @param reader to read from
   * @throws IOException if the element cannot be read
   */
  public SwitchToBlocked(ResourceReader reader) throws IOException
  {
    // Consumes the version that write emits. Both sides use the same VERSION constant.
    reader.readVersion(VERSION, VERSION);
  }


  @Override
  public boolean equals(Object obj)
  {
    // Every instance is equal to every other, since the element carries no data.
    return (obj instanceof SwitchToBlocked);
  }


  @Override
  public int hashCode()
  {
    // Because all instances are equal, any fixed hash is consistent with equals.
    return 1945540153;
  }


  @Override
  public String toString()
  {
    return "switch from blocking to blocked.";
  }


  /**
   * Writes this element to the given writer.
   * 
   * @param writer to write to
   * @throws IOException if the element cannot be written
   */
  public void write(ResourceWriter writer) throws IOException
  {
    writer.writeVersion(VERSION);
  }

  
  private static final int VERSION = 0;
  
  private static final String TAG = "switch from blocking to blocked";


  /**
   * Returns the elements serialization tag.
   */
  public String getTag()
  {
    return TAG;
  }
}
