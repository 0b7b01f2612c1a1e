/*
 * Builds summary rows (minimum, maximum, sum, zero and non-zero counts, average, median,
 * percentiles, and value frequencies) for the selected or all rows of a TypedTableModel. The
 * constructor decides which visible columns qualify for each kind of summary, creates the labelled
 * rows and hides columns with nothing to show. createData must then run to fill the cells and
 * append the frequency rows. getNrOfRows, getSpec and getEntry read the resulting grid, in which
 * model column c is stored at index c+1 and index 0 holds the row label.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfEntries;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.presentation.typed.entries.SummarizedProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.impl.util.column.LongColumnBase;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map.Entry;

/**
 * Used to calculate various values (min, max, average, ...) for a TypedTableModel that can be used for a summary line
 */
public class TypedTableSummarizer {
	private final TypedTableModel model;
	/**
	 * One slot per model column plus slot 0 for the label, so model column c lands at index c+1;
	 * cells stay null for columns without that summary.
	 */
	private final ProviderEntry[] sums;
	private final ProviderEntry[] averages;
	private final ProviderEntry[] medians;
	private final ProviderEntry[] perc90th;
	private final ProviderEntry[] perc75th;
	private final ProviderEntry[] perc25th;
	private final ProviderEntry[] perc10th;
	private final ProviderEntry[] minimums;
	private final ProviderEntry[] maximums;
	private final ProviderEntry[] zeroEntries;
	private final ProviderEntry[] nonZeroEntries;
	/**
	 * Frequency rows, one per rank of occurrence count and shared by all enumerated columns;
	 * created lazily in createData.
	 */
	private ArrayList<ProviderEntry[]> enumerations;
	/**
	 * Rows in display order: the fixed summary rows from the constructor, followed by enumeration
	 * rows once createData has run.
	 */
	private ProviderEntry[]
		[] entries;
	private final TypedColumnSpec spec;
	/**
	 * Model column indices that qualified in the constructor; createData reads these sets to
	 * decide what to compute per column.
	 */
	private final HashSet<Integer> columnsWithSum;
	private final HashSet<Integer> columnsWithAverage;
	private final HashSet<Integer> columnsWithMinMax;
	private final HashSet<Integer> columnsWithNonZero;
	private final HashSet<Integer> columnsWithEnumeration;
	/**
	 * Progress units for createData: qualifying columns times rows, matching one report per cell
	 * read.
	 */
	private long work;
	private int nrOfRows;
	private boolean summarizeAll;

