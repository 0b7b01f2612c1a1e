package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.OutOfMemoryEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of {@link OutOfMemoryEvent}.
 */
public class OutOfMemoryEventImpl extends AlertEventImpl implements OutOfMemoryEvent {

    /**
     * Factory method.
     * 
     * Creates a new {@link OutOfMemoryEventImpl} instance. Informs all the registered
     * {@link AlertEventHandler} and writes this new instance to <code>writer</code>.
     * 
     * @param reader Resource reader to create the instance. Must not be <code>null</code>
     * @param handlers the handlers to inform. Must not be <code>null</code>.
     * @param writer the writer to support replay. May be <code>null</code>.
     * @param id the id of the event
     * @return a newly created instance of OutOfMemoryEventImpl.
     * @throws IOException If the data could not be read or written
     */
    public static OutOfMemoryEventImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer, long id) throws IOException { 
        // An id above zero is kept, otherwise the id is read from the stream; the event carries
        // tag 682, which write reuses.
        return informHandler(handlers, writer, new OutOfMemoryEventImpl(reader, (short) 682, id));
    }
    
    /** 
     * @see com.sap.jvm.profiling.impl.alert.event.OutOfMemoryEventImpl#read(ResourceReader, AlertEventHandler[], PacketResourceWriter, long)
     */
    public static OutOfMemoryEventImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException { 
        // Passing -1 makes the constructor read the id from the stream; this form carries tag 655.
        return informHandler(handlers, writer, new OutOfMemoryEventImpl(reader, (short) 655, -1));
    }
    
    /**
     * All handlers run before the write, so a throwing handler stops it; a null writer skips
     * writing.
     */
    private static OutOfMemoryEventImpl informHandler(AlertEventHandler[] handlers, PacketResourceWriter writer, OutOfMemoryEventImpl newObj) throws IOException{
        for (AlertEventHandler handler : handlers) {
            handler.handle(newObj);
        }
        if (writer != null) {
            newObj.write(writer);
        }
        return newObj;
    }

    /**
     * packagetyp becomes the packet tag that write emits.
     */
    private OutOfMemoryEventImpl(ResourceReader reader, short packagetyp, long id) throws IOException {
        super(reader, packagetyp, id);
    }
    
    @Override
    public String getPacketName() {
        return "out of memory event";
    }

}
