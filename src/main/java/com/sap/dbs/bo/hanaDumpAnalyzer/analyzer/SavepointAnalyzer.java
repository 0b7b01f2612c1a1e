/*
 * Builds the savepoint-blocked report tab from the model's recorded ConsistentChangeLock holder
 * info, pulling thread ids out of it with a "thr=" pattern. A stack flame graph with the blocker
 * highlighted is drawn when several ids are listed or when the single id is a known thread. Both
 * the holder-known and holder-unknown paths then call analyzeBlockedThreadsbyCCHLock, which adds a
 * reverse stack flame graph of the threads queued behind the savepoint and closes the collapsible
 * and the tab. The FlameGraphAnalyzer is created per analyze call and shared with that helper.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.FlameGraphAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SavepointAnalyzer implements Analyzer {
	private FlameGraphAnalyzer flamegraphAnalyzer;
	
	@Override
	public int analyze(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter, int expnum) throws IOException {
		
		flamegraphAnalyzer = new FlameGraphAnalyzer(model);
		htmlWriter.beginTabContent("Savepoint Blocked Analysis");
		htmlWriter.openCloseButton("Savepoint Blocker", true, "exp"+expnum);	
		htmlWriter.beginOpenCloseButtonContent("exp"+expnum,true);
		// Adds a space after every pipe; the spaced copy is both displayed and searched for thread
		// ids, while the emptiness test uses the raw text.
		String analysis = model.getSavepointBlockInfo().replace("|", "| ");
		expnum++;
		if (model.getSavepointBlockInfo().length()>0){
			htmlWriter.addParagraph("", "As Savepoint is blocked, The key question is to find out the one blocks the savepoint.\n"
					+ "The Savepoint has to wait for an exclusive ConsistentChangeLock while preparing to enter the critical phase. "
					+ "The ConsistentChangeLock is owned by the following thread(s):");
			htmlWriter.addAnalysis("", analysis, "textblock",null,null,false);
			
			String[] svgids = new String[2];
			String blockerThread = ""; 
			Pattern blockerPatter = Pattern.compile("thr=(\\d*)");
			Matcher matcher = blockerPatter.matcher(analysis);
			int count=0; 
			// Each find moves to the next "thr=" occurrence, so for "thr=12 ... thr=34"
			// blockerThread ends as "34" and count as 2. Because \d* also matches zero digits, a
			// bare "thr=" yields an empty id.
			while (matcher.find()){
				blockerThread = matcher.group(1);
				count++;
			}
		
			try{ // Long.parseLong fails if no valid blocker thread id was found
				// With more than one holder, the short-circuit skips both the parse and the
				// hasThread check. With no match, blockerThread stays "" and parseLong throws, so
				// the stack flame graph is not written.
				if (count>1 || model.hasThread(Long.parseLong(blockerThread))){				
						// With several holders, the id passed here is the last one found.
						String stackFlameGraph = flamegraphAnalyzer.createStackFlameGraph("stackFlame", "", false, true, false,blockerThread, 0, true,true);	
					
						String paragraph2 = "Please find the savepoint blocker call stack and thread information via the stack flame. The savepoint blocker is highlighted in purple:";
						htmlWriter.addParagraph("Stack Flame Graph", paragraph2);
						
						if (stackFlameGraph!=null && stackFlameGraph.length() >=1){
							htmlWriter.addScalingSVG("AnalyaisSummary", stackFlameGraph, "stackFlame");
							svgids[1]="stackFlame";
						}else {
							htmlWriter.addParagraph("Stack Flame Graph", "There is an error occured when creating the stack Flame Graph, please check the STACK_SHORT section manually from the runtimedump.");
						}	
				}
		
			}catch(Throwable e){}
			
			// Runs whether or not the stack flame graph was drawn, including after an exception
			// swallowed above.
			analyzeBlockedThreadsbyCCHLock(htmlWriter, svgids);

		}else{
			String[] svgids = new String[1];
			
			htmlWriter.addParagraph("", "As Savepoint is blocked, The key question is to find out the one blocks the savepoint.\n"
					+ "The Savepoint has to wait for an exclusive ConsistentChangeLock while preparing to enter the critical phase. "
					+ "Unfortunately, HANA was not able to record the consistent change lock holder when the runtime dump is recorded. "
					+ "Please analyze the stack Flame Graph manually");
			analyzeBlockedThreadsbyCCHLock(htmlWriter, svgids);			
		}
		
		return expnum;
	}
	
	/**
	 * Ends two divs, closing the collapsible and the tab that analyze began, so analyze must not
	 * close them itself. The flamegraphAnalyzer field must already be set by analyze. The reverse
	 * graph's id is recorded in svgids[0] in either outcome.
	 */
	private void analyzeBlockedThreadsbyCCHLock(HtmlWriter htmlWriter, String[] svgids) throws IOException{

			String reverseStack = flamegraphAnalyzer.createStackFlameGraph("reverseStackFlame", "", true, false, false,"", 3,true, true);
			String paragraph3 = "The waiting savepoint will block all subsequent shared and exclusive requests for ConsistentChangeLock and many threads can queue up. The following Reverse Stack Flame highlights the queued up threads blocked by savepoint in blue:";
			htmlWriter.addParagraph("Reverse Stack Flame Graph", paragraph3);
			// A null or empty result from createStackFlameGraph is treated as a failed render.
			if (reverseStack!=null && reverseStack.length() >=1){
				htmlWriter.addScalingSVG("AnalyaisSummary", reverseStack, "reverseStack");
			}else {
				htmlWriter.addParagraph("Reverse Stack Flame Graph", "There is an error occured when creating the reverse stack Flame Graph, please check the STACK_SHORT section manually from the runtimedump.");
			}
			svgids[0] = "reverseStack";
			htmlWriter.endDiv();htmlWriter.endDiv();
	}
}
