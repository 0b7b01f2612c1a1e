package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphMoveAdapter;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionAdapter;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.dialogs.ProfilingStatusSnapshotsEditorSection;

import java.util.List;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * This class controls the online heart beat tab
 *
 */
public class ProfilingHeartBeatOnlineController {

    /**
     * Controls how often the task will be executed in milliseconds
     */
    private static final long UPDATE_INTERVAL = 500;

    /**
     * Created with the controller but scheduled only when the constructor finds the target online,
     * so viewDisposed may cancel a task that never ran.
     */
    private LiveInfoTask task = new LiveInfoTask();
    /** the configuration **/
    private Configuration config;
    /** controlled object **/
    private ProfilingHeartBeatInfo hbInfo;
    private HeartBeatInfo info;
    /** the previous snapshotSection **/
    private ProfilingStatusSnapshotsEditorSection snpSection;
    /** works only within the last minute in the screen **/
    private volatile boolean autoScroll = true;

    /** describes how long timeframe is visible on screen */
    private double viewPeriod = 60000.0;
    /** true if connection lost **/
    private boolean disconnected;

    /**
     * Sets a new snapshotsection
     * @param snpSection
     */
    public void setSnapshotsection(ProfilingStatusSnapshotsEditorSection snpSection) {
        this.snpSection = snpSection;
    }



    /**
     * Creates a new {@link ProfilingHeartBeatOnlineController} for the given configuration
     * that controls the given heart beat info.
     *
     * @param config the configuration
     * @param hbInfo the given info
     */
    public ProfilingHeartBeatOnlineController(Configuration config, final ProfilingHeartBeatInfo hbInfo) {
        this.config = config;
     // online mode check (if system shuts down it can happen that offline mode is wrongly executed)
        if (!isOnline()) {
            // Offline return leaves hbInfo and info unset, schedules no task and registers no
            // graph listeners.
            return;
        }


        this.hbInfo = hbInfo;
        info = config.getController().getHeartBeatInfo();
        final LineGraphChart graph = hbInfo.getGraph();

        // Runs every 500 ms after a first delay of 500 ms on the workbench timer thread; all
        // widget work is handed to the display thread in updateUI.
        ProfilingWorkbenchPlugin.getDefault().getWorkbenchTimer().schedule(task, UPDATE_INTERVAL, UPDATE_INTERVAL);


        // listener for disabling auto scroll

        hbInfo.getGraph().addLineGraphSelectionListener(new LineGraphSelectionAdapter(){
            @Override
            public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> invalidRanges) {
                // Any user range selection stops the view from following live data.
                autoScroll = false;
            }

            public void selectionReset() {
                // Reset resumes following live data only when quick view is off.
                if ( !graph.isQuickViewEnabled()){
                    autoScroll = true;
                }
            };
         });

        // listener that wakes up a dead chart
        hbInfo.getGraph().addAxisListener(new XYGraphAxisModelListener(){

            public void undoStackChanged(XYGraphAxesModel source) {
            }

            public void adjustedYAxis(XYGraphAxesModel source) {
            }

            public void adjustedXAxis(XYGraphAxesModel source) {
                update();
            }

            public void adjustedBothAxis(XYGraphAxesModel source) {
                update();
            }

            private void update(){
                // Keeps the user's zoom width for later auto-scrolling, e.g. an axis of
                // 30000..90000 gives a viewPeriod of 60000.
                viewPeriod = graph.getMaxXAxisValue() - graph.getMinXAxisValue();
                // Expects at least one graph, and the first to be a LineGraphDataSet.
                LineGraphDataSet vsData = graph.getAllGraphs().get(0);
                Value2D lastVisibleTime = vsData.getLastValue();
                if ( lastVisibleTime != null ) {
                    long ts = (long) lastVisibleTime.x;
                    // Following resumes once the newest sample lies at or left of the visible
                    // right edge.
                    if ( ts <=  graph.getMaxXAxisValue()){
                        autoScroll = true;
                    }
                }
            };
        });

