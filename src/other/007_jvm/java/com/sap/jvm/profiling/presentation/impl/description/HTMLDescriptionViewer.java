/*
 * Serves as the node factory that description providers use, and also renders finished
 * descriptions as separate HTML pages on a shared sink. When a link node is created for a resource
 * and language pair, the pair gets a file name and is kept as unknown until addDescription renders
 * its page under that name. A pair passed to addDescription without a prior link is written into
 * the sink's current page and recorded as index.html. Descriptions must be built through this
 * factory, because the HTML nodes cast children to HTMLRendererNode.
 */
package com.sap.jvm.profiling.presentation.impl.description;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.description.renderer.CollapseNode;
import com.sap.jvm.profiling.presentation.description.renderer.DescriptionLinkNode;
import com.sap.jvm.profiling.presentation.description.renderer.ExpandNode;
import com.sap.jvm.profiling.presentation.description.renderer.LineBreakNode;
import com.sap.jvm.profiling.presentation.description.renderer.NopNode;
import com.sap.jvm.profiling.presentation.description.renderer.ParagraphNode;
import com.sap.jvm.profiling.presentation.description.renderer.TableNode;
import com.sap.jvm.profiling.presentation.description.renderer.ToggleNode;
import com.sap.jvm.profiling.presentation.description.renderer.ToolTipNode;
import com.sap.jvm.profiling.presentation.description.renderer.TreeNode;
import com.sap.jvm.profiling.presentation.description.renderer.TreeNodeItem;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLCollapseNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLDescriptionLinkNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLExpandNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLLineBreakNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLNopNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLParagraphNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLTableNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLToggleNode;
import com.sap.jvm.profiling.presentation.impl.description.renderer.HTMLToolTipNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLAbstractModelViewer;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.util.pair.ObjectPair;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class HTMLDescriptionViewer extends HTMLAbstractModelViewer implements DescriptionViewer {

	
	private final HTMLSink sink;
	/**
	 * Holds the page file name for each pair. Once a pair has an entry its name never changes, so
	 * every link to the pair and the page itself use the same file.
	 */
	private final HashMap<ObjectPair<ResourceName, String>, String> linkTargets;
	/**
	 * Holds pairs that already have a file name in linkTargets but no rendered page yet.
	 */
	private final HashSet<ObjectPair<ResourceName, String>> unknownLinks;
	private final RendererTheme theme;
	/**
	 * Counts generated link file names, so each new target in this viewer gets a distinct
	 * link-N.html.
	 */
	private int fileNr;
	
	public HTMLDescriptionViewer(HTMLSink sink, RendererTheme theme) {
		this.sink = sink;
		this.linkTargets = new HashMap<ObjectPair<ResourceName,String>, String>();
		this.unknownLinks = new HashSet<ObjectPair<ResourceName,String>>();
		this.fileNr = 0;
		this.theme = theme;
	}
	
	/**
	 * Returns the live set rather than a copy, so it changes as addDescription and
	 * newDescriptionLinkNode run.
	 */
	public Set<ObjectPair<ResourceName, String>> getUnknownLinks() {
		return unknownLinks;
	}

	public boolean hasUnknownLinks() {
		return !unknownLinks.isEmpty();
	}
	
	public void addDescription(ResourceName resource, String language, HTMLRendererNode description) {
		ObjectPair<ResourceName, String> key = new ObjectPair<ResourceName, String>(resource, language);
		// Removing the pair before rendering keeps it from being reported as unknown afterwards.
		unknownLinks.remove(key);
		// A linked pair starts a new page under its assigned name. Otherwise the description goes
		// into the sink's current page, and the pair is recorded as index.html so later links
		// point there.
		if (linkTargets.containsKey(key)) {
			sink.newHTML(linkTargets.get(key));
		} else {
			linkTargets.put(key, "index.html");
		}
		// Every page gets the same head with an inline style block for font family and size.
		sink.startHead("", false);
		sink.writeHTML("<style type=\"text/css\">");
		sink.writeHTML("body {font-family: Tahoma, Verdana, Arial, sans-serif}");
		sink.writeHTML("body {font-size: 9pt}");
		sink.writeHTML("table {font-size: 9pt}");
		sink.writeHTML("</style>");
		sink.startBody();
		// A null description renders a localized placeholder text that inserts the resource at
		// {0}.
		if (description == null) {
			((HTMLRendererNode) newTextNode(I18n.___3("No help currently available for resource '{0}'", resource))).render(sink);
		} else {
			description.render(sink);
		}
		sink.endBody();
		// Closes the page, so the next addDescription writes to a new document.
		sink.finishHTML();

	}
	
	@Override
	public ToggleNode newToggleNode(RendererNode collapsed, RendererNode expanded) {
		return new HTMLToggleNode((HTMLRendererNode) collapsed, (HTMLRendererNode) expanded);
	}
	
	@Override
	public DescriptionLinkNode newDescriptionLinkNode(ResourceName targetResource,
			String language, RendererNode child) {
		// For example, the first link to an unseen pair gets link-0.html, fileNr becomes 1 and the
		// pair becomes unknown. A later link to the same pair reuses link-0.html and does not add
		// it again.
		ObjectPair<ResourceName, String> rk = new ObjectPair<ResourceName, String>(targetResource, language);
		if (linkTargets.containsKey(rk)) {
			return new HTMLDescriptionLinkNode(
					targetResource,
					language,
					(HTMLRendererNode) child,
					linkTargets.get(rk));
		} else {
			String filename = "link-" + fileNr + ".html";
			fileNr ++;
			unknownLinks.add(rk);
			linkTargets.put(rk, filename);
			return new HTMLDescriptionLinkNode(
					targetResource,
					language,
					(HTMLRendererNode) child,
					filename);
		}
	}
	
	@Override
	public NopNode newNopNode() {
		return new HTMLNopNode();
	}
	
	@Override
	public ParagraphNode newParagraphNode(RendererNode child) {
		return new HTMLParagraphNode((HTMLRendererNode) child);
	}
	
	@Override
	public TableNode newTable(String[] headings,
			double[] relativeWidths, boolean showBorder, boolean showGrid,
			int alignment, RendererNode[][] content) {
		return new HTMLTableNode(headings, relativeWidths, showBorder, showGrid, alignment, content);
	}
	
	@Override
	public TreeNode newTreeNode(String[] headings,
			double[] relativeWidths, boolean showGrid,
			TreeNodeItem[] roots) {
		return null;
	}

	/**
	 * Builds on the inherited no-argument factory and then sets the text.
	 */
	@Override
	public TextNode newTextNode(String text) {
		TextNode result = newTextNode();
		result.setText(text);
		return result;
	}

	@Override
	public ToolTipNode newToolTipNode(RendererNode child, String toolTipText) {
		return new HTMLToolTipNode((HTMLRendererNode) child, toolTipText);
	}
	
	@Override
	public CollapseNode newCollapseNode(RendererNode child) {
		return new HTMLCollapseNode((HTMLRendererNode) child);
	}
	
	@Override
	public ExpandNode newExpandNode(RendererNode child) {
		return new HTMLExpandNode((HTMLRendererNode) child);
	}

	@Override
    public LineBreakNode newLineBreakNode() {
	    return new HTMLLineBreakNode();
    }

	/**
	 * Takes the locale from the theme's number locale.
	 */
	@Override
    public Locale getLocale() {
	    return theme.getNumberLocale();
    }
}
