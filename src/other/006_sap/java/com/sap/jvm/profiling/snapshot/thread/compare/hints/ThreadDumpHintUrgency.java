package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import static com.sap.jvm.profiling.i18n.I18n.TextType.XMSG;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Priority of the hint.
 */
public enum ThreadDumpHintUrgency {
  /**
   * Declared from least to most urgent, and each id equals its declaration position.
   */
  NOTE(0, I18n._t(XTOL, "Note"), I18n._t(XMSG, "Note level")),
  SUSPICION(1, I18n._t(XTOL, "Suspicion"), I18n._t(XMSG, "Suspicion level")),
  WARNING(2, I18n._t(XTOL, "Warning"), I18n._t(XMSG, "Warning level")),
  ERROR(3, I18n._t(XTOL, "Error"), I18n._t(XMSG, "Error level"));


  private final int id;
  private final String shortText;
  private final String description;

  /**
   * Constructor which is needed because of using enums.
   *
   * @param id internal id
   * @param shortText text of the urgency for short descriptions
   * @param description description of the urgency
   */
  private ThreadDumpHintUrgency(int id, String shortText, String description) {
    this.id = id;
    this.shortText = shortText;
    this.description = description;
  }

  /**
   * Set explicitly, so unlike the ordinal it stays the same if the constants are reordered.
   */
  public int getId() {
    return id;
  }

  /**
   * @return short text suitable to be used in tables
   */
  public String getShortText() {
    return shortText;
  }

  /**
   * @return longer text suitable to write a description for an priority
   */
  public String getDescription() {
    return description;
  }
}
