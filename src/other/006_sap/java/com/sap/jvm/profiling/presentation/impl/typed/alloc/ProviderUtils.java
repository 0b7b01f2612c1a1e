/*
 * Shared helpers for allocation providers: they build column specs for byte and object counts,
 * either six flat columns or twelve self and total columns, and map a value index onto the
 * matching statistic column or display entry. Indexes 0 to 5 always mean overall bytes, overall
 * objects, heap bytes, heap objects, stack bytes and stack objects, both in the specs and in the
 * private getColumn and getEntry switches; in self and total layouts 6 to 11 repeat that order for
 * totals. Both spec builders disable the heap and stack sets when the session's system reports no
 * stack allocation support.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjectsColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

public class ProviderUtils {

	public static TypedColumnSpec appendSingleObjectSizeSpec(TypedColumnSpec spec) {
		// Mutates the given spec and returns the same instance, so it can be used inline in a
		// chain.
		spec.appendColumn("Size per Object", "The size of a single object", 8194, NrOfBytes.class,
				"bytes_per_object", new VisibilitySet("bytes_per_object", "bytes_per_object", 
						I18n._t(XCOL, "Bytes Per Object"), null, I18n._t(XTOL, "Shows the number of bytes per object")));
		return spec;
	}
	
	public static NrOfBytes getBytesPerObject(BytesAndObjects bao) {
		// A zero object count yields 0 instead of dividing by zero.
		if (bao.getObjects() == 0) {
			return NrOfBytes.PROTOTYPE.create(0);
		}
		// Integer division truncates: 100 bytes over 3 objects gives 33.
		return NrOfBytes.PROTOTYPE.create(bao.getBytes() / bao.getObjects());
	}
	
	public static TypedColumnSpec getBytesAndObjectsSpec(ResourceName name) {
		// The names in this string match the Bytes, Objects and Overall sets defined below.
		TypedColumnSpec spec = new TypedColumnSpec("Bytes|Objects|Overall");
		// Each column gets one set from Group_1 (bytes or objects) and one from Group_2 (overall,
		// heap or stack), so it can be switched through either grouping.
		VisibilitySet bytes = new VisibilitySet("Bytes", "Group_1", _t(XCOL, "Bytes") ,"tables/col_nr_of.gif",_t(XTOL, "Number of allocated bytes"));
	    VisibilitySet objects = new VisibilitySet("Objects", "Group_1", _t(XCOL, "Objects") ,"tables/col_nr_of.gif",_t(XTOL, "Number of allocated objects"));
	    VisibilitySet overall = new VisibilitySet("Overall", "Group_2", _t(XCOL, "Overall") ,"tables/col_nr_of.gif",_t(XTOL, "Overall allocations"));
	    VisibilitySet heap = new VisibilitySet("Heap", "Group_2", _t(XCOL, "Heap") ,"tables/col_nr_of.gif",_t(XTOL, "Heap allocations"));
	    VisibilitySet stack = new VisibilitySet("Stack", "Group_2", _t(XCOL, "Stack") ,"tables/col_nr_of.gif",_t(XTOL, "Stack allocations"));
	    // These six appends fix the 0 to 5 order the getColumn and getEntry switches rely on;
	    // moving one misaligns every provider that prepends key columns to this spec.
	    spec.appendColumn(_t(XCOL, "Bytes"), _t(XTOL, "The number of allocated bytes"), 12550, NrOfBytes.class, "self_bytes", bytes, overall);
	    spec.appendColumn(_t(XCOL, "Objects"), _t(XTOL, "The number of allocated objects"), 12294, NrOfObjects.class, "self_objects", objects, overall);
	    spec.appendColumn(_t(XCOL, "Heap Bytes"), _t(XTOL, "The number of bytes allocated on the heap"), 12294, NrOfBytes.class, "self_bytes", bytes, heap);
	    spec.appendColumn(_t(XCOL, "Heap Objects"), _t(XTOL, "The number of objects allocated on the heap"), 12294, NrOfObjects.class, "self_objects", objects, heap);
	    spec.appendColumn(_t(XCOL, "Stack Bytes"), _t(XTOL, "The number of bytes allocated on the stack"), 12294, NrOfBytes.class, "self_bytes", bytes, stack);
	    spec.appendColumn(_t(XCOL, "Stack Objects"), _t(XTOL, "The number of objects allocated on the stack"), 12294, NrOfObjects.class, "self_objects", objects, stack);
		// Run before returning, so callers that prepend key columns still get the heap and stack
		// sets disabled where unsupported.
		return disableUnneededColumns(name, spec);
	}
	
	/**
	 * Builds six self columns (indexes 0 to 5) then six total columns (6 to 11), each in the
	 * bytes, objects, heap, stack order; every column belongs to three sets, bytes or objects,
	 * self or total, and overall, heap or stack. The entity text fills the {0} placeholder in
	 * every tooltip.
	 */
	public static TypedColumnSpec getSelfAndTotalSpec(ResourceName name, String entity, boolean pluralEntity, boolean sortBySelf, SumBehavior sumBehavior) {
	    // The flag words for self and total columns depend on sumBehavior; when neither sum is
	    // asked for, both fall back to 4096.
	    int sumSelf = sumBehavior.sumSelf() ? 36868 : 4096;
	    int sumTotal = sumBehavior.sumTotal() ? 4100 : 4096;
	    VisibilitySet bytes = new VisibilitySet("Bytes", "1-BytesAndObjects", _t(XCOL, "Bytes"), "tables/col_nr_of.gif", _t(XTOL, "Number of allocated bytes"));
	    VisibilitySet objects = new VisibilitySet("Objects", "1-BytesAndObjects", _t(XCOL, "Objects"), "tables/col_nr_of.gif",  _t(XTOL, "Number of allocated objects"));
	    VisibilitySet self = new VisibilitySet("Self", "2-SelfAndTotal", _t(XCOL, "Self"), "tables/col_self_nr_of.gif", _t(XTOL, "Self values"));
	    VisibilitySet total = new VisibilitySet("Total", "2-SelfAndTotal", _t(XCOL, "Total"), "tables/col_total_nr_of.gif", _t(XTOL, "Total values"));
	    VisibilitySet overall = new VisibilitySet("Overall", "3-HeapAndStack", _t(XCOL, "Overall"), "tables/col_nr_of.gif", _t(XTOL, "Overall allocations"));
	    VisibilitySet heap = new VisibilitySet("Heap", "3-HeapAndStack", _t(XCOL, "Heap"), "tables/col_nr_of.gif", _t(XTOL, "Heap allocations"));
	    VisibilitySet stack = new VisibilitySet("Stack", "3-HeapAndStack", _t(XCOL, "Stack"), "tables/col_nr_of.gif", _t(XTOL, "Stack allocations"));
		TypedColumnSpec spec = new TypedColumnSpec("Bytes|Self|Total|Overall");
		// Self Bytes gets the extra 256 only when sortBySelf is true; Total Bytes below gets it
		// only when it is false, so exactly one of the two carries it.
		spec.appendColumn(
				_t(XCOL, "Self Bytes"),
				_t(XTOL, "The number of bytes allocated directly in {0}", entity),
				2 | sumSelf | 0x2000 | (sortBySelf ? 256 : 0),
				NrOfBytes.class,
				"self_bytes",
				bytes, self, overall);
		spec.appendColumn(
				_t(XCOL, "Self Objects"),
				_t(XTOL, "The number of objects allocated directly in {0}", entity),
				2 | sumSelf | 0x2000,
				NrOfObjects.class,
				"self_objects",
				objects, self, overall);
		spec.appendColumn(
				_t(XCOL, "Self Heap Bytes"),
				_t(XTOL, "The number of bytes allocated on the heap directly in {0}", entity),
				2 | sumSelf | 0x2000,
				NrOfBytes.class,
				"self_bytes",
				bytes, self, heap);
		spec.appendColumn(
				_t(XCOL, "Self Heap Objects"),
				_t(XTOL, "The number of objects allocated on the heap directly in {0}", entity),
				2 | sumSelf | 0x2000,
				NrOfObjects.class,
				"self_objects",
				objects, self, heap);
		spec.appendColumn(
				_t(XCOL, "Self Stack Bytes"),
				_t(XTOL, "The number of bytes allocated on the stack directly in {0}", entity),
				2 | sumSelf | 0x2000,
				NrOfBytes.class,
				"self_bytes",
				bytes, self, stack);
		spec.appendColumn(
				_t(XCOL, "Self Stack Objects"),
				_t(XTOL, "The number of objects allocated on the stack directly in {0}", entity),
				2 | sumSelf | 0x2000,
				NrOfObjects.class,
				"self_objects",
				objects, self, stack);

		// Total columns use total_bytes and total_objects keys, while self columns share the self_
		// keys used by the flat spec.
		spec.appendColumn(
				_t(XCOL, "Total Bytes"),
				_t(XTOL, "The number of bytes allocated directly and indirectly in {0}", entity),
				0x2002 | (sortBySelf ? 0 : 256) | sumTotal,
				NrOfBytes.class,
				"total_bytes",
				bytes, total, overall);
		spec.appendColumn(
				_t(XCOL, "Total Objects"),
				_t(XTOL, "The number of objects allocated directly and indirectly in {0}", entity),
				0x2002 | sumTotal,
				NrOfObjects.class,
				"total_objects",
				objects, total, overall);
		spec.appendColumn(
				_t(XCOL, "Total Heap Bytes"),
				_t(XTOL, "The number of bytes allocated on the heap directly and indirectly in {0}", entity),
				0x2002 | sumTotal,
				NrOfBytes.class,
				"total_bytes",
				bytes, total, heap);
		spec.appendColumn(
				_t(XCOL, "Total Heap Objects"),
				_t(XTOL, "The number of objects allocated on the heap directly and indirectly in {0}", entity),
				0x2002 | sumTotal,
				NrOfObjects.class,
				"total_objects",
				objects, total, heap);
		spec.appendColumn(
				_t(XCOL, "Total Stack Bytes"),
				_t(XTOL, "The number of bytes allocated on the stack directly and indirectly in {0}", entity),
				0x2002 | sumTotal,
				NrOfBytes.class,
				"total_bytes",
				bytes, total, stack);
		spec.appendColumn(
				_t(XCOL, "Total Stack Objects"),
				_t(XTOL, "The number of objects allocated on the stack directly and indirectly in {0}", entity),
				0x2002 | sumTotal,
				NrOfObjects.class,
				"total_objects",
				objects, total, stack);
		return disableUnneededColumns(name, spec);
	}
		
	/**
	 * Maps 0 to 5 onto the six long columns; any other index trips the assertion when assertions
	 * are on and returns null otherwise.
	 */
	private static LongValueColumn getColumn(BytesAndObjectsColumn column, int columnIndex) {
		switch(columnIndex) {
		case 0: return column.getBytesColumn();
		case 1: return column.getObjectsColumn();
		case 2: return column.getHeapBytesColumn();
		case 3: return column.getHeapObjectsColumn();
		case 4: return column.getStackBytesColumn();
		case 5: return column.getStackObjectsColumn();
		default: assert(false); return null;
		}
	}
	
	public static LongValueColumn getColumn(ValueStatistic<?,BytesAndObjects> statistic, int columnIndex) {
		// Assumes the statistic's value column is a BytesAndObjectsColumn; another type fails the
		// cast.
		return getColumn((BytesAndObjectsColumn)statistic.getValueColumn(), columnIndex);
	}

	public static LongValueColumn getColumn(SelfAndTotalValueStatistic<?,BytesAndObjects> statistic, int columnIndex) {
		// Indexes below 6 read the self column and 6 or more read the total column after
		// subtracting 6; e.g. 9 gives total heap objects.
		if (columnIndex < 6) {
			return getColumn((BytesAndObjectsColumn)statistic.getSelfColumn(), columnIndex);
		} else {
			return getColumn((BytesAndObjectsColumn)statistic.getTotalColumn(), columnIndex - 6);
		}
	}

	/**
	 * Each quantity is built from the row value, the snapshot-wide count from the provider (bytes
	 * or objects to match the field) and the same field of total; bad column indexes behave as in
	 * getColumn.
	 */
	private static Quantity getEntry(BytesAndObjects value, int column,
									BytesAndObjects total,
									AllocationProvider provider) {
		switch(column) {
		case 0: return NrOfBytes.PROTOTYPE.create(value.getBytes(), provider.getSnapshotBytes(), total.getBytes());
		case 1: return NrOfObjects.PROTOTYPE.create(value.getObjects(), provider.getSnapshotObjects(), total.getObjects());
		case 2: return NrOfBytes.PROTOTYPE.create(value.getHeapBytes(), provider.getSnapshotBytes(), total.getHeapBytes());
		case 3: return NrOfObjects.PROTOTYPE.create(value.getHeapObjects(), provider.getSnapshotObjects(), total.getHeapObjects());
		case 4: return NrOfBytes.PROTOTYPE.create(value.getStackBytes(), provider.getSnapshotBytes(), total.getStackBytes());
		case 5: return NrOfObjects.PROTOTYPE.create(value.getStackObjects(), provider.getSnapshotObjects(), total.getStackObjects());
		default: assert(false); return null;
		}
	}

	public static Quantity getEntry(int id, int column, SelfAndTotalValueStatistic<?,BytesAndObjects> statistic, AllocationProvider provider) {
		if (column < 6) {
			// Both self and total rows are set against statistic.getTotal(), the statistic's
			// overall total, never against a row's own total.
			return getEntry(statistic.getSelf(id), column, statistic.getTotal(), provider);
		} else {
			return getEntry(statistic.getTotal(id), column - 6, statistic.getTotal(), provider);
		}
	}

	public static Quantity getEntry(int id, int column, ValueStatistic<?,BytesAndObjects> statistic, AllocationProvider provider) {
		// A plain value statistic has no self or total split, so column stays in 0 to 5 and the
		// whole statistic value is the reference.
		return getEntry(statistic.getValue(id), column, statistic.getValue(), provider);
	}

	public static Quantity getEntry(SelfAndTotalValueTreeNode<?,BytesAndObjects> node, int column, 
			ValueTreeBase<?,BytesAndObjects,?> tree, AllocationProvider provider) {
		// Same split at 6 as the statistic overload, with the tree's total as reference for both
		// self and total node values.
		if (column < 6) {
			return getEntry(node.getSelf(), column, tree.getTotal(), provider);
		} else {
			return getEntry(node.getTotal(), column - 6, tree.getTotal(), provider);
		}
	}
	
	private static TypedColumnSpec disableUnneededColumns(ResourceName name, TypedColumnSpec spec) {
		// Disables both Heap and Stack sets together, so only the overall columns stay enabled.
		if (!name.getSession().getSystemInfo().supportsStackAllocations()) {
			spec.disableVisibilitySets("Heap");
			spec.disableVisibilitySets("Stack");
		}
		return spec;
	}

}
