package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.controller.model.HeartBeatListener;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.core.event.HeartBeatGCStatistic;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphPresentationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2DExtended;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base class for different configuration implementations. An object of this class represents a
 * profiling configuration. I.e., it defined the way how a particular action is executed.
 */
public abstract class Configuration
{

    /**
     * Defines the different types of configuration.
     */
    public enum Type
    {
        /**
         * Profile a Java-Application that is remotely attached and running on the local host (using local ip and port).
         */
        LOCAL,
        /**
         * Profile a Java-Application on a remote machine.
         */
        ONLINE,
        /**
         * Introspect a trace and its model in a trace file (stored locally).
         */
        OFFLINE,
        /**
         * Profile a JUnit Test (execute the test and profile it in one step).
         */
        JUNIT,
        /**
         * Introspect a trace and its model in a trace file (stored locally) and execute the according JUnit test.
         */
        PDE,
        /**
         * Execute and profile a JUnit test and introspect the trace stored locally during the JUnit test execution.
         */
        PDEJUNIT,
        /**
         * Profile a J2EE application or starts an OSGI framework.
         */
        OSGI,
        /**
         * Profile an application on a NW Cloud
         */
        NW_CLOUD,
        /**
         * Profile a Java Application in a Web Application Cloud.
         */
        HANA_CLOUD,
        /**
         * Undefined configuration type
         */
        UNDEFINED,
    }

    /**
     * Shared by all configurations, so identifiers created within the same millisecond still
     * differ in their counter part.
     */
    private static AtomicLong idPart = new AtomicLong();

    /**
     * Instantiates a new configuration object with the given name and a unique identifier.
     * 
     * @param name the name
     * @param inConfigurationManager the configuration manager used to manage the configuration
     * @param target the profiling target (test class)
     * @param session profiling session
     */
    protected Configuration(String name, ConfigurationManager inConfigurationManager, ProfilingTarget target,
            ProfilingSession session)
    {
        this(name, generateUniqueIdentifier(), inConfigurationManager, target, session);
    }

    /**
     * Instantiates a new configuration object with the given name and unique identifier.
     * 
     * @param name the name
     * @param id the unique identifier
     * @param configurationManager the configuration manager used to manage the configuration
     * @param target the profiling target (test class)
     * @param session profiling session
     */
    protected Configuration(String name, String id, ConfigurationManager configurationManager,
            ProfilingTarget target, ProfilingSession session)
    {
        super();
        this.name = name;
        this.manager = configurationManager;
        this.target = target;
        this.session = session;
        this.controller = null;
        this.id = id;
    }

    /**
     * Returns the name of this configuration.
     * 
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Returns the display name of this configuration. If none is specified it returns {@link #getName()}.
     * @return the display name
     */
    public String getDisplayName()
    {
        // A null display name falls back to the configuration name.
        String result = this.displayName;
        return result == null ? this.name : result;
    }

    /**
     * Sets the display name of this configuration.
     * @param displayName the name
     */
    public void setDisplayName(String displayName)
    {
        // While a controller is associated, the display name is mirrored into its properties. Null
        // removes the key, so a later setController reads null and getDisplayName falls back to
        // the name.
        this.displayName = displayName;
        if(this.controller != null)
        {
            if(displayName == null)
            {
                this.controller.getProperties().remove(CFG_DISPLAY_NAME);
            }
            else
            {
                this.controller.getProperties().setProperty(CFG_DISPLAY_NAME, displayName);
            }
        }
    }

    /**
     * Returns the type of this configuration.
     * 
     * @return the type of this configuration
     */
    public abstract Type getType();

    /**
     * Returns if this configuration can be executed, which means, that at minimal one test is selected for execution.
     * If this method returns <code>false</code>, the configuration contains invalid parameters set (e.g. tests
     * have been deleted and they produce an <code>ClassNotFoundException</code>).
     * 
     * @return <code>true</code> , if can be executed, otherwise <code>false</code>
     */
    public abstract boolean isStarted4ActionExecution();

    /**
     * Returns a status description of this configuration.
     * 
     * @return the description of this configuration
     */
    public abstract String getTypeDescription();

    public String getUniqueIdentifier()
    {
        return this.id;
    }

    public ConfigurationManager getConfigurationManager()
    {
        return this.manager;
    }

    public ProfilingTarget getProfilingTarget()
    {
        return this.target;
    }

    /**
     * This method is called to associate a controller.
     */
    public void setController(Controller controller)
    {
        this.controller = controller;
        // The controller must be non-null. Its stored display name replaces any value set before,
        // including replacing it with null.
        this.displayName = controller.getProperties().getProperty(CFG_DISPLAY_NAME);
        try
        {
            // An IOException is logged and not rethrown, so the controller stays associated even
            // if the data sets were not all created.
            this.attachLifeCycleMonitor(controller);
        }
        catch(IOException e)
        {
            Trace.error("Could not attach the controller...", e);
        }
    }

