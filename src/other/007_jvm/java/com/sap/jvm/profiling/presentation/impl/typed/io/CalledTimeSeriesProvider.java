/*
 * Configures a file I/O time-series chart entirely in its constructor, registering groups, tags,
 * areas and lines through TypedTimeSeriesProvider. setCurrent receives the collection that
 * getCollectionName names, along with 7. The lines then use series indices 0 to 6 of that
 * collection, each index once. Every line except the open-files line carries a tag expression
 * joining a transfer tag (ops/read or ops/write) with its area's tag. The tag list passed to super
 * includes io/open-files, io/bytes-rate, ops/read and ops/write, but not io/operations-rate or
 * io/time-rate.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFiles;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;

/**
 * The {@link ITypeProvider} implementation that shows the file I/O time series.
 * 
 * 
 */
public final class CalledTimeSeriesProvider extends TypedTimeSeriesProvider {

    /**
     * Constructs a new {@link CalledTimeSeriesProvider} with the given {@link ResourceName}.
     * 
     * @param name
     *            The name of the provider.
     */
    public CalledTimeSeriesProvider(final ResourceName name) {
        // The last argument names the tags io/open-files, io/bytes-rate, ops/read and ops/write,
        // the same strings used by the areas and tags registered below.
        super(name, I18n._t(TextType.XTBS, "File I/O Rates"), "views/graph.gif",
            "io/open-files|io/bytes-rate|ops/read|ops/write");

        // Every read line below uses this color, as does the open-files line.
        String fileIOColor = ProfilingColors.FILE_IO_COLOR.getString();
        // Every write line below uses this color.
        String networkIOColor = ProfilingColors.NETWORK_IO_COLOR.getString();

        // Runs before any group, area or line is registered. Series indices used below: open files
        // 0, read bytes 1, read operations 2, read time 3, written bytes 4, write operations 5,
        // write time 6.
        this.setCurrent(this.getCollectionName(), 7);
        // The io group holds the area tags io/open-files, io/bytes-rate, io/operations-rate and
        // io/time-rate.
        this.addGroup("io", I18n.___2("File I/O Rates")); //$NON-NLS-1$

        // The ops group holds the read and write transfer tags registered next.
        this.addGroup("ops", I18n.___2("Transfer Type (Read/Write)")); //$NON-NLS-1$
        // ops/read is the first part of every read line's tag expression.
        this.setCurrentTag("ops/read", I18n._t(TextType.XTBS, "Read"), //$NON-NLS-1$
            I18n.___2("Shows graphs linked to read operations")); //$NON-NLS-1$

        // ops/write is the first part of every write line's tag expression.
        this.setCurrentTag("ops/write", I18n._t(TextType.XTBS, "Write"), //$NON-NLS-1$
            I18n.___2("Shows graphs linked to write operations")); //$NON-NLS-1$

        this.addArea(I18n._t(TextType.XTBS, "Open Files"), //$NON-NLS-1$
            "io/open-files", I18n.___2("Shows the number of open files")); //$NON-NLS-1$

        // Series 0 is counted as NrOfOpenedFiles. This is the only addLine call without a tag
        // expression.
        this.addLine(0, 0, 1, I18n.___2("Open Files"), fileIOColor, NrOfOpenedFiles.class);

        // Its tag io/bytes-rate is the second part of the expressions of series 1 and 4.
        this.addArea(I18n._t(TextType.XTBS, "File Transfer Rates"), //$NON-NLS-1$
            "io/bytes-rate", I18n.___2("Shows the file transfer rates")); //$NON-NLS-1$

        // Series 1 combines ops/read with this area's tag and is counted in NrOfBytes.
        this.addLine(1, 0, 1, I18n.___2("Read Bytes"), fileIOColor, "ops/read&io/bytes-rate", NrOfBytes.class); //$NON-NLS-1$ //$NON-NLS-2$

        // Series 4 pairs with series 1 and uses the same NrOfBytes type, but the write tag and
        // write color.
        this.addLine(4, 0, 1, I18n.___2("Written Bytes"), networkIOColor, "ops/write&io/bytes-rate", NrOfBytes.class); //$NON-NLS-1$ //$NON-NLS-2$

        // The tag io/operations-rate is absent from the tag list passed to super.
        this.addArea(I18n._t(TextType.XTBS, "File Transfer Operations"), //$NON-NLS-1$
            "io/operations-rate", I18n.___2("Shows the file transfer operation rates")); //$NON-NLS-1$

        // Series 2 counts read operations as NrOfInvocations.
        this.addLine(2, 0, 1, I18n.___2("Read Operations"), fileIOColor, "ops/read&io/operations-rate", //$NON-NLS-1$ //$NON-NLS-2$
            NrOfInvocations.class);

        // Series 5 is the write counterpart of series 2.
        this.addLine(5, 0, 1, I18n.___2("Write Operations"), networkIOColor, "ops/write&io/operations-rate", //$NON-NLS-1$ //$NON-NLS-2$
            NrOfInvocations.class);

        // The tag io/time-rate is also absent from the tag list passed to super.
        this.addArea(I18n._t(TextType.XTBS, "File Transfer Times"), //$NON-NLS-1$
            "io/time-rate", I18n.___2("Shows the file transfer times")); //$NON-NLS-1$ 

        // Series 3 measures read time as ElapsedTime.
        this.addLine(3, 0, 1, I18n.___2("Read Time"), fileIOColor, "ops/read&io/time-rate", ElapsedTime.class); //$NON-NLS-1$ //$NON-NLS-2$

        // Series 6 is the write counterpart of series 3.
        this.addLine(6, 0, 1, I18n.___2("Write Time"), networkIOColor, "ops/write&io/time-rate", ElapsedTime.class); //$NON-NLS-1$ //$NON-NLS-2$

        // Called last, after every file I/O area and line is registered.
        this.addGeneralTimeSeries();
    }

    @Override
    protected ResourceName getCollectionName() {
        // Drops the last element of this provider's name and appends the element that creates the
        // called time-series collection, the same derivation the table providers use for their
        // statistics.
        return this.getResourceName().stripLastElement()
            .addElement(new Elements.CreateCalledTimeSeriesCollection());
    }
}
