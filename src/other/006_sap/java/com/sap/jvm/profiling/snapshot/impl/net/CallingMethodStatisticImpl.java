package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

/**
 * Implementation of {@link CallingMethodStatistic}.
 */
public final class CallingMethodStatisticImpl
    extends SelfAndTotalValueStatisticImpl<MethodObject, NetworkOperations>
    implements CallingMethodStatistic
{
  /** Constructor. */
  protected CallingMethodStatisticImpl(ResourceName name)
  {
    // MethodColumn is built from the session of the name. The name must therefore carry a session,
    // which the other statistic key columns do not need.
    super(name, new MethodColumn(name.getSession()),
        new NetworkOperationsColumnImpl(), new NetworkOperationsColumnImpl(),
        new NetworkOperationsSerializer());
  }

  /**
   * Read constructor.
   *
   * @param  reader    the stream to read from
   * @param  name      the calling method statistic resource name
   * @param  reporter  the reporter
   *
   * @throws IOException when an IO error occurs during reading
   */
  public CallingMethodStatisticImpl(final ResourceReader reader,
      final ResourceName name, final ProgressReporter reporter) throws IOException
  {
    // Chaining first makes the session-bound method column exist before read() runs.
    this(name);
    // Uses the same layout as create(), so a statistic written from a created instance can be read
    // back here.
    read(reader, I18n.___2("Reading the method statistic ... (<%> %)"), reporter);
  }

  /**
   * Create the statistic.
   *
   * @param  name      the calling method statistic resource name
   * @param  reporter  the reporter for the resource name
   *
   * @return the created statistic
   *
   * @throws IOException when an IO error occurs during creating the statistic
   */
  public static CallingMethodStatisticImpl create(ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    // Every iterator in the array feeds the one result.
    NetworkValueIterator[] its = NetworkValueIterator.getIterators(name, reporter,
        I18n.___2("Creating the method statistic ... (<%> %)"), false);
    CallingMethodStatisticImpl result = new CallingMethodStatisticImpl(name);

    // The creator fills the already configured instance and does not replace it.
    new CallingMethodStatisticCreator<>().fillInStatistic(result, its);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * @see com.sap.jvm.profiling.resource.Resource#write
   */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    // Supplies only the progress text to the inherited write overload.
    write(writer, I18n.___2("Writing the method statistic ... (<%> %)"), reporter);
  }
}
