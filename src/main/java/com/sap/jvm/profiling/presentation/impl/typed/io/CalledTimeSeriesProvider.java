/*
 * Declares the File I/O Rates charts over the called time series collection that getCollectionName
 * names. The constructor first points the provider at that collection, then declares groups and
 * read/write tags, then alternates addArea with the addLine calls listed under it, and ends with
 * addGeneralTimeSeries. Each addLine gives a series index, a label, a color, in most cases a tag
 * expression, and the entry class that formats its values: open file counts, bytes, invocations or
 * elapsed time per second.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocationsPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFiles;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;

public final class CalledTimeSeriesProvider extends TypedTimeSeriesProvider
{
    public CalledTimeSeriesProvider(ResourceName tsProvName)
    {
        // The last argument joins four tag paths with the | separator.
        super
        (tsProvName, 
         I18n._t(I18n.TextType.XTBS, "File I/O Rates"),
         "views/graph.gif", //$NON-NLS-1$
         "io/open-files|io/bytes-rate|ops/read|ops/write" //$NON-NLS-1$
        );
        
        // Both colors are read once and shared by every line below: read series use the file I/O
        // color and write series the network I/O color.
        final String fileIoColor = ProfilingColors.FILE_IO_COLOR.getString();
        final String networkIoColor = ProfilingColors.NETWORK_IO_COLOR.getString();

        // getCollectionName relies on getResourceName, which is usable here because the superclass
        // constructor has already returned.
        setCurrent(getCollectionName(), 7);

        // group declarations
        addGroup("io", I18n.___2("File I/O Rates"));
        addGroup("ops", I18n.___2("Transfer Type (Read/Write)"));
        
        // tag declarations
        setCurrentTag("ops/read", I18n._t(I18n.TextType.XTBS, "Read"), I18n.___2("Shows graphs linked to read operations"));
        setCurrentTag("ops/write", I18n._t(I18n.TextType.XTBS, "Write"), I18n.___2("Shows graphs linked to write operations"));
        
        // graphics declarations
        addArea(I18n._t(I18n.TextType.XTBS, "Open Files"), "io/open-files", I18n.___2("Shows the number of open files"));
        
        // This line, at series index 0, passes no tag expression, unlike every rate line that
        // follows.
        addLine(0, 0, 1,
                I18n.___2("Open Files"),
                fileIoColor,
                NrOfOpenedFiles.class);
        
        // In the three rate areas, read series use indices 1 to 3 and write series 4 to 6, one
        // pair per area.
        addArea(I18n._t(I18n.TextType.XTBS, "File Transfer Rates"), "io/bytes-rate", I18n.___2("Shows the file transfer rates"));
    
        // incoming operations        
        addLine(1, 0, 1,
                I18n.___2("Read Bytes per second"),
                fileIoColor,
                "ops/read&io/bytes-rate",
                NrOfBytesPerSecond.class);
        
        // outgoing operations
        addLine(4, 0, 1,
                I18n.___2("Written Bytes per second"),
                networkIoColor,
                "ops/write&io/bytes-rate",
                NrOfBytesPerSecond.class);
    
        // As in the area above, each line's tag expression joins its direction tag with this
        // area's id by &, here io/operations-rate.
        addArea(I18n._t(I18n.TextType.XTBS, "File Transfer Operations"), "io/operations-rate", I18n.___2("Shows the file transfer operation rates"));
        
        // incoming operations        
        addLine(2, 0, 1,
                I18n.___2("Read Operations per second"),
                fileIoColor,
                "ops/read&io/operations-rate",
                NrOfInvocationsPerSecond.class);
        
        // outgoing operations
        addLine(5, 0, 1,
                I18n.___2("Write Operations per second"),
                networkIoColor,
                "ops/write&io/operations-rate",
                NrOfInvocationsPerSecond.class);

        addArea(I18n._t(I18n.TextType.XTBS, "File Transfer Times"), "io/time-rate", I18n.___2("Shows the file transfer times"));
        
        // incoming operations        
        addLine(3, 0, 1,
                I18n.___2("Read Time per second"),
                fileIoColor,
                "ops/read&io/time-rate",
                ElapsedTimePerSecond.class);
        
        // outgoing operations
        addLine(6, 0, 1,
                I18n.___2("Write Time per second"),
                networkIoColor,
                "ops/write&io/time-rate",
                ElapsedTimePerSecond.class);

        // Runs last, after all file I/O groups, tags, areas and lines are declared.
        addGeneralTimeSeries();
    }

    @Override
    protected ResourceName getCollectionName()
    {
        // Replaces the last resource name element with a request for the called time series
        // collection.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledTimeSeriesCollection());
    }
}
