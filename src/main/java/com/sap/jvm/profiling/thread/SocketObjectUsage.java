package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Enum denoting how a socket is used by a thread.
 * The values are accepted by <code>SocketObject</code>.
 */
public enum SocketObjectUsage {

    /**
     * Denotes that no usage information for the corresponding socket could be collected.
     * Equals the thread status <code>THREAD_STATUS_UNKNOWN</code> in {@link ThreadStatus}.
     */
    UNKNOWN(ThreadStatus.THREAD_STATUS_UNKNOWN.getValue(),
            I18n._ts(I18n.TextType.XMSG, "Unknown"), // description
            I18n._ts(I18n.TextType.XMSG, "unknown"), // text
            "unknown" // tag
    ),

    /**
     * Denotes that the thread is reading from this socket object, i.e. blocked on a read call.
     * Equals the thread status <code>THREAD_STATUS_SOCKET_READ</code> in {@link ThreadStatus}.
     */
    READING(ThreadStatus.THREAD_STATUS_SOCKET_READ.getValue(),
            I18n._ts(I18n.TextType.XMSG, "Entry for a socket connection the thread is reading from"),
            I18n._ts(I18n.TextType.XMSG, "reading from"), "reading"),

    /**
     * Denotes that the thread is writing to this socket object, i.e. blocked on a write call.
     * Equals the thread status <code>THREAD_STATUS_SOCKET_WRITE</code> in {@link ThreadStatus}.
     */
    WRITING(ThreadStatus.THREAD_STATUS_SOCKET_WRITE.getValue(),
            I18n._ts(I18n.TextType.XMSG, "Entry for a socket connection the thread is writing to"),
            I18n._ts(I18n.TextType.XMSG, "writing to"), "writing"),

    /**
     * Denotes that the thread is accepting from this socket object, i.e. blocked on an accept call.
     * Equals the thread status <code>THREAD_STATUS_SOCKET_ACCEPT</code> in {@link ThreadStatus}.
     */
    ACCEPTING(ThreadStatus.THREAD_STATUS_SOCKET_ACCEPT.getValue(),
            I18n._ts(I18n.TextType.XMSG, "Entry for a server socket object waiting for a client connection"),
            I18n._ts(I18n.TextType.XMSG, "waiting for new connection at"), "accepting"),

    /**
     * Denotes that the thread is connecting to this socket object, i.e. blocked on a connect call.
     * Equals the thread status <code>THREAD_STATUS_SOCKET_CONNECT</code> in {@link ThreadStatus}.
     */
    CONNECTING(ThreadStatus.THREAD_STATUS_SOCKET_CONNECT.getValue(),
            I18n._ts(I18n.TextType.XMSG, "Entry for a client socket object trying to connect a server"),
            I18n._ts(I18n.TextType.XMSG, "connecting to"), "connecting");

    /**
     * value uses the same numbering as ThreadStatus, because each constant takes its value from
     * the matching THREAD_STATUS_* entry. This is the number that goes into the serialized socket
     * byte.
     */
    private final String description;
    private final String usageText;
    private final String tag;
    private final int value;

    /**
     * description and usageText go through I18n and are meant for display. tag is a fixed
     * untranslated string.
     */
    private SocketObjectUsage(int value, String description, String usageText, String tag) {
        this.value = value;
        this.description = description;
        this.usageText = usageText;
        this.tag = tag;
    }

    /**
     * Returns the value of the socket object usage.
     * @return the value.
     */
    public int getValue() { return value; }

    /**
     * Returns the text describing the usage of a socket object.
     * @return the description text.
     */
    public String getDescription() { return description; }

    /**
     * Returns the text used to show how a socket is used by a thread.
     * @return the "thread status" of a socket usage.
     */
    public String getUsageText() { return usageText; }

    /**
     * Returns the tag representing a socket usage.
     * @return a socket usage specific tag.
     */
    public String getTag() { return tag; }
    
    /**
     * Maps the value of a socket usage to the corresponding enum.
     * @param value the value to map.
     * @throws IllegalArgumentException thrown if the value is not mapped.
     */
    public static SocketObjectUsage getSocketUsage(int value) {
        // The fast path assumes the value equals the constant's position in declaration order. It
        // accepts usages[value] only if that constant really carries this value, so a mismatch is
        // never returned.
        SocketObjectUsage[] usages = values();
        if (value >= 0 && value < usages.length) {
            if (usages[value].value == value) {
                return usages[value];
            }
        } 
        // The linear scan covers values that do not line up with declaration order, including
        // negative values.
        for (int i=0 ; i<usages.length ; ++i) {
            if (usages[i].value == value) {
                return usages[i];
            }
        }
        // SocketObject(ResourceReader) catches this and falls back to UNKNOWN. Other callers must
        // handle the exception themselves.
        throw new IllegalArgumentException("Unknown socket object usage: " + value);
    }
}
