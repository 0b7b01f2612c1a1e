/*
 * Stores six long values per row as six sub-columns of a LongColumnBase: total bytes and objects,
 * heap bytes and objects, and stack bytes and objects. Each sub-column is exposed as a
 * LongValueColumn view bound to its ordinal. fromList builds one long array per sub-column from
 * the list's getters and passes each to convertColumnIfPossible. read and write go through the
 * base class after VERSION, so the stream layout is whatever readColumns and writeColumns define
 * for six columns. get builds a new BytesAndObjects object on each call.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjectsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

/**
 * A column for bytes and objects. Usually for memory related events.
 */
public class BytesAndObjectsColumnImpl extends LongColumnBase implements SerializableColumn<BytesAndObjects>, BytesAndObjectsColumn
{
  /** The current version. */
  private static final int VERSION = 3;

  /** The ordinal of the byte column. */
  private static final int BYTE_COLUMN = 0;

  /** The ordinal of the objects column. */
  private static final int OBJECTS_COLUMN = 1;

  /**
   * Ordinals of the heap sub-columns; together with the others they cover 0 to 5, the six columns
   * passed to the base constructor.
   */
  private static final int HEAP_BYTE_COLUMN = 2;
  private static final int HEAP_OBJECTS_COLUMN = 3;

  /**
   * Ordinals of the stack sub-columns.
   */
  private static final int STACK_BYTE_COLUMN = 4;
  private static final int STACK_OBJECTS_COLUMN = 5;

  /** The value column for bytes. */
  private final LongValueColumnImpl bytesColumn;

  /** The value column for objects. */
  private final LongValueColumnImpl objectsColumn;

  /**
   * Views over the heap sub-columns, bound to their ordinals in the constructor.
   */
  private final LongValueColumnImpl heapBytesColumn;
  private final LongValueColumnImpl heapObjectsColumn;

  /**
   * Views over the stack sub-columns.
   */
  private final LongValueColumnImpl stackBytesColumn;
  private final LongValueColumnImpl stackObjectsColumn;

  /**
   * Creates a new instance of this column.
   */
  public BytesAndObjectsColumnImpl()
  {
    // Six matches the six ordinals above; every ordinal must stay below it.
    super(6);
    bytesColumn = new LongValueColumnImpl(this, BYTE_COLUMN);
    objectsColumn = new LongValueColumnImpl(this, OBJECTS_COLUMN);
    heapBytesColumn = new LongValueColumnImpl(this, HEAP_BYTE_COLUMN);
    heapObjectsColumn = new LongValueColumnImpl(this, HEAP_OBJECTS_COLUMN);
    stackBytesColumn = new LongValueColumnImpl(this, STACK_BYTE_COLUMN);
    stackObjectsColumn = new LongValueColumnImpl(this, STACK_OBJECTS_COLUMN);
  }

  public void fromList(List<BytesAndObjects> list)
  {
    int nrOfRows = list.size();
    // setNrOfRows returns the base class's per-column arrays; each slot below is replaced by a
    // fresh array of nrOfRows values.
    long[][] value = setNrOfRows(nrOfRows);

    // Each sub-column follows the same steps: copy one getter value per row, then call
    // convertColumnIfPossible on that ordinal. For example, two rows of 10 and 20 bytes make
    // value[0] hold {10, 20} before conversion.
    value[BYTE_COLUMN] = new long[nrOfRows];
    for(int i=0; i < nrOfRows; ++i)
      value[BYTE_COLUMN][i] = list.get(i).getBytes();
    convertColumnIfPossible(BYTE_COLUMN);

    value[OBJECTS_COLUMN] = new long[nrOfRows];
    for(int i=0; i < nrOfRows; ++i)
      value[OBJECTS_COLUMN][i] = list.get(i).getObjects();
    convertColumnIfPossible(OBJECTS_COLUMN);

    value[HEAP_BYTE_COLUMN] = new long[nrOfRows];
    for(int i=0; i < nrOfRows; ++i)
      value[HEAP_BYTE_COLUMN][i] = list.get(i).getHeapBytes();
    convertColumnIfPossible(HEAP_BYTE_COLUMN);

    value[HEAP_OBJECTS_COLUMN] = new long[nrOfRows];
    for(int i=0; i < nrOfRows; ++i)
      value[HEAP_OBJECTS_COLUMN][i] = list.get(i).getHeapObjects();
    convertColumnIfPossible(HEAP_OBJECTS_COLUMN);

    value[STACK_BYTE_COLUMN] = new long[nrOfRows];
    for(int i=0; i < nrOfRows; ++i)
      value[STACK_BYTE_COLUMN][i] = list.get(i).getStackBytes();
    convertColumnIfPossible(STACK_BYTE_COLUMN);

    value[STACK_OBJECTS_COLUMN] = new long[nrOfRows];
    for(int i=0; i < nrOfRows; ++i)
      value[STACK_OBJECTS_COLUMN][i] = list.get(i).getStackObjects();
    convertColumnIfPossible(STACK_OBJECTS_COLUMN);
  }

  public BytesAndObjects get(int index)
  {
    // A new object is built on every call from the row's heap bytes, heap objects, stack bytes and
    // stack objects, passed in that order.
    return new BytesAndObjects(getValue(HEAP_BYTE_COLUMN, index), getValue(HEAP_OBJECTS_COLUMN, index),getValue(STACK_BYTE_COLUMN, index), getValue(STACK_OBJECTS_COLUMN, index));
  }

  public void read(ResourceReader reader, ProgressReporter reporter)
      throws IOException
  {
    // The version precedes the column data, mirroring write, so it is consumed before readColumns
    // reads the columns.
    reader.readVersion(VERSION);
    readColumns(reader, reporter);
  }

  public void write(ResourceWriter writer, ProgressReporter reporter)
      throws IOException
  {
    writer.writeVersion(VERSION);
    writeColumns(writer, reporter);
  }

  public LongValueColumn getBytesColumn()
  {
    // The same view instance is returned on every call.
    return bytesColumn;
  }

  public LongValueColumn getObjectsColumn()
  {
    return objectsColumn;
  }

  @Override
  public LongValueColumn getHeapBytesColumn() {
    return heapBytesColumn;
  }

  @Override
  public LongValueColumn getHeapObjectsColumn() {
    return heapObjectsColumn;
  }

  @Override
  public LongValueColumn getStackBytesColumn() {
    return stackBytesColumn;
  }

  @Override
  public LongValueColumn getStackObjectsColumn() {
    return stackObjectsColumn;
  }
}
