/*
 * Builds the column layouts for class-statistic tables and supplies the cell values that fill
 * them. Each spec method creates a new TypedColumnSpec and appends its columns in a fixed order.
 * Numeric columns are tagged with VisibilitySet objects that group them by measure (bytes,
 * objects, classes) and, in the all-generation layouts, by generation. The matching entry-provider
 * method takes a row id and a column index, reads one value from a statistic, and wraps it in a
 * ProviderEntry. The indexes the providers test are the positions at which the spec methods append
 * columns, so changing the append order changes which value each index yields.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClsClassLoaderStatistic;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.ClsValuesColumn;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Has only static methods and keeps no state, so calls may come in any order. Each spec method
 * returns a new spec object on every call.
 */
public class ProviderUtils {

	/**
	 * Lays out nine columns: class type and class name at indexes 0 and 1, then byte and object
	 * counts for all generations at 2 and 3, then pairs for young, old and perm at 4 through 9. Of
	 * these indexes, getEntryClassStatisticDumpSpec answers only 0 to 3 and returns null for 4 and
	 * up.
	 */
	public static TypedColumnSpec getClassStatisticDumpValueSpec(
			ResourceName name) {

		// Bytes and objects share the group string "1-BytesAndObjects", so they form one group of
		// sets. The generation sets further down form a second group.
		VisibilitySet bytes = new VisibilitySet("Bytes",
				"1-BytesAndObjects", I18n._t(TextType.XCOL,
						"Bytes"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
						"Number of allocated bytes"));

		VisibilitySet objects = new VisibilitySet("Objects",
				"1-BytesAndObjects", I18n._t(TextType.XCOL,
						"Objects"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
						"Number of allocated objects"));

		// Every generation set uses "2-Generations" as its group. Each numeric column below passes
		// one measure set and one generation set, so each such column belongs to two sets at once.
		VisibilitySet all = new VisibilitySet("All-Generations",
				"2-Generations", I18n._t(TextType.XCOL,
						"All Generations"),"tables/col_total_nr_of.gif",I18n._t(
						TextType.XTOL, "Summarized values over all generations"));

		VisibilitySet young = new VisibilitySet("Young-Generation",
				"2-Generations", I18n._t(TextType.XCOL,
						"Young Generation"),"tables/col_nr_of.gif", I18n._t(
						TextType.XTOL, "Young generation values"));

		VisibilitySet old = new VisibilitySet("Old-Generation",
				"2-Generations", I18n._t(TextType.XCOL,
						"Old Generation"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
						"Old generation values"));

        VisibilitySet perm = new VisibilitySet("Perm-Generation",
				"2-Generations", I18n._t(TextType.XCOL,
						"Perm Generation"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
						"Perm generation values"));

		// The pipe-separated ids are spelled exactly like the first constructor argument of three
		// of the sets above. Perm, young and old do not appear in it.
		TypedColumnSpec spec = new TypedColumnSpec("All-Generations|Bytes|Objects");
		spec.appendColumn(I18n._t(TextType.XCOL, "Class Type"),
				I18n._t(TextType.XTOL, "The type of the class"),
				16385,
				NormalClassType.class, "class_type");
		spec.appendColumn(I18n._t(TextType.XCOL,
				"Class Name"), I18n._t(TextType.XTOL, "The class name"),
				10, NormalClass.class, "class_name");
		// Index 2. The column name "total_bytes" is reused by every byte column here, whatever the
		// generation. The columns differ only in their labels and in the generation set passed
		// last.
		spec.appendColumn(I18n._t(TextType.XCOL,
				"Bytes"),
				I18n._t(TextType.XTOL,
						"Total bytes over all generations"),
				45318,
				NrOfBytes.class, "total_bytes", bytes, all);
		spec.appendColumn(I18n._t(TextType.XCOL, "Objects"),
				I18n._t(TextType.XTOL, "Total instances of that class"),
				45062,
				NrOfObjects.class, "total_objects", objects, all);
		// Indexes 4 and 5 (young), 6 and 7 (old) and 8 and 9 (perm) follow in bytes-then-objects
		// order.
		spec.appendColumn(I18n._t(TextType.XCOL, "Bytes In Young"),
				I18n._t(TextType.XCOL, "The number of bytes allocated in young"),
				45062,
				NrOfBytes.class, "total_bytes", bytes, young);
		spec.appendColumn(I18n._t(TextType.XCOL, "Objects In Young"),
				I18n._t(TextType.XCOL, "Number of objects in young generation"),
				45062,
				NrOfObjects.class, "total_objects", objects, young);
		spec.appendColumn(I18n._t(TextType.XCOL, "Bytes In Old"),
				I18n._t(TextType.XCOL, "The number of bytes allocated in old"),
				45062,
				NrOfBytes.class, "total_bytes", bytes, old);
		spec.appendColumn(I18n._t(TextType.XCOL, "Objects In Old"),
				I18n._t(TextType.XCOL, "Number of objects in old generation"),
				45062,
				NrOfObjects.class, "total_objects", objects, old);

		spec.appendColumn(I18n._t(TextType.XCOL, "Bytes In Perm"),
				I18n._t(TextType.XCOL, "The number of bytes allocated in perm"),
				45062,
				NrOfBytes.class, "total_bytes", bytes, perm);
		spec.appendColumn(I18n._t(TextType.XCOL, "Objects In Perm"),
				I18n._t(TextType.XCOL, "Number of objects in perm generation"),
				45062,
				NrOfObjects.class, "total_objects", objects, perm);
		return spec;
	}
	
	

