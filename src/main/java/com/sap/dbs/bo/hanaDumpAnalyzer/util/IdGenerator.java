/*
 * Issues ids 0, 1, 2 and so on from one static counter; synchronized methods keep concurrent calls
 * from racing on it.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.util;

public class IdGenerator {

    private static long flameGraphId = 0;

    public static synchronized long getFlameGraphId() {
        return flameGraphId++;
    }

    public static synchronized void resetFlameGraphId() {
        flameGraphId = 0;
    }

}
