package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.SpuriousWackupEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of {@link SpuriousWackupEvent}.
 */
public class SpuriousWackupEventImpl extends TraceEventBaseImpl implements SpuriousWackupEvent {

    /**
     * Factory method.
     *
     * Creates a new {@link SpuriousWackupEventImpl} instance. Informs all the registered
     * {@link AlertEventHandler} and writes this new instance to <code>writer</code>.
     *
     * @param reader Resource reader to create the instance. Must not be <code>null</code>
     * @param handlers the handlers to inform. Must not be <code>null</code>.
     * @param writer the writer to support replay. May be <code>null</code>.
     * @param id the id of the event
     * @return a newly created instance of SpuriousWackupEventImpl.
     * @throws IOException If the data could not be read or written
     */
    public static SpuriousWackupEventImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer, long id) throws IOException {
        // The supplied id is passed to TraceEventBaseImpl together with tag 684.
        return informHandler(handlers, writer, new SpuriousWackupEventImpl(reader, (short) 684, id));
    }

    /**
     * @see com.sap.jvm.profiling.impl.alert.event.SpuriousWackupEventImpl#read(ResourceReader, AlertEventHandler[], PacketResourceWriter, long)
     */
    public static SpuriousWackupEventImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException {
        // -1 is passed as the id together with tag 667.
        return informHandler(handlers, writer, new SpuriousWackupEventImpl(reader, (short) 667, -1));
    }

    /**
     * All handlers run before the write, so a throwing handler stops it. A null writer skips
     * writing; a null handlers array throws NullPointerException.
     */
    private static SpuriousWackupEventImpl informHandler(AlertEventHandler[] handlers, PacketResourceWriter writer, SpuriousWackupEventImpl newObj) throws IOException{
        for (AlertEventHandler handler : handlers) {
            handler.handle(newObj);
        }
        if (writer != null) {
            newObj.write(writer);
        }
        return newObj;
    }

    /**
     * packageType and id are passed unchanged to TraceEventBaseImpl.
     */
    private SpuriousWackupEventImpl(ResourceReader reader, short packageType, long id) throws IOException {
        super(reader, packageType, id);
    }

    @Override
    public String getPacketName() {
        return "spurious wackup occured event";
    }

}