	/**
	 * Creates a summarizer using the given model. All selected items are used to create the summaries
	 * @param model
	 * @param summarizeAll set to true to summarize ALL rows instead of the selected rows
	 */
	public TypedTableSummarizer(TypedTableModel model, boolean summarizeAll) {
		this.model = model;
		this.summarizeAll=summarizeAll;
		
		//We display the summary always with the same column set as the model. In order to cope
		// with the "top" column, we switch to column spec with an empty column.
		spec = new TypedColumnSpec(model.getSpec()).prepend("","",0,NormalString.class,"summary");
		spec.setDefaultVisibleSets(model.getColumnVisibility());

		nrOfRows = model.getSelectedItemIds().length;
		// With no selection, fall back to all items, so nrOfRows is 0 only when the model itself
		// is empty.
		if (nrOfRows<1){
		    this.summarizeAll=true;
		}
		if (this.summarizeAll){
		    nrOfRows = model.getNrOfItems();
		}
		
		// Sized one larger than the model so index 0 can hold the row label matching the prepended
		// spec column.
		sums = new ProviderEntry[model.getNrOfColumns()+1];
		averages = new ProviderEntry[model.getNrOfColumns()+1];
		medians = new ProviderEntry[model.getNrOfColumns()+1];
		perc90th = new ProviderEntry[model.getNrOfColumns()+1];
		perc75th = new ProviderEntry[model.getNrOfColumns()+1];
		perc25th = new ProviderEntry[model.getNrOfColumns()+1];
		perc10th = new ProviderEntry[model.getNrOfColumns()+1];
		minimums = new ProviderEntry[model.getNrOfColumns()+1];
		maximums = new ProviderEntry[model.getNrOfColumns()+1];
		zeroEntries = new ProviderEntry[model.getNrOfColumns()+1];
		nonZeroEntries = new ProviderEntry[model.getNrOfColumns()+1];
		
		columnsWithSum = new HashSet<Integer>();
		columnsWithAverage = new HashSet<Integer>();
		columnsWithMinMax = new HashSet<Integer>();
		columnsWithNonZero = new HashSet<Integer>();
		columnsWithEnumeration = new HashSet<Integer>();
		HashSet<Integer> columnsWithWork = new HashSet<Integer>();
		
		// A column qualifies for a numeric summary only if it is visible and some row holds a
		// Quantity; the scan stops at the first hit.
		if (nrOfRows > 0) {
			for (int column : model.getSpec().getColumnsToSum()) {
				if (model.isColumnVisible(column)) {
					for (int i = 0; i < nrOfRows; i++) {
						ProviderEntry entry = model.getEntryForItem(i, column);
						if (entry instanceof Quantity) {
							columnsWithSum.add(column);
							columnsWithWork.add(column);
							break;
						}
					}
				}
			}
			for (int column : model.getSpec().getColumnsToAverage()) {
				if (model.isColumnVisible(column)) {
					for (int i = 0; i < nrOfRows; i++) {
						ProviderEntry entry = model.getEntryForItem(i, column);
						if (entry instanceof Quantity) {
							columnsWithAverage.add(column);
							columnsWithWork.add(column);
							break;
						}
					}
				}
			}
			for (int column : model.getSpec().getColumnsToMinMax()) {
				if (model.isColumnVisible(column)) {
					for (int i = 0; i < nrOfRows; i++) {
						ProviderEntry entry = model.getEntryForItem(i, column);
						if (entry instanceof Quantity) {
							columnsWithMinMax.add(column);
							columnsWithWork.add(column);
							break;
						}
					}
				}
			}
			for (int column : model.getSpec().getColumnsToNonZero()) {
				if (model.isColumnVisible(column)) {
					for (int i = 0; i < nrOfRows; i++) {
						ProviderEntry entry = model.getEntryForItem(i, column);
						if (entry instanceof Quantity) {
							columnsWithNonZero.add(column);
							columnsWithWork.add(column);
							break;
						}
					}
				}
			}
			// Enumeration accepts any non-null entry, not only quantities.
			for (int column : model.getSpec().getColumnsToEnumerate()) {
				if (model.isColumnVisible(column)) {
					for (int i = 0; i < nrOfRows; i++) {
						ProviderEntry entry = model.getEntryForItem(i, column);
						if (entry != null) {
							columnsWithEnumeration.add(column);
							columnsWithWork.add(column);
							break;
						}
					}
				}
			}
		}
		// Groups are added only when some column qualifies, in this order: min/max, sum,
		// zero/non-zero, then average, median and percentiles.
		ArrayList<ProviderEntry[]> rows = new ArrayList<ProviderEntry[]>();
		
		if (!columnsWithMinMax.isEmpty()){
			minimums[0] = new NormalString(I18n.___2("Minimum"));
			maximums[0] = new NormalString(I18n.___2("Maximum"));
			rows.add(minimums);
			rows.add(maximums);
		}
		
		if (!columnsWithSum.isEmpty()){
			sums[0] = new NormalString(I18n.___2("Sum"));
			rows.add(sums);
		}
		
		if (!columnsWithNonZero.isEmpty()){
			zeroEntries[0] = new NormalString(I18n.___2("Zero entry count"));
			nonZeroEntries[0] = new NormalString(I18n.___2("Non-Zero entry count"));
			rows.add(zeroEntries);
			rows.add(nonZeroEntries);
		}
		
		if (!columnsWithAverage.isEmpty()){
			averages[0] = new NormalString(I18n.___2("Average"));
			rows.add(averages);

			medians[0] = new NormalString(I18n.___2("Median"));
			rows.add(medians);
			
			perc10th[0] = new NormalString(I18n.___2("10th Percentile"));
			rows.add(perc10th);
			perc25th[0] = new NormalString(I18n.___2("25th Percentile"));
			rows.add(perc25th);
			perc75th[0] = new NormalString(I18n.___2("75th Percentile"));
			rows.add(perc75th);
			perc90th[0] = new NormalString(I18n.___2("90th Percentile"));
			rows.add(perc90th);
		}
		
		// Spec column i+1 shows model column i, so the offset skips the label column.
		for (int i=0;i<model.getNrOfColumns();i++){
			if (!columnsWithWork.contains(i)){
				spec.makeInvisible(i+1);
			}
		}
		spec.removeDefaultSorting();
		
		// E.g. 3 qualifying columns over 1000 rows give 3000 progress steps.
		work = columnsWithWork.size()*nrOfRows;
		
		entries = rows.toArray(new ProviderEntry[rows.size()][]);
	}
	
