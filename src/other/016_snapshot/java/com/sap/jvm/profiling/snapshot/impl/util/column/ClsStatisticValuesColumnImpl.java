/*
 * Holds class statistic values in an ArrayList and serializes them as the version, an int64 count,
 * then each value's own encoding. read builds elements with ClsValueImpl's reader constructor, and
 * write casts each element back to ClsValueImpl. The progress reporter is called once per element.
 * getWork ignores its argument and returns the current list size.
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

@SuppressWarnings("hiding")
public class ClsStatisticValuesColumnImpl implements SerializableColumn<ClsValue>,ClsValuesColumn{

    private static final int VERSION = 1;

    
    @Override
    public int size() {
        return listOfClasses.size();
    }

    /**
     * Starts as an empty list, so size is 0 until fromList or read adds entries.
     */
    List<ClsValue> listOfClasses=new ArrayList<> ();
    
    @Override
    public void fromList(List<ClsValue> list) {
        // Copies into a new ArrayList, so later changes to the caller's list do not affect this
        // column.
        listOfClasses = new ArrayList<>(list);
    }

    @Override
    public ClsValue get(int index) {
        return listOfClasses.get(index);
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        long countObject = reader.readInt64();
        // Elements are appended to the existing list, which is not cleared first, so reading into
        // a fresh instance yields exactly the stored entries; the int counter is compared against
        // the long count.
        for (int i=0; i<countObject; i++) {
            reporter.reportNextOrThrow();
            listOfClasses.add(new ClsValueImpl(reader));
        }
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt64(listOfClasses.size());
        Iterator<ClsValue> iter = listOfClasses.iterator();
        // Every entry must be a ClsValueImpl, or the cast below throws ClassCastException.
        while (iter.hasNext()) {
            reporter.reportNextOrThrow();
            ((ClsValueImpl)iter.next()).write(writer);
        }
    }

    @Override
    public long getWork(int size) {
        // Returns the row count already held, whatever size is passed; for example, 5 held entries
        // give 5 even if 10 is requested.
        return listOfClasses.size();
    }

}
