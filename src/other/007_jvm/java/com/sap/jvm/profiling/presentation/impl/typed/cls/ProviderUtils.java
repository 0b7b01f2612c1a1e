/*
 * Builds the column layouts for the class-statistics tables and supplies the cell entries those
 * tables display. Each spec builder creates a TypedColumnSpec and appends columns one at a time,
 * each with its header, tooltip, entry type, id and visibility sets. A column's index is the order
 * in which it was appended. The entry-provider methods take a statistic, a row id and a column
 * index and return the ProviderEntry for that cell, using the same index order as a matching spec.
 * Numeric entries receive the row's value and the value the statistic returns from getValue()
 * without an id, and an index with no matching branch gives null.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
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
 * Holds only static methods and no fields, so every call builds new specs and new entries.
 */
public class ProviderUtils
{
  /**
   * Builds the per-class spec in this order: class type, class name, then bytes and objects over
   * all generations, then bytes and objects for young, old and perm. Each metric column gets two
   * visibility sets: one for its metric and one for its generation. The name argument is not read.
   */
  public static TypedColumnSpec getClassStatisticDumpValueSpec(ResourceName name)
  {
    // The second argument groups the sets: bytes and objects share "1-BytesAndObjects", and the
    // four generation sets below share "2-Generations".
    VisibilitySet bytes = new VisibilitySet("Bytes", "1-BytesAndObjects", I18n._t(I18n.TextType.XCOL, "Bytes"),
        "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of allocated bytes"));
    VisibilitySet objects = new VisibilitySet("Objects", "1-BytesAndObjects", I18n._t(I18n.TextType.XCOL, "Objects"),
        "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of allocated objects"));
    VisibilitySet all = new VisibilitySet("All-Generations", "2-Generations", I18n
        ._t(I18n.TextType.XCOL, "All Generations"), "tables/col_total_nr_of.gif", I18n._t(I18n.TextType.XTOL,
        "Summarized values over all generations"));
    VisibilitySet young = new VisibilitySet("Young-Generation", "2-Generations", I18n._t(I18n.TextType.XCOL,
        "Young Generation"), "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Young generation values"));
    VisibilitySet old = new VisibilitySet("Old-Generation", "2-Generations", I18n._t(I18n.TextType.XCOL,
        "Old Generation"), "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Old generation values"));
    VisibilitySet perm = new VisibilitySet("Perm-Generation", "2-Generations", I18n._t(I18n.TextType.XCOL,
        "Perm Generation"), "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Perm generation values"));

    // The string lists, separated by '|', the ids of three of the sets above, using each set's
    // first constructor argument; the young, old and perm ids are not in it.
    TypedColumnSpec spec = new TypedColumnSpec("All-Generations|Bytes|Objects");
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Class Type"), I18n._t(I18n.TextType.XTOL, "The type of the class"), 1,
        NormalClassType.class, "class_type");
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Class Name"), I18n._t(I18n.TextType.XTOL, "The class name"), 14,
        NormalClass.class, "class_name");

    // This is index 2 and the objects column is index 3, the same indices
    // getEntryClassStatisticDumpSpec uses for bytes and objects.
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Bytes"), I18n
        ._t(I18n.TextType.XTOL, "Total bytes over all generations"), 1 << 8 | 6, NrOfBytes.class, "total_bytes", bytes,
        all);
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Objects"), I18n._t(I18n.TextType.XTOL, "Totoal instances of that class"),
        6, NrOfObjects.class, "total_objects", objects, all);

    // The per-generation columns reuse the entry types and the "total_bytes" and "total_objects"
    // ids of the totals columns. They differ from the totals columns only in headers, tooltips and
    // the generation set attached.
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Bytes In Young"), I18n
        ._t(I18n.TextType.XCOL, "The number of bytes allocated in young"), 6, NrOfBytes.class, "total_bytes", bytes,
        young);
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Objects In Young"), I18n
        ._t(I18n.TextType.XCOL, "Number of objects in young generation"), 6, NrOfObjects.class, "total_objects", objects,
        young);

    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Bytes In Old"), I18n
        ._t(I18n.TextType.XCOL, "The number of bytes allocated in old"), 6, NrOfBytes.class, "total_bytes", bytes, old);
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Objects In Old"), I18n
        ._t(I18n.TextType.XCOL, "Number of objects in old generation"), 6, NrOfObjects.class, "total_objects", objects, old);

    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Bytes In Perm"), I18n
        ._t(I18n.TextType.XCOL, "The number of bytes allocated in perm"), 6, NrOfBytes.class, "total_bytes", bytes, perm);
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Objects In Perm"), I18n
        ._t(I18n.TextType.XCOL, "Number of objects in perm generation"), 6, NrOfObjects.class, "total_objects", objects,
        perm);
    return spec;
  }

  /**
   * Builds the per-class-loader spec with ten columns: loader 0, total bytes 1, total objects 2,
   * classes 3, then bytes and objects for young (4, 5), old (6, 7) and perm (8, 9).
   * getByGenerationEntryProvider follows this numbering, so a column inserted here must also be
   * added there, with later indices shifted.
   */
  public static TypedColumnSpec getClassStatisticDumpByClassLoaderSpec(ResourceName name)
  {

    VisibilitySet bytes = new VisibilitySet("Bytes", "1-BytesAndObjects", I18n._t(I18n.TextType.XCOL, "Bytes"),
        "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of allocated bytes"));
    VisibilitySet objects = new VisibilitySet("Objects", "1-BytesAndObjects", I18n._t(I18n.TextType.XCOL, "Objects"),
        "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of allocated objects"));
    // Classes gets its own group, "2-Classes". In this spec the generation sets are in group
    // "3-Generations", not "2-Generations" as in the per-class spec.
    VisibilitySet classes = new VisibilitySet("Classes", "2-Classes", I18n._t(I18n.TextType.XCOL, "Classes"),
        "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of classes loaded by the class loader"));

    VisibilitySet all = new VisibilitySet("All-Generations", "3-Generations",
        I18n._t(I18n.TextType.XCOL, "All Generations"), "tables/col_total_nr_of.gif", I18n._t(I18n.TextType.XTOL,
            "Summarized values over all generations"));
    VisibilitySet young = new VisibilitySet("Young-Generation", "3-Generations", I18n._t(I18n.TextType.XCOL,
        "Young Generation"), "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Young generation values"));
    VisibilitySet old = new VisibilitySet("Old-Generation", "3-Generations", I18n._t(I18n.TextType.XCOL, "Old Generation"),
        "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Old generation values"));
    VisibilitySet perm = new VisibilitySet("Perm-Generation", "3-Generations", I18n
        ._t(I18n.TextType.XCOL, "Perm Generation"), "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL,
            "Perm generation values"));

    // Same form as the per-class list, with the Classes set id added.
    TypedColumnSpec spec = new TypedColumnSpec("All-Generations|Bytes|Objects|Classes");
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Class Loader"), I18n._t(I18n.TextType.XTOL, "The class loader"), 13,
        NormalClassLoader.class, "class_loader");

    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Bytes"), I18n
        ._t(I18n.TextType.XTOL, "Total bytes over all generations"), 1 << 8 | 6, NrOfBytes.class, "total_bytes", bytes,
        all);
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Objects"), I18n._t(I18n.TextType.XTOL, "Total instances of that class"), 6,
        NrOfObjects.class, "total_objects", objects, all);
    // The classes count uses NrOfObjects as its entry type. Both class-loader entry providers fill
    // index 3 with an NrOfObjects built from getClasses().
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Classes"), I18n._t(I18n.TextType.XTOL, "Classes loaded by the class loader"),
        6, NrOfObjects.class, "total_objects", classes, all);

    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Bytes In Young"), I18n
        ._t(I18n.TextType.XCOL, "The number of bytes allocated in young generation"), 6, NrOfBytes.class, "total_bytes",
        bytes, young);
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Objects In Young"), I18n
        ._t(I18n.TextType.XCOL, "Number of objects in young generation"), 6, NrOfObjects.class, "total_objects", objects,
        young);

    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Bytes In Old"), I18n
        ._t(I18n.TextType.XCOL, "The number of bytes allocated in old generation"), 6, NrOfBytes.class, "total_bytes",
        bytes, old);
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Objects In Old"), I18n
        ._t(I18n.TextType.XCOL, "Number of objects in old generation"), 6, NrOfObjects.class, "total_objects", objects, old);

    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Bytes In Perm"), I18n
        ._t(I18n.TextType.XCOL, "The number of bytes allocated in perm generation"), 6, NrOfBytes.class, "total_bytes",
        bytes, perm);
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Objects In Perm"), I18n
        ._t(I18n.TextType.XCOL, "Number of objects in perm generation"), 6, NrOfObjects.class, "total_objects", objects,
        perm);

    return spec;
  }

  /**
   * Builds the per-loader spec for a single generation: loader 0, bytes 1, objects 2, classes 3,
   * the order getClassLoaderEntryProvider expects. Each column is given a new VisibilitySet built
   * inline, and no generation sets are attached. The name argument is not read.
   */
  public static TypedColumnSpec getClassStatisticDumpByClassLoaderInGenerationSpec(ResourceName name)
  {
    TypedColumnSpec spec = new TypedColumnSpec("Classes|Bytes|Objects");
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Class Loader"), I18n._t(I18n.TextType.XTOL, "The class loader"), 13,
        NormalClassLoader.class, "class_loader");

    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Bytes"), I18n
        ._t(I18n.TextType.XTOL, "Total bytes within that generation"), 1 << 8 | 0xE, NrOfBytes.class, "total_bytes", new VisibilitySet(
        "Bytes", "1-BytesAndObjects", I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_nr_of.gif", I18n
            ._t(I18n.TextType.XTOL, "Number of allocated bytes")));
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Objects"), I18n._t(I18n.TextType.XTOL, "Total instances of that class"), 6,
        NrOfObjects.class, "total_objects", new VisibilitySet("Objects", "1-BytesAndObjects", I18n._t(
            I18n.TextType.XCOL, "Objects"), "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of allocated objects")));
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Classes"), I18n._t(I18n.TextType.XTOL, "Count of classes"), 6,
        NrOfObjects.class, "total_objects", new VisibilitySet("Classes", "2-Classes", I18n._t(I18n.TextType.XCOL, "Classes"),
            "tables/col_nr_of.gif", I18n._t(I18n.TextType.XTOL, "Number of classes loaded by the class loader")));
    return spec;
  }

  /**
   * Returns the entry for row entryId at the given column, in the column order of
   * getClassStatisticDumpByClassLoaderSpec. Every numeric branch passes the row's value first and
   * the statistic's id-less value second. An index outside 0..9, including a negative one, falls
   * through to null.
   */
  public static ProviderEntry getByGenerationEntryProvider(ClsClassLoaderStatistic statistic, int entryId, int column)
  {
   
    if(column==0)
    {
      return new NormalClassLoader(statistic.getValue(entryId).getClassLoader());
    }
    else if(column==1)
    {
      // For example, column 1 yields NrOfBytes(row bytes over all generations, bytes from
      // statistic.getValue()).
      return new NrOfBytes(statistic.getValue(entryId).getSizeOfObjects(),statistic.getValue().getSizeOfObjects());
       
    }
    else if(column==2)
    {
      return new NrOfObjects(statistic.getValue(entryId).getNrOfObjetcs(),statistic.getValue().getNrOfObjetcs());
    }
    else if(column==3)
    {
      return new NrOfObjects(statistic.getValue(entryId).getClasses(),statistic.getValue().getClasses());
    }

    else if(column==5)
    {
      // Within each generation the even index holds bytes and the odd index holds objects, so the
      // branches test 5 before 4: index 5 is young objects and 4 is young bytes. Old uses 6 and 7,
      // and perm uses 8 and 9.
      return new NrOfObjects(statistic.getValue(entryId).getNrOfObjetcs(ClassGeneration.YOUNG),statistic.getValue().getNrOfObjetcs());
    }
    else if(column==4)
    { 
      return new NrOfBytes(statistic.getValue(entryId).getSizeOfObjects(ClassGeneration.YOUNG),statistic.getValue().getSizeOfObjects());
    }
       else if(column==7)
          {
            return new NrOfObjects(statistic.getValue(entryId).getNrOfObjetcs(ClassGeneration.OLD),statistic.getValue().getNrOfObjetcs());
          }
          else if(column==6)
          { 
            return new NrOfBytes(statistic.getValue(entryId).getSizeOfObjects(ClassGeneration.OLD),statistic.getValue().getSizeOfObjects());
          }
          
               else if(column==9)
                  {
                    return new NrOfObjects(statistic.getValue(entryId).getNrOfObjetcs(ClassGeneration.PERM),statistic.getValue().getNrOfObjetcs());
                  }
                  else if(column==8)
                  { 
                    return new NrOfBytes(statistic.getValue(entryId).getSizeOfObjects(ClassGeneration.PERM),statistic.getValue().getSizeOfObjects());
                  }
    // Reached for any index with no branch above.
    return null;
  }

  /**
   * Handles only indices 0..3 in the order of getClassStatisticDumpByClassLoaderInGenerationSpec,
   * which also matches the first four columns of the by-loader spec. For those indices it builds
   * the same entries as getByGenerationEntryProvider. Any other index gives null.
   */
  public static     ProviderEntry getClassLoaderEntryProvider(ClsClassLoaderStatistic statistic, int entryId, int column)
  {
    if(column==0)
    {
      ClassLoaderObject obj =statistic.getValue(entryId).getClassLoader();
      return new NormalClassLoader(obj);
    }
    else if(column==1)
    {
      return new NrOfBytes(statistic.getValue(entryId).getSizeOfObjects(),statistic.getValue().getSizeOfObjects());
       
    }
    else if(column==2)
    {
      return new NrOfObjects(statistic.getValue(entryId).getNrOfObjetcs(),statistic.getValue().getNrOfObjetcs());
    }
    else if(column==3)
    {
      return new NrOfObjects(statistic.getValue(entryId).getClasses(),statistic.getValue().getClasses());
    }
    return null;
  }

  /**
   * Builds the per-class spec for a single generation: class type 0, class name 1, bytes 2,
   * objects 3, the indices getEntryClassStatisticDumpSpec handles. Unlike
   * getClassStatisticDumpValueSpec it attaches no generation sets, and each metric column builds
   * its own VisibilitySet inline.
   */
  public static TypedColumnSpec getClassStatisticDumpInGenerationSpec(ResourceName name)
  {
    TypedColumnSpec spec = new TypedColumnSpec("Bytes|Objects");
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Class Type"), I18n._t(I18n.TextType.XTOL, "The type of the class"), 9,
        NormalClassType.class, "class_type");

    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Class Name"), I18n._t(I18n.TextType.XTOL, "The class name"), 14,
        NormalClass.class, "class_name");
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Bytes"), I18n
        ._t(I18n.TextType.XTOL, "Total bytes within generations"), 1 << 8 | 0xE, NrOfBytes.class, "total_bytes",
         new VisibilitySet(
        "Bytes", "1-BytesAndObjects", I18n._t(I18n.TextType.XCOL, "Bytes"), "tables/col_nr_of.gif",I18n
            ._t(I18n.TextType.XTOL, "Number of allocated bytes")));
    spec.appendColumn(I18n._t(I18n.TextType.XCOL, "Objects"), I18n._t(I18n.TextType.XTOL, "Total instances of that class"), 14,
        NrOfObjects.class, "total_objects", new VisibilitySet("Objects", "1-BytesAndObjects", I18n._t(
            I18n.TextType.XCOL, "Objects"),  "tables/col_nr_of.gif",I18n._t(I18n.TextType.XTOL, "Number of allocated objects")));
    return spec;
  }

  /**
   * Returns the cell entry for the per-class specs. Indices 0 and 1 wrap the row's getDelegate()
   * as a class type and a class name. Indices 2 and 3 pair the row's bytes and objects with the
   * statistic's id-less value. Any other index gives null.
   */
  public static ProviderEntry getEntryClassStatisticDumpSpec(ClsValueByGenerationStatistic statistic, int entryId,
      int column)
  {
    if(column==0)
    {
      // Columns 0 and 1 wrap the same delegate object and differ only in the entry type that
      // presents it.
      return new NormalClassType(statistic.getValue(entryId).getDelegate());
    }
    else if(column==1)
    {
      return new NormalClass(statistic.getValue(entryId).getDelegate());
    }
    else if(column==2)
    {
      return new NrOfBytes(statistic.getValue(entryId).getSizeOfObjects(),statistic.getValue().getSizeOfObjects());
       
    }
    else if(column==3)
    {
      return new NrOfObjects(statistic.getValue(entryId).getNrOfObjetcs(),statistic.getValue().getNrOfObjetcs());
    }

    return null;
  }

  private static Column getColumn(ClsValuesColumn column, int columnIndex)
  {
    return null;
  }

  /**
   * The cast throws ClassCastException when the statistic's value column is not a ClsValuesColumn.
   */
  public static Column getColumn(ValueStatistic<?, ClsValue> statistic, int columnIndex)
  {
    return getColumn((ClsValuesColumn) statistic.getValueColumn(), columnIndex);
  }

  private static ProviderEntry getEntry(ClsValue value, int column, ClsValue total, ClsProvider provider)
  {
    return null;

  }

  /**
   * Writes the id and column to standard output on every call. It then passes the row value, the
   * column, the statistic's id-less value and the provider to the private overload.
   */
  public static ProviderEntry getEntry(int id, int column, ValueStatistic<?, ClsValue> statistic, ClsProvider provider)
  {
    System.out.print("id:"+id+" column:"+column+"\n");
    // statistic.getValue(id) is the row and statistic.getValue() is the value the numeric entries
    // use as their second argument.
    return getEntry(statistic.getValue(id), column, statistic.getValue(), provider);
  }
}
