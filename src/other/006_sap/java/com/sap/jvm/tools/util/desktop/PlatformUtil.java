/*
 * Adapts a Swing application to macOS through the com.apple.eawt Application API, putting menus in
 * the screen menu bar, setting the dock icon and routing the About menu action.
 */
package com.sap.jvm.tools.util.desktop;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;

import java.awt.Image;
import java.util.function.Consumer;

import javax.swing.JFrame;

public class PlatformUtil {
    public static void initializeApp(String title, Image iconImage) {
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        Application.getApplication().setDockIconImage(iconImage);
    }

    public static void initializeFrame(JFrame frame, Consumer<JFrame> aboutHandler)
    {
        // The About menu action hands the given frame to the caller's handler.
        Application.getApplication().setAboutHandler(new AboutHandler() {
            @Override
            public void handleAbout(AppEvent.AboutEvent e) {
                aboutHandler.accept(frame);
            }
        });
    }
}
