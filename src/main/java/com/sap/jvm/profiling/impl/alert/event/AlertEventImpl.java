package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventWithExceptionStack;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of {@link AlertEventWithExceptionStack}.
 */
public abstract class AlertEventImpl extends AlertEventBaseImpl implements AlertEventWithExceptionStack {

    /** index of the thread in which the error occured */
    private final char threadIndex;

    /** the class type of the error */
    private final NonArrayClassObjectImpl exceptionClass;

    /** the error message */
    private final UTF8String message;
    
    /** index of the stacktrace where the error was thrown */
    private final int throwStackTraceIndex;
    
    /** index of the stacktrace when the exception happened */
    private final int exceptionStackTraceIndex;

    /** how many causes of this alert exist */
    private final int nrOfCauses;
    
    /** classes of the causes of the error */
    private final NonArrayClassObjectImpl[] causeClasses;
    
    /** a UTF8String of the empty string */
    private final UTF8String emptyString;

    /** messages of causes of the error */
    private final UTF8String[] causeMessages;
    
    /** index of stacktrace of causes of the error */
    private final int[] causeStackTraceIndices;
    
    /**
     * Creates a new instance of the specified error event.
     * 
     * @param reader The resource reader to read from resource file. Must not be <code>null</code>.
     * @param profilingEventErrorOccuredTag The analysis tag when written inside a resource file
     * @param id the id of the event, or -1 to read it from the resource file
     * 
     * @throws IOException If the end of the input data was reached before all data could be read
     */    
    protected AlertEventImpl(ResourceReader reader, short profilingEventErrorOccuredTag, long id)
            throws IOException
    {
        super(reader, profilingEventErrorOccuredTag, id);

        // The read order must match write(): thread index, throw trace, class, message, exception
        // trace, cause count, then one triple per cause.
        this.threadIndex = reader.readUint16();
        this.throwStackTraceIndex = reader.readStackTraceIndex();
        // The stream must hold a non-array class here; any other ClassObject fails this cast with
        // a ClassCastException.
        this.exceptionClass = (NonArrayClassObjectImpl) reader.readClassObject();
        this.message = reader.readUTF();
        this.exceptionStackTraceIndex = reader.readStackTraceIndex();
        // The cause count decides how many class, message and trace triples follow.
        this.nrOfCauses = reader.readInt8();

        // Kept so that getCauseMessage has a value to return when no causes were read.
        this.emptyString = reader.getSession().getStringManager().getEmptyString();
        
        // With no causes the arrays stay null, not empty; getters and print go through
        // getNrOfCauses or a null check.
        if (this.nrOfCauses == 0) {
            this.causeClasses = null;
            this.causeMessages = null;
            this.causeStackTraceIndices = null;
        } else {
            this.causeClasses = new NonArrayClassObjectImpl[this.nrOfCauses];
            this.causeMessages = new UTF8String[this.nrOfCauses];
            this.causeStackTraceIndices = new int[this.nrOfCauses];
            
            // Each cause is read as one interleaved triple of class, message and stack trace
            // index, not as three separate lists.
            for (int i = 0; i < this.nrOfCauses; i++) {
                causeClasses[i] = (NonArrayClassObjectImpl) reader.readClassObject();
                causeMessages[i] = reader.readUTF();
                causeStackTraceIndices[i] = reader.readStackTraceIndex();
            }
        }
    }

    @Override
    public char getThreadIndex() {
        return this.threadIndex;
    }

    @Override
    public int getThrowStackTraceIndex() {
        return this.throwStackTraceIndex;
    }
    
    @Override
    public ClassObject getExceptionClass() {
        return this.exceptionClass;
    }
    
    @Override
    public UTF8String getExceptionMessage() {
        return this.message;
    }

    @Override
    public int getExceptionStackTraceIndex() {
        return exceptionStackTraceIndex;
    }

    @Override
    public int getNrOfCauses() {
        // Counts from the array rather than nrOfCauses, so an event without causes reports 0.
        return causeClasses == null ? 0 : this.causeClasses.length;
    }

    @Override
    public ClassObject getCauseClass(int index) {
        // index must be in 0..getNrOfCauses()-1; without causes the array is null.
        return causeClasses[index];
    }

    @Override
    public UTF8String getCauseMessage(int index) {
        // Without causes any index yields the empty string and no array is accessed.
        if(this.causeMessages == null) {
            return this.emptyString;
        }
        
        return causeMessages[index];
    }

    @Override
    public int getCauseStackTraceIndex(int index) {
        // index must be in 0..getNrOfCauses()-1; without causes the array is null.
        return causeStackTraceIndices[index];
    }
    
    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        super.print(stream);
        
        stream.formatln("Thread                : %*T", threadIndex);
        stream.formatln("Exception             : %*C", exceptionClass);
        stream.formatln("Message               : %s", message.toString());
        // Equal indices collapse to a single "Stack trace" line; otherwise both traces are listed.
        if(throwStackTraceIndex == exceptionStackTraceIndex)
        {
            stream.formatln("Stack trace           : %*S", exceptionStackTraceIndex);
        }
        else
        {
            stream.formatln("Throw Stack trace     : %*S", throwStackTraceIndex);
            stream.formatln("Exception Stack trace : %*S", exceptionStackTraceIndex);
        }

        // Bounded by getNrOfCauses, so the null arrays of an event without causes are never
        // touched.
        for (int i = 0; i < getNrOfCauses(); i++) {
            stream.formatln("  Caused by");
            stream.formatln("    Exception         : %*C", causeClasses[i]);
            stream.formatln("    Message           : %s", causeMessages[i].toString());
            stream.formatln("    Stack trace       : %*S", causeStackTraceIndices[i]);
        }
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // Uses the unfinalized base write so these fields land in the same packet; finalizePacket
        // is called once at the end.
        super.writeWithoutFinalizer(writer);
        
        writer.writeUint16(threadIndex);
        writer.writeInt32(throwStackTraceIndex);
        writer.writeClassObject(exceptionClass);
        writer.writeUTF(message);
        writer.writeInt32(exceptionStackTraceIndex);
        // The count is written before the triples so a reader knows how many follow; a count of
        // zero writes no triples.
        writer.writeInt8(nrOfCauses);

        if (nrOfCauses != 0) {
            for (int i = 0; i < nrOfCauses; i++) {
                writer.writeClassObject(causeClasses[i]); 
                writer.writeUTF(causeMessages[i]);
                writer.writeInt32(causeStackTraceIndices[i]);    
            }
        }
        
        writer.finalizePacket();
    }
    
}
