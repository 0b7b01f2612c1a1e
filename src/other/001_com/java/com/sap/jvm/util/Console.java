package com.sap.jvm.util;

/**
 * @deprecated use com.sap.jdk.ext.util.Console instead
 */
@Deprecated
public final class Console {

    /**
     * Constant names must match those of the ext Console.Mode, because setMode maps them by name.
     */
    public static enum Mode {
        /**
         * Use automatically detected operating system mode.
         * 
         * <p>
         * See {@link #setMode(Mode)}.
         */
        DEFAULT,

        /**
         * Use a non-canonical mode where characters are directly
         * delivered to the application instead of being pre-processed by the
         * operating system.
         * 
         * <p>
         * See {@link #setMode(Mode)}.
         */
        NON_CANONICAL;
    };

    // Ctrl modifier
    public static final short
        CHR_MOVE_TO_BEG =    1,
        CHR_CANCEL =             3,
        CHR_EXIT =                4,
        CHR_MOVE_TO_END =    5,
        CHR_DELETE_PREV_CHAR = 8,
        CHR_COMPLETE =            9,
        CHR_NEWLINE_1 =        10,
        CHR_KILL_LINE =        11,
        CHR_NEWLINE_2 =        13,
        CHR_CLEAR_LINE =    27,
        CHR_DELETE_NEXT_CHAR = 127;

    // not ctrl
    public static final short
        CHR_PREV_CHAR =        331,
        CHR_NEXT_CHAR =        333,
        CHR_NEXT_HISTORY =    336,
        CHR_PREV_HISTORY =    328;

    /**
     * Created at class initialization, which also obtains the ext console through theRealConsole's
     * initializer.
     */
    private static Console console = new Console();

    private com.sap.jdk.ext.util.Console theRealConsole = com.sap.jdk.ext.util.Console.get();

    // prohibit normal instantiation
    private Console() {
    }

    public void setMode(Mode mode) {
        // A constant missing from the ext enum makes valueOf throw IllegalArgumentException, and a
        // null mode throws NullPointerException.
        theRealConsole.setMode(com.sap.jdk.ext.util.Console.Mode.valueOf(mode.name()));
    }

    public int readChar() {
        return theRealConsole.readChar();
    }

    public int getWidth() {
        return theRealConsole.getWidth();
    }

    public static Console get() {
        return console;
    }

    /**
     * @deprecated use {@link Console#getWidth()}
     */
    @Deprecated
    public static int getConsoleWidth() {
        // Queries the ext console directly rather than the instance held by get().
        return com.sap.jdk.ext.util.Console.get().getWidth();
    }
    
}
