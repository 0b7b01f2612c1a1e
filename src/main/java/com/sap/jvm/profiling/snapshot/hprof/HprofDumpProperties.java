package com.sap.jvm.profiling.snapshot.hprof;

import com.sap.jvm.profiling.memory.event.HprofDumpEnd;
import com.sap.jvm.profiling.memory.event.HprofDumpStart;
import com.sap.jvm.profiling.memory.response.HprofDumpResponse;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Container storing some properties of an HPROF dump. Utilized by {@link HprofDumpSnapshot}.
 */
public class HprofDumpProperties {
	/**
	 * Written before the fields and passed to readVersion when reading, so a format change must
	 * change it.
	 */
	private static final int VERSION = 0;

	private long size;
	private long addonSize;
	private long nrOfObjects;
	private final long duration;
	private final String name;
	private final boolean forceGcRequested;
	private final boolean forcedGc;
	private final boolean includesAddons;
	private final boolean ensuredIdsForAllObjects;
	
	/**
	 * Sizes and count come from the end event, and the rest from the start event. Duration is end
	 * time minus start time.
	 */
	public HprofDumpProperties(HprofDumpStart startEvent, HprofDumpEnd endEvent) {
		size = endEvent.getSize();
		addonSize = endEvent.getAddonSize();
		nrOfObjects = endEvent.getNumberOfObjects();
		duration = endEvent.getEndTime() - startEvent.getStartTime();
		name = startEvent.getName();
		forceGcRequested = startEvent.forceGcRequested();
		forcedGc = startEvent.forcedGc();
		includesAddons = startEvent.includesAddons();
		ensuredIdsForAllObjects = startEvent.ensuredIdsForAllObjects();
	}
	
	/**
	 * size, addonSize and nrOfObjects start at 0 until their setters run; duration stays 0.
	 */
	public HprofDumpProperties(HprofDumpResponse response) {
		size = 0;
		addonSize = 0;
		nrOfObjects = 0;
		duration = 0;
		name = response.getName();
		forceGcRequested = response.forceGcRequested();
		forcedGc = response.forceGcRequested();
		includesAddons = response.includesAddons();
		ensuredIdsForAllObjects = response.ensuredIdsForAllObjects();
	}

	/**
	 * Reads the fields in exactly the order and widths write() uses, so the two must change
	 * together.
	 */
	public HprofDumpProperties(ResourceReader stream) throws IOException {
		stream.readVersion(VERSION);
		size = stream.readInt64();
		addonSize = stream.readInt64();
		nrOfObjects = stream.readInt64();
		duration = stream.readInt64();
		name = stream.readString();
		forceGcRequested = stream.readBoolean();
		forcedGc = stream.readBoolean();
		includesAddons = stream.readBoolean();
		ensuredIdsForAllObjects = stream.readBoolean();
	}

	/**
	 * Format: version, four int64 values, the name, then four booleans.
	 */
	public void write(ResourceWriter resourceWriter) throws IOException {
		resourceWriter.writeVersion(VERSION);
		resourceWriter.writeInt64(size);
		resourceWriter.writeInt64(addonSize);
		resourceWriter.writeInt64(nrOfObjects);
		resourceWriter.writeInt64(duration);
		resourceWriter.writeString(name);
		resourceWriter.writeBoolean(forceGcRequested);
		resourceWriter.writeBoolean(forcedGc);
		resourceWriter.writeBoolean(includesAddons);
		resourceWriter.writeBoolean(ensuredIdsForAllObjects);
	}

	/**
	 * Gets the hprof dump size in bytes (without addons).
	 * 
	 * This value is only avaliable after the completion of an hprof dump.
	 * Otherwise, the result is undefined.
	 * 
	 * @return the size of the hprof dump in bytes (without addons)
	 */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getAddonSize() {
		return addonSize;
	}

	public void setAddonSize(long addonSize) {
		this.addonSize = addonSize;
	}

	/**
	 * Gets the number of objects contained in the hprof dump.
	 * 
	 * This value is only avaliable after the completion of an hprof dump.
	 * Otherwise, the result is undefined.
	 * 
	 * @return the number of objects contained in the hprof dump
	 */
	public long getNrOfObjects() {
		return nrOfObjects;
	}

	public void setNrOfObjects(long nrOfObjects) {
		this.nrOfObjects = nrOfObjects;
	}

	/**
	 * Gets the duration of the hprof dump.
	 * 
	 * This value is only avaliable after the completion of an hprof dump.
	 * Otherwise, the result is undefined.
	 * 
	 * @return the duration of the hprof dump
	 */
	public long getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

	public boolean forceGcRequested() {
		return forceGcRequested;
	}

	public boolean forcedGc() {
		return forcedGc;
	}

	public boolean includesAddons() {
		return includesAddons;
	}

	public boolean ensuredIdsForAllObjects() {
		return ensuredIdsForAllObjects;
	}
}
