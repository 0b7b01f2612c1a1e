/*
 * Groups nine thread filter elements, one for each pairing of a criterion (thread names, thread
 * ids, thread annotations) with a role (thread, blocking thread, blocked thread). Each nested
 * class picks its abstract base for the criterion and names its role through the interface it
 * implements. It also sets, via ResourceNameElementTag, the tag under which it is stored. Storage,
 * comparison, filtering and serialization all come from the bases, so the classes differ only in
 * tag and role.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Only a holder for the nested classes; it has no members of its own.
 */
final public class ThreadElements {

    /**
     * The annotation gives this element's tag, and the nine tags in this holder all differ.
     */
    @ResourceNameElementTag("filter by thread names")//$NON-NLS-1$
    final public static class FilterByThreadName extends AbstractFilterByThreadName implements ThreadFilterElement {
        /**
         * The no-argument form starts with an empty array of names.
         */
        public FilterByThreadName() {
            super(new UTF8String[0]);
        }

        public FilterByThreadName(UTF8String[] names) {
            super(names);
        }

        /**
         * Rebuilds the element from a reader; what is read is decided entirely by
         * AbstractFilterByThreadName.
         */
        public FilterByThreadName(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    /**
     * Same name criterion as FilterByThreadName, but implementing BlockingThreadFilterElement puts
     * it in the blocking-thread role.
     */
    @ResourceNameElementTag("filter by blocking thread names")//$NON-NLS-1$
    final public static class FilterByBlockingThreadName extends AbstractFilterByThreadName implements
            BlockingThreadFilterElement {
        public FilterByBlockingThreadName() {
            super(new UTF8String[0]);
        }

        public FilterByBlockingThreadName(UTF8String[] names) {
            super(names);
        }

        public FilterByBlockingThreadName(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    /**
     * Name criterion applied in the blocked-thread role, per BlockedThreadFilterElement.
     */
    @ResourceNameElementTag("filter by blocked thread names")//$NON-NLS-1$
    final public static class FilterByBlockedThreadName extends AbstractFilterByThreadName implements
            BlockedThreadFilterElement {
        public FilterByBlockedThreadName() {
            super(new UTF8String[0]);
        }

        public FilterByBlockedThreadName(UTF8String[] names) {
            super(names);
        }

        public FilterByBlockedThreadName(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    @ResourceNameElementTag("filter by thread id")//$NON-NLS-1$
    final public static class FilterByThreadId extends AbstractFilterByThreadId implements ThreadFilterElement {
        /**
         * The default passes empty id and name arrays.
         */
        public FilterByThreadId() {
            super(new long[0], new UTF8String[0]);
        }

        /**
         * Ids come together with an array of names, and how the two arrays relate is up to
         * AbstractFilterByThreadId.
         */
        public FilterByThreadId(long[] ids, UTF8String[] names) {
            super(ids, names);
        }

        public FilterByThreadId(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    /**
     * Id criterion in the blocking-thread role.
     */
    @ResourceNameElementTag("filter by blocking thread id")//$NON-NLS-1$
    final public static class FilterByBlockingThreadId extends AbstractFilterByThreadId implements
            BlockingThreadFilterElement {
        public FilterByBlockingThreadId() {
            super(new long[0], new UTF8String[0]);
        }

        public FilterByBlockingThreadId(long[] ids, UTF8String[] names) {
            super(ids, names);
        }

        public FilterByBlockingThreadId(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    /**
     * Id criterion in the blocked-thread role.
     */
    @ResourceNameElementTag("filter by blocked thread id")//$NON-NLS-1$
    final public static class FilterByBlockedThreadId extends AbstractFilterByThreadId implements
            BlockedThreadFilterElement {
        public FilterByBlockedThreadId() {
            super(new long[0], new UTF8String[0]);
        }

        public FilterByBlockedThreadId(long[] ids, UTF8String[] names) {
            super(ids, names);
        }

        public FilterByBlockedThreadId(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    @ResourceNameElementTag("filter by thread annotations")//$NON-NLS-1$
    final public static class FilterByThreadAnnotation extends AbstractFilterByThreadAnnotation implements
            ThreadFilterElement {
        /**
         * The default uses an empty key and no annotation values.
         */
        public FilterByThreadAnnotation() {
            super("", new String[0]);//$NON-NLS-1$
        }

        /**
         * A key and an array of annotation strings go unchanged to
         * AbstractFilterByThreadAnnotation.
         */
        public FilterByThreadAnnotation(String key, String[] annotations) {
            super(key, annotations);
        }

        public FilterByThreadAnnotation(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    /**
     * Annotation criterion for the blocking-thread role.
     */
    @ResourceNameElementTag("filter by blocking thread annotations")//$NON-NLS-1$
    final public static class FilterByBlockingThreadAnnotation extends AbstractFilterByThreadAnnotation implements
            BlockingThreadFilterElement {
        public FilterByBlockingThreadAnnotation() {
            super("", new String[0]);//$NON-NLS-1$
        }

        public FilterByBlockingThreadAnnotation(String key, String[] annotations) {
            super(key, annotations);
        }

        public FilterByBlockingThreadAnnotation(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    /**
     * Annotation criterion for the blocked-thread role, which completes the three roles for
     * annotations.
     */
    @ResourceNameElementTag("filter by blocked thread annotations")//$NON-NLS-1$
    final public static class FilterByBlockedThreadAnnotation extends AbstractFilterByThreadAnnotation implements
            BlockedThreadFilterElement {
        public FilterByBlockedThreadAnnotation() {
            super("", new String[0]);//$NON-NLS-1$
        }

        public FilterByBlockedThreadAnnotation(String key, String[] annotations) {
            super(key, annotations);
        }

        public FilterByBlockedThreadAnnotation(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

}
