/*
 * Lists the kinds of thread dump tree entries, each with a fixed int value and a translated
 * description, and maps int values back to constants.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.i18n.I18n;

public enum ThreadDumpTreeItemType {
    UNKNOWN(0, I18n._ts(I18n.TextType.XMSG,"Unknown")),
    THREAD_ROOT_DESCRIPTION(1, I18n._ts(I18n.TextType.XMSG,"Entry for the description of a thread")),
    THREAD_SUB_DESCRIPTION(2, I18n._ts(I18n.TextType.XMSG,"Entry for the description of a thread")),
    THREAD_STACKFRAME(3, I18n._ts(I18n.TextType.XMSG,"Entry for a stack frame element of a thread")),
    THREAD_WAITING(4, I18n._ts(I18n.TextType.XMSG,"Entry for an object the thread is waiting for")),
    THREAD_BLOCKED(5, I18n._ts(I18n.TextType.XMSG,"Entry for an object the thread is trying to get the lock")),
    THREAD_LOCKED(6, I18n._ts(I18n.TextType.XMSG,"Entry for an object the thread has locked")),
    THREAD_SOCKETINFO(7, I18n._ts(I18n.TextType.XMSG, "Entry for additional socket information"));

    /**
     * Looked up through I18n once, when the constant is created.
     */
    private final String description;

    private final int value;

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
     * Tries a fast path first: it uses type as an index into values() and accepts that constant
     * only if its value equals type. Otherwise it scans all constants, which covers any constant
     * whose value differs from its ordinal. For example, 3 is found directly as THREAD_STACKFRAME,
     * because its ordinal and value are both 3.
     */
    public static ThreadDumpTreeItemType getThreadDumpTreeItemType(int type) {
        ThreadDumpTreeItemType[] values = ThreadDumpTreeItemType.values();
        if(type>=0&&type<values.length&&values[type].value==type) {
            return values[type];
        }
        for(int i=0;i<values.length;i++) {
            if(values[i].value==type) {
                return values[i];
            }
        }
        // Numbers with no matching constant, such as 8 or -1, end here with an
        // IllegalArgumentException.
        throw new IllegalArgumentException("Unknown thread entry type "+type);
    }
}
