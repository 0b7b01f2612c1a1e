package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Contains the confidence parameter for a potential bugs, that's been found, which also tells how
 * good the implementation could detect the bug.
 */
public enum ThreadDumpHintConfidence {
  I(0, I18n._t(XTOL, "impossible")),
  A(1, I18n._t(XTOL, "very unlikely")),
  B(25, I18n._t(XTOL, "unlikely")),
  C(50, I18n._t(XTOL, "likely")),
  D(75, I18n._t(XTOL, "pretty likely")),
  E(90, I18n._t(XTOL, "almost sure")),
  S(100, I18n._t(XTOL, "sure"));

  /**
   * The percentage, which says, how sure the algorithm is.
   */
  private final int minPercentage;

  /**
   * How the confidence could be shown for the user.
   */
  private final String description;

  /**
   * Constructor for each confidence parameter.
   *
   * @param percentage how certainly the found hint/bug could exists
   * @param description textual description of the confidence parameter
   */
  private ThreadDumpHintConfidence(int percentage, String description) {
    minPercentage = percentage;
    this.description = description;
  }

  /**
   * @return minimal percentage associated with this confidence value
   */
  public int getMinPercentage() {
    return minPercentage;
  }

  /**
   * @return confidence as a users readable string
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns the entry with the highest minimum percentage not above the argument. The loop stops
   * at the first larger minimum, so constants must stay declared in ascending order. Example: 60
   * gives C (50), 1 gives A, 0 gives I.
   */
  public static ThreadDumpHintConfidence getByProbability(int percentage) {
    assert percentage >= 0 && percentage <= 100;

    ThreadDumpHintConfidence result = ThreadDumpHintConfidence.I;
    for (ThreadDumpHintConfidence confidence : ThreadDumpHintConfidence.values()) {
      if (confidence.getMinPercentage() > percentage) {
        break;
      }

      result = confidence;
    }
    return result;
  }

  /**
   * Takes a fraction rather than a percentage: 0.6 rounds to 60 and gives C. Fractions outside 0
   * to 1 fail the assertion in the int overload when assertions are enabled.
   */
  public static ThreadDumpHintConfidence getByProbability(double percentage) {
    return ThreadDumpHintConfidence.getByProbability((int) Math.round(percentage * 100.0));
  }

}