    public Controller getController()
    {
        return this.controller;
    }

    public ModelController getModelController()
    {
        return this.controller != null ? this.controller.getModelController() : null;
    }

    public ProfilingSession getProfilingSession()
    {
        return this.session;
    }

    /**
     * Returns the alerts annotation set for this configuration.
     * @return the alerts annotation set
     */
    public LineGraphAnnotationSet getAlertsAnnotationSet()
    {
        // The alerts handler is only created when a controller is associated, so call this after
        // setController.
        return this.alertsHandler.getAlertsAnnottationSet();
    }

    /**
     * Generates an unique identifier consisting of the current time in milliseconds and a counter.
     * 
     * @return an unique identifier
     */
    public synchronized static String generateUniqueIdentifier()
    {
        // Pads the hex time to a fixed 16 digits, so identifiers compare in creation-time order as
        // text. For example, 255 ms gives "ff", so the first identifier would be
        // "00000000000000ff-1". The counter part is hex without padding.
        String hex = "0000000000000000" + Long.toString(System.currentTimeMillis(), 16);
        String hexTime = hex.substring(hex.length() - 16, hex.length());
        return hexTime + "-" + Long.toString(idPart.addAndGet(1), 16);
    }

    public void setLifeCycleMonitorOffline()
    {
        // The data sets exist only after a controller was attached; before that there is nothing
        // to release.
        if (this.memoryConsumption != null)
        {
            this.fileIOCycle.releaseReaders();
            this.memoryConsumption.releaseReaders();
            this.netIOCycle.releaseReaders();
            this.performanceCycle.releaseReaders();
            this.performanceJITCycle.releaseReaders();

        }
    }

    /**
     * Reduces the values falling on one pixel to a single point, and keeps a point only when at
     * least one of them is emphasized.
     */
    private static class MemoryPresentationAdapter implements LineGraphPresentationAdapter
    {
        LineGraphVirtualDataSet dataSet;

        public MemoryPresentationAdapter(LineGraphVirtualDataSet dataSet)
        {
            this.dataSet = dataSet;
        }

