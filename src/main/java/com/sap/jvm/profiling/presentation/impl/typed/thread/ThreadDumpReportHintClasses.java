/*
 * Sorts thread dump hints, groups them into relevance bands by their importance value, and walks
 * the non-empty bands from the most to the least relevant. The constructor sorts with a comparator
 * built from importance, urgency and type comparators. It then files each hint into the band its
 * importance falls in, skipping bands below minImportanceClass, so each band's list keeps the
 * sorted order. The walking cursor classIter lives on the outer object, not in the iterator. As a
 * result, every iterator shares it, and the bands can be walked only once per instance.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintImportanceComparator;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintTypeComparator;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgencyComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ThreadDumpReportHintClasses implements Iterable<ThreadDumpReportHintClass> {

    /**
     * Read once at class load. If the system property is set to any value, every band is kept
     * (VERY_LOW). Otherwise hints below the MEDIUM limit of 0.5 are dropped.
     */
    static ImportanceClass minImportanceClass         = (System.getProperty("com.sap.jvm.profiling.ThreadDumpReport.ImportanceClass") != null ? ImportanceClass.VERY_LOW : ImportanceClass.MEDIUM);

    /**
     * Bands are declared with descending limits, and each order value equals the band's position
     * in values(). The iterator relies on this to step from one band to the next.
     */
    enum ImportanceClass {
        VERY_HIGH   (0, I18n._t(I18n.TextType.XGRP, "Hints with Very High Relevance"), 0.9d),
        HIGH        (1, I18n._t(I18n.TextType.XGRP, "Hints with High Relevance"), 0.7d),
        MEDIUM      (2, I18n._t(I18n.TextType.XGRP, "Hints with Medium Relevance"), 0.5d),
        LOW         (3, I18n._t(I18n.TextType.XGRP, "Hints with Low Relevance"), 0.2d),
        VERY_LOW    (4, I18n._t(I18n.TextType.XGRP, "Hints with Very Low Relevance"), 0.0d);

        private final String description;
        private final double limit;
        private final int order;

        private ImportanceClass(int order, String description, double limit) {
            this.description = description;
            this.limit  = limit;
            this.order  = order;
        }

        public String getDescription() {
            return description;
        }

        public double getLimit() {
            return limit;
        }

        public int getOrder() {
            return order;
        }

        /**
         * Returns the first band, in declaration order, whose limit is at most value. For example,
         * 0.75 fails 0.9 and matches HIGH at 0.7. Negative values and NaN fail every test and fall
         * through to VERY_LOW.
         */
        public static ImportanceClass getImportanceClass(double value) {
            for (ImportanceClass testClass : values()) {
                if (testClass.getLimit() <= value) {
                    return testClass;
                }
            }
            return VERY_LOW;
        }
    }

    /**
     * Only bands that received at least one kept hint get an entry, so a missing key means an
     * empty band.
     */
    private Map<ImportanceClass,List<ThreadDumpHint>> classifiedHints = new HashMap<ImportanceClass,List<ThreadDumpHint>>();
    /**
     * Starts at the band of the first hint kept after sorting and becomes null once the last
     * non-empty band has been returned.
     */
    private ImportanceClass classIter = null;

    private final class HintClassIterator implements Iterator<ThreadDumpReportHintClass> {

        public boolean hasNext() {
            return classIter != null;
        }

        public ThreadDumpReportHintClass next() {

            ThreadDumpReportHintClass result = null;
            List<ThreadDumpHint> classHints = classifiedHints.get(classIter);

            // Once the cursor is null, next() returns null rather than throwing.
            if (classHints != null && classIter != null) {
                String className = classIter.getDescription();
                ThreadDumpHint arrayHints[] = classHints.toArray(new ThreadDumpHint[0]);
                result = new ThreadDumpReportHintClass(className,arrayHints);

                // Searches forward by order for the next band that has hints. If none is found,
                // the cursor stays null and hasNext() turns false.
                int nextOrder = classIter.getOrder() + 1;
                classIter = null;
                while (classIter == null && nextOrder < ImportanceClass.values().length) {
                    ImportanceClass nextClass = ImportanceClass.values()[nextOrder++];
                    if (classifiedHints.get(nextClass) != null) {
                        classIter = nextClass;
                    }
                }
            }

            return result;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public ThreadDumpReportHintClasses(List<ThreadDumpHint> hints) {
        ThreadDumpHint[] sortedHints = hints.toArray(new ThreadDumpHint[0]);
        Arrays.sort(sortedHints,new ThreadDumpHintImportanceComparator(new ThreadDumpHintUrgencyComparator(new ThreadDumpHintTypeComparator())));
        for (ThreadDumpHint hint : sortedHints) {
            ImportanceClass impClass = ImportanceClass.getImportanceClass(hint.getImportance());
            // With the default MEDIUM minimum, hints in LOW (0.2) and VERY_LOW (0.0) are skipped
            // and never reach any band.
            if (impClass.getLimit() < minImportanceClass.getLimit()) {
                continue; // skip layers with too low importance
            }

            if (classIter == null) {
                classIter = impClass;
            }
            List<ThreadDumpHint> classHints = classifiedHints.get(impClass);
            if (classHints == null) {
                classHints = new ArrayList<ThreadDumpHint>();
                classifiedHints.put(impClass, classHints);
            }
            classHints.add(hint);
        }

    }

    public Iterator<ThreadDumpReportHintClass> iterator() {
        return new HintClassIterator();
    }

}