	/**
	 * Lays out ten columns per class loader: loader at 0, then bytes, objects and classes for all
	 * generations at 1 to 3. Young, old and perm byte/object pairs occupy 4 to 9.
	 * getByGenerationEntryProvider reads back exactly this index order.
	 */
	public static TypedColumnSpec getClassStatisticDumpByClassLoaderSpec(
			ResourceName name) {

		VisibilitySet bytes = new VisibilitySet("Bytes",
				"1-BytesAndObjects", I18n._t(TextType.XCOL,
						"Bytes"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
						"Number of allocated bytes"));

		VisibilitySet objects = new VisibilitySet("Objects",
				"1-BytesAndObjects", I18n._t(TextType.XCOL,
						"Objects"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
						"Number of allocated objects"));
		
		// Classes gets its own group, "2-Classes". The generation group therefore moves to
		// "3-Generations" in this layout.
		VisibilitySet classes = new VisibilitySet("Classes",
                "2-Classes", I18n._t(TextType.XCOL,
                        "Classes"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
                        "Number of classes loaded by the class loader"));

		VisibilitySet all = new VisibilitySet("All-Generations",
				"3-Generations", I18n._t(TextType.XCOL,
						"All Generations"),"tables/col_total_nr_of.gif",I18n._t(
						TextType.XTOL, "Summarized values over all generations"));

		VisibilitySet young = new VisibilitySet("Young-Generation",
				"3-Generations", I18n._t(TextType.XCOL,
						"Young Generation"),"tables/col_nr_of.gif", I18n._t(
						TextType.XTOL, "Young generation values"));

		VisibilitySet old = new VisibilitySet("Old-Generation",
				"3-Generations", I18n._t(TextType.XCOL,
						"Old Generation"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
						"Old generation values"));

        VisibilitySet perm = new VisibilitySet("Perm-Generation",
				"3-Generations", I18n._t(TextType.XCOL,
						"Perm Generation"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
						"Perm generation values"));

		// The ids named here match the bytes, objects, classes and all-generation sets created
		// above.
		TypedColumnSpec spec = new TypedColumnSpec("All-Generations|Bytes|Objects|Classes");
		spec.appendColumn(I18n._t(TextType.XCOL, "Class Loader"),
				I18n._t(TextType.XTOL, "The class loader"),
				9,
				NormalClassLoader.class, "class_loader");
		spec.appendColumn(I18n._t(TextType.XCOL,
				"Bytes"),
				I18n._t(TextType.XTOL,
						"Total bytes over all generations"),
				45318,
				NrOfBytes.class, "total_bytes", bytes, all);
		spec.appendColumn(I18n._t(TextType.XCOL, "Objects"),
				I18n._t(TextType.XTOL, "Total instances of that class"),
				45062,
				NrOfObjects.class, "total_objects", objects, all);
		// Class counts reuse the NrOfObjects entry type and the "total_objects" column name. Only
		// the Classes visibility set distinguishes this column from the object count at index 2.
		spec.appendColumn(I18n._t(TextType.XCOL, "Classes"),
                I18n._t(TextType.XTOL, "Classes loaded by the class loader"),
                12294,
                NrOfObjects.class, "total_objects", classes, all);
		// The generation columns carry only bytes and objects. No per-generation class count is
		// laid out.
		spec.appendColumn(I18n._t(TextType.XCOL, "Bytes In Young"),
				I18n._t(TextType.XCOL, "The number of bytes allocated in young generation"),
				45062,
				NrOfBytes.class, "total_bytes", bytes, young);
		spec.appendColumn(I18n._t(TextType.XCOL, "Objects In Young"),
				I18n._t(TextType.XCOL, "Number of objects in young generation"),
				45062,
				NrOfObjects.class, "total_objects", objects, young);
		spec.appendColumn(I18n._t(TextType.XCOL, "Bytes In Old"),
				I18n._t(TextType.XCOL, "The number of bytes allocated in old generation"),
				45062,
				NrOfBytes.class, "total_bytes", bytes, old);
		spec.appendColumn(I18n._t(TextType.XCOL, "Objects In Old"),
				I18n._t(TextType.XCOL, "Number of objects in old generation"),
				45062,
				NrOfObjects.class, "total_objects", objects, old);

		spec.appendColumn(I18n._t(TextType.XCOL, "Bytes In Perm"),
				I18n._t(TextType.XCOL, "The number of bytes allocated in perm generation"),
				45062,
				NrOfBytes.class, "total_bytes", bytes, perm);
		spec.appendColumn(I18n._t(TextType.XCOL, "Objects In Perm"),
				I18n._t(TextType.XCOL, "Number of objects in perm generation"),
				45062,
				NrOfObjects.class, "total_objects", objects, perm);
		return spec;
	}

