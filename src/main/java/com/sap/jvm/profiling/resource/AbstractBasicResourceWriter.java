package com.sap.jvm.profiling.resource;

import com.sap.jvm.util.persistence.AbstractTypedWriter;

/**
 * An abstract implementation of the BasicResourceWriter.
 * 
 */
public abstract class AbstractBasicResourceWriter extends AbstractTypedWriter implements BasicResourceWriter {

}