        /**
         * pixelValues must not be empty. The point takes the first value's x and y; y is then
         * raised to the largest emphasized y. For example, (x0,10,plain), (x1,30,emphasized),
         * (x2,50,plain) gives (x0,30). Returns false and adds nothing if no value is emphasized.
         */
        private boolean calc(List<Value2D> pixelValues, List<Value2DExtended> visibleSet)
        {
            Value2DExtended result = new Value2DExtended(pixelValues.get(0).x, pixelValues.get(0).y);
            for (Value2D val : pixelValues)
            {
                if (val.emphasized)
                {
                    result.emphasized = true;
                    if (result.y < val.y)
                    {
                        result.y = val.y;
                    }

                }
            }

            if (result.emphasized)
            {
                visibleSet.add(result);
                return true;
            }
            else
            {
                return false;
            }
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.ui.graph.dataset.LineGraphPresentationAdapter#createPixelValue(java.util.List, java.util.List)
         */
        public void createPixelValue(List<Value2D> pixelValues, List<Value2DExtended> visibleSet)
        {
            calc(pixelValues, visibleSet);
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.ui.graph.dataset.LineGraphPresentationAdapter#createFirstPixelValue(java.util.List, java.util.List)
         */
        public void createFirstPixelValue(List<Value2D> pixelValues, List<Value2DExtended> visibleSet)
        {
            // If the first pixel has no emphasized value, searches backwards through the whole
            // data set for one, so the line starts from it. If none is found, the last value read
            // is added instead.
            if (!calc(pixelValues, visibleSet))
            {
                long idx = dataSet.getIndexOfXValue(pixelValues.get(0).x);
                Value2D result = null;

                do
                {
                    // Post-decrement: with a start index i, the values read are i, i-1, … down to
                    // 1.
                    result = dataSet.getValueAt(idx--);
                }
                while (idx > 0 && result.emphasized == false);
                if (result != null)
                {
                    visibleSet.add(new Value2DExtended(result));
                }
                else
                {
                    visibleSet.add(new Value2DExtended(pixelValues.get(0)));
                }
            }
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.ui.graph.dataset.LineGraphPresentationAdapter#createLastPixelValue(java.util.List, java.util.List)
         */
        public void createLastPixelValue(List<Value2D> pixelValues, List<Value2DExtended> visibleSet)
        {
            // The same search as for the first pixel, but forwards up to the data set size.
            if (!calc(pixelValues, visibleSet))
            {
                long idx = dataSet.getIndexOfXValue(pixelValues.get(0).x);
                Value2D result = null;
                do
                {
                    result = dataSet.getValueAt(idx++);
                }
                while (idx < dataSet.getSize() && result.emphasized == false);
                if (result != null)
                {
                    visibleSet.add(new Value2DExtended(result));
                }
                else
                {
                    visibleSet.add(new Value2DExtended(pixelValues.get(pixelValues.size() - 1)));
                }
            }
        }
    }

    private void attachLifeCycleMonitor(Controller controller) throws IOException
    {
        this.alertsHandler = new ProfilingAlertsHandler(controller.getHeartBeatInfo());
        File tmpDir = ProfilingRuntime.getRuntime().getConfigurationTempDir(this);
        String tmpPath = tmpDir.getAbsolutePath();
        // Each swap file name contains the unique identifier, so configurations sharing a temp
        // directory do not overwrite each other's data.
        String memoryFileName = tmpPath + File.separator + "Mem_" + getUniqueIdentifier() + ".swp";
        String cpuFileName = tmpPath + File.separator + "CPU_" + getUniqueIdentifier() + ".swp";
        String cpuJitFileName = tmpPath + File.separator + "JIT_CPU_" + getUniqueIdentifier() + ".swp";
        String fileIOFileName = tmpPath + File.separator + "FILE_IO_" + getUniqueIdentifier() + ".swp";
        String netIOFileName = tmpPath + File.separator + "NET_IO_" + getUniqueIdentifier() + ".swp";

        this.memoryConsumption = LineGraphChart.createVirtualDataSet("Memory", memoryFileName);
        // Only the memory series uses the emphasized-value adapter; the other series use the
        // default presentation.
        this.memoryConsumption.setPresentationAdapter(new MemoryPresentationAdapter(this.memoryConsumption));
        this.performanceCycle = LineGraphChart.createVirtualDataSet("CPU", cpuFileName);
        this.performanceJITCycle = LineGraphChart.createVirtualDataSet("JIT", cpuJitFileName);
        this.fileIOCycle = LineGraphChart.createVirtualDataSet("File I/O", fileIOFileName);
        this.netIOCycle = LineGraphChart.createVirtualDataSet("Net I/O", netIOFileName);

        controller.getAlertsInfo().registerAlertsHandler(this.alertsHandler);

        final HeartBeatInfo hbInfo = controller.getHeartBeatInfo();
        hbInfo.addHeartBeatListener(new HeartBeatListener()
        {

            public void packetReceived(final HeartBeatEvent packet)
            {
                // Timestamps are milliseconds relative to the heartbeat start, so all five series
                // share one time axis.
                final long ts = packet.getTimeMillis() - hbInfo.getStartTimeMillis();
                //Map Bytes/s
                final double f = 1000d * 1000d * 1000d / packet.getEventElapsedTime();
                fileIOCycle.performSafeOperationSync(new Runnable()
                {
                    public void run()
                    {
                        double bytes = (packet.getEventFileIOReadBytes() + packet.getEventFileIOWrittenBytes()) * f;
                        // Tracks the peak of all file I/O rates seen so far.
                        maxFileIO = bytes > maxFileIO ? bytes : maxFileIO;
                        fileIOCycle.addValue(ts, bytes);

                    }
                });
                netIOCycle.performSafeOperationSync(new Runnable()
                {
                    public void run()
                    {
                        double bytes = (packet.getEventNetIOReadBytes() + packet.getEventNetIOWrittenBytes()) * f;
                        maxNetIO = bytes > maxNetIO ? bytes : maxNetIO;
                        netIOCycle.addValue(ts, bytes);
                    }
                });

                performanceCycle.performSafeOperationSync(new Runnable()
                {

                    public void run()
                    {
                        performanceCycle.addValue(ts, packet.getCPULoad());

                    }
                });
                performanceJITCycle.performSafeOperationSync(new Runnable()
                {

                    public void run()
                    {
                        performanceJITCycle.addValue(ts, packet.getCompileThreadsLoad());
                    }
                });

                memoryConsumption.performSafeOperationSync(new Runnable()
                {
                    public void run()
                    {
                        HeartBeatGCStatistic[] stat = packet.getGCStatistics();
                        // GC entries are handled only when the packet carries GC statistics. The
                        // current memory sample below is added in every case.
                        if (stat.length > 0)
                        {
                            long gcTS = stat[0].getTimeMillis() - hbInfo.getStartTimeMillis();
                            //cleanup for later overlapping entries
                            int remCount = 0;
                            // Because GC entries are added in time order, samples at or after the
                            // first GC start are first removed from the end. If the last value is
                            // plain and the one before it is emphasized, the last value is removed
                            // as well. Example with no emphasized values: x = 10, 20, 30 and a GC
                            // at 15 removes the last two values (remCount 2).
                            if (gcTS > 0)
                            {
                                if (memoryConsumption.getSize() > 1 && //
                                        memoryConsumption.getLastValue().emphasized == false && //
                                        memoryConsumption.getValueAt(memoryConsumption.getSize() - 2).emphasized == true)
                                {
                                    // last gc entry just before
                                    remCount++;
                                }
                                long last = memoryConsumption.getSize() - 1;
                                while (memoryConsumption.isEmpty() == false && last - remCount > -1
                                        && gcTS < memoryConsumption.getValueAt(last - remCount).x)
                                {
                                    remCount++;
                                }
                            }
                            if (remCount > 0)
                            {
                                memoryConsumption.removeLastValues(remCount);
                            }
                            for (int i = 0; i < stat.length; i++)
                            {
                                gcTS = stat[i].getTimeMillis() - hbInfo.getStartTimeMillis();
                                // GCs that started before the heartbeat start are skipped.
                                if (gcTS >= 0)
                                {
                                    // Stores heap usage as a percentage of the heap size. For
                                    // example, 256 MB used of a 512 MB heap gives 50.0.
                                    memoryConsumption.addValue(
                                                               gcTS,
                                                               (100d / hbInfo.getHeapSize() * stat[i]
                                                                       .getMemSizeBefore()), new HeartBeatInfo.SlimGcStatistic(stat[i]));
                                    if (stat[i].getMemSizeAfter() != stat[i]
                                            .getMemSizeBefore())
                                    {
                                        // add the after-GC value at the end of the GC duration
                                        double lastAfterGCTs = (double)stat[i].getDuration() / 1000d + gcTS;
                                        memoryConsumption.addValue(lastAfterGCTs, (100d / hbInfo.getHeapSize() * stat[i]
                                                .getMemSizeAfter()));
                                    }
                                }
                            }
                        }
                        memoryConsumption.addValue(ts, (100d / hbInfo.getHeapSize() * packet.getMemSize()));

                    }

                });
            }
        });
    }

    /**
     * This method specifies whether a configuration should be handled like an offline configuration.
     *
     * @return <code>true</code> if the configuration should be handled like an
     *         offline configuration, otherwise <code>false</code>
     */
    public boolean isOffline()
    {
        // A disconnected or terminated target makes any configuration type count as offline.
        return this.getType() == Type.OFFLINE || this.getProfilingTarget().isDisconnected() || this.getProfilingTarget().isTerminated();
    }

    /**
     * Returns whether this is an online or cloud configuration whose session has an open connection.
     * @return <code>true</code> if connected, otherwise <code>false</code>
     */
    public boolean isConnected()
    {
        // Only ONLINE and HANA_CLOUD configurations can report true; every other type returns
        // false even with an open connection.
        if (this.getType() == Type.ONLINE || this.getType() == Type.HANA_CLOUD)
        {
            OnlineProfilingSession session = this.session instanceof OnlineProfilingSession ? (OnlineProfilingSession) this.session
                    : null;
            if (session == null)
            {
                return false;
            }
            Connection connection = session.getConnection();
            return connection != null && connection.isOpen();
        }

        return false;
    }

    /**
     * Checks for an open session connection like isConnected, but regardless of the configuration
     * type.
     */
    public boolean isConnectionEstablished()
    {
        OnlineProfilingSession session = this.session instanceof OnlineProfilingSession ? (OnlineProfilingSession) this.session
                : null;
        if (session == null)
        {
            return false;
        }
        Connection connection = session.getConnection();
        return connection != null && connection.isOpen();

    }

    private final String            name;
    private String                  displayName;
    private final ConfigurationManager manager;
    private final String            id;

    /**
     * These stay null until a controller has been associated.
     */
    public LineGraphVirtualDataSet memoryConsumption;
    public LineGraphVirtualDataSet performanceCycle;
    public LineGraphVirtualDataSet performanceJITCycle;
    public LineGraphVirtualDataSet fileIOCycle;
    public LineGraphVirtualDataSet netIOCycle;

    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one. Any positive
     * rate replaces it, but a rate of zero never does.
     */
    public double maxFileIO = Double.MIN_VALUE;
    public double maxNetIO = Double.MIN_VALUE;

    protected ProfilingTarget target;
    protected ProfilingSession session;
    protected Controller controller;
    private ProfilingAlertsHandler alertsHandler;

    /**
     * Property key under which the display name is kept in the controller properties.
     */
    private static String CFG_DISPLAY_NAME = "PERSIST_CFG_DISPLAY_NAME";
}