	/**
	 * A four-column layout for class loaders with no generation sets: loader, bytes, objects,
	 * classes at indexes 0 to 3, the order getClassLoaderEntryProvider reads. Each VisibilitySet
	 * is built inline and attached to a single column.
	 */
	public static TypedColumnSpec getClassStatisticDumpByClassLoaderInGenerationSpec(
			ResourceName name) {
		TypedColumnSpec spec = new TypedColumnSpec("Classes|Bytes|Objects");
		spec.appendColumn(I18n._t(TextType.XCOL, "Class Loader"),
				I18n._t(TextType.XTOL, "The class loader"),
				9,
				NormalClassLoader.class, "class_loader");
		spec.appendColumn(I18n._t(TextType.XCOL,
				"Bytes"),
				I18n._t(TextType.XTOL,
						"Total bytes within that generation"),
				45326,
				NrOfBytes.class, "total_bytes", new VisibilitySet("Bytes",
						"1-BytesAndObjects", I18n._t(TextType.XCOL,
								"Bytes"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
								"Number of allocated bytes")));
		spec.appendColumn(I18n._t(TextType.XCOL, "Objects"),
				I18n._t(TextType.XTOL, "Total instances of that class"),
				45062,
				NrOfObjects.class, "total_objects", new VisibilitySet("Objects",
						"1-BytesAndObjects", I18n._t(TextType.XCOL,
								"Objects"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
								"Number of allocated objects")));
		spec.appendColumn(I18n._t(TextType.XCOL, "Classes"),
                I18n._t(TextType.XTOL, "Count of classes"),
                12294,
                NrOfObjects.class, "total_objects", new VisibilitySet("Classes",
                        "2-Classes", I18n._t(TextType.XCOL,
                                "Classes"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
                                "Number of classes loaded by the class loader")));
		return spec;
	}

