/*
 * Maps a probability percentage to a named confidence band with a localized label. Each band's
 * minPercentage is its lower bound.
 */
package com.sap.jvm.profiling.thread.compare;

import com.sap.jvm.profiling.i18n.I18n;

public enum ThreadDumpHintConfidence {

    I ( 0, I18n._t(I18n.TextType.XTOL, "impossible")),
    A ( 1, I18n._t(I18n.TextType.XTOL, "very unlikely")),
    B (25, I18n._t(I18n.TextType.XTOL, "unlikely")),
    C (50, I18n._t(I18n.TextType.XTOL, "likely")),
    D (75, I18n._t(I18n.TextType.XTOL, "pretty likely")),
    E (90, I18n._t(I18n.TextType.XTOL, "almost sure")),
    S (100, I18n._t(I18n.TextType.XTOL, "sure"));

    private final int minPercentage;
    private final String description;

    ThreadDumpHintConfidence(int percentage, String description){
        this.minPercentage = percentage;
        this.description = description;
    }

    public int getMinPercentage(){
        return this.minPercentage;
    }

    public String getDescription(){
        return this.description;
    }

    public static ThreadDumpHintConfidence getByProbability(int percentage){
        // Checked only when assertions are enabled; out-of-range input still gets a result.
        assert(percentage>=0 && percentage<=100);

        ThreadDumpHintConfidence result = I;

        for(ThreadDumpHintConfidence confidence : ThreadDumpHintConfidence.values()){
            if(confidence.getMinPercentage() > percentage){
                // The constants must stay declared in ascending minPercentage; inserting one out
                // of order would end the search early.
                break; // because values() has ascending order
            } else{
                result = confidence;
            }
        }

        return result;
    }
}
