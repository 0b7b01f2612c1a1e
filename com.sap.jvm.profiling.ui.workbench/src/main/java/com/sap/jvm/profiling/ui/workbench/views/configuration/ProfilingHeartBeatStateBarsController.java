package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.model.HeartBeatListener;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.utils.SingleBarMarkerAnimationHandler;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * This class controls the {@link SingleBarValueChart} for system CPU and user CPU as well as the
 * JIT - CPU.
 *
 *
 */
public class ProfilingHeartBeatStateBarsController implements HeartBeatListener{

    private AccSingleBarDataSet cpuData;
    private SingeBarDataSet jitData;

    private SingleBarMarkerAnimationHandler<AccSingleBarDataSet> cpuAnimHandler;
    private SingleBarMarkerAnimationHandler<SingeBarDataSet> jitAnimHandler;

    /** is only CPU enabled **/
    private boolean cpuOnly;
    /** all animations will stop */
    private volatile boolean stopRequest;

    /** waiting time while queue is not filled **/
    private long waitQueueTime;
    /** last packet received */
    private HeartBeatEvent lastPacket;
    /** processing queue
     * <p>
     * The receive threads adds packets to this queue. When no densly packet stream is active, this
     * queue should have only 1 or less live entries.
     */
    private List<QueueItem> queue = new ArrayList<QueueItem>();

    /**
     * Creates a new {@link ProfilingHeartBeatStateBarsController} for the given
     * {@link SingleBarValueChart} widget.
     *
     * @param config the given configuration
     * @param cpuChart the given {@link SingleBarValueChart} widget.
     */
    public ProfilingHeartBeatStateBarsController(Configuration config, SingleBarValueChart cpuChart) {
        // Only this constructor sets cpuOnly, so packets become items without JIT or compile
        // values.
        cpuOnly = true;

        // set the cpu data set settings
        cpuData = new AccSingleBarDataSet();
        cpuData.setBorderColor(Color.GRAY_60);
        cpuData.setMaxValue(100);
        // Segment order is fixed: 0 JIT, 1 user, 2 system; QueueItem.updateValues writes by these
        // indexes.
        cpuData.addValue(0, ProfilingColors.JIT_CPU_GRAPH_COLOR);
        cpuData.addValue(0, ProfilingColors.CPU_USAGE_COLOR);
        cpuData.addValue(0, ProfilingColors.SYS_CPU_GRAPH_COLOR);
        cpuChart.addGraph(cpuData);
        cpuData.setInlinedText(null);

        // register the cpu data set on the heart beat info
        config.getController().getHeartBeatInfo().addHeartBeatListener(this);


        cpuAnimHandler = new SingleBarMarkerAnimationHandler<AccSingleBarDataSet>(cpuChart, cpuData);

        // start the thread
        new Thread ( new Runnable(){

            @Override
            public void run() {
                while (true) {
                    // get returns null only after stopRequest is set, which is why the flag is
                    // checked before the value is used.
                    QueueItem value = get();

                    if (stopRequest) {
                        return;
                    }

                    cpuAnimHandler.nextValue(value);

                    // Sleeps for the packet gap minus the time already spent waiting, e.g. gap
                    // 500, waited 300, so it sleeps 200.
                    long suspend = value.suspendTime - waitQueueTime;
                    if (suspend > 0 ){
                        try {
                            Thread.sleep(suspend);
                        } catch (InterruptedException e) {
                            // An interrupted sleep is only logged; the loop continues with the
                            // next item.
                            e.printStackTrace();
                        }
                    }
                }
            }}, "CPU Bars Handler").start();

    }

