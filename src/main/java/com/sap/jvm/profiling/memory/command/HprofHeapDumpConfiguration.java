package com.sap.jvm.profiling.memory.command;

/**
 * This class provides the configuration parameters for a HPROF heap dump.
 */
public final class HprofHeapDumpConfiguration {
	/**
	 * Both file names are fixed at construction and never null; only the two write flags may
	 * change afterwards.
	 */
	private final String hprofFile;
	private final String addonFile;
	private boolean writeObjectIds;
	private boolean writeObjectTags;
	
	/**
	 * Create a new instance 
	 * @param hprofFile the HPROF file name
	 * @param addonFile the addon file name
	 */
	public HprofHeapDumpConfiguration(String hprofFile, String addonFile) {
		// Nulls are rejected here so the getters never return null; either null throws
		// NullPointerException before any field is set.
		if (hprofFile == null) {
			throw new NullPointerException("hprofFile is null");
		}
		if (addonFile == null) {
			throw new NullPointerException("addonFile is null");
		}
		
		this.hprofFile = hprofFile;
		this.addonFile = addonFile;
		// Both flags start false, so a configuration left untouched requests neither object ids
		// nor object tags.
		this.writeObjectIds = false;
		this.writeObjectTags = false;
	}
	
	/**
	 * @return the HPROF file name
	 */
	public String getHprofFile() {
		return this.hprofFile;
	}

	/**
	 * @return the addon file name
	 */
	public String getAddonFile() {
		return addonFile;
	}
	
	/**
	 * Set whether the object ids should be written to the HPROF file.
	 * The default is 'false'.
	 * @param writeObjectIds <code>true</code> if the object ids should be written;
	 *                       <code>false</code> otherwise
	 */
	public void setWriteObjectIds(boolean writeObjectIds) {
		this.writeObjectIds = writeObjectIds;
	}
	
	/**
	 * @return <code>true</code> if the object ids should be written;
     *         <code>false</code> otherwise
	 */
	public boolean getWriteObjectIds() {
		return this.writeObjectIds;
	}
	
	/**
	 * Set whether object tags should be written to the HPROF file.
	 * The default is 'false'.
	 * @param writeObjectTags <code>true</code> if the object tags should be written;
     *                        <code>false</code> otherwise
	 */
	public void setWriteObjectTags(boolean writeObjectTags) {
		this.writeObjectTags = writeObjectTags;
	}
	
	/**
     * @return <code>true</code> if the object tags should be written;
     *         <code>false</code> otherwise
	 */
	public boolean getWriteObjectTags() {
		return this.writeObjectTags;
	}
}
