/*
 * Exports a tree model as one HTML table page, saved as plain HTML, MHTML or a zip file. setModel
 * must be called before any write method, and each write builds a fresh sink. The sink is filled
 * with headers for the visible columns, then one row per selected item with an indent set by its
 * depth, and each run of unselected siblings folded into one combined row.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.presentation.impl.typed.TreeModelFullForwardIterator;
import com.sap.jvm.profiling.presentation.impl.typed.TreeModelItemImpl;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.IdentityHashSet;
import com.sap.jvm.profiling.viewer.HTMLModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Represents the 'HTMLTreeViewer' implementation.
 */
public final class HTMLTreeViewerImpl extends HTMLAbstractModelViewer implements HTMLModelViewer
{
	/**
	 * The tree model
	 */
	private TreeModel model;
	
	private final OSThemeSpec osTheme;
	/**
	 * Passed to TreeUtils.prepareForExport on every export.
	 */
	private final boolean selectedOnly;
	
	/**
	 * Creates new HTMLTreeViewerImpl
	 * @param osTheme the OS Theme to use to draw the images
	 */
	public HTMLTreeViewerImpl(OSThemeSpec osTheme, boolean selectedOnly)
	{
		this.osTheme=osTheme;
		this.selectedOnly=selectedOnly;
	}

	public void setModel(TreeModel model)
	{
		this.model=model;
	}
	
	public void writeHTML(File index, String title, boolean tooltips, boolean bold, boolean compressImageNames, ProgressReporter reporter) throws IOException
	{
		getSink(title, tooltips, bold, compressImageNames).saveAsHTML(index, reporter);
	}
	
	public void writeMHTML(File index, String title, boolean tooltips, boolean bold, boolean compressImageNames, ProgressReporter reporter) throws IOException
	{
		getSink(title, tooltips, bold, compressImageNames).saveAsMHTML(index, reporter);
	}
	
	public void writeZipped(File index, String title, boolean tooltips, boolean bold, boolean compressImageNames, ProgressReporter reporter) throws IOException
	{
		getSink(title, tooltips, bold, compressImageNames).saveAsZipFile(index, reporter);
	}
	
	/**
	 * Writes this tree to a new sink.
	 * @param tooltips true, if tooltips should be written; 
	  *			       false otherwise
	 * @param compressImageNames true, if compression schema for the image names should be used. 
	 * @return the sink filled with the html content
	 */
	private HTMLSink getSink(String title, boolean tooltips, boolean bold, boolean compressImageNames)
	{
		HTMLSink sink = new HTMLSink("index.html", osTheme, compressImageNames);
		sink.startHead(title, true);
		sink.startBody();
		sink.writeHTML("<h1>");
		sink.writeText(title);
		sink.writeHTML("</h1>");

		ArrayList<String> columnHeaders=new ArrayList<String>();
		ArrayList<String> columnToolTips=new ArrayList<String>();
		for (int column = 0; column < model.getNrOfColumns(); column++)
		{
			if (model.isColumnVisible(column))
			{
				columnHeaders.add(model.getColumnText(column));
				columnToolTips.add(model.getColumnToolTip(column));
			}
		}
		
		// Holds items by identity; it stays empty when bold is false, so no line is then started
		// as highlighted.
		IdentityHashSet showSelected=new IdentityHashSet();
		if(bold){
			// The full iterator visits the whole model, and this runs before prepareForExport, so
			// it records the selection as it was before that call.
			TreeModelFullForwardIterator iter=new TreeModelFullForwardIterator(model);
			while(iter.hasNext()){
				TreeModelItem next=iter.next();
				if(next.isSelected()){
					showSelected.add(next);
				}
			}
		}
		TreeUtils.prepareForExport(model,selectedOnly);
		// Both lists gain one entry per visible column, so the tooltip array matches the header
		// array in length; it is null when tooltips are off.
		startStatisticTable(sink, columnHeaders.toArray(new String[columnHeaders.size()]), tooltips?columnToolTips.toArray(new String[columnHeaders.size()]):null);
		writeItems(model.getRootItems(), tooltips, showSelected, 0, sink);
		endStatisticTable(sink);
		
		sink.endBody();
		sink.finishHTML();
		return sink;
	}
	
	private void writeItems(TreeModelItem[] items, boolean tooltips, IdentityHashSet showSelected, int indent, HTMLSink sink){
		// Collects consecutive unselected siblings; siblings A (selected), B, C, D (selected) give
		// rows A, then B and C combined, then D.
		ArrayList<TreeModelItem> notExported=new ArrayList<TreeModelItem>();
		for (TreeModelItem item : items)
		{
			if ( item.isSelected() )
			{
				// Flushes the pending run first so the combined row keeps its place before this
				// item.
				writeNotExported(sink, tooltips, notExported, indent);
				notExported.clear();
				
				sink.startLine(showSelected.contains(item));
				
				boolean firstCol=true;
				for (int column = 0; column < model.getNrOfColumns(); column++)
				{
					if (model.isColumnVisible(column))
					{
						HTMLRendererNode node=(HTMLRendererNode)model.getRendererForItem(item, column);
						String toolTip=model.getToolTip(item, column);
						// Only the first visible column carries the indent, so deeper rows shift
						// just their leading cell.
						writeStatisticTableCell(sink, node, tooltips?toolTip:null, firstCol?indent:0);
						firstCol=false;
					}
				}
				
				sink.endLine();
				
				// Children are written only for expanded items, one indent level deeper per
				// recursion.
				if (item.isExpanded())
				{
					writeItems(item.getSubsOrChildren(), tooltips, showSelected, indent + 1, sink);
				}
			}else{
				notExported.add(item);
			}
		}
		// Writes a trailing run of unselected items left after the last selected one.
		writeNotExported(sink, tooltips, notExported, indent);
	}

	private void writeNotExported(HTMLSink sink, boolean tooltips,
			ArrayList<TreeModelItem> notExported, int indent) {
		// An empty run writes no row.
		if(notExported.size()==0){
			return;
		}
		// Every pending item must be a TreeModelItemImpl, or this array copy throws
		// ArrayStoreException.
		TreeModelItemImpl[] notExportedArray=notExported.toArray(new TreeModelItemImpl[notExported.size()]);
		sink.startLine(false);
		boolean firstCol=true;
		for (int column = 0; column < model.getNrOfColumns(); column++)
		{
			if (model.isColumnVisible(column))
			{
				HTMLRendererNode node=(HTMLRendererNode)model.getRendererForSkippedItems(notExportedArray, column);
				String toolTip=model.getToolTipForCombinedItems(notExportedArray, column);
				writeStatisticTableCell(sink, node, tooltips?toolTip:null, firstCol?indent:0);
				firstCol=false;
			}
		}
		sink.endLine();
	}
}
