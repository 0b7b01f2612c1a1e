package com.sap.jvm.profiling.ui.breadcrumbs;

import org.eclipse.swt.graphics.Image;

public interface BreadCrumb {
	/**
	 * Returns the brief text of this crumb that has to be shown in the editors 
	 * crumb bar.
	 * 
	 * @return The brief text of the crumb
	 */
	String getCrumbText();

	/**
	 * Returns the icon of this crumb that has to be shown in the editors 
	 * crumb bar.
	 * 
	 * @return The icon of the crumb
	 */
	Image getCrumbImage();

	/**
	 * Returns the detailed text of this crumb that has to be shown as tool tip
	 * text.
	 * 
	 * @return The detailed text of the crumb
	 */
	String getCrumbToolTip();

	/**
	 * When true the editor shows the text as a hyperlink. The newest crumb, and the oldest when it
	 * is the only one, are still shown as plain text.
	 */
	boolean isLinked();
	
	/**
	 * This method is called if the user selected this crumb item.
	 */
	void crumbSelected();

	/**
	 * Every element of the bread crumb can be linked to another element so
	 * that the crumbs automatically show the history of visited bread crumbs.
	 * A <code>null</code> return value indicates that this element is linked
	 * with no one and hence shows none.
	 *
	 * @return The previous crumb item or <code>null</code>
	 */
	BreadCrumb getPrevious();

	/**
	 * Each editor item registers itself here. Call updateCrumb after the text, icon or tool tip
	 * changes. A disposed item reports isDisposed and ignores the call.
	 */
	void addUpdateHook(UpdateHook hook);

	public interface UpdateHook {
		void updateCrumb();

		boolean isDisposed();
	}
}
