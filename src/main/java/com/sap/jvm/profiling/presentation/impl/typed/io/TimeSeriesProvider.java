/*
 * Builds the file I/O rate chart. It declares two tag groups and the Read and Write tags, then
 * four areas, each with lines that pick series from the I/O time series collection by index, and
 * finally the general series. Reads are drawn in the file I/O color and writes in the network I/O
 * color. The collection is located by swapping the last resource-name element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOperationsPerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;

public final class TimeSeriesProvider extends TypedTimeSeriesProvider {
  public TimeSeriesProvider(ResourceName name) {
    super(name, 
        I18n._t(I18n.TextType.XTBS, "File I/O Rates"),
        "views/graph.gif",
        "io/open-files|io/bytes-rate|ops/read|ops/write");
    final String color1 = ProfilingColors.FILE_IO_COLOR.getString();
    final String color2 = ProfilingColors.NETWORK_IO_COLOR.getString();
    // Selects the collection from getCollectionName before any group, tag, area or line is added.
    setCurrent(getCollectionName(), 7);
    
    addGroup("io", I18n.___2("File I/O Rates"));
    addGroup("ops", I18n.___2("Transfer Type (Read/Write)"));
    
    setCurrentTag("ops/read", I18n._t(I18n.TextType.XTBS, "Read"), I18n.___2("Shows graphs linked to read operations"));
    setCurrentTag("ops/write", I18n._t(I18n.TextType.XTBS, "Write"), I18n.___2("Shows graphs linked to write operations"));
    
    addArea(
        I18n._t(I18n.TextType.XTBS, "Open Files"), "io/open-files", I18n.___2("Shows the number of open files")
    );
    
    // Series 0 is the open-file count. Read series are 1 to 3 and write series are 4 to 6, so each
    // read line's write partner sits three indexes later: 1 and 4 for bytes, 2 and 5 for
    // operations, 3 and 6 for time.
    addLine(0, 0, 1, I18n.___2("Open Files"), color1, NrOfOpenedFiles.class);
    
    addArea(
        I18n._t(I18n.TextType.XTBS, "File Transfer Rates"), "io/bytes-rate", I18n.___2("Shows the file transfer rates")
    );
    
    // Each tag string joins an ops tag and an io area tag with &, which ties the line to both the
    // Read/Write group and its own area.
    addLine(1, 0, 1, I18n.___2("Read Bytes per second"), color1, "ops/read&io/bytes-rate", NrOfBytesPerSecond.class);
    addLine(4, 0, 1, I18n.___2("Written Bytes per second"), color2, "ops/write&io/bytes-rate", NrOfBytesPerSecond.class);
    
    addArea(
        I18n._t(I18n.TextType.XTBS, "File Transfer Operations"), "io/operations-rate", I18n.___2("Shows the file transfer operation rates")
    );
    
    addLine(2, 0, 1, I18n.___2("Read Operations per second"), color1, "ops/read&io/operations-rate", NrOfOperationsPerSecond.class);
    addLine(5, 0, 1, I18n.___2("Write Operations per second"), color2, "ops/write&io/operations-rate", NrOfOperationsPerSecond.class);
    
    addArea(
        I18n._t(I18n.TextType.XTBS, "File Transfer Times"), "io/time-rate", I18n.___2("Shows the file transfer times")
    );
    
    addLine(3, 0, 1, I18n.___2("Read Time per second"), color1, "ops/read&io/time-rate", ElapsedTimePerSecond.class);
    addLine(6, 0, 1, I18n.___2("Write Time per second"), color2, "ops/write&io/time-rate", ElapsedTimePerSecond.class);
    // Called last, so the general series come after all the I/O areas.
    addGeneralTimeSeries();
  }

  @Override
  protected ResourceName getCollectionName() {
    // Replaces the last element with the one that creates the I/O time series collection.
    return getResourceName().stripLastElement().addElement(new Elements.CreateIOTimeSeriesCollection());
  }
}
