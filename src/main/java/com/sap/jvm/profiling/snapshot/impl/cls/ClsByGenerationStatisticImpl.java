/*
 * Builds and persists a class statistic keyed by class object id with ClsValue entries, plus six
 * snapshot-wide summary totals. create drives a ClsValueIterator through a
 * ValueStatisticCollector, fills a new instance, then copies the iterator's totals for the whole
 * snapshot and for the view. The summary fields are appended after the base statistic on write and
 * read back only if data remains, so they must be written after the base data and in the same
 * order.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClsStatisticValuesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ClsValuesSerializer;
import com.sap.jvm.profiling.snapshot.util.column.LongColumn;

import java.io.IOException;

/**
 * Implements {@link ClsValueByGenerationStatistic}
 * 
 * @see ClsValueByGenerationStatistic
 */
public final class ClsByGenerationStatisticImpl extends ValueStatisticImpl<Long, ClsValue> implements ClsValueByGenerationStatistic
{
	  
	/**
	 * Summary totals: the first three cover the whole snapshot, the last three the view; all stay
	 * zero unless set by create or read from a resource that carries them.
	 */
	private long allClasses = 0;
	private long allInstances = 0;
	private long allBytes = 0;
	private long nrFilteredClasses = 0;
	private long nrFilteredInstances = 0;
	private long nrFfilteredBytes = 0;
	
	/**
	 * Only create calls this, after the collector has filled the statistic.
	 */
	private void setSnapshotSummaryData(long allClasses, long allInstances, long allBytes, long nrFilteredClasses, long nrFilteredInstances, long nrFfilteredBytes ){
		this.allClasses = allClasses;
		this.allInstances = allInstances;
		this.allBytes = allBytes;
		this.nrFilteredClasses = nrFilteredClasses;
		this.nrFilteredInstances = nrFilteredInstances;
		this.nrFfilteredBytes = nrFfilteredBytes;
	}
	
    /**
     * Used internally
     * @param name - needed to set up the statistic
     */
    protected ClsByGenerationStatisticImpl(ResourceName name)
    {
        super(name,
                new LongColumn(),
                new ClsStatisticValuesColumnImpl(),
                new ClsValuesSerializer());
    }
    
    
    /**
     * Create the statistic with a given reader, resource name and the progress
     * reporter.
     * 
     * @param reader - the reader instance
     * @param name - the resource name of the statistic
     * @param reporter - the progress report
     * 
     * @throws IOException - if reading fails
     */
    public ClsByGenerationStatisticImpl(ResourceReader reader,
                                 ResourceName name,
                                 ProgressReporter reporter) throws IOException
    {
        // The base statistic must be read first, since the summary longs follow it in the stream.
        this(name);
        read(reader, I18n.___2("Reading the class statistic dump statistic ... (<%> %)"), reporter);
        
        // When the stream ends after the base statistic, the summary fields keep their zero
        // defaults, so resources written without the trailing totals still load.
        if(reader.hasNext()){
        	this.allClasses = reader.readInt64();
        	this.allInstances = reader.readInt64();
        	this.allBytes = reader.readInt64();
        	this.nrFilteredClasses = reader.readInt64();
        	this.nrFilteredInstances = reader.readInt64();
        	this.nrFfilteredBytes = reader.readInt64();
        }
        
    }
    
    /**
     * Writes the statistic 
     * 
     * @param writer - the writer
     * @param reporter - progress reporter
     * 
     * @throws IOException - if writing fails 
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        //Write the statistic
        write(writer, I18n.___2("Writing the class statistic ... (<%> %)"), reporter);
        // Same six-value order that the reading constructor expects: snapshot classes, objects,
        // bytes, then view classes, objects, bytes.
        writer.writeInt64(this.allClasses);
        writer.writeInt64(this.allInstances);
        writer.writeInt64(this.allBytes);
        writer.writeInt64(this.nrFilteredClasses);
        writer.writeInt64(this.nrFilteredInstances);
        writer.writeInt64(this.nrFfilteredBytes);
    }
    
    public static ClsByGenerationStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException{
    	ClsValueIterator it = new ClsValueIterator(name, reporter, I18n.___2("Creating the class statistic ... (<%> %)"));
    	// The collector starts from a zero-count ClsValue with no class object and the UNKNOWN
    	// generation.
    	ValueStatisticCollector<Long, ClsValue> collector = new ValueStatisticCollector<Long, ClsValue>(ClsValueImpl.create((ClassObject)null, ClassGeneration.UNKNOWN, 0, 0));
        while(it.next()){
            ClsValue val = (ClsValueImpl) it.getValue();
            // Each value is handed to the collector twice: once keyed by the id of its class
            // object and once without a key.
            collector.add(val.getDelegate().getId(), val);
            collector.add(val);
        }
        ClsByGenerationStatisticImpl result = new ClsByGenerationStatisticImpl(name);
        collector.fillStatistic(result);
        // The summary totals are taken from the iterator after the loop has run it to the end.
        result.setSnapshotSummaryData(it.getNrOfClassesBelongingToSnapshot(), it.getNrOfObjectsBelongingToSnapshot(), it.getNrOfBytesBelongingToSnapshot(), it.getNrOfClassesInView(), it.getNrOfObjectsInView(), it.getNrOfBytesInView());
        return result;
    }


	/**
	 * The six getters return the stored summary fields unchanged; the in-view getters read the
	 * nrFiltered fields.
	 */
	@Override
	public long getNrOfClassesBelongingToSnapshot() {
		return this.allClasses;
	}


	@Override
	public long getNrOfObjectsBelongingToSnapshot() {
		return this.allInstances;
	}


	@Override
	public long getNrOfBytesBelongingToSnapshot() {
		return this.allBytes;
	}


	@Override
	public long getNrOfClassesInView() {
		return this.nrFilteredClasses;
	}


	@Override
	public long getNrOfObjectsInView() {
		return this.nrFilteredInstances;
	}


	@Override
	public long getNrOfBytesInView() {
		return this.nrFfilteredBytes;
	}

}
