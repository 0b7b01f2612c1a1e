package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByClassLoaderCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

/**
 * Implementation of {@link CallingMethodStatisticByClassLoader}.
 */
public final class CallingMethodStatisticByClassLoaderImpl
    extends SelfAndTotalValueStatisticImpl<ClassLoaderObject, NetworkOperations>
    implements CallingMethodStatisticByClassLoader
{
  /** Constructor. */
  protected CallingMethodStatisticByClassLoaderImpl(ResourceName name)
  {
    // The key column holds class loaders; the two network operations value columns match the self
    // and total values that the superclass is named for. One serializer is used for both value
    // columns.
    super(name, new ClassLoaderColumn(),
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
  public CallingMethodStatisticByClassLoaderImpl(final ResourceReader reader,
      final ResourceName name, final ProgressReporter reporter) throws IOException
  {
    // Chains to the standard constructor first, so the columns and serializer exist before read()
    // fills in the rows.
    this(name);
    // Reads with the same column layout that create() builds, so a written statistic reads back
    // into the same shape.
    read(reader, I18n.___2("Reading the method statistic by class loader ... "
      + "(<%> %)"), reporter);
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
  public static CallingMethodStatisticByClassLoaderImpl create(ResourceName name,
      ProgressReporter reporter) throws IOException
  {
    // Every iterator returned here goes to the creator, which fills all of them into the one
    // result.
    NetworkValueIterator[] its = NetworkValueIterator.getIterators(name, reporter,
        I18n.___2("Creating the method statistic by class loader ... (<%> %)"), false);
    CallingMethodStatisticByClassLoaderImpl result
      = new CallingMethodStatisticByClassLoaderImpl(name);

    // The result is filled only after it is constructed, so the creator sees the configured
    // columns.
    new CallingMethodStatisticByClassLoaderCreator<NetworkOperations>().fillInStatistic(result, its);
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
    // Only supplies the progress text; the inherited overload does the writing.
    write(writer, I18n.___2("Writing the method statistic by class loader ... "
      + "(<%> %)"), reporter);
  }
}
