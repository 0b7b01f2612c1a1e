/*
 * Wraps a SocketObject as a unique, persistable provider entry. Writing delegates to the socket
 * object, reading builds a new socket object from the reader and wraps it, and equality goes by
 * the wrapped object's identity.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.thread.SocketObject;

import java.io.IOException;

public class SocketObjectEntry
  implements UniqueEntry, PersistableProviderEntry
{
  private final SocketObject socketObject;

  public SocketObjectEntry(SocketObject socketObject)
  {
    this.socketObject = socketObject;
  }

  public int compareToUnique(UniqueEntry other)
  {
    return compareTo(other, null);
  }

  public int compareTo(ProviderEntry other, EntryContext context)
  {
    assert false;
    return 0;
  }

  public SocketObject getSockeObject()
  {
    return this.socketObject;
  }

  /**
   * The entry is its own persistable form, so write and read work on this type directly.
   */
  public PersistableProviderEntry getPersistable()
  {
    return this;
  }

  /**
   * Leaves this instance untouched and returns a new entry around a SocketObject built from the
   * reader.
   */
  public PersistableProviderEntry read(ResourceReader reader) throws IOException
  {
    SocketObject readSockertObject = new SocketObject(reader);
    return new SocketObjectEntry(readSockertObject);
  }

  public void write(ResourceWriter writer) throws IOException
  {
    this.socketObject.write(writer);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Entries are equal only when they hold the very same SocketObject instance, so equal entries
    // share that object's hashCode.
    if (obj instanceof SocketObjectEntry)
    {
      return this.socketObject == ((SocketObjectEntry) obj).socketObject;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return socketObject.hashCode();
  }
}
