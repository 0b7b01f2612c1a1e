package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.impl.typed.thread.ProviderUtils;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;

/**
 * A viewable view to the thread dumps of a thread dump artifact.
 */
public class TypedTableThreadDumps {

	private ThreadDumpSnapshot snp;
	private int[]			   rowToIndex;

	/**
	 * @param snp	the thread dump artifact
	 */
	public TypedTableThreadDumps(ThreadDumpSnapshot snp) {
		this.snp = snp;
		// Rows map one-to-one onto thread dump indices.
		this.rowToIndex = new int[snp.getNumThreadDumps()];
		for (int i = 0; i < rowToIndex.length; i++) {
			rowToIndex[i] = i;
		}
	}
	
	/**
	 * @return the underlying resource name of the artifact
	 */
	public ResourceName getName() {
		return snp.asResourceName();
	}

	/**
	 * @return the title caption of the artifact
	 */
	public String getTitle() {
		return snp.getName();
	}

	/**
	 * @return the thread dumps specification 
	 */
	public TypedColumnSpec getColSpec() {
		return ProviderUtils.getThreadDumpsSpec();
	}
	/**
	 * @param row	the line of the thread dump
	 * @param column the index of the column of the thread dump
	 * @return the corresponding cell of the thread dump
	 */
	public ProviderEntry getEntry(int row, int column) {
		// ProviderUtils takes the column before the thread dump index.
		return ProviderUtils.getEntry(snp, column, rowToIndex[row]);
	}

	/**
	 * @return the total amount of thread dump entries. See also {@link ThreadDumpSnapshot#getNumThreadDumps()}
	 */
	public int getNrOfRows() {
		return snp.getNumThreadDumps();
	}

}
