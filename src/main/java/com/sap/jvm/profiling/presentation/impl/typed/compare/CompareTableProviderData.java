/*
 * Builds a comparison table from two source typed table models, A and B, which are named by the
 * creation element at the end of this resource's name. It can also write that table out and read
 * it back. createTable loads both models and maps each model's compare-key values to its rows. It
 * then takes the union of the keys, folds each key's rows into one row per side, and fills
 * providerData with a per-column difference or with whichever entry is present. The reading
 * constructor instead rebuilds providerData from a stream, using A's column types, in the format
 * that write emits. tableCreationLock and tableCreationInProgress let concurrent createTable
 * callers wait for a single builder and then reuse its result.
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
	 * Supplies the resource names of model A and model B; it is taken from the last element of
	 * this resource's name.
	 */
	CreateCompareTableProvider.SourceTableModelProvider srcProvider;
	/**
	 * write stores this version, and the reading constructor accepts only this exact version (it
	 * is passed as both minimum and maximum).
	 */
	private static final int VERSION = 0;
	/**
	 * Indexed [row][column]; null until a build or read completes, and reset to null when a build
	 * is cancelled or fails.
	 */
	private PersistableProviderEntry[][] providerData;
	private Object tableCreationLock = new Object();
	/**
	 * Guarded by tableCreationLock; true while one thread is building providerData.
	 */
	private boolean tableCreationInProgress = false;

	public CompareTableProviderData(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name);
		// The last name element must be a CreateCompareTableProviderData, otherwise this cast
		// throws ClassCastException.
		CreateCompareTableProviderData createElement = (CreateCompareTableProviderData) name.getLastElement();
		this.srcProvider = createElement.getSourceTableModelProvider();
		createTable(reporter);
	}

	public CompareTableProviderData(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		super(name);

		CreateCompareTableProviderData createElement = (CreateCompareTableProviderData) name.getLastElement();
		this.srcProvider = createElement.getSourceTableModelProvider();
		
		// Model A is loaded only for its column spec, which gives the entry type used to decode
		// each stored column.
		TypedTableModel tableModelA = getModel(srcProvider.getTableModelNameA(), reporter);
		assert (tableModelA != null);
		TypedColumnSpec spec = tableModelA.getSpec();

		reader.readVersion(VERSION, VERSION);

		int nrRows = reader.readInt32();
		int nrCols = reader.readInt32();

		PersistableProviderEntry[][] data = new PersistableProviderEntry[nrRows][nrCols];
		// Progress advances one step per row; reportNextOrThrow aborts the read when the reporter
		// signals cancellation.
		reporter.addWork(I18n.___2("Reading table content... (<%> %)"), nrRows);
		for (int rowId = 0; rowId < nrRows; rowId++) {
			reporter.reportNextOrThrow();
			for (int colId = 0; colId < nrCols; colId++) {
				Class type = spec.getColumnType(colId);
				data[rowId][colId] = DiffEntryUtils.read(type, reader);
			}
		}
		providerData = data;
	}

	public ProviderEntry[][] getData() {
		return providerData;
	}
	
	public void createTable(ProgressReporter reporter) throws IOException {
		reporter.setMessage(I18n.___2("Getting source table data..."));

		// While another thread is building, wait in 500 ms slices for as long as report returns
		// true. If report returns false or the wait is interrupted, return without building,
		// leaving providerData possibly null.
		synchronized (tableCreationLock) {
			while (tableCreationInProgress)
				try {
					if (reporter.report(1, 5)) {
						tableCreationLock.wait(500);
					} else {
						return;
					}
				} catch (InterruptedException ie) {
					return;
				}
			// A build that finished while this thread waited is reused as is.
			if (providerData != null) {
				reporter.report(5, 5);
				return;
			} else {
				// This thread now owns the build. Every exit below must clear the flag and call
				// notifyAll, or waiting callers would loop until they cancel.
				tableCreationInProgress = true;
				reporter.report(2, 5);
			}
		}
		try {
		
		TypedTableModel tableModelA = getModel(srcProvider.getTableModelNameA(), reporter);
		assert (tableModelA != null);
		
		TypedTableModel tableModelB = getModel(srcProvider.getTableModelNameB(), reporter);
		assert (tableModelB != null);
		
		reporter.report(3, 5);
		// Items are created before their counts are read below.
		tableModelA.ensureItemsCreated(reporter);
		
		reporter.report(4, 5);
		tableModelB.ensureItemsCreated(reporter);

		reporter.report(5, 5);
		int nrCols = tableModelA.getNrOfColumns();
		int nrRowsA = tableModelA.getNrOfItems();
		int nrRowsB = tableModelB.getNrOfItems();

		// Duplicate keys are merged only if every Diffable column should be summed. The loop stops
		// at the first Diffable column whose shouldSumColumn is false, and with no Diffable
		// columns accumulation stays on.
		boolean doAccumulate = true;
		for (int col = 0; doAccumulate && col < nrCols; col++) {
			if (Diffable.class.isAssignableFrom(tableModelA.getSpec().getColumnType(col)))
				doAccumulate = tableModelA.getSpec().shouldSumColumn(col);
		}

		HashSet<KeyTuple> keyEntriesUnion = new HashSet<>();
		// The total is nrRowsA + nrRowsB because each getKeyToRowMapping call reports once per row
		// of its model.
		reporter.setWork(I18n.___2("Comparing tables... (<%> %)"), nrRowsA + nrRowsB);
		// A is labelled as the new view and B as the old view; the labels only appear in renamed
		// duplicate keys when accumulation is off.
		HashMap<KeyTuple, ArrayList<Integer>> rowsInA = getKeyToRowMapping(tableModelA, doAccumulate, DiffEntryUtils.NEW_VIEW_MARK_LABEL, reporter);
		HashMap<KeyTuple, ArrayList<Integer>> rowsInB = getKeyToRowMapping(tableModelB, doAccumulate, DiffEntryUtils.OLD_VIEW_MARK_LABEL, reporter);

		// getKeyToRowMapping returns null after a cancellation, so this check must come before
		// either map's keySet is used.
		if (reporter.isCancelled()) {
			if (rowsInA != null) {
				rowsInA.clear();
			}
			if (rowsInB != null) {
				rowsInB.clear();
			}
			synchronized (tableCreationLock) {
				tableCreationInProgress = false;
				tableCreationLock.notifyAll();
			}
			throw new OperationCanceledException();
		}
		
		// A key found on only one side gives a null row list for the other side, which
		// accumulateRows turns into an all-null row.
		keyEntriesUnion.addAll(rowsInA.keySet());
		keyEntriesUnion.addAll(rowsInB.keySet());

		int nrRows = keyEntriesUnion.size();
		reporter.setWork(I18n.___2("Generating table content... (<%> %)"), nrRows);
		// The column count comes from model A.
		providerData = new PersistableProviderEntry[nrRows][nrCols];
		int rowId = 0;
		// Rows come out in HashSet iteration order, not in source row order.
		for (KeyTuple keyEntry : keyEntriesUnion) {
			ArrayList<Integer> rowsA = rowsInA.get(keyEntry);
			ArrayList<Integer> rowsB = rowsInB.get(keyEntry);
			ProviderEntry[] accumulatedRowA = accumulateRows(rowsA, tableModelA, keyEntry);
			ProviderEntry[] accumulatedRowB = accumulateRows(rowsB, tableModelB, keyEntry);

			computeDifference(accumulatedRowA, accumulatedRowB, rowId);
			rowId++;

			if (!reporter.reportNext()) {
				providerData = null;
				synchronized (tableCreationLock) {
					tableCreationInProgress = false;
					tableCreationLock.notifyAll();
				}
				throw new OperationCanceledException();
			}
		}

		tableModelB = null;
		synchronized (tableCreationLock) {
			tableCreationInProgress = false;
			tableCreationLock.notifyAll();
		}
		} catch (Throwable t) {
			// Any failure, including the OperationCanceledException thrown above, discards partial
			// data and wakes waiting callers before rethrowing.
			synchronized (tableCreationLock) {
				providerData = null;
				tableCreationInProgress = false;
				tableCreationLock.notifyAll();
			}
			throw t;
		}
	}

	/**
	 * Maps each compare key to the item ids that carry it, or returns null if the reporter
	 * cancels. With accumulate on, duplicate rows share one list. With it off, each duplicate gets
	 * its own key: if key K with label L occurs three times, K is renamed K#1_L and K#2_L and
	 * K#3_L are added. Because A and B use different labels, renamed duplicates never pair up
	 * across the two tables.
	 */
	private HashMap<KeyTuple, ArrayList<Integer>> getKeyToRowMapping(TypedTableModel tableModel, boolean accumulate, String label, ProgressReporter reporter) {
		int nrRows = tableModel.getNrOfItems();
		int[] keyColumns = tableModel.getSpec().getCompareKeyColumns();

		HashMap<KeyTuple, ArrayList<Integer>> mapping = new HashMap<>();
		HashMap<KeyTuple, Integer> nrRowsPerKey = new HashMap<>();

		for (int rowId = 0; rowId < nrRows; rowId++) {
			// Converts the position into the item id that getEntryForItem expects.
			int currentRow = tableModel.getItemId(rowId);

			KeyTuple keyTuple = new KeyTuple(tableModel, currentRow, keyColumns);

			// nrRowsPerKey keeps counting under the original key, because after the first rename
			// mapping no longer holds that key.
			if (nrRowsPerKey.get(keyTuple) == null) {
				assert(mapping.get(keyTuple) == null);
				ArrayList<Integer> rowsWithThisKey = new ArrayList<>();
				rowsWithThisKey.add(currentRow);
				mapping.put(keyTuple, rowsWithThisKey);
				nrRowsPerKey.put(keyTuple, 1);
			} else {
				int duplicates = nrRowsPerKey.get(keyTuple) + 1;
				nrRowsPerKey.put(keyTuple, duplicates);
				if (accumulate) {
					mapping.get(keyTuple).add(currentRow);
				} else {
					if (duplicates == 2) {
						String suffix = "#1_" + label;
						KeyTuple newKey = keyTuple.getModifiedVariant(suffix);
						mapping.put(newKey, mapping.remove(keyTuple));
					}
					String suffix = "#" + duplicates + "_" + label;
					KeyTuple newKey = keyTuple.getModifiedVariant(suffix);
					assert(mapping.get(newKey) == null);
					ArrayList<Integer> newRowList = new ArrayList<>();
					newRowList.add(currentRow);
					mapping.put(newKey, newRowList);
				}
			}
			if (!reporter.reportNext()) {
				mapping.clear();
				return null;
			}
		}
		return mapping;
	}

	/**
	 * Writes the version, then row and column counts, then every entry row by row, in the layout
	 * the reading constructor expects.
	 */
	protected void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		assert(providerData != null);

		writer.writeVersion(VERSION);

		int nrRows = providerData.length;
		// An empty table is written with zero columns.
		int nrCols = nrRows > 0 ? providerData[0].length : 0;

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
	 * Folds the rows sharing one key into a single row. Key columns take the tuple's entries, so a
	 * renamed variant shows its suffix. Diffable columns combine all rows through getAccumulation,
	 * and other columns take the first row's entry. A null row list yields an array of nulls.
	 */
	private ProviderEntry[] accumulateRows(ArrayList<Integer> tableRows, TypedTableModel tableModel, KeyTuple keyTuple) {
		int nrCols = tableModel.getNrOfColumns();
		int[] keyCols = tableModel.getSpec().getCompareKeyColumns();
		ProviderEntry[] accumulatedRow = new ProviderEntry[nrCols];

		if (tableRows != null) {
			int currentRow = tableRows.get(0);
			for (int col = 0; col < nrCols; col++) {
				boolean partOfKey = false;
				for (int keyIdx = 0; keyIdx < (keyCols.length); keyIdx++) {
					if (col == keyCols[keyIdx]) {
						partOfKey = true;
						accumulatedRow[col] = keyTuple.getEntry(keyIdx);
						break;
					}
				}
				if (!partOfKey) {
					ProviderEntry currentEntry = tableModel.getEntryForItem(currentRow, col);
					if (currentEntry instanceof Diffable) { // Diff tables should be accumulated automatically, except for key columns
						ProviderEntry[] entries = new ProviderEntry[tableRows.size()];
						for (int row = 0; row < tableRows.size(); row++) {
							entries[row] = tableModel.getEntryForItem(tableRows.get(row), col);
						}
						accumulatedRow[col] = ((Diffable) currentEntry).getAccumulation(entries);
					} else {
						accumulatedRow[col] = getPersistable(currentEntry);
					}
				}
			}
		}
		return accumulatedRow;
	}

	/**
	 * Writes row rowId of providerData from one folded row per side, at least one of which must be
	 * non-null in each column. Diffable columns get getDifference(entryA, entryB), where one
	 * argument may be null. Other columns copy A's entry, or B's when A has none.
	 */
	private void computeDifference(ProviderEntry[] entryRowA, ProviderEntry[] entryRowB, int rowId) {
		int nrCols = entryRowA.length;
		for (int col = 0; col < nrCols; col++) {
			ProviderEntry entryA = entryRowA[col];
			ProviderEntry entryB = entryRowB[col];
			ProviderEntry anyEntry = entryA != null ? entryA : entryB;
			assert(anyEntry != null);
			if (!(anyEntry instanceof Diffable)) {
				assert(anyEntry instanceof PersistableProviderEntry);
				providerData[rowId][col] = (PersistableProviderEntry) anyEntry;
			} else {
				providerData[rowId][col] = ((Diffable) anyEntry).getDifference(entryA, entryB);
			}
		}
	}

	@Override
	public EntryContext getEntryContext() {
		// Compare tables provide no entry context; callers get UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	public ResourceName[] getDependents() {
		return null;
	}

	/**
	 * Unwraps a UniqueEntry or passes a persistable entry through. Any other type gets
	 * IllegalArgumentException, and a null entry fails on getClass.
	 */
	private static PersistableProviderEntry getPersistable(ProviderEntry entry) {
		if (entry instanceof PersistableProviderEntry) {
			return (PersistableProviderEntry) entry; 
		} else if (entry instanceof UniqueEntry) {
			return ((UniqueEntry) entry).getPersistable();
		}
		throw new IllegalArgumentException("Can't get persistable entry for type " + entry.getClass());
	}

	/**
	 * A null name yields null; otherwise the model is fetched through its resource manager with
	 * the caller's reporter.
	 */
	private static TypedTableModel getModel(ResourceName modelName, ProgressReporter reporter) throws IOException {
		if (modelName == null) {
			return null;
		}
		return (TypedTableModel) modelName.getResourceManager().get(modelName, reporter);
	}

	/**
	 * Hash key built from the compare-key column entries of one row. variantIdx marks the first
	 * ModifiableKeyEntry column, or is -1, in which case getModifiedVariant marks duplicates
	 * through variantSuffix instead.
	 */
	private static class KeyTuple {
		private final PersistableProviderEntry[] keyEntries;
		private int variantIdx = -1;
		private String variantSuffix = null;
		
		public KeyTuple(TypedTableModel model, int row, int[] keyColumns) {
			keyEntries = new PersistableProviderEntry[keyColumns.length];
			for (int i = 0; i < keyColumns.length; i++) {
				keyEntries[i] = getPersistable(model.getEntryForItem(row, keyColumns[i]));
				if ((keyEntries[i] instanceof ModifiableKeyEntry) && variantIdx == -1) {
					variantIdx = i;
				}
			}
		}
		
		/**
		 * Copies the array itself, so replacing an element in a variant leaves the source tuple
		 * unchanged; the suffix is not copied.
		 */
		private KeyTuple(PersistableProviderEntry[] keyEntries2copy, int variantIdx2copy) {
			keyEntries = new PersistableProviderEntry[keyEntries2copy.length];
			System.arraycopy(keyEntries2copy, 0, keyEntries, 0, keyEntries.length);
			variantIdx = variantIdx2copy;
		}

		public PersistableProviderEntry getEntry(int tupleIndex) {
			return keyEntries[tupleIndex];
		}

		public KeyTuple getModifiedVariant(String label) {
			KeyTuple result = new KeyTuple(keyEntries, variantIdx);
			if (variantIdx != -1) {
				// The label is carried by the modifiable key entry, so the renamed key is visible
				// in the table's key column.
				result.keyEntries[variantIdx] = ((ModifiableKeyEntry) keyEntries[variantIdx]).getModifiedEntry(label);
			} else {
				result.variantSuffix = label;
			}
			return result;
		}

		@Override
		public int hashCode() {
			// Hashes the same fields that equals compares: length, each entry, variantIdx and the
			// suffix.
			int hc = 17;
			int hashMultiplier = 59;
			hc = hc*hashMultiplier + this.keyEntries.length;
			for (int i = 0; i < keyEntries.length; i++) {
				hc = hc*hashMultiplier + this.keyEntries[i].hashCode();
			}
			hc = hc*hashMultiplier + variantIdx;
			if (variantSuffix != null) {
				hc = hc*hashMultiplier + this.variantSuffix.hashCode();
			}
			return hc;
		}

		/**
		 * Tuples are equal when the lengths, variantIdx, suffix (null-safe) and every entry match;
		 * entries are compared with equals, so they must be non-null.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (obj instanceof KeyTuple) {
				KeyTuple other = (KeyTuple) obj;
				if (this.keyEntries.length != other.keyEntries.length) {
					return false;
				}
				if (this.variantIdx != other.variantIdx) {
					return false;
				}
				if (this.variantSuffix == null) {
					if (other.variantSuffix != null) {
						return false;
					}
				} else if (!this.variantSuffix.equals(other.variantSuffix)) {
					return false;
				}
				for (int i = 0; i < keyEntries.length; i++) {
					if (!this.keyEntries[i].equals(other.keyEntries[i])) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}
}
