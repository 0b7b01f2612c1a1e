package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.ModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.IOException;

/**
 * Model viewer that writes the data as HTML.
 */
public interface HTMLTypedModelViewer extends ModelViewer {

	/**
	 * Writes the model as an MHTML file.
	 * @param out The output file
	 * @param title The page title
	 * @param allItems A flag whether to show all items or only a certain number of top items
	 * @param treeAsConnected A flag whether to combine all items with a tree view (super call tree) or to show them separate
	 * @param summary A flag whether to add a summary to the Html output
	 * @param progress The progress reporter
	 * @throws IOException
	 */
	public void writeMHTML(File out, String title, boolean allItems, boolean treeAsConnected, boolean summary, ProgressReporter progress) throws IOException;

	/**
	 * Writes the model as a zipped HTML file.
	 * @param out The output file
	 * @param title The page title
	 * @param allItems A flag whether to show all items or only a certain number of top items
	 * @param treeAsConnected A flag whether to combine all items with a tree view (super call tree) or to show them separate
	 * @param summary A flag whether to add a summary to the Html output
	 * @param progress The progress reporter
	 * @throws IOException
	 */
	public void writeZipped(File out, String title, boolean allItems, boolean treeAsConnected, boolean summary, ProgressReporter progress) throws IOException;

	/**
	 * Writes the model as a HTML file + data subfolder containing all the items as separate files.
	 * @param out The index output file
	 * @param title The page title
	 * @param allItems A flag whether to show all items or only a certain number of top items
	 * @param treeAsConnected A flag whether to combine all items with a tree view (super call tree) or to show them separate
	 * @param summary A flag whether to add a summary to the Html output
	 * @param progress The progress reporter
	 * @throws IOException
	 */
	public void writeHTML(File out, String title, boolean allItems, boolean treeAsConnected, boolean summary, ProgressReporter progress) throws IOException;

}
