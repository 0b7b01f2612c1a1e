/*
 * Declares a single callback for objects that render themselves onto a Writer.
 */
package com.sap.jvm.testframework.util;

import java.io.IOException;
import java.io.Writer;

public interface Writable {

    public void write(Writer writer) throws IOException ;
    
}
