package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.ErrorEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of {@link ErrorEvent}.
 */
public class ErrorEventImpl extends AlertEventImpl implements ErrorEvent {

    /**
     * Factory method.
     * 
     * Creates a new {@link ErrorEventImpl} instance. Informs all the registered
     * {@link AlertEventHandler} and writes this new instance to <code>writer</code>.
     * 
     * @param reader Resource reader to create the instance. Must not be <code>null</code>
     * @param handlers the handlers to inform. Must not be <code>null</code>.
     * @param writer the writer to support replay. May be <code>null</code>.
     * @param id the id of the event
     * @return a newly created instance of ErrorEventImpl.
     * @throws IOException If the data could not be read or written
     */
    public static ErrorEventImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer, long id) throws IOException { 
        // An id above zero is kept, otherwise the id is read from the stream; the event carries
        // tag 680, and write uses the same tag.
        return informHandler(handlers, writer, new ErrorEventImpl(reader, (short) 680, id));
    }
    
    /** 
     * @see com.sap.jvm.profiling.impl.alert.event.ErrorEventImpl#read(ResourceReader, AlertEventHandler[], PacketResourceWriter, long)
     */
    public static ErrorEventImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException { 
        // Passing -1 makes the constructor read the id from the stream; this form carries tag 653.
        return informHandler(handlers, writer, new ErrorEventImpl(reader, (short) 653, -1));
    }
    
    /**
     * Every handler sees the event before it is written, so a throwing handler stops the write. A
     * null writer skips writing; an empty handlers array informs no one.
     */
    private static ErrorEventImpl informHandler(AlertEventHandler[] handlers, PacketResourceWriter writer, ErrorEventImpl newObj) throws IOException{
        for (AlertEventHandler handler : handlers) {
            handler.handle(newObj);
        }
        if (writer != null) {
            newObj.write(writer);
        }
        return newObj;
    }
    
    /**
     * Creates a new instance of the error event.
     * 
     * @param reader The resource reader to read from resource file. Must not be <code>null</code>.
     * @param profilingEventErrorOccuredTag The analysis tag when written inside a resource file
     * @param id the id of the event, or -1 to read it from the resource file
     * 
     * @throws IOException If the end of the input data was reached before all data could be read
     */
    private ErrorEventImpl(ResourceReader reader, short profilingEventErrorOccuredTag, long id) throws IOException {
        super(reader, profilingEventErrorOccuredTag, id);
    }
    
    @Override
    public String getPacketName() {
        return "error event";
    }
}
