/*
 * Provides the tool's icons as public static fields, shared by the menus, toolbars and dialogs.
 * getImage turns a file name into an ImageIcon read from the classpath, and getSmallIcon wraps
 * that image in a second ImageIcon scaled down to toolbar size.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.tools.monitor.jvmmon.Resources;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * All icons load once, when the class is initialized. Paths resolve relative to the package of the
 * Resources class.
 */
public class IconManager {
	/**
	 * Each icon is smoothly scaled to 16x16, whatever size the source image has.
	 */
	public static Icon Refresh = getSmallIcon(getImage("refresh.gif"));
	/**
	 * Each field evaluates getImage before getSmallIcon, so the full-size icon is only an
	 * intermediate value.
	 */
	public static Icon Info = getSmallIcon(getImage("info.gif"));	
	public static Icon Arguments = getSmallIcon(getImage("arguments.gif"));		
	public static Icon LocalDebugging = getSmallIcon(getImage("debugLocal.gif"));
	public static Icon Debugging = getSmallIcon(getImage("debug.gif"));
	public static Icon StopDebugging = getSmallIcon(getImage("stopDebug.gif"));
	public static Icon Memory = getSmallIcon(getImage("memory.gif"));
	public static Icon Heap = getSmallIcon(getImage("heap.gif"));
	public static Icon DLL = getSmallIcon(getImage("dll.gif"));
	public static Icon Stack = getSmallIcon(getImage("stack.gif"));
	public static Icon Garbage = getSmallIcon(getImage("garbage.gif"));
	public static Icon Classes = getSmallIcon(getImage("classes.gif"));		
	public static Icon GarbageHistory = getSmallIcon(getImage("garbageHistory.gif"));
	public static Icon Flags = getSmallIcon(getImage("flags.gif"));
	public static Icon LeftArrow = getSmallIcon(getImage("left.gif"));		
	public static Icon RightArrow = getSmallIcon(getImage("right.gif"));
	public static Icon Performance = getSmallIcon(getImage("performance.gif"));
	public static Icon AddCluster = getSmallIcon(getImage("addCluster.gif"));
	public static Icon Save = getSmallIcon(getImage("saveIcon.gif"));
	public static Icon Clear = getSmallIcon(getImage("trash.gif"));

	/**
	 * DocIcon keeps the PNG at full size for the About dialog, while AppleDocIcon loads the same
	 * file into a separate ImageIcon and keeps only its Image.
	 */
	public static ImageIcon DocIcon = getImage("jvmmonitor.png");

	//Icon for Mac OS Dock
	public static Image AppleDocIcon = getImage("jvmmonitor.png").getImage();
	
	/**
	 * The "resources/" prefix points into a subfolder of that package, so "info.gif" is looked up
	 * as resources/info.gif.
	 */
	private static ImageIcon getImage(String img) {
		return new ImageIcon(Resources.class.getResource("resources/" + img));
	}
	
	/**
	 * Width and height are fixed independently, so the aspect ratio is not kept; for example, a
	 * 32x24 source becomes 16x16.
	 */
	private static ImageIcon getSmallIcon(ImageIcon icon) {
		return new ImageIcon(icon.getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH));
	}	
}
