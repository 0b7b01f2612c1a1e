package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;

import javax.swing.ImageIcon;

/**
 * What a source view of the Swing debugger shows: the class's source file, its decompiled
 * source, or its disassembled byte code.
 */
public enum EditorType {
	SOURCE("resources/java_file.gif", "Java file"),
	DECOMPILED_SOURCE("resources/decompiled_code.gif", "Decompiled code"),
	DISASSEMBLED_SOURCE("resources/disassembly.gif", "Disassembly");

	private final String iconPath;
	private final String iconDescription;

	private EditorType(String iconPath, String iconDescription) {
		this.iconPath = iconPath;
		this.iconDescription = iconDescription;
	}

	/**
	 * The icon of the views of this type; the same icons the source view toolbar uses.
	 */
	public ImageIcon getIcon() {
		return ImageRepository.getImage(iconPath, iconDescription);
	}
}
