/*
 * Describes a tree entry that links to an editor by its title and icon key. The constructor is
 * private, so instances are limited to the constants declared here, VM_EXPLORER. toString returns
 * the title, which serves as the entry's plain label.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.i18n.I18n;

public class EditorLink {
	
	public static EditorLink VM_EXPLORER = new EditorLink(I18n._ts(I18n.TextType.XGRP, "VM Explorer"), "views/vm_explorer.gif"); //$NON-NLS-1$

	private String editorTitle;
	private String iconKey;

	private EditorLink(String editorTitle, String iconKey) {
		this.editorTitle = editorTitle;
		this.iconKey = iconKey;
	}
	
	public String getEditorTitle() {
		return editorTitle;
	}
	
	@Override
	public String toString() {
		return editorTitle;
	}
	
	public String getIconKey() {
		return iconKey;
	}
}