	public int getNrOfSummarizedRows(){
	    return nrOfRows;
	}
	
	/**
	 * Fills the cells of the rows prepared by the constructor and appends enumeration rows; each
	 * cell read calls reportNextOrThrow, so an exception from it stops filling midway.
	 */
	public void createData(ProgressReporter reporter) throws IOException {
		reporter.addWork(I18n.___2("Summarizing (<%> %)"), work);
		int[] ids = model.getSelectedItemIds();
		// When summarizing everything, item ids are just 0..nrOfRows-1.
		if (summarizeAll){
		    ids= new int[nrOfRows];
		    for (int i=0;i<nrOfRows;i++){
		        ids[i]=i;
		    }
		}
		if (nrOfRows > 0) {
			for (int column = 0; column < model.getSpec().getNrOfColumns(); column++) {
				boolean hasSum = columnsWithSum.contains(column);
				boolean hasAverage = columnsWithAverage.contains(column);
				boolean hasMinMax = columnsWithMinMax.contains(column);
				boolean hasNonZero = columnsWithNonZero.contains(column);
				boolean hasEnumeration = columnsWithEnumeration.contains(column);
				// Numeric summaries take precedence: a column is enumerated only if it has none of
				// these.
				if (hasSum || hasAverage || hasMinMax || hasNonZero) {
					long sum = 0;

					long zero = 0;
					long nonZero = 0;
					ProviderEntry entry = null;
					long min = Long.MAX_VALUE;
					long max = Long.MIN_VALUE;
					int nonNullRows = 0;
					long[] rawValues = null;
					LongColumnBase base = null;
					// Raw values go into a one-column LongColumnBase so its sort can rank rows for
					// median and percentiles.
					if (hasAverage) {
						base = new LongColumnBase(1);
						rawValues = new long[ids.length];
						base.setNrOfRows(ids.length)[0] = rawValues;
					}
					for (int i = 0; i < ids.length; i++) {
						reporter.reportNextOrThrow();
						Quantity curr = (Quantity)model.getEntryForItem(ids[i], column);
						// Null cells are excluded from every statistic but stored as
						// Long.MAX_VALUE, so they sort after all real values.
						if (curr == null) {
							if (rawValues != null) {
								rawValues[i] = Long.MAX_VALUE;
							}
							continue;
						}
						// The last non-null entry becomes the blueprint, so results keep its
						// Quantity type.
						entry = curr;
						long q = curr.getQuantity();
						sum += q;
						min = Math.min(min, q);
						max = Math.max(max, q);
						if (q != 0) {
							nonZero++;
						} else {
							zero++;
						}
						if (rawValues != null) {
							rawValues[i] = q;
						}
						nonNullRows++;
					}
					// A column whose cells are all null gets no summary cells.
					if (nonNullRows != 0) {
						if (hasSum) {
							sums[column+1] = createQuantity((Quantity)entry, sum);
						}
						if (hasNonZero) {
							zeroEntries[column + 1] = NrOfEntries.PROTOTYPE
									.create(zero);
							nonZeroEntries[column + 1] = NrOfEntries.PROTOTYPE
									.create(nonZero);
						}
						if (hasAverage) {
							base.convertColumnIfPossible(0);
							//can't deal with overflows in average calculation nicely
							averages[column + 1] = createQuantity((Quantity)entry,
									sum / nonNullRows);
							// Identity permutation that sortAscending reorders by raw value; only
							// its first nonNullRows positions hold real values.
							int[] order = new int[ids.length];
							for (int i = 0; i < ids.length; i++) {
								order[i] = i;
							}
							int nrOfThreads = model.getResourceName().getSession().getNrOfThreads();
							order = base.sortAscending(order, 0, nrOfThreads);
							// For 10 non-null rows the median is the sorted position 5, i.e. the
							// upper middle for even counts.
							int medianIndex =  ids[order[nonNullRows/2]];
							// Dividing first avoids int overflow but is coarse: with 25 rows the
							// 90th position is (25/10)*9 = 18.
							int perc90thIndex =  ids[order[(nonNullRows/10)*9]];
							int perc75thIndex =  ids[order[(nonNullRows/4)*3]];
							int perc25thIndex =  ids[order[(nonNullRows/4)*1]];
							int perc10thIndex =  ids[order[(nonNullRows/10)*1]];
							// Below the threshold the multiply-first form fits in int and replaces
							// the coarse one; with 25 rows the 90th position becomes 225/10 = 22.
							if (nonNullRows<214748364){
								//prevent boundary clashes
								// nonNullRows could be up to 2*10^9, and 2*10^9*10 leads to int boundary clash, since Integer.MAX_VALUE*10^-9 = 2,14748364
								perc90thIndex =  ids[order[(nonNullRows*9)/10]];
								perc75thIndex =  ids[order[(nonNullRows*3)/4]];
								perc25thIndex =  ids[order[(nonNullRows*1)/4]];
								perc10thIndex =  ids[order[(nonNullRows*1)/10]];
							}
							// Values are read back from the model by resolved item id rather than
							// from rawValues; a missing entry yields 0.
							Quantity quantity = (Quantity)model.getEntryForItem(medianIndex, column);
							medians[column + 1] = createQuantity((Quantity)entry,
									quantity!=null ? quantity.getQuantity() : 0);
							quantity = (Quantity)model.getEntryForItem(perc90thIndex, column);
							perc90th[column + 1] = createQuantity((Quantity)entry,
									quantity!=null ? quantity.getQuantity() : 0);
							quantity = (Quantity)model.getEntryForItem(perc75thIndex, column);
							perc75th[column + 1] = createQuantity((Quantity)entry,
									quantity!=null ? quantity.getQuantity() : 0);
							quantity = (Quantity)model.getEntryForItem(perc25thIndex, column);
							perc25th[column + 1] = createQuantity((Quantity)entry,
									quantity!=null ? quantity.getQuantity() : 0);
							quantity = (Quantity)model.getEntryForItem(perc10thIndex, column);
							perc10th[column + 1] = createQuantity((Quantity)entry,
									quantity!=null ? quantity.getQuantity() : 0);
						}
						if (hasMinMax) {
							minimums[column + 1] = createQuantity((Quantity)entry,
									min);
							maximums[column + 1] = createQuantity((Quantity)entry,
									max);
						}
					}
				} else if (hasEnumeration) {
					// Counts occurrences per distinct entry via ProviderEntry equality and
					// hashing; the one-element long array serves as a mutable counter.
					HashMap<ProviderEntry, long[]> counts = new HashMap<ProviderEntry, long[]>();
					for (int i : ids) {
						reporter.reportNextOrThrow();
						ProviderEntry curr = model.getEntryForItem(i, column);
						if (curr != null) {
							long[] count = counts.get(curr);
							if (count == null) {
								count = new long[] { 1 };
								counts.put(curr, count);
							} else {
								count[0]++;
							}
						}
					}
					if (enumerations == null) {
						enumerations = new ArrayList<ProviderEntry[]>();
					}
					ArrayList<Entry<ProviderEntry, long[]>> sorted = new ArrayList<Entry<ProviderEntry, long[]>>(
							counts.entrySet());
					// Sorts by count, highest first; ties keep HashMap iteration order, which is
					// not fixed.
					Collections.sort(sorted,
							new Comparator<Entry<ProviderEntry, long[]>>() {
								public int compare(
										Entry<ProviderEntry, long[]> o1,
										Entry<ProviderEntry, long[]> o2) {
									return new Long(o1.getValue()[0])
											.compareTo(o2.getValue()[0]) * -1;
								}
							});
					// Rank i of every enumerated column shares row i, so the row count equals the
					// largest number of distinct values in any column, and only the first row is
					// labelled.
					for (int i = 0; i < sorted.size(); i++) {
						if (enumerations.size() <= i) {
							enumerations.add(new ProviderEntry[model
									.getNrOfColumns() + 1]);
							if (i == 0) {
								enumerations.get(0)[0] = new NormalString(
										I18n.___2("Summary"));
							}
						}
						Entry<ProviderEntry, long[]> entry = sorted.get(i);
						enumerations
								.get(i)[column + 1] = new SummarizedProviderEntry(
								entry.getKey(), entry.getValue()[0]);
					}
				}
			}

		}
		// Enumeration rows are appended after the fixed summary rows.
		if (enumerations != null) {
			ProviderEntry[][] newEntries = new ProviderEntry[entries.length+enumerations.size()][];
			System.arraycopy(entries, 0, newEntries, 0, entries.length);
			for (int i=0;i<enumerations.size();i++){
				newEntries[i+entries.length] = enumerations.get(i);
			}
			entries = newEntries;
		}
	}
	
