/*
 * Loads the monitor's GIF and PNG images once, when the class is initialized, from the resources
 * folder beside JvmMon and exposes them as shared static fields. Each icon passes through getImage
 * and then getSmallIcon, so it ends up 16 by 16 pixels whatever its source size.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.tools.monitor.jvmmon.JvmMon;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class is a collection of all icons, which are used inside of the JvmMon.
 * 
 *
 */
public class IconManager {
	// be carefull, only one icon per static call
	public static Icon Refresh = getSmallIcon(getImage("refresh.gif"));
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
	 * Kept at full size, unlike the icons above, since only the plain Image is taken from the
	 * loaded ImageIcon.
	 */
	public static Image AppleDocIcon = getImage("jvmmonitor.png").getImage();
	
	/**
	 * The name is resolved relative to JvmMon's package, so "refresh.gif" is looked up as
	 * resources/refresh.gif beside that class; getResource returns null when the file is absent.
	 */
	private static ImageIcon getImage(String img) {
		return new ImageIcon(JvmMon.class.getResource("resources/" + img)); //$NON-NLS-1$
	}
	
	/**
	 * Both sides are forced to 16 pixels regardless of the source aspect ratio, so a non-square
	 * image is stretched.
	 */
	private static ImageIcon getSmallIcon(ImageIcon icon) {
		return new ImageIcon(icon.getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH));
    }

}
