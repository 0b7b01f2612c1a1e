/*
 * Picks the leaf processes out of a list of process items and turns each one's parent chain into a
 * flame graph stack. The constructor keeps every item that is not an ancestor of another item in
 * the list. getStackTraces walks each leaf up to its root through the owning ProcessInfo.
 * createStackFlameGraph hands those stacks to FlameGraphAnalyzer and returns the rendered result.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.model;

import com.sap.dbs.bo.hanaDumpAnalyzer.ColorSchemeHana;
import com.sap.dbs.bo.hanaDumpAnalyzer.FlameGraphAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.rca.FlameGraphLibrary.ColorScheme;
import com.sap.rca.FlameGraphLibrary.StackTraceInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ProcessInfoChains {
	
	private HanaDumpAnalyzerModel model = null;
	/**
	 * Items that are no ancestor of any other item in the constructor's list; ancestry itself is
	 * resolved through ProcessInfo, not through that list.
	 */
	private List<ProcessInfoItem> leafItems = new ArrayList<>();
	
	public ProcessInfoChains(List<ProcessInfoItem> items, HanaDumpAnalyzerModel model) {
		this.model = model;
		for (ProcessInfoItem item : items) {
			if ( !item.inOnTheAncestorPathOf(items) ) {
		    	leafItems.add(item);
		    }
		}
	}
	
	
	public int size() {
		return leafItems.size();
	}
	
	
	public List<ProcessInfoItem> getLeafItems() {
		List<ProcessInfoItem> result = new ArrayList<ProcessInfoItem>();
		result.addAll(leafItems);
		return result;
	}
	
	
	/**
	 * Each stack runs root first down to the leaf, as getAncestorListToMe returns it. The frame
	 * names depend on model, so this needs a non-null model.
	 */
	public ArrayList<StackTraceInfo> getStackTraces() {
		ArrayList<StackTraceInfo> stackTraces = new ArrayList<StackTraceInfo>();
		for (ProcessInfoItem temp : leafItems) {
			List<ProcessInfoItem> chains = temp.getAncestorListToMe();
			List<String> frames = chains.stream()
					                    .map(e -> getFlameGraphFrameName(e))
					                    .collect(Collectors.toList());
	        // Every chain gets weight 1, so each leaf process counts once in the graph.
	        StackTraceInfo sti = new StackTraceInfo(frames.toArray(new String[0]), 1L);
	        stackTraces.add(sti);
		}
		return stackTraces;
	}
	
	
	private String getFlameGraphFrameName(ProcessInfoItem e) {
		// Replacing ';' with this full-width semicolon keeps a command such as "a;b" as one frame
		// rather than splitting it into two.
		String target = "\uff1b"; // In FlameGraph, it will use ";" to split function names into multiple items.
		String command = e.getCommand();
		if (model.getProcessInfo().getLongRunningCommandStringFilter().test(command)) {
			// Long-running scripts matched by the ProcessInfo filter get a colour tag prefix, so
			// they stand out in the graph.
			command = "[Color=#87CEFA]" + command;
		}
		return command.replaceAll(";", target) + " (PID:" + e.getPid() + ")";
	}
	
	
	/**
	 * Returns "" without a model or when there are no leaf chains; an IOException from building
	 * FlameGraphAnalyzer or from rendering is passed to the caller.
	 */
	public String createStackFlameGraph() throws IOException {
		if (null == model) {
			return "";
		}
		
		ArrayList<StackTraceInfo> stackTraces = getStackTraces();
		if (stackTraces.isEmpty()) {
			return "";
		}
		
		String title              = "The Process Chain of Long-running Scripts";
		String subTitle           = "";
		String flamegraphName     = "longRunningScriptsStackFlame";
		File   flameGraphFile     = null;
		String unit               = "";
		ColorScheme colorScheme   = new ColorSchemeHana(true);
		boolean reverseStack      = false;
		String idExtractor        = "";
        boolean scalable          = true;
        boolean inline            = true;
        
        FlameGraphAnalyzer fgAnalyzer = new FlameGraphAnalyzer(model);
     	String flameGraph = fgAnalyzer.runFlameGraphCommand(title, subTitle, flamegraphName,
     			                                            stackTraces, flameGraphFile, unit,
     			                                            colorScheme, reverseStack, idExtractor,
     			                                            scalable, inline);

		return flameGraph;
	}

}
