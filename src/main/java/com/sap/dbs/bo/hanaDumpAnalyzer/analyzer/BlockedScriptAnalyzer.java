/*
 * Reports a runtime dump that was produced because a watched script ran past its time threshold.
 * The constructor takes the process info and the potential long-running scripts from the model and
 * builds a GarbageCollectionAnalyzer on the same model. It then decides whether the dump is of
 * this kind from the file name or from M_DEV_CONTEXTS. analyze writes the tab: a fixed explanation
 * and script list, a pointer to the garbage collection tab when that analyzer found an issue,
 * general advice, and a flame graph of the matched script processes when one can be built.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;
import com.sap.dbs.bo.hanaDumpAnalyzer.Util;
import com.sap.dbs.bo.hanaDumpAnalyzer.model.MDevContexts;
import com.sap.dbs.bo.hanaDumpAnalyzer.model.ProcessInfo;
import com.sap.dbs.bo.hanaDumpAnalyzer.model.ProcessInfoChains;
import com.sap.dbs.bo.hanaDumpAnalyzer.model.ProcessInfoItem;
import com.sap.dbs.bo.hanaDumpAnalyzer.report.KBAs;
import com.sap.dbs.bo.hanaDumpAnalyzer.report.ReportUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlockedScriptAnalyzer extends AbstractAnalyzer {
    /**
     * Command text searched for in the DETAIL column of M_DEV_CONTEXTS. Its presence marks the
     * dump as a blocked-script dump.
     */
    private static final String TRIGGER_CMD_OF_BLOCKED_SCRIPT = "runtimedump dump --suffix blocked_script";

    /**
     * These defaults stay in place when the model is null, so analyze still runs with an empty
     * script list.
     */
    private List<ProcessInfoItem> longRunningScripts = new ArrayList<>();
    private ProcessInfo processInfo = new ProcessInfo();
    /**
     * Built from the same model only to read its detection result and to link to its tab.
     */
    private GarbageCollectionAnalyzer gcAnalyzer = null;
    private boolean filenameMatched = false;
    private boolean mDevContextsMatched = false;

    public BlockedScriptAnalyzer(HanaDumpAnalyzerModel model) {
        super(model, "Blocked Script Analysis");
        gcAnalyzer = new GarbageCollectionAnalyzer(model);
        if(model != null) {
            this.processInfo = model.getProcessInfo();
            this.longRunningScripts = processInfo.getPotentialLongRunningScripts();
        }
        // Detection runs once, here, so changes made to the model after construction are not
        // reflected in issueDetected.
        initializeIssueDetected();
    }

    @Override
    protected String getIssueName() {
        return "Long-running Scripts";
    }

    @Override
    protected String getIssueShortDescription() {
        return new StringBuilder("Some scripts run longer than a configured threshold (default: 30 seconds) as documented on ")
                .append(KBAs.HANA_RTE_FAQ_SHORT)
                .append(".")
                .toString();
    }

    @Override
    public int analyze(HanaDumpAnalyzerModel modelAsParameter, HtmlWriter htmlWriter, int i) throws Exception {
        // Opens the tab and a collapsible section keyed "exp" plus the incoming index. The index
        // is advanced once, so the return value is one past the id used here. Content comes from
        // the model given to the constructor, not from modelAsParameter.
        htmlWriter.beginTabContent(this.tabName);
        htmlWriter.openCloseButton(this.tabName, true, "exp" + i);
        htmlWriter.beginOpenCloseButtonContent("exp" + i, true);
        i++;

        String description = new StringBuilder(
                "This runtime dump is triggered automatically when one of the following scripts runs longer than a configured threshold (default parameter value: 30 seconds). Please also check ")
                .append(KBAs.HANA_RTE_FAQ_SHORT)
                .append(" for more information.")
                .toString();
        htmlWriter.addParagraphNoEncode("", description);
        List<String> scriptList = Arrays.asList(
                "landscapeHostConfiguration.py",
                "systemReplicationStatus.py",
                "getTakeoverRecommendation.py",
                "hdbnsutil -sr_state | -sr_stateConfiguration | -sr_stateHostMapping"
        );
        // The script names are joined with <br> into a single table cell.
        ReportUtil.insertTable(htmlWriter, String.join("<br>", scriptList), "Potential Long-running Scripts");
        htmlWriter.htmlNewLine();

        if(gcAnalyzer.issueDetected) {
            htmlWriter.writeHtml(new StringBuilder("In this case, a ").append(gcAnalyzer.getLink("garbage collection")).append(" issue is found ").toString());
            htmlWriter.writeHtml(" and the symptom of the long-running scripts could be a victim of the garbage collection issue. ");
            htmlWriter.writeHtml(new StringBuilder("Please go ").append(gcAnalyzer.getLink("there")).append(" and check the details.").toString());
            htmlWriter.htmlNewLine(2);
        }

        // The wording changes so the advice reads as additional when the garbage collection
        // paragraph was written above it.
        String alsoLabel = gcAnalyzer.isIssueDetected() ? "also " : "";
        String generalSuggestion = new StringBuilder("Please ").append(alsoLabel)
                .append("check whether there is an issue on the script side. ")
                .append("Be aware that this runtime dump doesn't necessarily indicate an issue. ")
                .append("It is mainly generated to have complementary information in case something should be checked on HANA side. ")
                .toString();
        htmlWriter.writeHtml(generalSuggestion);

        // The chains are built even when no script was found. The graph is shown only when scripts
        // exist and the graph text is non-empty.
        ProcessInfoChains chains = new ProcessInfoChains(longRunningScripts, model);
        String flameGraph = chains.createStackFlameGraph();
        if(isLongRunningScriptFound() && !flameGraph.isEmpty()) {
            htmlWriter.writeHtml("Here is the process graph of the potential long-running script(s) found in the runtime dump process info section.");
            htmlWriter.htmlNewLine(2);
            htmlWriter.addScalingSVG("longRunningScriptsStackFlame", flameGraph, "longRunningScriptsStackFlame");
        }
        htmlWriter.htmlNewLine(2);

        // Closes the collapsible content and then the tab content opened at the start, in reverse
        // order.
        htmlWriter.endDiv();
        htmlWriter.endDiv();

        return i;
    }

    private boolean isLongRunningScriptFound() {
        return !longRunningScripts.isEmpty();
    }

    @Override
    protected void initializeIssueDetected() {
        // With no model, both helper checks return false, so issueDetected ends up false either
        // way.
        if(model == null) {
            issueDetected = false;
        }
        filenameMatched = isFileNameMatched();
        mDevContextsMatched = isMDevContextsMatched();
        // A mismatch between the two signals is only traced as a warning. Either signal alone
        // still marks the issue; for example, a file name containing "blocked_script" with no
        // matching M_DEV_CONTEXTS row counts as detected.
        if(filenameMatched && !mDevContextsMatched) {
            Util.trcWarn("BlockedScriptAnalyzer - The filename is blocked_script runtime dump, but the corresponding information in M_DEV_CONTEXTS is not found.");
        }
        if(!filenameMatched && mDevContextsMatched) {
            Util.trcWarn("BlockedScriptAnalyzer - Based on M_DEV_CONTEXTS, it is blocked_script runtime dump, but the filename does not contains 'blocked_script'.");
        }
        issueDetected = filenameMatched || mDevContextsMatched;
    }

    private boolean isFileNameMatched() {
        if(model == null) {
            return false;
        }
        String filename = model.getFileName();
        // The check is case-insensitive, so "Blocked_Script" in the name also matches.
        if(filename != null && filename.toLowerCase().contains("blocked_script")) {
            return true;
        }
        return false;
    }

    private boolean isMDevContextsMatched() {
        if(model == null) {
            return false;
        }
        MDevContexts sview = model.getMDevContexts();
        return sview.hasColumnThatContainsT("DETAIL", TRIGGER_CMD_OF_BLOCKED_SCRIPT);
    }

}
