package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Removes inliners that have been added before.
 */
public class RemoveInliners implements ResourceNameElement
{
  /**
   * Creates a new Object of this class.
   */
  public RemoveInliners()
  {
    // Nothing to be done.
  }


  /**
   * Loads this element from the given reader.
   * @param reader to read from
   * @throws IOException if the element cannot be read
   */
  public RemoveInliners(ResourceReader reader) throws IOException
  {
    // Consumes the version that write emits. Both sides use the same VERSION constant, so changing
    // it affects reading and writing together.
    reader.readVersion(VERSION, VERSION);
  }


  /**
   * Decides if the given resource name processes inliners. It processes inliners if a {@link InlineByFilter} occurs after the
   * last inliner removing.
   * @param name to analyze
   * @return if the given resource name processes inliners
   */
  public static boolean isInlining(ResourceName name)
  {
    // The last relevant element wins. For example, [inline, remove] gives false and [remove,
    // inline] gives true. An empty name gives false, and other element types do not change the
    // result.
    boolean hasInliner = false;
    for (ResourceNameElement element : name) {
      if (element instanceof InlineByFilter) {
        hasInliner = true;
      } else if (element instanceof RemoveInliners) {
        hasInliner = false;
      }
    }

    return hasInliner;
  }


  @Override
  public boolean equals(Object obj)
  {
    // Every instance is equal to every other, since the element carries no data.
    return (obj instanceof RemoveInliners);
  }


  @Override
  public int hashCode()
  {
    // Because all instances are equal, they must share one hash. It is derived from the fixed
    // toString text.
    return this.toString().hashCode();
  }


  @Override
  public String toString()
  {
    return "removing the inliners";
  }


  /**
   * Writes this element to the given writer.
   * @param writer to write to
   * @throws IOException if the element cannot be written
   */
  public void write(ResourceWriter writer) throws IOException
  {
    writer.writeVersion(VERSION);
  }
  

  private static final int VERSION = 0;
  
  private static final String TAG = "remove inliners";


  /**
   * Returns the elements serialization tag.
   */
  public String getTag()
  {
    return TAG;
  }
}
