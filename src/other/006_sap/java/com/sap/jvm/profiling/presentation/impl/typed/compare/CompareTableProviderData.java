/*
 * Builds a comparison table from two source table models, A and B, whose names come from the
 * creation element at the end of the resource name, and can write it out and read it back.
 * createTable loads both models and groups each model's rows by their compare key columns, either
 * merging rows that share a key or splitting them into suffixed variant keys. For every key in the
 * union it accumulates each side's rows and stores the per-column difference in providerData. A
 * lock plus an in-progress flag lets one thread build the table while other callers wait or return
 * early. The reader constructor restores a table produced by write, using model A's column types
 * to decode each entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.compare;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.ProviderResource;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProvider;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProviderData;
import com.sap.jvm.profiling.presentation.typed.entries.DiffEntryUtils;
import com.sap.jvm.profiling.presentation.typed.entries.Diffable;
import com.sap.jvm.profiling.presentation.typed.entries.ModifiableKeyEntry;
import com.sap.jvm.profiling.presentation.typed.entries.PersistableProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.UniqueEntry;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CompareTableProviderData extends ProviderResource {
	
	/**
	 * Supplies the resource names of models A and B; both constructors take it from the last
	 * element of the resource name.
	 */
	CreateCompareTableProvider.SourceTableModelProvider srcProvider;
	
	/**
	 * Written by write and passed as both arguments of readVersion when reading, so reading is
	 * tied to this single value.
	 */
	private final static int VERSION = 0;
	
	/**
	 * Rows by columns of comparison results. Null until built or read, and reset to null when a
	 * build is cancelled or fails.
	 */
	private PersistableProviderEntry[][] providerData;

	/**
	 * Guards tableCreationInProgress and the providerData check in createTable; waiting threads
	 * wait on it with a timeout and are woken by notifyAll when a build ends.
	 */
	private Object tableCreationLock = new Object();
	private boolean tableCreationInProgress = false;
	
	/**
	 * Builds the table at once; the cast requires the name's last element to be a
	 * CreateCompareTableProviderData.
	 */
	public CompareTableProviderData(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name);
		final CreateCompareTableProviderData createElement = (CreateCompareTableProviderData) name.getLastElement();
		this.srcProvider = createElement.getSourceTableModelProvider();
		createTable(reporter);
	}
	
	/**
	 * Model A is loaded only for its column spec, so it must have the same column types as when
	 * the data was written. Cancellation surfaces as an exception from reportNextOrThrow.
	 */
	public CompareTableProviderData(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		super(name);
		final CreateCompareTableProviderData createElement = (CreateCompareTableProviderData) name.getLastElement();
		this.srcProvider = createElement.getSourceTableModelProvider();
		final TypedTableModel tableModelA    = getModel(this.srcProvider.getTableModelNameA(), reporter);
		assert (tableModelA != null);
		final TypedColumnSpec             spec   = tableModelA.getSpec();
		reader.readVersion(VERSION, VERSION);
		final int nrRows = reader.readInt32();
		final int nrCols = reader.readInt32();
		PersistableProviderEntry[][] data = new PersistableProviderEntry[nrRows][nrCols];
		reporter.addWork(I18n.___2("Reading table content... (<%> %)"), nrRows);
		for (int rowId = 0; rowId < nrRows; rowId++) {
			reporter.reportNextOrThrow();
			for (int colId = 0; colId < nrCols; colId++) {
				final Class type = spec.getColumnType(colId);
				data[rowId][colId] = DiffEntryUtils.read(type, reader);
			}
		}
		// Assigned only after every entry is read, so a failure part way through leaves
		// providerData unset.
		this.providerData = data;
	}
		
	/**
	 * Returns the internal array itself, which is null if no build has completed.
	 */
	public ProviderEntry[][] getData(){
		return this.providerData;
	}
	
	/**
	 * Progress is reported as steps 1 to 5 of 5 while the source models are prepared. The method
	 * can also return without a table, if waiting is cancelled or interrupted.
	 */
	public void createTable(ProgressReporter reporter) throws IOException {
		reporter.setMessage(I18n.___2("Getting source table data..."));
		// Only the setup and cleanup of the creation state is synchronized.
		synchronized (tableCreationLock) {
			// Rechecks the flag at least every 500 ms. If report returns false, or the thread is
			// interrupted, the method returns and providerData may still be null.
			while (tableCreationInProgress) {
				try {
					if (reporter.report(1, 5)) {
						tableCreationLock.wait(500); // wait a bit before checking again
					} else {
						return;
					}
				}
				catch (InterruptedException e) {
					return;
				}
			}
			// Another thread or an earlier call has already built the table.
			if (providerData != null) {
				reporter.report(5, 5);
				// done, table already available
				return;
			}
			// mark the creation as in progress so other threads now need to wait
			tableCreationInProgress = true;
			reporter.report(2, 5);
		}
		// The heavy work runs outside the lock so waiting threads can keep reporting progress and
		// checking for cancellation.
		try {
		
		final TypedTableModel tableModelA    = getModel(this.srcProvider.getTableModelNameA(), reporter);
		assert (tableModelA != null);
		TypedTableModel tableModelB    = getModel(this.srcProvider.getTableModelNameB(), reporter);
		assert (tableModelB != null);
		reporter.report(3, 5);
		tableModelA.ensureItemsCreated(reporter);
		reporter.report(4, 5);
		tableModelB.ensureItemsCreated(reporter);
		reporter.report(5, 5);

		// The column count comes from A only; B's rows are read with the same column indices.
		final int nrCols = tableModelA.getNrOfColumns();
		final int nrRowsA   = tableModelA.getNrOfItems();
		final int nrRowsB   = tableModelB.getNrOfItems();
		// row accumulation is enabled by default, disabled only if any value column is non-sum
		boolean doAccumulate = true;
		for (int col = 0; doAccumulate && col < nrCols; col++) {
			if (Diffable.class.isAssignableFrom(tableModelA.getSpec().getColumnType(col))) {
				doAccumulate = tableModelA.getSpec().shouldSumColumn(col);
			}
		}
		// HashSet iteration order decides the output row order, so rows need not follow either
		// source table.
		HashSet<KeyTuple> keyEntriesUnion = new HashSet<KeyTuple>();
		// Each mapping pass reports once per row, so the total work is nrRowsA + nrRowsB.
		reporter.setWork(I18n.___2("Comparing tables... (<%> %)"), nrRowsA + nrRowsB);
		// A gets the new-view label and B the old-view label. When rows are not accumulated,
		// duplicate keys therefore get different variant keys on each side, never pair up, and
		// appear as separate rows with one side empty.
		HashMap<KeyTuple, ArrayList<Integer>> rowsInA = getKeyToRowMapping(tableModelA, doAccumulate, DiffEntryUtils.NEW_VIEW_MARK_LABEL, reporter);
		HashMap<KeyTuple, ArrayList<Integer>> rowsInB = getKeyToRowMapping(tableModelB, doAccumulate, DiffEntryUtils.OLD_VIEW_MARK_LABEL, reporter);
		// A null mapping means that pass was cancelled. Clear the in-progress flag and wake any
		// waiters before throwing, or they would wait until they cancel.
		if (reporter.isCancelled()) {
			if (rowsInA != null) {
				rowsInA.clear();
			}
			if (rowsInB != null) {
				rowsInB.clear();
			}
			synchronized (tableCreationLock){
				tableCreationInProgress = false;
				tableCreationLock.notifyAll();
			}
			throw new OperationCanceledException();
		}
		// the union of all keys
		keyEntriesUnion.addAll(rowsInA.keySet());
		keyEntriesUnion.addAll(rowsInB.keySet());
		final int nrRows = keyEntriesUnion.size();
		
		reporter.setWork(I18n.___2("Generating table content... (<%> %)"), nrRows);
		this.providerData = new PersistableProviderEntry[nrRows][nrCols];
		int rowId = 0;
		for(KeyTuple keyEntry: keyEntriesUnion) {
			final ArrayList<Integer> rowsA = rowsInA.get(keyEntry);
			final ArrayList<Integer> rowsB = rowsInB.get(keyEntry);	
			// A key missing on one side yields an all-null row for that side, and
			// computeDifference then falls back to the other side's entry.
			final ProviderEntry[] accumulatedRowA = accumulateRows(rowsA, tableModelA, keyEntry);
			final ProviderEntry[] accumulatedRowB = accumulateRows(rowsB, tableModelB, keyEntry);
			computeDifference(accumulatedRowA, accumulatedRowB, rowId);			
			rowId++;
			// On cancellation the partly filled table is discarded so later callers will build it
			// again.
			if (! reporter.reportNext()) {
				// cancelled, release the creation lock
				this.providerData = null;
				synchronized (tableCreationLock) {
					this.tableCreationInProgress = false;
					this.tableCreationLock.notifyAll();
				}
				throw new OperationCanceledException();
			}
		}
		// release the reference to the local table
		tableModelB = null;
		// Waiters wake, see providerData set and return without rebuilding.
		synchronized (tableCreationLock) {
			tableCreationInProgress = false;
			tableCreationLock.notifyAll();
		}
		} catch (Throwable t) {
			synchronized (tableCreationLock) {
				providerData = null;
				tableCreationInProgress = false;
				tableCreationLock.notifyAll();
			}
			throw t;
		}
	}

	/**
	 * Maps key tuple to all table rows that have this tuple.
	 * Returns null if cancelled.
	 * @param label           manipulation string for duplicate keys in case accumulate==false
	 */
	private HashMap<KeyTuple, ArrayList<Integer>> getKeyToRowMapping(TypedTableModel model, boolean accumulate, String label, ProgressReporter reporter) {
		final int   nrRows = model.getNrOfItems();
		final int[] keyColumns = model.getSpec().getCompareKeyColumns();
		HashMap<KeyTuple, ArrayList<Integer>> mapping = new HashMap<KeyTuple, ArrayList<Integer>>();
		// Counts occurrences of the original key separately, because with accumulate false that
		// key's entry in mapping is renamed on its second occurrence.
		HashMap<KeyTuple, Integer> nrRowsPerKey = new HashMap<KeyTuple, Integer>(); 
		for (int rowId=0; rowId < nrRows; rowId++) {
			// Item ids, not positions, are stored, since accumulateRows reads entries through
			// getEntryForItem.
			final int currentRow = model.getItemId(rowId);
			KeyTuple keyTuple = new KeyTuple(model, currentRow, keyColumns);
			if (nrRowsPerKey.get(keyTuple) == null) {
				assert(mapping.get(keyTuple) == null);
				// first row with this key
				ArrayList<Integer> rowsWithThisKey = new ArrayList<Integer>();
				rowsWithThisKey.add(currentRow);
				mapping.put(keyTuple, rowsWithThisKey);
				nrRowsPerKey.put(keyTuple, 1);
			} else {
				// Example with key K three times and label L, not accumulating: row 1 goes under
				// K; row 2 moves K's list to K#1_L and adds K#2_L; row 3 adds K#3_L, so K itself
				// is gone. When accumulating, K maps to all three rows.
				final int duplicates = nrRowsPerKey.get(keyTuple) + 1;
				nrRowsPerKey.put(keyTuple, duplicates); // the current, new entry for the current key
				if (accumulate) {
					mapping.get(keyTuple).add(currentRow);
				} else {
					if (duplicates == 2) {
						// found other first duplicate, this means we also have to "manipulate" the
						// old entry (which is now at the position of suffix #1)
						final String suffix =  "#1_" + label;
						final KeyTuple newKey = keyTuple.getModifiedVariant(suffix);
						mapping.put(newKey, mapping.remove(keyTuple));
					}
					// Compute the suffix using `duplicates` and the `label`.
					final String suffix =  "#" + duplicates + "_" + label;
					final KeyTuple newKey = keyTuple.getModifiedVariant(suffix);
					assert(mapping.get(newKey) == null);
					ArrayList<Integer> newRowList = new ArrayList<Integer>();
					newRowList.add(currentRow);
					mapping.put(newKey, newRowList);
				}
			}
			if (! reporter.reportNext()) {
				// cancelled, release all memory hugs and return null
				mapping.clear();
				return null;
			}
		}
		return mapping;
	}

	/**
	 * Layout is version, row count, column count, then every entry row by row. Must be called only
	 * after the table exists, and every cell must be non-null.
	 */
	protected void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		assert(this.providerData != null);
		writer.writeVersion(VERSION);
		final int nrRows = this.providerData.length;
		// With no rows there is no first row to measure, so zero columns are written.
		final int nrCols = (nrRows == 0) ? 0 : this.providerData[0].length;
		writer.writeInt32(nrRows);
		writer.writeInt32(nrCols);
		reporter.addWork(I18n.___2("Writing table content..."), nrRows);
		for (int rowId = 0; rowId < nrRows; rowId++) {
			reporter.reportNextOrThrow();
			for (int colId = 0; colId < nrCols; colId++) {
				assert(providerData[rowId][colId] != null);
				providerData[rowId][colId].write(writer);
			}
		}
	}
	
	/**
	 * Builds one row for a key: key columns come from the tuple, so variant suffixes appear in the
	 * output. Diffable columns merge all rows of the key, and other columns use the first row
	 * only. A null row list gives an all-null row.
	 */
	private ProviderEntry[] accumulateRows(ArrayList<Integer> tableRows, TypedTableModel tableModel, KeyTuple keyTuple) {
		final int nrCols  = tableModel.getNrOfColumns();
		final int[] keyCols = tableModel.getSpec().getCompareKeyColumns();  
		ProviderEntry[] accumulatedRow = new ProviderEntry[nrCols];
		if (tableRows != null) {
			final int currentRow = tableRows.get(0);
			for(int col = 0; col < nrCols; col++) { // iterating over columns
				// Check first, if the column is part of key tuple
				boolean isKeyColumn = false;
				// keyIdx indexes the tuple, whose entries follow the same getCompareKeyColumns
				// order.
				for (int keyIdx=0; keyIdx < keyCols.length && ! isKeyColumn; keyIdx++){
					if (col == keyCols[keyIdx]){
						accumulatedRow[col] = keyTuple.getEntry(keyIdx);
						isKeyColumn = true;
					}
				}
				if (!isKeyColumn) {
					// non-key column, maybe need to accumulate
					ProviderEntry currentEntry = tableModel.getEntryForItem(currentRow, col);
					if (currentEntry instanceof Diffable) {
						if (tableRows.size() == 1) { // none to accumulate
							accumulatedRow[col] = currentEntry;
						} else {
							ProviderEntry[] entries = new ProviderEntry[tableRows.size()];
							for(int row = 0; row < tableRows.size(); row++){
								entries[row] = tableModel.getEntryForItem(tableRows.get(row), col);
							}
							accumulatedRow[col] = ((Diffable)currentEntry).getAccumulation(entries);
						}
					}else{
						// non-diffable column: take the persistable form of the entry of the first row
						accumulatedRow[col] = getPersistable(currentEntry);
					}
				}
			}
		}
		return accumulatedRow;
	}
	
	// computes the difference of two rows and stores it as a row of the provider data
	private void computeDifference(ProviderEntry[] entryRowA, ProviderEntry[] entryRowB, int rowId) {
		// Both rows have the model's column count, since accumulateRows sizes them with
		// getNrOfColumns.
		final int nrCols  = entryRowA.length;
		for(int col = 0; col < nrCols; col++) { // iterating over columns
			final ProviderEntry entryA = entryRowA[col];
			final ProviderEntry entryB = entryRowB[col];
			final ProviderEntry anyEntry = (entryA != null) ? entryA : entryB;
			assert(anyEntry != null);
			// If no Diffable entry, it should be persistable - we take the first non-null one
			if (! (anyEntry instanceof Diffable)){
				assert(anyEntry instanceof PersistableProviderEntry);
				providerData[rowId][col] = (PersistableProviderEntry) anyEntry;
			} else {
				// getDifference gets both sides, one of which may be null when the key exists in
				// only one table.
				providerData[rowId][col] = ((Diffable)anyEntry).getDifference(entryA, entryB);
			}
		}		
	}
	
	/**
	 * Any other entry type raises IllegalArgumentException; a null entry matches neither check and
	 * fails on getClass.
	 */
	private static PersistableProviderEntry getPersistable(ProviderEntry entry){
		if (entry instanceof PersistableProviderEntry){
			return (PersistableProviderEntry) entry;
		}
		if (entry instanceof UniqueEntry){
			return ((UniqueEntry)entry).getPersistable(); 
		}
		throw new IllegalArgumentException("Can't get persistable entry for type " + entry.getClass());
	}
	
	/**
	 * A null name yields null; otherwise the model is fetched through the name's resource manager
	 * and cast.
	 */
	private static TypedTableModel getModel(ResourceName modelName, ProgressReporter reporter) throws IOException {
		if (modelName == null)  return null;
		final TypedTableModel result = (TypedTableModel) modelName.getResourceManager().get(modelName, reporter);
		return result;
	}
	
	@Override
	public EntryContext getEntryContext() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns null rather than an empty array.
	 */
	public ResourceName[] getDependents(){
		return null;
	}

	/**
	 * Hash key made of the persistable key-column values. A variant for a duplicate row changes
	 * the first ModifiableKeyEntry, whose index is variantIdx. If no such entry exists, it records
	 * the label in variantSuffix instead, so the variant still differs in equals and hashCode.
	 */
	private static class KeyTuple {
		private final PersistableProviderEntry[] keyEntries;
		private int variantIdx = -1; // tells us which element in keyEntries is the unique variant
		private String variantSuffix = null; // a suffix attached to the variants if no unique variant is found
		
		public KeyTuple(TypedTableModel model, int row, int[] keyColumns){
			keyEntries = new PersistableProviderEntry[keyColumns.length];
			for (int i=0; i < keyColumns.length; i++){
				keyEntries[i] = getPersistable(model.getEntryForItem(row, keyColumns[i]));
				if ((keyEntries[i] instanceof ModifiableKeyEntry) && variantIdx==-1){
					variantIdx = i;
				}
			}
		}

		/**
		 * Copies the array so changing a variant's entry leaves the source tuple intact;
		 * variantSuffix is not copied and starts as null.
		 */
		private KeyTuple(PersistableProviderEntry[] otherKeyEntries, int otherVariantIdx){
			keyEntries = new PersistableProviderEntry[otherKeyEntries.length];
			System.arraycopy(otherKeyEntries, 0, keyEntries, 0, keyEntries.length);
			variantIdx = otherVariantIdx;
		}
		
		public PersistableProviderEntry getEntry(int tupleIndex){
			return keyEntries[tupleIndex];
		}

		/**
		 * Example with label "#2_L": with a modifiable entry at index 0, that entry is replaced by
		 * getModifiedEntry("#2_L"); with none, variantSuffix becomes "#2_L".
		 */
		public KeyTuple getModifiedVariant(String label){
			final KeyTuple result = new KeyTuple(keyEntries, variantIdx);
			if (variantIdx != -1) { 
				result.keyEntries[variantIdx] = ((ModifiableKeyEntry)keyEntries[variantIdx]).getModifiedEntry(label);
			} else {
				result.variantSuffix = label;
			}
			return result;			
		}
		
		@Override
		public int hashCode() {
			// Mixes in the same fields that equals compares (length, each entry, variantIdx and
			// any suffix), so equal tuples hash alike.
			int hc = 17;
			final int hashMultiplier = 59;
            hc = hc * hashMultiplier + keyEntries.length;
            for(int i=0; i < keyEntries.length; i++){
            	hc = hc * hashMultiplier + keyEntries[i].hashCode();
            }
			hc = hc * hashMultiplier + variantIdx;
			if (this.variantSuffix != null){
				hc = hc * hashMultiplier + variantSuffix.hashCode();
			}
            return hc;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			// Compares length, variant index and suffix, with null suffixes equal only to null,
			// before comparing entries one by one; entries are never null because getPersistable
			// throws first.
			if (obj instanceof KeyTuple) {
				final KeyTuple other = (KeyTuple) obj;
				if (keyEntries.length != other.keyEntries.length) {
					return false;
				}
				if (this.variantIdx != other.variantIdx) {
					return false;
				}
				if (variantSuffix == null) {
					if (other.variantSuffix != null) {
						return false;
					}
				} else if (! variantSuffix.equals(other.variantSuffix)) {
					return false;
				}
				for (int i=0; i < keyEntries.length; i++){
					if (! keyEntries[i].equals(other.keyEntries[i])) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
	}

}
