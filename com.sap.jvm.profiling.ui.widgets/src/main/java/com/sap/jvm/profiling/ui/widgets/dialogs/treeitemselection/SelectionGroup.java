/*
 * Holds one selection group's title and its node list; the list is kept and changed in place, so
 * every caller of getGroupContent shares the same live content.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

import java.util.ArrayList;
import java.util.List;

/**
 * A group to select stuff into.
 * 
 */
public class SelectionGroup {
	private List<Node> groupContent = new ArrayList<Node>();
	private String groupTitle = "";

	public SelectionGroup() {
	}

	public String getGroupTitle() {
		return this.groupTitle;
	}

	public void setGroupTitle(String title) {
		this.groupTitle = title;
	}

	public List<Node> getGroupContent() {
		return this.groupContent;
	}

	/**
	 * Copies into the existing list instead of replacing it, so lists already returned by
	 * getGroupContent keep seeing the new content.
	 */
	public void setGroupContent(List<Node> newGroupContent) {
		this.groupContent.clear();
		this.groupContent.addAll(newGroupContent);
	}
}
