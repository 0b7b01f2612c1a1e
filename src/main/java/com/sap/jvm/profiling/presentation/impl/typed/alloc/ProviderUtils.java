/*
 * Builds the column specifications of the allocation tables and maps a column index back to the
 * stored data column or to a displayed value. A bytes-and-objects table has six columns, in this
 * order: bytes, objects, heap bytes, heap objects, stack bytes, stack objects. A self-and-total
 * table repeats these six for self values (0–5) and then for total values (6–11). Whenever a
 * column is added or moved, the order of the appendColumn calls must stay in step with the switch
 * statements in getColumn and getEntry. Both spec builders end by hiding the Heap and Stack
 * columns when the session's system does not report stack-allocation support.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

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

  /**
   * Adds one per-object size column with its own visibility set to the given spec. It returns that
   * same spec instance, so the call can be chained.
   */
  public static TypedColumnSpec appendSingleObjectSizeSpec(TypedColumnSpec spec) {
    spec.appendColumn("Size per Object", "The size of a single object", 8194, NrOfBytes.class,
        "bytes_per_object", new VisibilitySet("bytes_per_object", "bytes_per_object",
            I18n._t(I18n.TextType.XCOL, "Bytes Per Object"), null, I18n._t(I18n.TextType.XTOL, "Shows the number of bytes per object")));
    return spec;
  }

  public static NrOfBytes getBytesPerObject(BytesAndObjects bao) {
    // With zero objects the method returns 0, so the division below cannot throw
    // ArithmeticException. Otherwise the result is whole-number division that truncates: for
    // example, 100 bytes over 3 objects gives 33.
    if (bao.getObjects() == 0) {
      return NrOfBytes.PROTOTYPE.create(0);
    }
    return NrOfBytes.PROTOTYPE.create(bao.getBytes() / bao.getObjects());
  }

  /**
   * Builds the six columns in the order that getColumn and getEntry expect for indexes 0–5. Each
   * column is a member of two visibility sets. One is from Group_1 (Bytes or Objects) and one is
   * from Group_2 (Overall, Heap or Stack). This lets a view show or hide a column by its measure
   * or by its allocation area.
   */
  public static TypedColumnSpec getBytesAndObjectsSpec(ResourceName name) {

    TypedColumnSpec spec = new TypedColumnSpec(
        "Bytes|Objects|Overall"
    );

    // These visibility-set objects are shared. Every column that names the same set refers to the
    // same instance.
    VisibilitySet bytes = new VisibilitySet(
        "Bytes",
        "Group_1",
        I18n._t(I18n.TextType.XCOL, "Bytes"),
        "tables/col_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Number of allocated bytes")
    );

    VisibilitySet objects = new VisibilitySet(
        "Objects",
        "Group_1",
        I18n._t(I18n.TextType.XCOL, "Objects"),
        "tables/col_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Number of allocated objects")
    );

    VisibilitySet overall = new VisibilitySet(
        "Overall",
        "Group_2",
        I18n._t(I18n.TextType.XCOL, "Overall"),
        "tables/col_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Overall allocations")
    );

    VisibilitySet heap = new VisibilitySet(
        "Heap",
        "Group_2",
        I18n._t(I18n.TextType.XCOL, "Heap"),
        "tables/col_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Heap allocations")
    );

    VisibilitySet stack = new VisibilitySet(
        "Stack",
        "Group_2",
        I18n._t(I18n.TextType.XCOL, "Stack"),
        "tables/col_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Stack allocations")
    );

    // column style flags; the first column additionally carries the default sort
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Bytes"),
        I18n._t(I18n.TextType.XTOL, "The number of allocated bytes"),
        12550,
        NrOfBytes.class,
        "self_bytes",
        bytes,
        overall
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Objects"),
        I18n._t(I18n.TextType.XTOL, "The number of allocated objects"),
        12294,
        NrOfObjects.class,
        "self_objects",
        objects,
        overall
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Heap Bytes"),
        I18n._t(I18n.TextType.XTOL, "The number of bytes allocated on the heap"),
        12294,
        NrOfBytes.class,
        "self_bytes",
        bytes,
        heap
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Heap Objects"),
        I18n._t(I18n.TextType.XTOL, "The number of objects allocated on the heap"),
        12294,
        NrOfObjects.class,
        "self_objects",
        objects,
        heap
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Stack Bytes"),
        I18n._t(I18n.TextType.XTOL, "The number of bytes allocated on the stack"),
        12294,
        NrOfBytes.class,
        "self_bytes",
        bytes,
        stack
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Stack Objects"),
        I18n._t(I18n.TextType.XTOL, "The number of objects allocated on the stack"),
        12294,
        NrOfObjects.class,
        "self_objects",
        objects,
        stack
    );

    // The columns are added before the Heap and Stack sets are disabled. The column indexes
    // therefore do not change, whether or not stack allocations are supported.
    return disableUnneededColumns(name, spec);
  }

  /**
   * Builds twelve columns: indexes 0–5 hold self values and 6–11 hold total values, each in the
   * bytes/objects/heap/stack order. The entity string fills the {0} placeholder in every tooltip.
   * Each column belongs to three visibility sets, one from each numbered group.
   */
  public static TypedColumnSpec getSelfAndTotalSpec(
    ResourceName name,
    String entity,
    boolean pluralEntity,
    boolean sortBySelf,
    SumBehavior sumBehavior
  ) {

    // sumSelf goes on all six self columns and sumTotal on all six total columns. When sumBehavior
    // does not request summing for that kind, both fall back to the same base value, 4096.
    int sumSelf  = sumBehavior.sumSelf ()
                   ? 36868
                   : 4096
                   ;

    int sumTotal = sumBehavior.sumTotal()
                   ? 4100
                   : 4096
                   ;

    VisibilitySet bytes = new VisibilitySet(
        "Bytes",
        "1-BytesAndObjects",
        I18n._t(I18n.TextType.XCOL, "Bytes"),
        "tables/col_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Number of allocated bytes")
    );

    VisibilitySet objects = new VisibilitySet(
        "Objects",
        "1-BytesAndObjects",
        I18n._t(I18n.TextType.XCOL, "Objects"),
        "tables/col_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Number of allocated objects")
    );

    VisibilitySet self = new VisibilitySet(
        "Self",
        "2-SelfAndTotal",
        I18n._t(I18n.TextType.XCOL, "Self"),
        "tables/col_self_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Self values")
    );

    VisibilitySet total = new VisibilitySet(
        "Total",
        "2-SelfAndTotal",
        I18n._t(I18n.TextType.XCOL, "Total"),
        "tables/col_total_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Total values")
    );

    VisibilitySet overall = new VisibilitySet(
        "Overall",
        "3-HeapAndStack",
        I18n._t(I18n.TextType.XCOL, "Overall"),
        "tables/col_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Overall allocations")
    );

    VisibilitySet heap = new VisibilitySet(
        "Heap",
        "3-HeapAndStack",
        I18n._t(I18n.TextType.XCOL, "Heap"),
        "tables/col_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Heap allocations")
    );

    VisibilitySet stack = new VisibilitySet(
        "Stack",
        "3-HeapAndStack",
        I18n._t(I18n.TextType.XCOL, "Stack"),
        "tables/col_nr_of.gif",
        I18n._t(I18n.TextType.XTOL, "Stack allocations")
    );


    TypedColumnSpec spec = new TypedColumnSpec("Bytes|Self|Total|Overall");


    // Exactly one column gets the 256 bit. When sortBySelf is true it is this Self Bytes column;
    // when it is false it is Total Bytes. The 0x2000 | 2 part is the same on every self and total
    // column.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Self Bytes"),
        I18n._t(I18n.TextType.XTOL, "The number of bytes allocated directly in {0}", entity),
        2 | sumSelf | 0x2000 | (sortBySelf ? 256 : 0),
        NrOfBytes.class,
        "self_bytes",
        bytes,
        self,
        overall
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Self Objects"),
        I18n._t(I18n.TextType.XTOL, "The number of objects allocated directly in {0}", entity),
        2 | sumSelf | 0x2000,
        NrOfObjects.class,
        "self_objects",
        objects,
        self,
        overall
    );


    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Self Heap Bytes"),
        I18n._t(I18n.TextType.XTOL, "The number of bytes allocated on the heap directly in {0}", entity),
        2 | sumSelf | 0x2000,
        NrOfBytes.class,
        "self_bytes",
        bytes,
        self,
        heap
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Self Heap Objects"),
        I18n._t(I18n.TextType.XTOL, "The number of objects allocated on the heap directly in {0}", entity),
        2 | sumSelf | 0x2000,
        NrOfObjects.class,
        "self_objects",
        objects,
        self,
        heap
    );


    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Self Stack Bytes"),
        I18n._t(I18n.TextType.XTOL, "The number of bytes allocated on the stack directly in {0}", entity),
        2 | sumSelf | 0x2000,
        NrOfBytes.class,
        "self_bytes",
        bytes,
        self,
        stack
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Self Stack Objects"),
        I18n._t(I18n.TextType.XTOL, "The number of objects allocated on the stack directly in {0}", entity),
        2 | sumSelf | 0x2000,
        NrOfObjects.class,
        "self_objects",
        objects,
        self,
        stack
    );


    // The total columns read total_bytes and total_objects, and the self columns read self_bytes
    // and self_objects. The Heap and Stack variants reuse those same keys. They differ only in
    // their visibility sets.
    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Total Bytes"),
        I18n._t(I18n.TextType.XTOL, "The number of bytes allocated directly and indirectly in {0}", entity),
        0x2002 | (sortBySelf ? 0 : 256) | sumTotal,
        NrOfBytes.class,
        "total_bytes",
        bytes,
        total,
        overall
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Total Objects"),
        I18n._t(I18n.TextType.XTOL, "The number of objects allocated directly and indirectly in {0}", entity),
        0x2002 | sumTotal,
        NrOfObjects.class,
        "total_objects",
        objects,
        total,
        overall
    );


    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Total Heap Bytes"),
        I18n._t(I18n.TextType.XTOL, "The number of bytes allocated on the heap directly and indirectly in {0}", entity),
        0x2002 | sumTotal,
        NrOfBytes.class,
        "total_bytes",
        bytes,
        total,
        heap
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Total Heap Objects"),
        I18n._t(I18n.TextType.XTOL, "The number of objects allocated on the heap directly and indirectly in {0}", entity),
        0x2002 | sumTotal,
        NrOfObjects.class,
        "total_objects",
        objects,
        total,
        heap
    );


    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Total Stack Bytes"),
        I18n._t(I18n.TextType.XTOL, "The number of bytes allocated on the stack directly and indirectly in {0}", entity),
        0x2002 | sumTotal,
        NrOfBytes.class,
        "total_bytes",
        bytes,
        total,
        stack
    );

    spec.appendColumn(
        I18n._t(I18n.TextType.XCOL, "Total Stack Objects"),
        I18n._t(I18n.TextType.XTOL, "The number of objects allocated on the stack directly and indirectly in {0}", entity),
        0x2002 | sumTotal,
        NrOfObjects.class,
        "total_objects",
        objects,
        total,
        stack
    );

    return disableUnneededColumns(name, spec);
  }

  /**
   * Maps index 0–5 to one of the six long columns of a bytes-and-objects column. An index outside
   * that range fails the assertion when assertions are enabled. When they are disabled, it returns
   * null.
   */
  private static LongValueColumn getColumn(
    BytesAndObjectsColumn column,
    int                   columnIndex
  ) {
    switch (columnIndex) {
      case 0:
        return column.getBytesColumn();
      case 1:
        return column.getObjectsColumn();
      case 2:
        return column.getHeapBytesColumn();
      case 3:
        return column.getHeapObjectsColumn();
      case 4:
        return column.getStackBytesColumn();
      case 5:
        return column.getStackObjectsColumn();
      default:
        assert false;
        return null;
    }
  }

  /**
   * Used for tables that have only one value per row. Their value column is cast to
   * BytesAndObjectsColumn and read with indexes 0–5.
   */
  public static LongValueColumn getColumn(
    ValueStatistic<?, BytesAndObjects> statistic,
    int                                columnIndex
  ) {
    return getColumn((BytesAndObjectsColumn) statistic.getValueColumn(), columnIndex);
  }

  public static LongValueColumn getColumn(
    SelfAndTotalValueStatistic<?, BytesAndObjects> statistic,
    int columnIndex
  ) {
    // Indexes 0–5 read from the self column. Indexes 6 and above are shifted down by six and read
    // from the total column. For example, index 8 becomes total column 2, which is heap bytes.
    if (columnIndex < 6) {
      return getColumn((BytesAndObjectsColumn) statistic.getSelfColumn(), columnIndex);
    } else {
      return getColumn((BytesAndObjectsColumn) statistic.getTotalColumn(), columnIndex - 6);
    }
  }

  /**
   * Builds a Quantity from three numbers taken from the same measure. These are the row's value,
   * the provider's snapshot-wide bytes or objects, and the statistic's overall value for that
   * measure. For example, column 3 combines the row's heap objects, the snapshot object count and
   * the overall heap objects.
   */
  private static Quantity getEntry(
    BytesAndObjects       value,
    int                   column,
    BytesAndObjects       total,
    AllocationProvider    provider
  ) {
    switch (column) {
      case 0:
        return NrOfBytes.PROTOTYPE.create(
            value.getBytes(),
            provider.getSnapshotBytes(),
            total.getBytes()
        );
      case 1:
        return NrOfObjects.PROTOTYPE.create(
            value.getObjects(),
            provider.getSnapshotObjects(),
            total.getObjects()
        );
      case 2:
        return NrOfBytes.PROTOTYPE.create(
            value.getHeapBytes(),
            provider.getSnapshotBytes(),
            total.getHeapBytes()
        );
      case 3:
        return NrOfObjects.PROTOTYPE.create(
            value.getHeapObjects(),
            provider.getSnapshotObjects(),
            total.getHeapObjects()
        );
      case 4:
        return NrOfBytes.PROTOTYPE.create(
            value.getStackBytes(),
            provider.getSnapshotBytes(),
            total.getStackBytes()
        );
      case 5:
        return NrOfObjects.PROTOTYPE.create(
            value.getStackObjects(),
            provider.getSnapshotObjects(),
            total.getStackObjects()
        );
      default:
        assert false;
        return null;
    }
  }

  /**
   * Column values below 6 take the row's self value, and higher ones take the row's total value,
   * shifted down by six. Both cases compare against statistic.getTotal(). So column 7 yields the
   * row's total objects, measured against the statistic's overall objects.
   */
  public static Quantity getEntry(
    int                                          id,
    int                                          column,
    SelfAndTotalValueStatistic<?, BytesAndObjects> statistic,
    AllocationProvider                           provider
  ) {
    if (column < 6) {
      return getEntry(
          statistic.getSelf(id),
          column,
          statistic.getTotal(),
          provider
      );
    } else {
      return getEntry(
          statistic.getTotal(id),
          column - 6,
          statistic.getTotal(),
          provider
      );
    }

  }

  /**
   * There is no self/total split here. The column is passed on unchanged, so only indexes 0–5 are
   * valid, and the reference value is the statistic's overall value.
   */
  public static Quantity getEntry(
    int                                 id,
    int                                 column,
    ValueStatistic<?, BytesAndObjects>  statistic,
    AllocationProvider                  provider
  ) {

    return getEntry(
        statistic.getValue(id),
        column,
        statistic.getValue(),
        provider
    );
  }

  /**
   * This is the tree version of the self/total lookup. The node supplies the self or total value,
   * and the whole tree's total is the reference for both halves.
   */
  public static Quantity getEntry(
    SelfAndTotalValueTreeNode<?, BytesAndObjects>  node,
    int                                            column,
    ValueTreeBase<?, BytesAndObjects, ?>           tree,
    AllocationProvider                           provider
  ) {
    if (column < 6) {
      return getEntry(
          node.getSelf(),
          column,
          tree.getTotal(),
          provider
      );
    } else {
      return getEntry(
          node.getTotal(),
          column - 6,
          tree.getTotal(),
          provider
      );
    }
  }

  private static TypedColumnSpec disableUnneededColumns(
    ResourceName resourceName,
    TypedColumnSpec spec
  ) {
    // When the session's system info reports no stack allocations, both the Heap and the Stack
    // sets are disabled. The Overall columns stay visible.
    if (!resourceName.getSession().getSystemInfo().supportsStackAllocations()) {
      spec.disableVisibilitySets("Heap");
      spec.disableVisibilitySets("Stack");
    }

    return spec;
  }

}
