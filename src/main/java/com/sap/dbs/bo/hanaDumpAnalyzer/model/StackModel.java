/*
 * Gives filtered or unfiltered access to the stack list of the dump model and renders a list of
 * stacks as a flame graph through FlameGraphAnalyzer. When the model is null or the analyzer could
 * not be created, each method returns an empty list or "".
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.model;

import com.sap.dbs.bo.hanaDumpAnalyzer.FlameGraphAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HanaStack;
import com.sap.dbs.bo.hanaDumpAnalyzer.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StackModel {
	
	private HanaDumpAnalyzerModel model = null;
	private FlameGraphAnalyzer fgAnalyzer = null;
	
	public StackModel(HanaDumpAnalyzerModel model) {
		this.model = model;
		// A failure here is only traced; fgAnalyzer stays null, and isValid then turns every call
		// into an empty result.
		try {
			fgAnalyzer = new FlameGraphAnalyzer(model);
		} catch (IOException e) {
			Util.trcThrowable(e);
		}
	}
	
	
	public List<HanaStack> getStackList() {
		if (!isValid()) {
			return new ArrayList<HanaStack>();
		}
		// A read-only view of the model's list, unlike the filtered overload, which returns a new
		// list.
		return Collections.unmodifiableList(model.getStackList());
	}
	
	
	public List<HanaStack> getStackList(Predicate<HanaStack> filter) {
		// A null filter returns an empty list, not the full stack list.
		if (!isValid() || filter == null) {
			return new ArrayList<HanaStack>();
		}
		return model.getStackList().stream()
				         .filter(filter)
				         .collect( Collectors.toList() );
	}
	
	
	public String getFlameGraph() {
		return getFlameGraph( getStackList() );
	}
	
	
	public String getFlameGraph(Predicate<HanaStack> filter) {
		return getFlameGraph( getStackList(filter) );
	}
	
	
	/**
	 * An IOException during rendering is traced, and "" is returned instead.
	 */
	private String getFlameGraph(List<HanaStack> stacks) {
		if (!isValid()) {
			return "";
		}
		String result = "";
		try {
			result = fgAnalyzer.createStackFlameGraph(stacks);
		} catch (IOException e) {
			Util.trcThrowable(e);
		}
		return result;
	}
	
	private boolean isValid() {
		if ( null == model      ||
			 null == fgAnalyzer    ) {
			return false;
		}
		return true;
	}

}
