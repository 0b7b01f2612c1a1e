/*
 * Configures the network I/O time series view. It sets up two groups, read and write tags, and
 * four chart areas: open sockets, byte rates, operation rates and time rates. The lines in each
 * area are drawn from indexed series of one collection. The collection name comes from this
 * provider's resource name with its last element replaced. Setup happens in the constructor in a
 * fixed order: the collection first, then groups, tags, areas with their lines, and finally the
 * general series.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOperationsPerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;

public final class TimeSeriesProvider extends TypedTimeSeriesProvider
{
  public TimeSeriesProvider(ResourceName name)
  {
    // The last argument is a '|' separated list of four tags, each of which also appears below as
    // an area or current tag; net/operations-rate and net/time-rate are not in it.
    super(
        name, 
        I18n._t(
            I18n.TextType.XTBS,
            "Network I/O Rates"
            ),
        "views/graph.gif",
        
        "net/open-sockets|net/bytes-rate|ops/read|ops/write"
        );
    
    // The open-socket count and all read series use the first color, and all write series use the
    // second.
    String fileIOColor = ProfilingColors.FILE_IO_COLOR.getString();
    String networkIOColor = ProfilingColors.NETWORK_IO_COLOR.getString();
    
    // getCollectionName is overridden but only needs the resource name already handed to the super
    // constructor.
    this.setCurrent(
        this.getCollectionName(),
        7
        );
    
    /*
     * adding groups
     */
    this.addGroup(
        "net",
        I18n.___2("Network I/O Rates")
        );
    this.addGroup(
        "ops",
        I18n.___2("Transfer Type (Read/Write)")
        );
    
    // ops/read and ops/write belong to the ops group added above; line tags below combine one of
    // them with an area tag using '&'.
    this.setCurrentTag(
        "ops/read",
        I18n._t(
            I18n.TextType.XTBS, 
            "Read"
            ), 
        I18n.___2(
            "Shows graphs linked to read operations"
        )
      );
    this.setCurrentTag(
        "ops/write", 
        I18n._t(
            I18n.TextType.XTBS, 
            "Write"
        ), 
        I18n.___2(
            "Shows graphs linked to write operations"
        )
      );
    
    /*
     * adding first panel (socket count over time)
     */
    this.addArea(
        I18n._t(
            I18n.TextType.XTBS, 
            "Open Sockets"
        ), 
        "net/open-sockets",
        I18n.___2(
            "Shows the number of open sockets"
            )
        );
    
    // This line takes no tag argument, unlike the other six. First arguments of addLine run from 0
    // to 6 but not in call order: reads use 1, 2 and 3 and writes use 4, 5 and 6, so read and
    // write series of the same kind are three apart.
    this.addLine(
        0,
        0,
        1,
        I18n.___2("Open Sockets"), 
        fileIOColor, 
        NrOfOpenedSockets.class
        );
    
    /*
     * adding second panel (byte rates)
     */
    this.addArea(
        I18n._t(
            I18n.TextType.XTBS, 
            "Network Transfer Rates"
            ), 
        "net/bytes-rate",
        I18n.___2(
            "Shows the network transfer rates"
            )
        );
    
    this.addLine(
        1,
        0,
        1,
        I18n.___2("Read Bytes per second"), 
        fileIOColor, 
        "ops/read&net/bytes-rate",
        NrOfBytesPerSecond.class
        );
    
    this.addLine(
        4,
        0,
        1,
        I18n.___2("Written Bytes per second"), 
        networkIOColor, 
        "ops/write&net/bytes-rate",
        NrOfBytesPerSecond.class
        );
    
    /*
     * adding third panel (operations rates)
     */
    this.addArea(           
        I18n._t(
            I18n.TextType.XTBS, 
            "Network Transfer Operations"
            ), 
        "net/operations-rate",
        I18n.___2(
            "Shows the network transfer operation rates"
            )
        );
    
    this.addLine(
        2,
        0,
        1,
        I18n.___2("Read Operations per second"), 
        fileIOColor, 
        "ops/read&net/operations-rate",
        NrOfOperationsPerSecond.class
        );
    
    this.addLine(
        5,
        0,
        1,
        I18n.___2("Write Operations per second"), 
        networkIOColor, 
        "ops/write&net/operations-rate",
        NrOfOperationsPerSecond.class
        );
    
    /*
     * adding fourth panel (time rates)
     */
    this.addArea(
        I18n._t(
            I18n.TextType.XTBS, 
            "Network Transfer Times"
            ), 
        "net/time-rate",
        I18n.___2(
            "Shows the network transfer times"
            )
        );
    
    this.addLine(
        3,
        0,
        1,
        I18n.___2("Read Time per second"), 
        fileIOColor, 
        "ops/read&net/time-rate",
        ElapsedTimePerSecond.class
        );
    
    this.addLine(
        6,
        0,
        1,
        I18n.___2("Write Time per second"), 
        networkIOColor, 
        "ops/write&net/time-rate",
        ElapsedTimePerSecond.class
        );
 
    // Called last, after every group, tag, area and line has been added.
    this.addGeneralTimeSeries();
  }
  
  @Override
  protected ResourceName getCollectionName()
  {
    // Replaces the last resource name element with a network time series collection element.
    return this
        .getResourceName()
        .stripLastElement()
        .addElement(
            new Elements.CreateNetTimeSeriesCollection()
            );
  }
}
