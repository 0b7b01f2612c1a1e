/*
 * Detects and reports time spent in huge-alignment garbage collection. At construction it scans
 * the model's stack list for the fully qualified collectGarbageHugeAlignment method and sets
 * issueDetected on the first stack that contains it. analyze writes a tab with a description, a
 * table of reference documents, and a nested collapsible section holding up to two flame graphs
 * from the model's stack model: one limited to stacks with that method and one of all stacks.
 * BlockedScriptAnalyzer also constructs it, only to read the detection result and to link to this
 * tab.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HanaStack;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;
import com.sap.dbs.bo.hanaDumpAnalyzer.report.KBAs;
import com.sap.dbs.bo.hanaDumpAnalyzer.report.ReportUtil;

import java.io.IOException;
import java.util.List;

public class GarbageCollectionAnalyzer extends AbstractAnalyzer {
    public static final String METHOD_collectGarbageHugeAlignment               = "collectGarbageHugeAlignment";
    /**
     * This full name is what gets matched, so a stack must contain the class-qualified form, not
     * just the bare method name.
     */
    public static final String METHOD_collectGarbageHugeAlignment_FULL_NAME     = "MemoryManager::MemoryPool::" + METHOD_collectGarbageHugeAlignment;

    public GarbageCollectionAnalyzer(HanaDumpAnalyzerModel model) {
        super(model, "Garbage Collection Analysis");
        // Detection runs once, here; stacks added to the model later are not seen.
        initializeIssueDetected();
    }

    @Override
    public int analyze(HanaDumpAnalyzerModel modelAsParameter, HtmlWriter htmlWriter, int i) throws Exception {
        // Uses two "exp" ids, i and i+1, and returns i+2. The content is drawn from the
        // constructor's model, not from modelAsParameter.
        htmlWriter.beginTabContent(this.tabName);
        htmlWriter.openCloseButton(this.tabName, true, "exp" + i);
        htmlWriter.beginOpenCloseButtonContent("exp" + i, true);
        i++;

        insertDescription(htmlWriter);

        /* Call Stacks and Flame Graph */
        htmlWriter.openCloseButton("Call Stack and Flame Graph", "h3", true, "exp" + i);
        htmlWriter.beginOpenCloseButtonContent("exp" + i, true);
        i++;
        insertFlameGraph(htmlWriter);
        htmlWriter.writeHtml("<br>");

        // Closes the nested call stack section. The next two endDiv calls close the outer
        // collapsible content and then the tab.
        htmlWriter.endDiv();

        htmlWriter.writeHtml("<br>");
        htmlWriter.endDiv();
        htmlWriter.endDiv();

        return i;
    }

    private void insertDescription(HtmlWriter hw) {
        hw.writeHtml(
            new StringBuilder("The method ")
            .append(emBlue("collectGarbageHugeAlignment"))
            .append(" is found on the call stacks. ")
            .toString()
        );
        hw.writeHtml("When garbage collection is dominated by this method, ");
        hw.writeHtml("time is spent on the particularly expensive garbage collection of huge alignment memory. ");
        hw.writeHtml("Because of this issue, the system might be unresponsive for some seconds. ");
        hw.writeHtml("Please check the following documents for more information.");

        hw.writeHtml("<br><br>");
        String docs = new StringBuilder("Here are the documents for method ")
            .append(METHOD_collectGarbageHugeAlignment_FULL_NAME)
            .append(".")
            .append("<br><br>")
            .append(KBAs.GC_MEMORY_PERFORMANCE_2953186_LONG.wrapLiWithIndent().toString())
            .append(KBAs.HANA_LOCK_FAQ_LONG.wrapLiWithIndent().toString())
            .toString();
        ReportUtil.insertTable(hw, docs, "KBAs & Notes");
        hw.writeHtml("<br>");
    }

    private void insertFlameGraph(HtmlWriter htmlWriter) throws IOException {
        /* Flame graph of stacks with the given method */
        String flameGraphOfMatched = model.getStackModel().getFlameGraph((hanaStack) -> {
            return hanaStack.getStack().contains(METHOD_collectGarbageHugeAlignment_FULL_NAME);
        });
        if (!flameGraphOfMatched.isEmpty()) {
            String messageOfMatched = new StringBuilder()
                .append("Here is the flame graph of the thread call stack(s) having this method.")
                .toString();
            htmlWriter.addParagraphNoEncode("", messageOfMatched);
            htmlWriter.addScalingSVG("stackFlameGraphForGC", flameGraphOfMatched, "stackFlameGraphForGC");
        }

        /* Flame graph of all the stacks */
        String flameGraph = model.getStackModel().getFlameGraph();
        // Each graph is written only when its text is non-empty, so either graph, both or neither
        // may appear.
        if (!flameGraph.isEmpty()) {
            String message = "Here is the flame graph of all the thread call stacks.";
            htmlWriter.addParagraphNoEncode("", message);
            htmlWriter.addScalingSVG("stackFlameGraphForGC", flameGraph, "stackFlameGraphForGC");
        }
    }

    @Override
	protected void initializeIssueDetected() {
		// With no model, issueDetected keeps its default of false.
		if (this.model == null) {
			return;
        }
        List<HanaStack> stacks = model.getStackList();
        if(stacks != null && !stacks.isEmpty()){
            for (HanaStack s : stacks) {
                String stackStr = s.getStack();
                // A null stack text is skipped, and the loop stops at the first match.
                if(stackStr != null && stackStr.contains(METHOD_collectGarbageHugeAlignment_FULL_NAME)) {
                    this.issueDetected = true;
                    break;
                }
            }
        }
	}

    @Override
    protected String getIssueName() {
        return "Garbage Collection";
    }

    @Override
    protected String getIssueShortDescription() {
        return "A garbage collection issue is detected.";
    }

}
