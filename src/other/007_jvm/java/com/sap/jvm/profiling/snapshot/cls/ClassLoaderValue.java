package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.snapshot.util.Value;

/**
 * The value type of ClsClassLoaderStatistic, which maps String keys to these values per class
 * loader.
 */
public interface ClassLoaderValue extends Value<ClassLoaderValue> {


    /**
     * Returns the number of classes loaded from a class loader.
     * 
     * @return The number of classes loaded from a class loader.
     */
    public long getNumberOfClassesLoadedByThatClassLoader();


    /**
     * Returns the class loader.
     * 
     * @return The class loader. The method might return {@code null} to
     *         indicate the bootstrap class loader.
     */
    public ClassLoaderObject getClassLoader();
}