	/**
	 * BaseQuantity uses its create factory; other types need a public constructor taking a long.
	 * Any reflection failure is traced and yields null, as does a null blueprint.
	 */
	private static Quantity createQuantity(Quantity blueprint, long value){
		if (blueprint==null){
			return null;
		}
		if (blueprint instanceof BaseQuantity<?>){
			BaseQuantity<?> q = (BaseQuantity<?>)blueprint;
			return q.create(value);
		} else {
			try {
				Constructor<?> ctor = blueprint.getClass().getConstructor(Long.TYPE);
				return (Quantity)ctor.newInstance(new Long(value));
			} catch (SecurityException e) {
				Trace.error("Could not create quantity",e);
			} catch (NoSuchMethodException e) {
				Trace.error("Could not create quantity",e);
			} catch (IllegalArgumentException e) {
				Trace.error("Could not create quantity",e);
			} catch (InstantiationException e) {
				Trace.error("Could not create quantity",e);
			} catch (IllegalAccessException e) {
				Trace.error("Could not create quantity",e);
			} catch (InvocationTargetException e) {
				Trace.error("Could not create quantity",e);
			}
		}
		return null;
	}

	public TypedTableModel getModel() {
		return model;
	}

	/**
	 * Counts the fixed rows, plus enumeration rows once createData has run.
	 */
	public int getNrOfRows() {
		return entries.length;
	}

	public TypedColumnSpec getSpec() {
		return spec;
	}
	
	/**
	 * Column 0 is the label column; cells that were never filled return null.
	 */
	public ProviderEntry getEntry(int row, int column) {
		return entries[row][column];
	}


}
