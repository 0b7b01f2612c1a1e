package com.sap.jvm.tools.jdi;

/**
 * Supplies the packet stream through which one command is sent.
 */
interface CommandSender {
    
    /* Return PacketStream for sending */
    PacketStream send(); 
}