        // we re not adjusting vertical movement
        hbInfo.getGraph().setMoveAdapter(new LineGraphMoveAdapter(){
            LineGraphDataSet data;
            // max time
            public double moveHorizontal(double minX, double maxX, double delta) {
                LineGraphChart chart = graph;
                // Returning 0 blocks horizontal dragging unless quick view is on.
                if (!chart.isQuickViewEnabled()) {
                    return 0;
                }
                autoScroll = false;
                double tmpDelta = delta;
                if ( data == null){
                    // The data set is looked up once, on the first move, and then reused.
                    data = graph.getAllGraphs().get(0);
                }
                if ( tmpDelta >= 0) {
                    // The right edge may not pass the newest sample, e.g. maxX 50000, last x
                    // 52000, delta 5000 gives 2000; reaching the end resumes following.
                    if (( maxX + delta ) > data.getLastValue().x){
                        tmpDelta = data.getLastValue().x - maxX;
                        autoScroll = true;
                    }
                } else {
                    // The left edge stops at 0, e.g. minX 1000 and delta -3000 give -1000.
                    if (( minX + delta ) < 0){
                        tmpDelta = -minX;
                    }
                }
                return tmpDelta;
            }
            public double moveVertical(double minY, double maxY, double delta) {
                return delta;
            }
        });

        // Elapsed time since start in ms; with no data yet the axis starts at -viewPeriod..0.
        long ts = 0;
        if ( info.isDataReceived() ){
           ts = info.getEndTimeMillis() - info.getStartTimeMillis();
        }
        // we adjust x axis so that the maximum value will be the current time stamp
        hbInfo.getGraph().adjustXAxis(ts - viewPeriod, ts, false);
    }

    /**
     * Called when the connection was closed.
     * Removes task from running tasks
     */
    private void connectionClosed(){
        // The timer may report the lost connection again before the cleanup below has run; this
        // guard makes the cleanup happen once.
        if (disconnected) {
            return;
        }
        disconnected = true;
        task.cancel();
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                hbInfo.connectionClosed();
                // Cleared on the display thread after hbInfo has been told; viewDisposed checks
                // task for null for this reason.
                task = null;
                config = null;
                hbInfo = null;
                info = null;
            }
        });
    }

    /**
     * This method should be called when the view was disposed
     */
    public void viewDisposed() {
        if ( task != null ){
            task.cancel();
        }
    }

    /**
     * Returns true if the current configuration is not offline mode
     *
     * @return true if the current configuration is not offline mode
     */
    private boolean isOnline() {
        // Online means not an offline configuration and a target that is neither disconnected nor
        // terminated.
        return config.getType() != Configuration.Type.OFFLINE && !config.getProfilingTarget().isDisconnected()
                && !config.getProfilingTarget().isTerminated();
    }

    /**
     * Wall-clock time of the last auto-scroll adjustment.
     */
    long lastUpdate = 0;
    /** time stamp that was set lastly time stamp **/
    long lastTimeStamp = 0;

    /**
     * Updates the ui
     */
    private void updateUI() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                LineGraphChart graph = hbInfo.getGraph();
                // Nothing is drawn until the renderer has initialized its visible area.
                if (graph.getRenderer().isVisibleInitialized()) {
                    hbInfo.updateDataSets();
                    if (snpSection != null ) {
                        snpSection.updateSection();
                    }
                    if (autoScroll && info.isDataReceived()) {
                      final long now = System.currentTimeMillis();
                        long timeStamp = info.getEndTimeMillis() - info.getStartTimeMillis();
                      // A lastTimeStamp of 0 marks the first adjustment, which has no previous
                      // time to extrapolate from.
                      if ( lastTimeStamp != 0 ){
                          // check if the system lagged
                          long deltaElapsed =  now - lastUpdate;
                          // Keeps the axis moving when reported data lags, e.g. last 10000, 600 ms
                          // since then, reported 10200, so 10600 is used.
                          timeStamp = Math.max(timeStamp, lastTimeStamp + deltaElapsed);
                      }

                      graph.adjustXAxis(timeStamp - viewPeriod, timeStamp, false);
                      lastTimeStamp = timeStamp;
                      lastUpdate = now;
                    }
                    graph.refreshWithQuickView();
                }
            }
        });
    }

    /**
     * Task to update the live info
     */
    private class LiveInfoTask extends TimerTask {

        /** received packet count */
        private int lastPacketCount = 0;

        /**
         * {@inheritDoc}
         */
        @Override
        public synchronized void run() {
            // online mode check
            if ( !isOnline()) {
                connectionClosed();
                return;
            }

            int packetCount = hbInfo.getHeartBeatInfo().getReceivedPacketCount();

            // only update the ui when packets arrived
            if (packetCount != lastPacketCount || autoScroll) {
                updateUI();
                lastPacketCount = packetCount;
            }
        }
    }
}