    /**
     * Creates a new {@link ProfilingHeartBeatStateBarsController} for the given
     * {@link SingleBarValueChart} widgets.
     *
     * @param config the given configuration
     * @param cpuChart the given {@link SingleBarValueChart} widget for the cpu
     * @param jitChart the given {@link SingleBarValueChart} widget for the jit
     */
    public ProfilingHeartBeatStateBarsController(Configuration config, SingleBarValueChart cpuChart,
                                                 SingleBarValueChart jitChart) {

        // set the cpu data set settings
        cpuData = new AccSingleBarDataSet();
        cpuData.setBorderColor(Color.GRAY_60);
        cpuData.setMaxValue(100);
        cpuData.addValue(0, ProfilingColors.JIT_CPU_GRAPH_COLOR);
        cpuData.addValue(0, ProfilingColors.CPU_USAGE_COLOR);
        cpuData.addValue(0, ProfilingColors.SYS_CPU_GRAPH_COLOR);
        cpuChart.addGraph(cpuData);
        cpuData.setInlinedText(null);

        // set the jit data set settings
        jitData = new SingeBarDataSet();
        jitData.setBorderColor(Color.GRAY_60);
        jitData.setColor(ProfilingColors.JIT_CPU_GRAPH_COLOR);
        jitData.setMaxValue(100);
        jitChart.addGraph(jitData);
        jitData.setValue(0);
        jitData.setInlinedText(null);

        // register the cpu data set on the heart beat info
        config.getController().getHeartBeatInfo().addHeartBeatListener(this);

        cpuAnimHandler = new SingleBarMarkerAnimationHandler<AccSingleBarDataSet>(cpuChart, cpuData);
        jitAnimHandler = new SingleBarMarkerAnimationHandler<SingeBarDataSet>(jitChart, jitData );

        // start the thread
        new Thread ( new Runnable(){

            @Override
            public void run() {
                while (true) {

                    QueueItem value = get();

                    if (stopRequest){
                        return;
                    }

                    // The JIT bar shows the compile-thread load, while the JIT segment of the CPU
                    // bar uses jitLoad.
                    jitAnimHandler.nextValue(value.compileLoad);
                    cpuAnimHandler.nextValue(value);

                    long suspend = value.suspendTime - waitQueueTime;
                    if (suspend > 0 ){
                        try {
                            Thread.sleep(suspend);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "CPU/JIT Bars Handler").start();
    }

    /**
     * Stops the animation of the samples
     */
    public void stop(){
        // No notify is sent, so a worker waiting in get sees the flag only after its wait of at
        // most one second ends.
        stopRequest = true;
    }

    /**
     * {@inheritDoc}
     */
    public void packetReceived(HeartBeatEvent packet) {

        // Gap between packet timestamps in ms; the first packet has no predecessor and gets 100.
        long time = (lastPacket == null) ? 100 : packet.getTimeMillis() - lastPacket.getTimeMillis();
        lastPacket = packet;

        synchronized (queue){
            // Loads are truncated to whole numbers.
            QueueItem item = cpuOnly ?
                    new QueueItem( (long)packet.getSystemCPULoad(), (long)packet.getUserCPULoad(), time):
                                 new QueueItem( (long)packet.getSystemCPULoad(), (long)packet.getUserCPULoad(),
                                               (long) packet.getJitCPULoad(), (long) packet.getCompileThreadsLoad(), time);

            queue.add(item);
            // Wakes a worker waiting in get.
            queue.notifyAll();
        }
    }

    /**
     * Returns the next queue item or waits unit the next item was inserted.
     *
     * @return the next queue item or waits unit the next item was inserted.
     */
    private QueueItem get() {
        // Reset per call so the worker only subtracts the waiting that preceded this item.
        waitQueueTime = 0;
        while (true) {
            synchronized (queue) {

                if (stopRequest){
                    return null;
                }

                if (queue.isEmpty()) {
                     try {
                        long ts = System.currentTimeMillis();
                         // Timeout makes the loop recheck stopRequest even when no packets arrive.
                         queue.wait(1000);
                         waitQueueTime += (System.currentTimeMillis() - ts );
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                     }
                } else {
                    // Items are handed out in arrival order.
                    return queue.remove(0);
                }
            }
        }
    }

    /**
     * record that contains the processed values
     *
     */
    private static class QueueItem implements SingleBarMarkerAnimationHandler.NextValueAdaptor<AccSingleBarDataSet> {
        /** time when this value should be processed **/
        long suspendTime = 100;

        long sysLoad;
        long userLoad;
        long jitLoad;
        long compileLoad;

        /**
         * Creates new queue item
         * @param sysLoad system CPU load
         * @param userLoad user CPU load
         * @param time time when this item should be processed
         */
        public QueueItem (long sysLoad, long userLoad, long time) {
            this.sysLoad = sysLoad;
            this.userLoad = userLoad;
            // Time in ms the worker waits after showing this item; it replaces the default of 100.
            suspendTime = time;
        }

        /**
         * Creates new queue item
         * @param sysLoad system CPU load
         * @param userLoad user CPU load
         * @param jitLoad jit CPU load (overall)
         * @param compileLoad compiler threads CPU load
         * @param time time when this item should be processed
         */
        public QueueItem ( long sysLoad, long userLoad, long jitLoad, long compileLoad, long time){
            this.sysLoad = sysLoad;
            this.userLoad = userLoad;
            this.jitLoad = jitLoad;
            this.compileLoad = compileLoad;
            suspendTime = time;

        }

        /**
         * Returns the total value of size
         *
         * @return the total value of size
         */
        public long getTotalValue(){
            // Total of system and user load; JIT load is already part of the user load.
            return sysLoad + userLoad;
        }

        /**
         * {@inheritDoc}
         */
        public void updateValues(AccSingleBarDataSet data) {
            data.updateValue(0, jitLoad);
            // The user segment excludes JIT so the stacked bar still totals user plus system, e.g.
            // sys 10, user 40, jit 15 give 15, 25, 10; with no JIT value the user segment is the
            // full user load.
            data.updateValue(1, userLoad - jitLoad);
            data.updateValue(2, sysLoad);
        }

    }
}
