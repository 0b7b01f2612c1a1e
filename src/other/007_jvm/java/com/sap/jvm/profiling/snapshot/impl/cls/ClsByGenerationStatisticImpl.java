/*
 * Builds a statistic of class values keyed by a long id, optionally limited to one class
 * generation, and supports reading and writing it. create picks the generation from the last
 * element of the resource name, then streams every class value from the resource. It keeps only
 * the values of that generation, or all of them for the unfiltered value statistic, and passes
 * them to a collector that groups them by id. Finally the collector fills a new statistic
 * instance. Keys use a long column, values use a class-statistic column, and the serializer
 * handles storage.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClsStatisticValuesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.LongColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ClsValuesSerializer;

import java.io.IOException;

public final class ClsByGenerationStatisticImpl extends ValueStatisticImpl<Long, ClsValue>
    implements ClsValueByGenerationStatistic {
  /**
   * Wires the key column, value column and serializer. It is shared by the reading constructor and
   * create.
   */
  protected ClsByGenerationStatisticImpl(final ResourceName name) {
    super(name, new LongColumn(), new ClsStatisticValuesColumnImpl(), new ClsValuesSerializer());
  }

  public ClsByGenerationStatisticImpl(final ResourceReader reader, final ResourceName name,
      final ProgressReporter reporter) throws IOException {
    this(name);
    this.read(reader, I18n.___2("Reading the class statistic dump statistic ... (<%> %)"), reporter);
  }

  /**
   * The iterator is created before the generation is decided. It yields each class value of the
   * resource in turn.
   */
  public static ClsByGenerationStatisticImpl create(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    final ClsValueIterator it =
        new ClsValueIterator(name, reporter, I18n.___2("Creating the class statistic ... (<%> %)"));
    ClassGeneration generation = null;

    // The last name element chooses the filter. The perm, old and young elements choose their
    // generation, and the value-statistic element leaves the filter null, which means keep all
    // values.
    final ResourceNameElement createElement = name.getLastElement();
    if (createElement instanceof Elements.CreateClassStatisticByPermGenerationStatistic) {
      generation = ClassGeneration.PERM;
    } else if (createElement instanceof Elements.CreateClassStatisticByOldGenerationStatistic) {
      generation = ClassGeneration.OLD;
    } else if (createElement instanceof Elements.CreateClassStatisticByYoungGenerationStatistic) {
      generation = ClassGeneration.YOUNG;
    } else if (createElement instanceof Elements.CreateClassStatisticValueStatistic) {
      generation = null;
    } else {
      // Any other element breaks the factory mapping. With assertions disabled, it falls back to
      // UNKNOWN, which then keeps only values tagged UNKNOWN.
      assert false;
      generation = ClassGeneration.UNKNOWN;
    }

    // The collector starts from the shared empty class value and combines the values added under
    // the same key.
    final ValueStatisticCollector<Long, ClsValue> collector =
        new ValueStatisticCollector<Long, ClsValue>(ClsValueImpl.EMPTY);
    while (it.next()) {
      final ClsValue val = it.getValue();

      if ((generation != null) && (val.getGeneration() != generation)) {
        continue;
      }

      // Values are keyed by the id of their delegate, so entries with the same delegate id are
      // merged into one statistic row.
      collector.add(val.getDelegate().getId(), val);
    }

    final ClsByGenerationStatisticImpl result = new ClsByGenerationStatisticImpl(name);
    collector.fillStatistic(result);

    return result;
  }

  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    this.write(writer, I18n.___2("Writing the class statistic ... (<%> %)"), reporter);
  }

}
