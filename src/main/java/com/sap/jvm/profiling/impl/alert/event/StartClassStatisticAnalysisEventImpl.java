package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StartClassStatisticAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of {@link StartClassStatisticAnalysisEvent}.
 */
public class StartClassStatisticAnalysisEventImpl extends AlertEventBaseImpl implements StartClassStatisticAnalysisEvent {

    /**
     * Factory method.
     * 
     * Creates a new {@link StartClassStatisticAnalysisEventImpl} instance. Informs all the registered
     * {@link AlertEventHandler} and writes this new instance to <code>writer</code>.
     * 
     * @param reader Resource reader to create the instance. Must not be <code>null</code>
     * @param handlers the handlers to inform. Must not be <code>null</code>.
     * @param writer the writer to support replay. May be <code>null</code>.
     * @param id the id of the event
     * @return a newly created instance of StartClassStatisticAnalysisEventImpl.
     * @throws IOException If the data could not be read or written
     */
    public static StartClassStatisticAnalysisEventImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer, long id) throws IOException { 
        // An id above zero is kept, otherwise the id is read from the stream; the event carries
        // tag 751, which write reuses.
        return informHandler(handlers, writer, new StartClassStatisticAnalysisEventImpl(reader, (short) 751, id));
    }
    
    /** 
     * @see com.sap.jvm.profiling.impl.alert.event.StartClassStatisticAnalysisEventImpl#read(ResourceReader, AlertEventHandler[], PacketResourceWriter, long)
     */
    public static StartClassStatisticAnalysisEventImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException { 
        // Passing -1 makes the constructor read the id from the stream; this form carries tag 750.
        return informHandler(handlers, writer, new StartClassStatisticAnalysisEventImpl(reader, (short) 750, -1));
    }
    
    /**
     * All handlers run before the write, so a throwing handler stops it. A null writer skips
     * writing; an empty handlers array informs no one.
     */
    private static StartClassStatisticAnalysisEventImpl informHandler(AlertEventHandler[] handlers, PacketResourceWriter writer, StartClassStatisticAnalysisEventImpl newObj) throws IOException{
        for (AlertEventHandler handler : handlers) {
            handler.handle(newObj);
        }
        if (writer != null) {
            newObj.write(writer);
        }
        return newObj;
    }
    
    /**
     * Creates a new instance.
     * 
     * @param reader The resource reader to read from resource file. Must not be <code>null</code>.
     * @param packetTag The analysis tag when written inside a resource file
     * @param id the id of the event, or -1 if no id was stored
     * 
     * @throws IOException If the end of the input data was reached before all data could be read
     */
    protected StartClassStatisticAnalysisEventImpl(ResourceReader reader, short packetTag, long id) throws IOException {
        // Only the timestamp and possibly the id are read, and the base write emits just those two
        // fields between packet start and finalize.
        super(reader, packetTag, id);
    }
    
   @Override
    public String getPacketName() {
        return "start class statistic analysis event";
    }
}