	/**
	 * Maps a column of the by-class-loader layout to an entry for the loader at entryId.
	 * statistic.getValue(entryId) is fetched again in each branch rather than once.
	 */
	public static ProviderEntry getByGenerationEntryProvider(
			ClsClassLoaderStatistic statistic, int entryId, int column) {
		if (column == 0)
		{
			return new NormalClassLoader(statistic.getValue(entryId).getClassLoader());
		}
		if (column == 1)
		{
			// The first argument is this row's value. The second and third are the statistic's
			// totals for the snapshot and for the current view, so each entry carries its own
			// number together with both reference totals.
			return NrOfBytes.PROTOTYPE.create(statistic.getValue(entryId).getSizeOfObjects(),
					statistic.getNrOfBytesBelongingToSnapshot(), statistic.getNrOfBytesInView());
		}
		if (column == 2)
		{
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(entryId).getNrOfObjetcs(),
					statistic.getNrOfObjectsBelongingToSnapshot(), statistic.getNrOfObjectsInView());
		}
		if (column == 3)
		{
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(entryId).getClasses(),
					statistic.getNrOfClassesBelongingToSnapshot(), statistic.getNrOfClassesInView());
		}
		// The branches are not tested in numeric order, but each index from 0 to 9 is matched
		// exactly once. Here index 5 yields young objects and index 4 yields young bytes.
		if (column == 5)
		{
			// Per-generation entries still receive the statistic's overall totals, not totals for
			// that generation. For example, 200 young bytes out of a snapshot byte total of 1000
			// are passed as 200 and 1000.
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(entryId).getNrOfObjetcs(ClassGeneration.YOUNG),
					statistic.getNrOfObjectsBelongingToSnapshot(), statistic.getNrOfObjectsInView());
		}
		if (column == 4)
		{
			return NrOfBytes.PROTOTYPE.create(statistic.getValue(entryId).getSizeOfObjects(ClassGeneration.YOUNG),
					statistic.getNrOfBytesBelongingToSnapshot(), statistic.getNrOfBytesInView());
		}
		if (column == 7)
		{
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(entryId).getNrOfObjetcs(ClassGeneration.OLD),
					statistic.getNrOfObjectsBelongingToSnapshot(), statistic.getNrOfObjectsInView());
		}
		if (column == 6)
		{
			return NrOfBytes.PROTOTYPE.create(statistic.getValue(entryId).getSizeOfObjects(ClassGeneration.OLD),
					statistic.getNrOfBytesBelongingToSnapshot(), statistic.getNrOfBytesInView());
		}
		if (column == 9)
		{
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(entryId).getNrOfObjetcs(ClassGeneration.PERM),
					statistic.getNrOfObjectsBelongingToSnapshot(), statistic.getNrOfObjectsInView());
		}
		if (column == 8)
		{
			return NrOfBytes.PROTOTYPE.create(statistic.getValue(entryId).getSizeOfObjects(ClassGeneration.PERM),
					statistic.getNrOfBytesBelongingToSnapshot(), statistic.getNrOfBytesInView());
		}

		// Any index outside 0 to 9, negative ones included, yields null, so callers must handle a
		// missing entry.
		return null;
	}

	/**
	 * Covers the first four columns of the by-class-loader layouts: loader, bytes, objects and
	 * class count. It returns null for every other index.
	 */
	public static ProviderEntry getClassLoaderEntryProvider(
			ClsClassLoaderStatistic statistic, int entryId, int column) {

		if (column == 0)
		{
            // getClassLoader supplies the loader object that NormalClassLoader wraps for display
            // in column 0.
            ClassLoaderObject obj = statistic.getValue(entryId).getClassLoader();
			return new NormalClassLoader(obj);
		}
		if (column == 1)
		{
			return NrOfBytes.PROTOTYPE.create(statistic.getValue(entryId).getSizeOfObjects(),
					statistic.getNrOfBytesBelongingToSnapshot(), statistic.getNrOfBytesInView());
		}
		if (column == 2)
		{
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(entryId).getNrOfObjetcs(),
					statistic.getNrOfObjectsBelongingToSnapshot(), statistic.getNrOfObjectsInView());
		}
		if (column == 3)
		{
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(entryId).getClasses(),
					statistic.getNrOfClassesBelongingToSnapshot(), statistic.getNrOfClassesInView());
		}
		return null;
	}

	/**
	 * A four-column layout for classes within a generation: type, name, bytes and objects at
	 * indexes 0 to 3, read back by getEntryClassStatisticDumpSpec. Unlike the all-generation
	 * layout, it has no generation sets.
	 */
	public static TypedColumnSpec getClassStatisticDumpInGenerationSpec(
			ResourceName name) {
		TypedColumnSpec spec = new TypedColumnSpec("Bytes|Objects");
		spec.appendColumn(I18n._t(TextType.XCOL, "Class Type"),
				I18n._t(TextType.XTOL, "The type of the class"),
				16385,
				NormalClassType.class, "class_type");
		spec.appendColumn(I18n._t(TextType.XCOL,
				"Class Name"), I18n._t(TextType.XTOL, "The class name"),
				10, NormalClass.class, "class_name");
		spec.appendColumn(I18n._t(TextType.XCOL,
				"Bytes"),
				I18n._t(TextType.XTOL,
						"Total bytes within generations"),
				45318,
				NrOfBytes.class, "total_bytes", new VisibilitySet("Bytes",
						"1-BytesAndObjects", I18n._t(TextType.XCOL,
								"Bytes"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
								"Number of allocated bytes")));
		spec.appendColumn(I18n._t(TextType.XCOL, "Objects"),
				I18n._t(TextType.XTOL, "Total instances of that class"),
				45062,
				NrOfObjects.class, "total_objects", new VisibilitySet("Objects",
						"1-BytesAndObjects", I18n._t(TextType.XCOL,
								"Objects"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL,
								"Number of allocated objects")));
		return spec;
	}
	
	/**
	 * Builds the entry for one class row. Columns 0 and 1 both wrap the same delegate object, once
	 * as a class type and once as a class name. Columns 2 and 3 are counts paired with the
	 * snapshot and view totals. Any other index gives null.
	 */
	public static ProviderEntry getEntryClassStatisticDumpSpec(
			ClsValueByGenerationStatistic statistic, int entryId, int column) {
		if (column == 0)
		{
			return new NormalClassType(statistic.getValue(entryId).getDelegate());
		}
		if (column == 1)
		{
			return new NormalClass(statistic.getValue(entryId).getDelegate());
		}
		if (column == 2)
		{
			return NrOfBytes.PROTOTYPE.create(statistic.getValue(entryId).getSizeOfObjects(),
					statistic.getNrOfBytesBelongingToSnapshot(), statistic.getNrOfBytesInView());
		}
		if (column == 3)
		{
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(entryId).getNrOfObjetcs(),
					statistic.getNrOfObjectsBelongingToSnapshot(), statistic.getNrOfObjectsInView());
		}
		return null;
	}
	
    private static Column getColumn(ClsValuesColumn column, int columnIndex) {
        return null;
    }

    /**
     * The statistic's value column is cast to ClsValuesColumn. A statistic whose value column is
     * of another type causes a ClassCastException before the private overload runs.
     */
    public static Column getColumn(ValueStatistic<?, ClsValue> statistic,
            int columnIndex) {
        return getColumn((ClsValuesColumn) statistic.getValueColumn(), columnIndex);
    }

    private static ProviderEntry getEntry(ClsValue value, int column,
            ClsValue total, ClsProvider provider) {
        return null;
    }

    /**
     * Looks up the row value by id and passes the statistic's aggregate value, getValue() with no
     * argument, as the total. The lookup, column and provider then go to the private overload.
     */
    public static ProviderEntry getEntry(int id, int column,
            ValueStatistic<?, ClsValue> statistic, ClsProvider provider) {
        return getEntry(statistic.getValue(id), column, statistic.getValue(),
                provider);
    }
}
