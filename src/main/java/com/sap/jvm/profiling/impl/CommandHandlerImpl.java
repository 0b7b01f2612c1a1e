package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.CommandHandler;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of the command handler for writing commands either to an output stream
 * or to a profiling connection.
 */
public class CommandHandlerImpl implements CommandHandler {

    /**
     * Exactly one of stream and connection is non-null, depending on which constructor was used.
     */
    private DataOutputStream stream;
    private Connection connection;
    
    /**
     * Creates the command handler
     * @param outputStream underlying stream for writing commands
     */
    public CommandHandlerImpl(OutputStream outputStream) {
        this.stream = new DataOutputStream(outputStream);
        this.connection = null;
    }
    
    /**
     * Creates the command handler
     * @param connection delegating profiling connection for writing commands.
     */
    public CommandHandlerImpl(Connection connection) {
        this.stream = null;
        this.connection = connection;
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.CommandHandler#sendCommand(com.sap.jvm.profiling.core.command.Command)
     */
    @Override
    public void sendCommand(Command command) throws IOException {
        // The command is serialized into memory first, so it goes out as one write or one packet.
        // A failure during serialization sends nothing.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baos);
        ((CommandImpl) command).writeToStream(stream);
        byte[] data = baos.toByteArray();
        if(this.stream != null) {
            this.stream.write(data);
            // Flushing pushes the command out of any buffering immediately rather than leaving it
            // waiting.
            this.stream.flush();
        } else {
            this.connection.writeProfilingPacket(data);
        }
    }

}
