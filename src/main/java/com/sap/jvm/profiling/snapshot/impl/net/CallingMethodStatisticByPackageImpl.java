/*
 * Holds network operation values grouped by Java package, with a self and a total value for each
 * package. An instance is filled in one of two ways: the read constructor deserializes a statistic
 * that was written earlier, and create walks the raw network value iterators through
 * CallingMethodStatisticByPackageCreator. Both paths run the protected constructor first, so the
 * columns and serializer exist before any data arrives. write emits the same layout that read
 * expects.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

/**
 * Implementation of {@link CallingMethodStatisticByPackage}.
 */
public final class CallingMethodStatisticByPackageImpl
    extends SelfAndTotalValueStatisticImpl<PackageName, NetworkOperations>
    implements CallingMethodStatisticByPackage
{
  /**
   * Constructor.
   */
  protected CallingMethodStatisticByPackageImpl(ResourceName name)
  {
    // Package names form the key column, and the two NetworkOperationsColumnImpl instances fill
    // the superclass's two value columns. Writing and reading must use the same
    // NetworkOperationsSerializer.
    super(name, new PackageNameColumn(), new NetworkOperationsColumnImpl(),
        new NetworkOperationsColumnImpl(), new NetworkOperationsSerializer());
  }

  /**
   * Retrieve constructor.
   *
   * @throws IOException when an IO error occurs during reading
   */
  public CallingMethodStatisticByPackageImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    // This must run before read so that the columns and serializer are in place.
    this(name);
    read(reader, I18n.___2("Reading the method statistic by package ... (<%> %)"), reporter);
  }

  /**
   * Create the statistic.
   *
   * @throws IOException when an IO error occurs during creating the statistic
   */
  public static CallingMethodStatisticByPackageImpl create(ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    NetworkValueIterator[] its = NetworkValueIterator.getIterators(name, reporter,
      I18n.___2("Creating the method statistic by package ... (<%> %)"), false);
    CallingMethodStatisticByPackageImpl result = new CallingMethodStatisticByPackageImpl(name);

    // The creator consumes the iterators and fills result in place. result is returned only after
    // filling completes, and an IOException from the iterators propagates out of create.
    new CallingMethodStatisticByPackageCreator<NetworkOperations>().fillInStatistic(result, its);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter)
    throws IOException
  {
    write(writer, I18n.___2("Writing the method statistic by package ... (<%> %)"), reporter);
  }
}
