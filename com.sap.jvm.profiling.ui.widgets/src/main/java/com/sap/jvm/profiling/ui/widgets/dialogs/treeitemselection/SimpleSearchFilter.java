/*
 * Accepts a node only when every lowercased, space-separated search word occurs in the joined text
 * of the node and its ancestors.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

public class SimpleSearchFilter implements TreeViewer.NodesFilter{

	private String[] searchWords=new String[0];
	
	@Override
	public boolean accept(Node node) {
		Node currentNode=node;
		StringBuilder nodePathString = new StringBuilder();
		while (currentNode != null) {
			nodePathString.append(currentNode.getText().toLowerCase());
			nodePathString.append(" ");                
			currentNode = currentNode.getParent();
		}
		// Example: node "Foo" under "Bar" gives "foo bar ", which the search "bar fo" matches;
		// with no words, every node is accepted.
		for(String word:searchWords){
			if(nodePathString.indexOf(word)==-1) return false;
		}
		return true;
	}

	public void setSearchString(String newSearchString){
		searchWords = newSearchString==null||newSearchString.length()==0?new String[0]:newSearchString.toLowerCase().split(" ");
	}

	@Override
	public boolean forceExpand(Node node) {
		return searchWords.length>0;
	}
}
