package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Confidence of a hint whether it's correct or is just calculated incorrectly
 *
 *
 */
public enum ThreadDumpHintConfidence {
    /** Hint is calculated or detected incorrect. */
    I(0, I18n._ts(I18n.TextType.XTOL, "impossible")),
    /** Hint is most likely incorrect, but it could be correct. */
    A(1, I18n._ts(I18n.TextType.XTOL, "very unlikely")),
    /** The hint is probably valid. */
    B(25, I18n._ts(I18n.TextType.XTOL, "unlikely")),
    /** The hint is likely to be valid. */
    C(50, I18n._ts(I18n.TextType.XTOL, "likely")),
    /** The hint is likely to be valid, but there is still some doubt. */
    D(75, I18n._ts(I18n.TextType.XTOL, "pretty likely")),
    /** The hint is almost sure, but there is still very low doubt. */
    E(90, I18n._ts(I18n.TextType.XTOL, "almost sure")),
    /** The hint is correct, no doubt. */
    S(100, I18n._ts(I18n.TextType.XTOL, "sure"));

    private final int minPercentage;
    private final String description;

    private ThreadDumpHintConfidence(int percentage, String description) {
        this.minPercentage = percentage;
        this.description = description;
    }

    public int getMinPercentage() {
        return minPercentage;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Walks values() in declaration order, which must stay ascending by minPercentage. Returns the
     * highest level whose minimum is at most percentage, e.g. 60 gives C and 100 gives S.
     */
    public static ThreadDumpHintConfidence getByProbability(int percentage) {
        assert percentage >= 0 && percentage <= 100;
        ThreadDumpHintConfidence result = I;
        for (ThreadDumpHintConfidence confidence: values()) {
            if (confidence.getMinPercentage() > percentage) {
                break;
            }
            result = confidence;
        }

        return result;
    }

    /**
     * Version that takes a double number between 0.0 and 1.0 to calculate the confidence
     * @param percentage percentage as float number, i.e. 34% as 0.34
     * @return confidence value
     */
    public static ThreadDumpHintConfidence getByProbability(double percentage) {
        // Rounds to a whole percent, e.g. 0.249 becomes 24.9, rounds to 25 and gives B.
        return getByProbability((int)Math.round(100 * percentage));
    }
}
