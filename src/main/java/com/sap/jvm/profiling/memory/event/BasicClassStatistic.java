package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.memory.AgeRange;

/**
 * This packet representing a single class statistic entry.
 */
public interface BasicClassStatistic {

    /**
     * Returns the number of tracked classes.
     *
     * @return  the number of tracked classes
     */
    int getNrOfClasses();

    /**
     * Returns the class object for a class entry with the given index.
     *
     * @param index     the index
     * @return          the class object
     */
    ClassObject getClassObject(int index);

    /**
     * Returns the total number of all tracked objects.
     * @return the total number of all tracked objects
     */
    long getTotalNumOfObjects();

    /**
     * Returns the number of tracked objects for a class entry with the given index.
     *
     * @param index the index
     * @return the number of tracked objects of the class entry at the given index
     * @see #getClassObject(int) for accessing the class object of a class entry with the given index
     */
    long getNrOfObjects(int index);

    /**
     * Returns the total size of all tracked objects for a class entry with the given index.
     *
     * @param index the index
     * @return the total size of all tracked objects of the class entry at the given index
     * @see #getClassObject(int) for accessing the class object of a class entry with the given index
     */
    long getSizeOfObjects(int index);

    /**
     * Returns the age range for this class statistic event.
     *
     * @return return the age range
     */
    AgeRange getAgeRange();

    /**
     * Returns the number of executed GC cycles.
     *
     * @return the number of executed GC cycles.
     */
    long getGCNr();
}
