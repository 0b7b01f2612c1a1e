/*
 * Base class for analyzers that decide at construction whether their issue is present and then
 * render a report tab. Subclasses implement initializeIssueDetected to set issueDetected, and
 * supply an issue name and short description. getIssueSummaryTR turns these into a summary row
 * only when an issue was detected, and getLink points at the same tab through a button id derived
 * from the tab name. Reasons are collected as category/message pairs, and small helpers wrap
 * values in colored or bold HTML.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.report.ReportUtil;
import com.sap.dbs.bo.hanaDumpAnalyzer.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractAnalyzer implements Analyzer {
    protected HanaDumpAnalyzerModel model = null;
    protected boolean issueDetected = false;
    protected String tabName = "";
    /**
     * Each entry is an unmodifiable two-element list holding the category, then the message, in
     * insertion order. The list only ever grows.
     */
    private List<List<String>> reasons = new ArrayList<>();

    public AbstractAnalyzer(HanaDumpAnalyzerModel model, String tabName) {
        this.model = model;
        this.tabName = tabName;
    }

    abstract protected void initializeIssueDetected();

    public String getTabName() {
        return tabName;
    }

    final public boolean isIssueDetected() {
        return issueDetected;
    }

    public String getLink() {
        return getLink(getTabName());
    }

    public String getLink(String text) {
        return ReportUtil.getLink(getLinkButtonId(), text);
    }

    /**
     * Returns an empty string when no issue was detected, so callers can concatenate the rows of
     * every analyzer without checking each one first.
     */
    public String getIssueSummaryTR() {
        if(isIssueDetected()) {
            return ReportUtil.getIssueSummaryTR(getLinkButtonId(), getIssueName(), getIssueShortDescription());
        }
        return "";
    }

    /**
     * Just a hidden button that does something when you click on the corresponding link
     */
    private String getLinkButtonId() {
        // The link and the summary row share this id. For tab "Blocked Script Analysis" it is
        // "Blocked Script Analysis Button", and a null tab name gives "null Button".
        return new StringBuilder(String.valueOf(getTabName())).append(" Button").toString();
    }

    /**
     * This information should be in short.
     */
    abstract protected String getIssueName();

    /**
     * This information should be in short.
     */
    abstract protected String getIssueShortDescription();

    final protected List<List<String>> getReasons() {
        return Collections.unmodifiableList(reasons);
    }

    /**
     *
     * @return true if there is only one reason found, otherwise return false with zero or 2+ reasons.
     */
    final protected boolean hasOnlyOneReason() {
        if(reasons != null && reasons.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty category or message drops the reason silently rather than storing a partial
     * pair.
     */
    final protected void appendReason(String category, String msg) {
        if(msg == null || msg.isEmpty()) {
            return;
        }
        if(category == null || category.isEmpty()) {
            return;
        }
        appendReason(reasons, category, msg);
    }

    final protected void appendReason(String msg) {
        if(msg == null || msg.isEmpty()) {
            return;
        }
        appendReason(reasons, msg);
    }

    private final void appendReason(List<List<String>> reasons, String msg) {
        // Numbers the reason by its position: with two reasons already stored, the next unnamed
        // one gets category "3". Named and numbered reasons share this count.
        String category = new StringBuilder().append(reasons.size() + 1).toString();
        appendReason(reasons, category, msg);
    }

    private final void appendReason(List<List<String>> reasons, String category, String msg) {
        List<String> line = new ArrayList<>();
        line.add(category);
        line.add(msg);
        reasons.add(Collections.unmodifiableList(line));
    }

    protected String setColor(String str, String color) {
        return new StringBuilder("<font color=")
                .append(color)
                .append(">")
                .append(str)
                .append("</font>")
                .toString();
    }

    protected String blue(Object obj) {
        return setColor(String.valueOf(obj), "blue");
    }

    protected String red(Object obj) {
        return setColor(String.valueOf(obj), "red");
    }

    protected String bold(Object str) {
        return StringUtil.wrapBold(String.valueOf(str));
    }

    protected String emBlue(Object obj) {
        // Null becomes empty text here, unlike blue, red and bold, which render it as "null".
        String str = obj == null ? "" : String.valueOf(obj);
        return blue(bold(StringUtil.plainTextToHtml(str)));
    }
}
