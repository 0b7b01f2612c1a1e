package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StackoverflowEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of {@link StackoverflowEvent}.
 */
public class StackoverflowEventImpl extends AlertEventImpl implements StackoverflowEvent {

    /**
     * Factory method.
     * 
     * Creates a new {@link StackoverflowEventImpl} instance. Informs all the registered
     * {@link AlertEventHandler} and writes this new instance to <code>writer</code>.
     * 
     * @param reader Resource reader to create the instance. Must not be <code>null</code>
     * @param handlers the handlers to inform. Must not be <code>null</code>.
     * @param writer the writer to support replay. May be <code>null</code>.
     * @param id the id of the event
     * @return a newly created instance of StackoverflowEventImpl.
     * @throws IOException If the data could not be read or written
     */
    public static StackoverflowEventImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer, long id) throws IOException { 
        // An id above zero is kept, otherwise the id is read from the stream; the event carries
        // tag 681, which write reuses.
        return informHandler(handlers, writer, new StackoverflowEventImpl(reader, (short) 681, id));
    }
    
    /** 
     * @see com.sap.jvm.profiling.impl.alert.event.StackoverflowEventImpl#read(ResourceReader, AlertEventHandler[], PacketResourceWriter, long)
     */
    public static StackoverflowEventImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException { 
        // Passing -1 makes the constructor read the id from the stream; this form carries tag 654.
        return informHandler(handlers, writer, new StackoverflowEventImpl(reader, (short) 654, -1));
    }
    
    /**
     * All handlers run before the write, so a throwing handler stops it. A null writer skips
     * writing; an empty handlers array informs no one.
     */
    private static StackoverflowEventImpl informHandler(AlertEventHandler[] handlers, PacketResourceWriter writer, StackoverflowEventImpl newObj) throws IOException{
        for (AlertEventHandler handler : handlers) {
            handler.handle(newObj);
        }
        if (writer != null) {
            newObj.write(writer);
        }
        return newObj;
    }
    
    /**
     * Creates a new instance of the specified stack overflow error event.
     * 
     * @param reader The resource reader to read from resource file. Must not be <code>null</code>.
     * @param packageTyp The analysis tag when written inside a resource file
     * @param id the id of the event, or -1 to read it from the resource file
     * 
     * @throws IOException If the end of the input data was reached before all data could be read
     */
    private StackoverflowEventImpl(ResourceReader reader, short packageTyp, long id) throws IOException {
        // Adds no fields of its own, so the packet layout is exactly that of AlertEventImpl.
        super(reader, packageTyp, id);
    }

    @Override
    public String getPacketName() {
        return "stack overflow event";
    }

}
