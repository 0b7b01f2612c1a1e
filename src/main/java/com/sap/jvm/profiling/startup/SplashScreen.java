/*
 * Shows a startup splash image with the version text, centered on screen, and gives JvmProfiler a
 * Runnable that removes it. On systems other than macOS the window is created in this JVM. On
 * macOS a second JVM is started whose main draws the splash, and the teardown destroys that
 * process instead. The two static fields record whichever was created, and the teardown nulls them
 * so a second call does nothing.
 */
package com.sap.jvm.profiling.startup;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JWindow;

public class SplashScreen {

	private static JWindow splash = null;
	private static Process splashProcess = null;

	private static void createSplash() {

		splash = new JWindow();
		splash.setAlwaysOnTop(false);
		// The image is resolved relative to JvmProfiler's package.
		ImageIcon splashImage = new ImageIcon(JvmProfiler.class.getResource("splash.png"));

		Canvas cvn = new Canvas() {
			private static final long serialVersionUID = -1862679913443351647L;

			@Override
			public void paint(Graphics g) {
				// Text is drawn at fixed pixel positions (27,100 and 27,310), so it lands
				// correctly only on an image of the expected size.
				g.setFont(new Font("SansSerif", Font.PLAIN, 11));
				g.drawImage(splashImage.getImage(), 0, 0, null);
				g.drawString("Version: "+JvmProfiler.VERSION, 27, 100);
				g.setFont(new Font("SansSerif", Font.PLAIN, 10));
				g.setColor(new Color(0x808080));
				g.drawString("\u00a9 Copyright Example Vendor, 2005-2018.  All rights reserved.", 27, 310);
			}
		};

		splash.getContentPane().add(cvn);
		// The window takes the image's size.
		splash.setSize(splashImage.getIconWidth(), splashImage.getIconHeight());

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centering example: a 1920x1080 screen and a 500x330 image give the location (710, 375).
		splash.setLocation(screen.width / 2 - splashImage.getIconWidth() / 2, screen.height / 2 - splashImage.getIconHeight() / 2);
		
		splash.setVisible(true);
	}
	
	static void show() {
		if(!JvmProfiler.theOS.isMacOs()) {
			createSplash();
		} else {
			try {
				final List<String> commandLine = new ArrayList<String>(4);
				// Builds a java command on the same javaHome that runs this class's main in a
				// child JVM.
				commandLine.add(JvmProfiler.javaHome + (JvmProfiler.theOS.isWindows() ? "/bin/javaw" : "/bin/java"));
				if (JvmProfiler.isJDKModularized) {
					commandLine.add("--add-modules=sapjvm.profiling.tools");
				} else {
					commandLine.add("-cp");
					commandLine.add(JvmProfiler.javaHome + "/lib/jvmx_tools_impl.jar");
				}
				commandLine.add("com.sap.jvm.profiling.startup.SplashScreen");
				splashProcess = new ProcessBuilder(commandLine).start();
			} catch (final IOException e) {
				JvmProfiler.logError("Caught IOException when forking a new process to display the splash screen.");
				JvmProfiler.logException(e);
			}
		}
	}
	
	/**
	 * Entry point of the forked macOS process; the window stays until the parent's teardown
	 * destroys the process.
	 */
	public static void main(String[] args) {
		createSplash();
	}
	
	static Runnable getTearDown() {
		return new Runnable() {

			@Override
			public void run() {
				// Each branch nulls its field after release, so repeated calls cannot dispose or
				// destroy anything twice.
				if (splash != null) {
					splash.dispose();
					splash = null;
				}
				if (splashProcess != null) {
					splashProcess.destroy();
					splashProcess = null;
				}
			}

			public void updateSplash() {
			}
		};
	}
}
