package com.sap.jvm.profiling.resource;

import com.sap.jvm.util.persistence.AbstractTypedReader;

/**
 * An abstract implementation of the BasicResourceReader.
 * 
 */
public abstract class AbstractBasicResourceReader extends AbstractTypedReader implements BasicResourceReader {

}
