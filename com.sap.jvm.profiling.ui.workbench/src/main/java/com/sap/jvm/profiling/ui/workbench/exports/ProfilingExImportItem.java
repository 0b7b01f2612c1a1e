/*
 * Lists the four kinds of content the filter wizards can import or export, each with a translated
 * label and an icon shown in its table row.
 */
package com.sap.jvm.profiling.ui.workbench.exports;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import org.eclipse.swt.graphics.Image;

/**
 * Import/Export items (filters) 
 */
public enum ProfilingExImportItem {

	/**
	 * Each label and image is resolved once, when the enum class is initialized, and both pages
	 * share them through the getters.
	 */
	CLASS_FILTERS(I18n._s("Class Filters"), ProfilingIconsPlugin.getImage("navigation/class_filter.gif")),
	METHOD_FILTERS(I18n._s("Method Filters"), ProfilingIconsPlugin.getImage("navigation/method_filter.gif")),
	METHOD_PARAMETERS(I18n._s("Method Parameters"), ProfilingIconsPlugin.getImage("types/parameter.gif")),
	METHOD_PARAMETER_LISTS(I18n._s("Method Parameter Lists"), ProfilingIconsPlugin.getImage("types/parameter_list.gif"));
	
	private String description;
	private Image image;
	
	private ProfilingExImportItem(String description, Image image) {
		this.description = description;
		this.image = image;
	}
	
	protected String getDescription() {
		return description;
	}
	
	protected Image getImage() {
		return image;
	}
}
