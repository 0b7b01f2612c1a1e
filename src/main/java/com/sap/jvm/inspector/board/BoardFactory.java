/*
 * Loads the BoardManagerProvider implementation by class name once, when this class is
 * initialized, and hands every caller that same shared instance.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.impl.board.BoardTracing;

public final class BoardFactory {

    private static final String IMPLEMENTATION_CLASS = "com.sap.jvm.inspector.impl.board.BoardManagerProviderImpl";

    private static BoardManagerProvider boardProvider = null;

    static {
        // If the class cannot be found, instantiated or accessed, the error is only traced,
        // boardProvider stays null, and get() returns null for the rest of the JVM's life.
        try {
            Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);
            boardProvider = (BoardManagerProvider) clazz.newInstance();
        } catch (ClassNotFoundException ex) {
            BoardTracing.trace.error(ex.getMessage(), ex);
        } catch (InstantiationException ex) {
            BoardTracing.trace.error(ex.getMessage(), ex);
        } catch (IllegalAccessException ex) {
            BoardTracing.trace.error(ex.getMessage(), ex);
        }
    }

    /**
     * Returns a BoardManagerProvider instance
     * or null if there is none.
     */
    public static BoardManagerProvider get() {
        return boardProvider;
    }

}
