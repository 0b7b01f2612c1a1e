package com.sap.jvm.tools.util.desktop;

import java.awt.Image;
import java.util.function.Consumer;

import javax.swing.JFrame;

/*
 * Platform specific application and frame setup. This implementation does nothing.
 */
public class PlatformUtil
{
    /**
     * The closing consumer is never called here, so null is accepted.
     */
    public static void initializeFrame(JFrame frame, Consumer<JFrame> closing)
    {
        // Do nothing.
    }

    /**
     * Both arguments are ignored.
     */
    public static void initializeApp(String appname, Image iconImage)
    {
        // Do nothing.
    }
}
