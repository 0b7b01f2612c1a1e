package com.sap.jvm.profiling.ui.note;

import org.eclipse.swt.graphics.Image;

/**
 * A link drawn inline in a note in place of a {n} placeholder. A null image falls back to the
 * default link icon.
 */
public interface ViewLink {
	
	/**
	 * Returns the tooltip text of the link.
	 * @return The tooltip text.
	 */
	public String getToolTipText();
	
	/**
	 * Executes the link's action. 
	 */
	public void performLinkAction();
	
	/**
	 * Returns the displayed image. 
	 * @return The image.
	 */
	public Image getImage();

}
