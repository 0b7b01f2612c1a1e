package com.sap.jvm.profiling.snapshot.thread;

import static com.sap.jvm.profiling.i18n.I18n.TextType.XMSG;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * The integer values are what files hold, so an existing value must keep its meaning even if the
 * constants are reordered.
 */
public enum ThreadDumpTreeItemType {
  UNKNOWN(0, I18n._t(XMSG, "Unknown")),
  THREAD_ROOT_DESCRIPTION(1, I18n._t(XMSG, "Entry for the description of a thread")),
  THREAD_SUB_DESCRIPTION(2, I18n._t(XMSG, "Entry for the description of a thread")),
  THREAD_STACKFRAME(3, I18n._t(XMSG, "Entry for a stack frame element of a thread")),
  THREAD_WAITING(4, I18n._t(XMSG, "Entry for an object the thread is waiting for")),
  THREAD_BLOCKED(5, I18n._t(XMSG, "Entry for an object the thread is trying to get the lock")),
  THREAD_LOCKED(6, I18n._t(XMSG, "Entry for an object the thread has locked")),
  THREAD_SOCKETINFO(7, I18n._t(XMSG, "Entry for additional socket information"));

  /**
   * Description of the entry type, which can be shown in the user interface.
   */
  private final String description;

  /**
   * Integer value of the enum entry, which is used internally to convert the value from a file.
   */
  private final int value;

  /**
   * Creates a new item type.
   *
   * @param value value of the stack entry type
   * @param description description to be shown in the user interface
   */
  private ThreadDumpTreeItemType(int value, String description) {
    this.value = value;
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public int getValue() {
    return value;
  }

  /**
   * Maps a stored integer back to its entry. Tries the entry at index value first, which matches
   * while declaration order follows the values, and otherwise scans every entry. A value that no
   * entry carries throws IllegalArgumentException.
   */
  public static ThreadDumpTreeItemType getThreadDumpTreeItemType(int value) {
    ThreadDumpTreeItemType[] itemTypes = ThreadDumpTreeItemType.values();
    if ((value >= 0) && (value < itemTypes.length) && (itemTypes[value].value == value)) {
      // first assumption is, that the order is not changed
      return itemTypes[value];
    } else {
      for (int i = 0; i < itemTypes.length; i++) {
        if (itemTypes[i].value == value) {
          return itemTypes[i];
        }
      }
      throw new IllegalArgumentException("Unknown thread entry type " + value);
    }
  }
}
