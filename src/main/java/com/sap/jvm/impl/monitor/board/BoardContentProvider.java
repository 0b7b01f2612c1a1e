package com.sap.jvm.impl.monitor.board;

import java.nio.ByteBuffer;

/**
 * An interface defining method to obtain a bytebuffer with a vm's sub-monitor 
 * board content.
 * 
 */
public interface BoardContentProvider {
    /**
     * Returns the byte buffer with vm's sub-monitor board content.
     * 
     * @param pid        pid
     * @return           content of the jvm sub-monitor board
     */
    public ByteBuffer getContent(long pid);

}
