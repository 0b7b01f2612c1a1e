package com.sap.jvm.extension.java.base;

import java.lang.ref.WeakReference;

/**
 * Holds weak references to a class loader class and an extractor.
 */
public class ReferenceHolder<Extractor> {
    /**
     * Both references are weak, so this holder keeps neither the loader class nor the extractor
     * alive. get() on either can return null after collection.
     */
    final WeakReference<Class<? extends ClassLoader>> loaderClassRef;
    final WeakReference<Extractor> extractorRef;

    public ReferenceHolder(Class<? extends ClassLoader> loaderClass, Extractor extractor) {
        loaderClassRef = new WeakReference<>(loaderClass);
        extractorRef = new WeakReference<>(extractor);
    }
}
