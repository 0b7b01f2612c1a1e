/*
 * Builds a small table of summary rows for the items of a TypedTreeModel, taken either from all
 * root items or from the current selection, with each node of a multi-node item counted as its own
 * row. The constructor decides which visible columns get which statistics and fixes the order of
 * the labelled rows. It also hides every column without work in a copy of the model's column spec,
 * which has an extra label column at index 0. createData must then run to fill the value cells
 * column by column and to append per-value count rows for enumerated columns. getNrOfRows, getSpec
 * and getEntry(row, column) then expose the result as a table.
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
import com.sap.jvm.profiling.viewer.tree.MultiItem;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TypedTreeSummarizer {
    private final TypedTreeModel model;
    /**
     * Flattened input rows: one element per NormalItem and one per node of each MultiItem, in the
     * order the model returned them.
     */
    private final Item[] items;
    private final TypedColumnSpec spec;

    /**
     * Each statistic row has one slot per model column plus slot 0 for its label, so model column
     * c is stored at index c+1.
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
     * Created lazily in createData; row i holds, for every enumerated column, its i-th most
     * frequent value together with its count.
     */
    private ArrayList<ProviderEntry[]> enumerations;
    /**
     * Table read by getNrOfRows and getEntry: the statistic rows chosen in the constructor,
     * extended by the enumeration rows once createData has run.
     */
    private ProviderEntry[][] entries;
    
    /**
     * Model column indexes, without the +1 offset, that are visible and have at least one Quantity
     * entry among the items (for enumeration, any non-null entry).
     */
    private final HashSet<Integer> columnsWithSum;
    private final HashSet<Integer> columnsWithAverage;
    private final HashSet<Integer> columnsWithMinMax;
    private final HashSet<Integer> columnsWithNonZero;
    private final HashSet<Integer> columnsWithEnumeration;
    
    /**
     * Progress units announced in createData: one per item for each column that gets any
     * statistic, which matches the reportNextOrThrow calls made per item and column.
     */
    private long work;
    /**
     * Number of input items after flattening; the first assignment from the selection length only
     * serves to pick the item source.
     */
    private int nrOfRows;

    public TypedTreeSummarizer(TypedTreeModel model, boolean summarizeAll) {
        this.model = model;
        // The copy gets an extra leading NormalString column holding the row labels, which shifts
        // every model column one index to the right.
        this.spec = new TypedColumnSpec(model.getSpec()).prepend("", "", 0, NormalString.class, "summary"); //$NON-NLS-1$ //$NON-NLS-2$
        this.spec.setDefaultVisibleSets(model.getColumnVisibility());
        this.nrOfRows = model.getSelectedItems().length;
        TreeModelItem[] rawItems = null;
        // With nothing selected the summary falls back to all root items, the same as with
        // summarizeAll.
        if (summarizeAll || nrOfRows < 1) {
            rawItems = model.getRootItems();
        } else {
            rawItems = model.getSelectedItems();
        }
        final ArrayList<Item> itemList = new ArrayList<Item>();
        for (final TreeModelItem item : rawItems) {
            // Items of any other TreeModelItem type are skipped and do not count as rows.
            if (item instanceof NormalItem) {
                itemList.add(new Item(item, 0));
            } else if (item instanceof MultiItem) {
                // A MultiItem becomes one Item per node; getEntry later uses this index to pick
                // that node's value out of the multi-item's entry array.
                final int count = ((MultiItem)item).getNodes().length;
                for (int i = 0; i < count; i++) {
                    itemList.add(new Item(item, i));
                }
            }
        }
        this.items = itemList.toArray(new Item[itemList.size()]);
        this.nrOfRows = this.items.length;
        this.sums = new ProviderEntry[model.getNrOfColumns()+1];
        this.averages = new ProviderEntry[model.getNrOfColumns()+1];
        this.medians = new ProviderEntry[model.getNrOfColumns()+1];
        this.perc90th = new ProviderEntry[model.getNrOfColumns()+1];
        this.perc75th = new ProviderEntry[model.getNrOfColumns()+1];
        this.perc25th = new ProviderEntry[model.getNrOfColumns()+1];
        this.perc10th = new ProviderEntry[model.getNrOfColumns()+1];
        this.minimums = new ProviderEntry[model.getNrOfColumns()+1];
        this.maximums = new ProviderEntry[model.getNrOfColumns()+1];
        this.zeroEntries = new ProviderEntry[model.getNrOfColumns()+1];
        this.nonZeroEntries = new ProviderEntry[model.getNrOfColumns()+1];
        
        this.columnsWithSum = new HashSet<Integer>();
        this.columnsWithAverage = new HashSet<Integer>();
        this.columnsWithMinMax = new HashSet<Integer>();
        this.columnsWithNonZero = new HashSet<Integer>();
        this.columnsWithEnumeration = new HashSet<Integer>();
        final HashSet<Integer> columnsWithWork = new HashSet<Integer>();
        // Each loop marks a column as soon as the first item with a matching entry is found; with
        // no items all sets stay empty, so no statistic row is created.
        if (nrOfRows > 0) {
            for (final int column : model.getSpec().getColumnsToSum()) {
                if (model.isColumnVisible(column)) {
                    for (int i = 0; i < itemList.size(); i++) {
                        final ProviderEntry entry = getEntry(itemList.get(i), column);
                        if (entry instanceof Quantity) {
                            this.columnsWithSum.add(column);
                            columnsWithWork.add(column);
                            break;
                        }
                    }
                }
            }
            for (final int column : model.getSpec().getColumnsToAverage()) {
                if (model.isColumnVisible(column)) {
                    for (int i = 0; i < itemList.size(); i++) {
                        final ProviderEntry entry = getEntry(itemList.get(i), column);
                        if (entry instanceof Quantity) {
                            this.columnsWithAverage.add(column);
                            columnsWithWork.add(column);
                            break;
                        }
                    }
                }
            }
            for (final int column : model.getSpec().getColumnsToMinMax()) {
                if (model.isColumnVisible(column)) {
                    for (int i = 0; i < itemList.size(); i++) {
                        final ProviderEntry entry = getEntry(itemList.get(i), column);
                        if (entry instanceof Quantity) {
                            this.columnsWithMinMax.add(column);
                            columnsWithWork.add(column);
                            break;
                        }
                    }
                }
            }
            for (final int column : model.getSpec().getColumnsToNonZero()) {
                if (model.isColumnVisible(column)) {
                    for (int i = 0; i < itemList.size(); i++) {
                        final ProviderEntry entry = getEntry(itemList.get(i), column);
                        if (entry instanceof Quantity) {
                            this.columnsWithNonZero.add(column);
                            columnsWithWork.add(column);
                            break;
                        }
                    }
                }
            }
            for (final int column : model.getSpec().getColumnsToEnumerate()) {
                if (model.isColumnVisible(column)) {
                    for (int i = 0; i < itemList.size(); i++) {
                        final ProviderEntry entry = getEntry(itemList.get(i), column);
                        // Enumeration accepts any entry type, unlike the numeric statistics, which
                        // need a Quantity.
                        if (entry != null) {
                            this.columnsWithEnumeration.add(column);
                            columnsWithWork.add(column);
                            break;
                        }
                    }
                }
            }
        }
        
        // Rows appear in this fixed order: Minimum, Maximum, Sum, the zero and non-zero counts,
        // then Average, Median and the four percentiles; a group is left out when no column needs
        // it. Value slots stay null until createData fills them.
        final ArrayList<ProviderEntry[]> rows = new ArrayList<ProviderEntry[]>();
        if (!columnsWithMinMax.isEmpty()) {
            this.minimums[0] = new NormalString(I18n.___2("Minimum")); //$NON-NLS-1$
            this.maximums[0] = new NormalString(I18n.___2("Maximum")); //$NON-NLS-1$
            rows.add(this.minimums);
            rows.add(this.maximums);
        }
        if (!columnsWithSum.isEmpty()) {
            this.sums[0] = new NormalString(I18n.___2("Sum")); //$NON-NLS-1$
            rows.add(this.sums);
        }
        if (!columnsWithNonZero.isEmpty()) {
            this.zeroEntries[0] = new NormalString(I18n.___2("Zero entry count")); //$NON-NLS-1$
            this.nonZeroEntries[0] = new NormalString(I18n.___2("Non-Zero entry count")); //$NON-NLS-1$
            rows.add(this.zeroEntries);
            rows.add(this.nonZeroEntries);
        }
        if (!columnsWithAverage.isEmpty()) {
            this.averages[0] = new NormalString(I18n.___2("Average")); //$NON-NLS-1$
            rows.add(this.averages);
            this.medians[0] = new NormalString(I18n.___2("Median")); //$NON-NLS-1$
            rows.add(this.medians);
            this.perc10th[0] = new NormalString(I18n.___2("10th Percentile")); //$NON-NLS-1$
            rows.add(this.perc10th);
            this.perc25th[0] = new NormalString(I18n.___2("25th Percentile")); //$NON-NLS-1$
            rows.add(this.perc25th);
            this.perc75th[0] = new NormalString(I18n.___2("75th Percentile")); //$NON-NLS-1$
            rows.add(this.perc75th);
            this.perc90th[0] = new NormalString(I18n.___2("90th Percentile")); //$NON-NLS-1$
            rows.add(this.perc90th);
        }
        
        // Now make all columns invisible that do not have values
        for (int i = 0; i < model.getNrOfColumns(); i++) {
            if (!columnsWithWork.contains(i)) {
                this.spec.makeInvisible(i+1);
            }
        }

        this.spec.removeDefaultSorting();
        // For example, 3 columns with work and 40 items give 120 units.
        this.work = columnsWithWork.size() * this.nrOfRows;
        this.entries = rows.toArray(new ProviderEntry[rows.size()][]);
    }
    
    
    /**
     * Number of input items summarized, after MultiItems were expanded into their nodes.
     */
    public int getNrOfSummarizedRows() {
        return this.nrOfRows;
    }
    
    
    /**
     * Returns the entry of one input row in a model column; for a MultiItem the model returns an
     * array over all nodes and the stored index selects one, and other item types yield null.
     */
    private ProviderEntry getEntry(Item item, int column) {
        if (item.item instanceof NormalItem) {
            return this.model.getEntryForNormalItem((NormalItem)item.item, column);
        } else if (item.item instanceof MultiItem) {
            return this.model.getEntriesForMultiItem((MultiItem)item.item, column)[item.index];
        }
        return null;
    }

    
    /**
     * Fills the value slots of the statistic rows and appends the enumeration rows to entries.
     * reportNextOrThrow is called once per item and processed column, so an exception from it ends
     * the method with the rows partly filled.
     */
    public void createData(ProgressReporter reporter) throws IOException {
        reporter.addWork(I18n.___2("Summarizing (<%> %)"), this.work); //$NON-NLS-1$
        if (this.nrOfRows > 0) {
            for (int column = 0; column < model.getSpec().getNrOfColumns(); column++) {
                final boolean hasSum = columnsWithSum.contains(column);
                final boolean hasAverage = columnsWithAverage.contains(column);
                final boolean hasMinMax = columnsWithMinMax.contains(column);
                final boolean hasNonZero = columnsWithNonZero.contains(column);
                final boolean hasEnumeration = columnsWithEnumeration.contains(column);
                // A column marked for any numeric statistic takes this branch, so it is not also
                // enumerated even if it is in columnsWithEnumeration.
                if (hasSum || hasAverage || hasMinMax || hasNonZero) {
                    long sum = 0;
                    long zero = 0;
                    long nonZero = 0;
                    ProviderEntry entry = null;
                    // min and max start at opposite extremes so that the first value replaces
                    // both.
                    long min = Long.MAX_VALUE;
                    long max = Long.MIN_VALUE;
                    int nonNullRows = 0;
                    long[] rawValues = null;
                    LongColumnBase base = null;
                    // Only averaged columns keep raw values, because the median and percentiles
                    // need them sorted; the single-column LongColumnBase provides that sort.
                    if (hasAverage) {
                        base = new LongColumnBase(1);
                        rawValues = new long[items.length];
                        base.setNrOfRows(items.length)[0] = rawValues;
                    }
                    for (int i = 0; i < items.length; i++) {
                        reporter.reportNextOrThrow();
                        final Quantity curr = (Quantity) getEntry(items[i], column);
                        if (curr == null) {
                            if (rawValues != null) {
                                // Long.MAX_VALUE marks a missing value, so the ascending sort puts
                                // it after all real values.
                                rawValues[i] = Long.MAX_VALUE;
                            }
                            continue;
                        }
                        // The last non-null entry serves as blueprint, so every result in this
                        // column is created with that entry's class.
                        entry = curr;
                        final long q = curr.getQuantity();
                        sum += q;
                        min = Math.min(min, q);
                        max = Math.max(max, q);
                        // Only non-null entries are counted, so zero plus nonZero always equals
                        // nonNullRows.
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
                    // A column in which every item lacks a value keeps null cells in all statistic
                    // rows.
                    if (nonNullRows == 0) {
                        continue;
                    }
                    if (hasSum) {
                        this.sums[column+1] = createQuantity((Quantity)entry, sum);
                    }
                    if (hasNonZero) {
                        this.zeroEntries[column+1] = NrOfEntries.PROTOTYPE.create(zero);
                        this.nonZeroEntries[column+1] = NrOfEntries.PROTOTYPE.create(nonZero);
                    }
                    if (hasAverage) {
                        base.convertColumnIfPossible(0);
                        // Integer division truncates: values 3, 5 and 10 give sum 18 and average
                        // 6, and values 1 and 2 give 1.
                        this.averages[column+1] = createQuantity((Quantity)entry, sum / nonNullRows);
                        // Every row is listed; rows without a value sort last. Every rank picked
                        // below is below nonNullRows, so only rows with values are read.
                        int[] order = new int[items.length];
                        for (int i = 0; i < items.length; i++) {
                            order[i] = i;
                        }
                        // The thread count for the sort comes from the session of the model's
                        // resource.
                        final int nrOfThreads = model.getResourceName().getSession().getNrOfThreads();
                        order = base.sortAscending(order, 0, nrOfThreads);

                        // For values 3, missing, 5 and 10 the sorted order is items 0, 2, 3, 1 and
                        // nonNullRows is 3, so median rank 3/2 = 1 picks item 2 with value 5. With
                        // an even count the upper middle value is taken, without averaging.
                        Item medianItem = items[order[nonNullRows / 2]];

                        // These ranks divide first, which cannot overflow but rounds coarsely: for
                        // 25 values the 90th rank is (25/10)*9 = 18 instead of 22.
                        Item perc90thItem = items[order[(nonNullRows/10)*9]];
                        Item perc75thItem = items[order[(nonNullRows/4)*3]];
                        Item perc25thItem = items[order[(nonNullRows/4)]];
                        Item perc10thItem = items[order[(nonNullRows/10)]];
                        // Multiplying first is exact but overflows int for very large counts, so
                        // it is only used below Integer.MAX_VALUE/10. With 3 values the ranks are
                        // 2, 2, 0 and 0 for the 90th, 75th, 25th and 10th percentiles.
                        if (nonNullRows < Integer.MAX_VALUE/10) {
                            perc90thItem = items[order[(nonNullRows*9)/10]];
                            perc75thItem = items[order[(nonNullRows*3)/4]];
                            perc25thItem = items[order[(nonNullRows*1)/4]];
                            perc10thItem = items[order[(nonNullRows*1)/10]];
                        }
                        
                        // The value is read again from the model for the picked item rather than
                        // from rawValues; the 0 fallback applies only if that item has no entry.
                        Quantity quantity = (Quantity) getEntry(medianItem, column);
                        this.medians[column+1] = createQuantity((Quantity)entry, quantity != null ? quantity.getQuantity() : 0);
                        
                        quantity = (Quantity) getEntry(perc90thItem, column);
                        this.perc90th[column+1] = createQuantity((Quantity)entry, quantity != null ? quantity.getQuantity() : 0);

                        quantity = (Quantity) getEntry(perc75thItem, column);
                        this.perc75th[column+1] = createQuantity((Quantity)entry, quantity != null ? quantity.getQuantity() : 0);

                        quantity = (Quantity) getEntry(perc25thItem, column);
                        this.perc25th[column+1] = createQuantity((Quantity)entry, quantity != null ? quantity.getQuantity() : 0);
                        
                        quantity = (Quantity) getEntry(perc10thItem, column);
                        this.perc10th[column+1] = createQuantity((Quantity)entry, quantity != null ? quantity.getQuantity() : 0);
                    }
                    // min and max hold real values here because nonNullRows > 0 guarantees that at
                    // least one value was seen.
                    if (hasMinMax) {
                        this.minimums[column+1] = createQuantity((Quantity)entry, min);
                        this.maximums[column+1] = createQuantity((Quantity)entry, max);
                    }
                } else if (hasEnumeration) {
                    // Counts each distinct entry by its equals and hashCode, with null allowed as
                    // a key; a one-element long array serves as a mutable counter, so a repeated
                    // value needs no new map entry.
                    final HashMap<ProviderEntry, long[]> counts = new HashMap<ProviderEntry, long[]>();
                    for (final Item item : items) {
                        reporter.reportNextOrThrow();
                        final ProviderEntry curr = getEntry(item, column);
                        long[] count = counts.get(curr);
                        if (count == null) {
                            count = new long[] { 1 };
                            counts.put(curr, count);
                        } else {
                            count[0]++;
                        }
                    }
                    if (this.enumerations == null) {
                        this.enumerations = new ArrayList<ProviderEntry[]>();
                    }
                    final ArrayList<Map.Entry<ProviderEntry, long[]>> sorted = new ArrayList<Map.Entry<ProviderEntry, long[]>>(counts.entrySet());
                    // Sorts by descending count; entries with equal counts keep the map's
                    // iteration order, which is unspecified.
                    Collections.sort(sorted, new Comparator<Map.Entry<ProviderEntry,long[]>>() {
                        public int compare(Map.Entry<ProviderEntry, long[]> o1, Map.Entry<ProviderEntry, long[]> o2) {
                            return -new Long(o1.getValue()[0]).compareTo(o2.getValue()[0]);
                        }
                    });

                    // Rows are shared across enumerated columns and grow to the largest number of
                    // distinct values, so a column with fewer values leaves its cells in the extra
                    // rows null. Only the first row gets the Summary label.
                    for (int i = 0; i < sorted.size(); i++) {
                        if (this.enumerations.size() <= i) {
                            this.enumerations.add(new ProviderEntry[model.getNrOfColumns()+1]);
                            if (i == 0) {
                                this.enumerations.get(0)[0] = new NormalString(I18n.___2("Summary")); //$NON-NLS-1$
                            }
                        }
                        final Map.Entry<ProviderEntry, long[]> entry = sorted.get(i);
                        this.enumerations.get(i)[column+1] = new SummarizedProviderEntry(entry.getKey(), entry.getValue()[0]);
                    }
                }
            }
        }
        // Enumeration rows go after all statistic rows, by copying both into a new, larger array.
        if (this.enumerations != null) {
            final ProviderEntry[][] newEntries = new ProviderEntry[entries.length + this.enumerations.size()][];
            System.arraycopy(this.entries, 0, newEntries, 0, this.entries.length);
            for (int i = 0; i < this.enumerations.size(); i++) {
                newEntries[i + this.entries.length] = this.enumerations.get(i);
            }
            this.entries = newEntries;
        }
    }
    
    
    /**
     * Makes a quantity of the same class as blueprint holding value. A BaseQuantity uses its
     * create method; other classes need a public constructor taking a primitive long, found by
     * reflection. Any reflection failure is logged and yields null, as does a null blueprint.
     */
    private static Quantity createQuantity(Quantity blueprint, long value) {
        if (blueprint == null) {
            return null;
        }
        if (blueprint instanceof BaseQuantity<?>) {
            final BaseQuantity<?> q = (BaseQuantity<?>)blueprint;
            return q.create(value);
        }
        try {
            final Constructor<?> ctor = blueprint.getClass().getConstructor(new Class[] { Long.TYPE });
            return (Quantity) ctor.newInstance(new Long(value));
        } catch (SecurityException e) {
            Trace.error("Could not create quantity", e); //$NON-NLS-1$
        } catch (NoSuchMethodException e) {
            Trace.error("Could not create quantity", e); //$NON-NLS-1$
        } catch (IllegalArgumentException e) {
            Trace.error("Could not create quantity", e); //$NON-NLS-1$
        } catch (InstantiationException e) {
            Trace.error("Could not create quantity", e); //$NON-NLS-1$
        } catch (IllegalAccessException e) {
            Trace.error("Could not create quantity", e); //$NON-NLS-1$
        } catch (InvocationTargetException e) {
            Trace.error("Could not create quantity", e); //$NON-NLS-1$
        }
        return null;
    }
    

    public TypedTreeModel getModel() {
        return this.model;
    }


    /**
     * Counts the summary rows of the table, not the input items; getNrOfSummarizedRows gives
     * those.
     */
    public int getNrOfRows() {
        return this.entries.length;
    }


    public TypedColumnSpec getSpec() {
        return this.spec;
    }


    /**
     * Column 0 is the row label and column c+1 is model column c; cells without a computed value
     * are null.
     */
    public ProviderEntry getEntry(int row, int column) {
        return this.entries[row][column];
    }

    /**
     * Pairs a tree item with the node index used for MultiItem lookups; the index is 0 for a
     * NormalItem.
     */
    private static class Item {
        public final TreeModelItem item;
        public final int index;
        
        public Item(TreeModelItem item, int index) {
            this.item = item;
            this.index = index;
        }
    }
}
