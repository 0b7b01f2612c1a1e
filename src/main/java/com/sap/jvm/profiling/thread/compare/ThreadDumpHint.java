/*
 * Base for one comparison finding: it holds an urgency, a confidence and the summary the finding
 * was derived from, all fixed at construction. It also offers protected helpers that render a
 * thread or a dump index as text. The dump-index helper reads timestamps through the summary's
 * ThreadDumps, so a hint built with a null summary fails there.
 */
package com.sap.jvm.profiling.thread.compare;

import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadDumpHint {

    private final ThreadDumpHintUrgency urgency;
    private final ThreadDumpHintConfidence confidence;
    private final ThreadDumpsSummary summary;
    /**
     * Pattern puts the time first and the date in parentheses after it.
     */
    private static SimpleDateFormat dateFormat =
        new SimpleDateFormat("HH:mm:ss (yyyy-MM-dd)");

    protected ThreadDumpHint(ThreadDumpHintUrgency urgency,
                             ThreadDumpHintConfidence confidence,
                             ThreadDumpsSummary summary){
        this.urgency = urgency;
        this.confidence = confidence;
        this.summary = summary;
    }

    /**
     * Falls back from Java thread id to kernel id to pthread id while the value is not positive.
     * For example, Java id 0 and kernel id 4711 give "name [id = 4711]".
     */
    protected String toString(ThreadDumpItem item){
        long id = item.getJavaThreadId();
        id = (id<=0) ? item.getKernelId() : id;
        id = (id<=0) ? item.getPthreadId() : id;
        return String.format("%s [id = %d]", item.getName().toString(), id);
    }

    /**
     * The timestamp is read as milliseconds since the epoch, as the Date constructor expects.
     */
    protected String toString(int dumpIndex){
        long timestamp = summary.getThreadDumps().getTimeStamp(dumpIndex);
        return dateFormat.format( new Date(timestamp) );
    }
    
    public ThreadDumpHintUrgency getUrgency(){
        return this.urgency;
    }
    
    public ThreadDumpHintConfidence getConfidence(){
        return this.confidence;
    }
    
    public ThreadDumpsSummary getSummary(){
        return this.summary;
    }
}
