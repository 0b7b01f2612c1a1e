/*
 * Keeps class statistic values in an ArrayList in row order. They are serialized as VERSION, then
 * an int64 count, then each value as written by ClsValueImpl. read constructs each element from
 * the reader through ClsValueImpl and appends it to the list. write casts each element back to
 * ClsValueImpl, so only such instances can be written. The reporter advances once per element on
 * both paths.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;
import com.sap.jvm.profiling.snapshot.cls.ClsValuesColumn;
import com.sap.jvm.profiling.snapshot.impl.cls.ClsValueImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClsStatisticValuesColumnImpl implements SerializableColumn<ClsValue>, ClsValuesColumn
{
  /** The current version. */
  private static final int VERSION = 1;

  public ClsStatisticValuesColumnImpl()
  {
  }

  public int size()
  {
    return listOfClasses.size();
  }
  
  /**
   * Defines row order for get and size; fromList replaces it wholesale.
   */
  List<ClsValue> listOfClasses = new ArrayList<ClsValue>();

  @Override
  public void fromList(List<ClsValue> list)
  {
    // Copies the given list, so later changes to the caller's list do not alter the column.
    listOfClasses = new ArrayList<ClsValue>(list);
  }

  @Override
  public ClsValue get(int index)
  {
    return listOfClasses.get(index);
  }

  @Override
  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException
  {
    reader.readVersion(VERSION);
    
    // The count is stored as a 64-bit value even though rows are addressed by int index.
    long countObject = reader.readInt64();
    
    for(int i = 0; i < countObject; ++i)
    {
      reporter.reportNextOrThrow();
      // Each value consumes its own bytes from the reader, so this must match what
      // ClsValueImpl.write emitted.
      ClsValue value = new ClsValueImpl(reader);
      listOfClasses.add(value);
    }
    
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    writer.writeVersion(VERSION);
    
    writer.writeInt64(listOfClasses.size());
    
    Iterator<ClsValue> iter = listOfClasses.iterator();
    while(iter.hasNext())
    {
      reporter.reportNextOrThrow();
      // Elements that are not ClsValueImpl instances cause a ClassCastException here.
      ClsValueImpl value = (ClsValueImpl)iter.next();
      value.write(writer);
    }
  }

  @Override
  public long getWork(int size)
  {
    return listOfClasses.size();
  }
  

}
