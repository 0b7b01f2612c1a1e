/*
 * Builds, once at construction, two text fragments for a flame-graph SVG: a style block with a
 * vertical background gradient and a hover rule for frame groups, and a script block that handles
 * hover details, zoom, unzoom and regex search in the browser. The constructor writes the caller's
 * layout numbers, colours and item label straight into the script as literals, so each generated
 * script belongs to one svgID and one set of parameters. In the browser the script keeps per-graph
 * state in global window maps keyed by svg id, so several graphs on one page share the functions
 * but not their state. Callers read the finished fragments through getJavascript and getStyle.
 */
package com.sap.rca.FlameGraphLibrary;

import java.util.ArrayList;

/**
 * Holds the generated script and style text; both builders are filled completely in the
 * constructor and only read afterwards.
 */
public class JavascriptSVG {
    private StringBuilder javascript = new StringBuilder("");
    private StringBuilder style = new StringBuilder("");
    /**
     * Appended after every generated line so the emitted SVG text stays line-oriented and
     * readable.
     */
    private String newLine = "\n";
    /**
     * reverse marks an inverted graph only when it equals 1, widthPadding is the left and right
     * margin in SVG units, minWidthHide and rectMinWidthF multiply into the per-character width
     * estimate, increaseF adds width per wide character, searchColor is the fill for matches, and
     * scalableWidth selects where the graph width is read from.
     */
    public JavascriptSVG(String svgID, String itemType, int minWidthHide, double rectMinWidthF, double widthPadding, double increaseF, int reverse, String searchColor, boolean inlineString, boolean scalableWidth) {


        // Top and bottom stop colours of the background gradient, placed at 10% and 90% of the
        // height.
        String backgroundColor1 = "#eeeeef";
        String backgroundColor2 = "#eeeee0";
        // Java escaping yields the regex \([^\(]*\)$, which updateTextString uses to drop a
        // trailing parenthesised group from a title, e.g. "run (42 samples)" is shown as "run ".
        String updateTxtStr = "\\([^\\(]*\\)$";


        style.append(newLine);              //Style
        style.append("<defs >" + newLine);
        // The gradient id carries the svgID so several graphs in one document get distinct ids.
        style.append("    <linearGradient id=\"background_" + svgID + "\" y1=\"0\" y2=\"1\" x1=\"0\" x2=\"0\" >" + newLine);
        style.append("        <stop stop-color=\"" + backgroundColor1 + "\" offset=\"10%\" />" + newLine);
        style.append("        <stop stop-color=\"" + backgroundColor2 + "\" offset=\"90%\" />" + newLine);
        style.append("    </linearGradient>" + newLine);
        style.append("</defs>" + newLine);
        style.append("<style type=\"text/css\">" + newLine);
        // The hover rule targets class func_g, the same class that search() requires before it
        // treats a group as a frame.
        style.append("    .func_g:hover { stroke:black; stroke-width:0.5; cursor:pointer; }" + newLine);
        style.append("</style>" + newLine);
        style.append(newLine);
        javascript.append(newLine);         //Javascript
        javascript.append("<script type=\"text/ecmascript\">" + newLine);
        // The CDATA wrapper keeps characters such as < and & in the script from being parsed as
        // XML; the matching close is emitted at the end under the same condition, so both checks
        // must stay in sync.
        if(!inlineString) javascript.append("<![CDATA[" + newLine);
        javascript.append("    // Javascript for svg file" + newLine);
        javascript.append("    // Used to control flame graph operations, e.g. zoom in/out, search, etc" + newLine);
        // Each map is created only when absent, so a second graph's script on the same page does
        // not wipe the entries already stored for earlier svg ids.
        javascript.append("    if(typeof window.flameGraph == \"undefined\") window.flameGraph={};                     // global flame graph elements (contained width, it is a hashmap for each svgId)" + newLine);
        javascript.append("    if(typeof window.searchButton == \"undefined\") window.searchButton={};                 // global searching button hashmap for each svgId" + newLine);
        javascript.append("    if(typeof window.detailedTextField == \"undefined\") window.detailedTextField={};       // global detailed text box (on the bottom of graph) hashmap for each svgId" + newLine);
        javascript.append("    if(typeof window.matchedTextField == \"undefined\") window.matchedTextField={};         // global matched text box (on the right of detailed text box) hashmap for each svgId" + newLine);
        javascript.append("    if(typeof window.isSearching == \"undefined\") window.isSearching={};                   // global hashmap for each svg whether it is in searching mode or not" + newLine);
        javascript.append("    if(typeof window.revertGraph == \"undefined\") window.revertGraph={};                   // global hashmap for each svg whether the flame graph is reverted or not" + newLine);
        javascript.append(newLine);
        // zoom reads this flag to decide whether ancestors have a larger or a smaller y than the
        // clicked frame.
        if(reverse == 1) {
            javascript.append("    revertGraph['" + svgID + "'] = 1;" + newLine);
        } else {
            javascript.append("    revertGraph['" + svgID + "'] = 0;" + newLine);
        }
        // Entry point per graph: returns at once when svgId is undefined, then caches the elements
        // found under the id conventions svgId + "_search", "_details" and "_matched"; those
        // elements must exist, since firstChild on a missing element throws. A non-empty hlString
        // is searched immediately, so the graph opens already highlighted.
        javascript.append("    function init(evt, hlString, svgId) { //init function used to initialize the variables" + newLine);
        javascript.append("        if(svgId == undefined) return;" + newLine);
        // With scalableWidth the cache holds the svg_width attribute string, otherwise the svg
        // element itself; zoomParentNode and zoom read the width in the matching way, so all three
        // branches must follow the same flag.
        if(scalableWidth) {
        javascript.append("        flameGraph[svgId] = document.getElementById(svgId).getAttribute(\"svg_width\");   // get flame graph width by internal svg label \"svg_width\"" + newLine);
        } else {
        javascript.append("        flameGraph[svgId] = document.getElementById(svgId);   // get flame graph by tag \"svg\"" + newLine);
        }
        javascript.append("        searchButton[svgId] = document.getElementById(svgId + \"_search\");               // get search button" + newLine);                    // search button
        javascript.append("        detailedTextField[svgId] = document.getElementById(svgId + \"_details\").firstChild;      // get details text box" + newLine);              // details box
        javascript.append("        matchedTextField[svgId] = document.getElementById(svgId + \"_matched\");  // get matched text box " + newLine);                     // match % text box
        javascript.append("        isSearching[svgId] = 0;        // not searching" + newLine);
        javascript.append("        if(hlString.length != 0) search(hlString, svgId); // if needed -> highlight string with search function when creating flame graph " + newLine);
        javascript.append("    }" + newLine);
        // Emits the last entry of ScalableVectorGraphics.getInitStatements() as a top-level
        // statement right after init is defined; get(size - 1) throws IndexOutOfBoundsException if
        // that list is empty.
        ArrayList<String> initCalls = ScalableVectorGraphics.getInitStatements();
        javascript.append("    " + initCalls.get(initCalls.size() - 1) + " " + newLine);
        javascript.append(newLine);
        
        javascript.append("    function jumpToPage(title) { // jump to formatted dev trace page" + newLine);
        // Each backslash in the pattern is doubled so it survives inside a single-quoted
        // JavaScript string, e.g. \d+ is written as \\d+ and the script parser reads it back as
        // \d+.
        javascript.append("        var reg = new RegExp('" + FlameGraphParameters.linkerExtractorPattern.replace("\\", "\\\\") + "');" + newLine);
        javascript.append("        var pageNo = reg.exec(title);" + newLine);
		javascript.append("        if(pageNo == null) {alert('target not found.'); return;}" + newLine);
		// The whole match, with "_html" appended, is handed to showDevTrace, a global the hosting
		// page has to provide.
		javascript.append("        showDevTrace('' + pageNo[0] + '_html');" + newLine);
		javascript.append("    }" + newLine);
		// Hover handler: writes itemType followed by the frame's title into the details text node;
		// a non-empty id also calls highlightFrame on the parent window, so that only works when
		// the SVG is embedded in a page defining it.
		javascript.append("    function s(node, id, svgId) { // mouse-over action" + newLine);
		javascript.append("        detailedTextField[svgId].nodeValue = \"" + itemType + "\" + getTitleText(node);  // show the text of current choosing node" + newLine);
		javascript.append("        if(id.length != 0) window.parent.highlightFrame(id);" + newLine);
		javascript.append("    }" + newLine);
		// Reverses s: the details line becomes a single space and the parent window's highlight
		// for a non-empty id is removed.
		javascript.append("    function c(id, svgId) { // mouse-out action" + newLine);
		javascript.append("        detailedTextField[svgId].nodeValue = ' ';" + newLine);
		javascript.append("        if(id.length != 0) window.parent.unhighlightFrame(id);" + newLine);
		javascript.append("    }" + newLine);
		// Reads the text of the first title child; a group without a title makes the firstChild
		// access throw.
		javascript.append("    function getTitleText(e) { //return the title string of the e node" + newLine);
		javascript.append("        var text = findChild(e, \"title\").firstChild.nodeValue;" + newLine);
		javascript.append("        return (text);" + newLine);
		javascript.append("    }" + newLine);
		// Compares tagName exactly with name and, when attr is not given, returns the first
		// matching child; with no match it returns undefined.
		javascript.append("    function findChild(e, name, attr) { // looking for the child (of e) whose name is equal to \"name\"" + newLine);
		javascript.append("        var children = e.childNodes;" + newLine);
		javascript.append("        for(var i=0; i<children.length;i++) {" + newLine);
        javascript.append("            if(children[i].tagName == name) { " + newLine);
        javascript.append("                if(attr == undefined) return children[i]; //return the child node" + newLine);
        javascript.append("                else children[i].attributes[attr].value; // if attr is inputed, return the attr value of this child node" + newLine);
        javascript.append("            }" + newLine);
        javascript.append("        }" + newLine);
        javascript.append("        return;" + newLine);
		javascript.append("    }" + newLine);
		javascript.append(newLine);
        // Walks the whole subtree and restores x and width from the _orig_ copies saved while
        // zooming; nodes that never had copies keep their values.
        javascript.append("    function zoomResetGraph(e) { //reset the zoom with recursion" + newLine);
        javascript.append("        if(e.attributes != undefined) {" + newLine);
        javascript.append("            origLoad(e, \"x\");" + newLine);
        javascript.append("            origLoad(e, \"width\");" + newLine);
        javascript.append("        }" + newLine);
        javascript.append("        if(e.childNodes == undefined) return;" + newLine);
        javascript.append("        else for(var i=0, c=e.childNodes; i<c.length; i++)" + newLine);
        javascript.append("            zoomResetGraph(c[i]);" + newLine);
		javascript.append("    }" + newLine);
		// Rescales one subtree into the zoomed view, keeping the first saved x and width so
		// repeated zooms still reset to the unzoomed layout.
		javascript.append("    function zoomChildNode(e, x, ratio) {" + newLine);
        javascript.append("        if(e.attributes != undefined) {" + newLine);
        javascript.append("            if(e.attributes[\"x\"] != undefined) {" + newLine);
        javascript.append("                origSave(e, \"x\");" + newLine);
        // For elements one level below the node passed from zoom, the recursion has already
        // subtracted widthPadding, so this works out to (x - xmin) * ratio + widthPadding; e.g.
        // padding 10, xmin 110, ratio 23.6 moves a rect at x 120 to (120 - 110) * 23.6 + 10 = 246.
        javascript.append("                e.attributes[\"x\"].value = (parseFloat(e.attributes[\"x\"].value) - x - " + widthPadding + ") * ratio + " + widthPadding  +";" + newLine);
        javascript.append("                if(e.tagName == \"text\") {" + newLine);
        javascript.append("                    var cv = findChild(e.parentNode, \"rect\", \"x\");" + newLine);
        javascript.append("                    if(cv != undefined) e.attributes[\"x\"].value =  + 3;" + newLine);
        javascript.append("                }" + newLine);
        javascript.append("            }" + newLine);
        javascript.append("            if(e.attributes[\"width\"] != undefined) {" + newLine);
        javascript.append("                origSave(e, \"width\");" + newLine);
        // Widths scale by the same ratio, so a 50-wide clicked frame at ratio 23.6 becomes 1180
        // wide.
        javascript.append("                e.attributes[\"width\"].value = parseFloat(e.attributes[\"width\"].value) * ratio;" + newLine);
        javascript.append("            }" + newLine);
        javascript.append("         }" + newLine);
        javascript.append("         if(e.childNodes == undefined) return;" + newLine);
        javascript.append("         for(var i=0, c=e.childNodes; i<c.length; i++)" + newLine);
        // Passing x - widthPadding down cancels the widthPadding subtracted in the formula for
        // each child level, keeping the left margin.
        javascript.append("            zoomChildNode(c[i], x-" + widthPadding + ", ratio);" + newLine);
		javascript.append("    }" + newLine);
        // Stretches an ancestor of the clicked frame to the full drawable width: x becomes
        // widthPadding and width becomes graph width minus two paddings, e.g. 1200 wide with
        // padding 10 gives x 10 and width 1180.
        javascript.append("    function zoomParentNode(e, svgId) {" + newLine);
        javascript.append("        if (e.attributes) {" + newLine);
        javascript.append("            if (e.attributes[\"x\"] != undefined) {" + newLine);
        javascript.append("                origSave(e, \"x\");" + newLine);
        javascript.append("                e.attributes[\"x\"].value = " + widthPadding + ";" + newLine);
        javascript.append("            }" + newLine);
        javascript.append("            if (e.attributes[\"width\"] != undefined) {" + newLine);
        javascript.append("                origSave(e, \"width\");" + newLine);
        if(scalableWidth) {
            // parseInt on the svg_width string drops any fractional part before the paddings are
            // subtracted.
            javascript.append("                e.attributes[\"width\"].value = parseInt(flameGraph[svgId]) - (" + widthPadding + "*2);" + newLine);
        } else {
            javascript.append("                e.attributes[\"width\"].value = parseInt(flameGraph[svgId].width.baseVal.value) - (" + widthPadding + "*2);" + newLine);
        }
        javascript.append("            }" + newLine);
        javascript.append("        }" + newLine);
        javascript.append("        if (e.childNodes == undefined) return;" + newLine);
        javascript.append("        for(var i=0, c=e.childNodes; i<c.length; i++)" + newLine);
        javascript.append("            zoomParentNode(c[i], svgId);" + newLine);
        javascript.append("    }" + newLine);
        javascript.append(newLine);
        // Click handler: hides the elements of class svgId_hlFrames, takes the clicked rect's x,
        // width and y, and rescales every group so the clicked frame fills the drawable width.
        javascript.append("    function zoom(node, svgId) {" + newLine);
        javascript.append("        var frames = document.getElementsByClassName(svgId + '_hlFrames');" + newLine);
        javascript.append("        for(var i=0; i<frames.length; i++)" + newLine);
        javascript.append("            frames[i].style['display'] = \"none\";" + newLine);
        javascript.append("        var attr = findChild(node, \"rect\").attributes;" + newLine);
        javascript.append("        var width = parseFloat(attr[\"width\"].value);" + newLine);
        javascript.append("        var xmin = parseFloat(attr[\"x\"].value);" + newLine);
        javascript.append("        var xmax = parseFloat(xmin + width);" + newLine);
        javascript.append("        var ymin = parseFloat(attr[\"y\"].value);" + newLine);
        if(scalableWidth) {
            // Example: graph width 1200, padding 10, clicked width 50 gives ratio (1200 - 20) / 50
            // = 23.6.
            javascript.append("        var ratio = (flameGraph[svgId] - 2 * " + widthPadding + ") / width;" + newLine);
        } else {
            javascript.append("        var ratio = (flameGraph[svgId].width.baseVal.value - 2 * " + widthPadding + ") / width;" + newLine);
        }
		// Tolerance so floating-point rounding in x + width does not exclude an ancestor whose
		// right edge equals the clicked frame's, and so a frame starting within 0.0001 of xmax
		// counts as outside.
		javascript.append("        var fudge = 0.0001;" + newLine);
        javascript.append("        var unzoomButton = document.getElementById(svgId + \"_unzoom\");" + newLine);
		javascript.append("        unzoomButton.style[\"opacity\"] = \"1.0\"; // show the \"Reset Zoom\" button" + newLine);
		// Every group in the graph must have a rect child, otherwise findChild returns undefined
		// and reading its attributes throws.
		javascript.append("        var el = document.getElementById(svgId).getElementsByTagName(\"g\"); // get all groups" + newLine);
		javascript.append("        for(var i=0;i<el.length;i++){" + newLine);
		javascript.append("            var e = el[i];" + newLine);
		javascript.append("            var a = findChild(e, \"rect\").attributes;" + newLine);
        javascript.append("            var ex = parseFloat(a[\"x\"].value);" + newLine);
        javascript.append("            var ew = parseFloat(a[\"width\"].value);" + newLine);
		// SVG y grows downward, so in a normal graph ancestors sit at a larger y and in a reverted
		// one at a smaller y; frames at the same y as the clicked one, including itself, fall to
		// the children branch.
		javascript.append("            if(revertGraph[svgId] == 0) var upstack = parseFloat(a[\"y\"].value) > ymin; // non-revert graph (Is it an ancestor)" + newLine);
        javascript.append("            else var upstack = parseFloat(a[\"y\"].value) < ymin; // revert graph" + newLine);
        javascript.append("            if(upstack) { // Direct ancestor" + newLine);
        // An ancestor is kept only if it spans the whole [xmin, xmax] range; it is dimmed to half
        // opacity and stretched to full width.
        javascript.append("                if(ex <= xmin && (ex+ew+fudge) >= xmax) {" + newLine);
	    javascript.append("                    e.style[\"opacity\"] = \"0.5\";" + newLine);
        javascript.append("                    zoomParentNode(e, svgId);" + newLine);
        // Clicking a dimmed ancestor first unzooms, so the next zoom measures the original, not
        // the already stretched, geometry.
        javascript.append("                    e.onclick = function(e){unzoom(svgId); zoom(this, svgId);};" + newLine);
        javascript.append("                    updateTextString(e);" + newLine);
        javascript.append("                }" + newLine);
        javascript.append("                else e.style[\"display\"] = \"none\"; // not in current path        " + newLine);
        javascript.append("            }" + newLine);
        javascript.append("            else { // Children maybe" + newLine);
        // A frame stays only when its x lies in [xmin, xmax - fudge); e.g. with xmin 110 and xmax
        // 160 a frame at 159.99995 is hidden because 159.99995 + 0.0001 >= 160.
        javascript.append("                if(ex < xmin || ex + fudge >= xmax) e.style[\"display\"] = \"none\"; // no common path" + newLine);
        javascript.append("                else {" + newLine);
        javascript.append("                    zoomChildNode(e, xmin, ratio);" + newLine);
        // linkerPattern is escaped as in jumpToPage; frames whose title matches it jump to a page
        // on click, while all others zoom further.
        javascript.append("                    if(getTitleText(e).match('" + FlameGraphParameters.linkerPattern.replace("\\", "\\\\") + "') != null) { // find target pattern -> set jump function" + newLine);
        javascript.append("                        e.onclick = function(e){jumpToPage(getTitleText(this))}; // use 'this' instead of 'e' to get correct title of this rectangle!!!" + newLine);
        javascript.append("                    }" + newLine);
        javascript.append("                    else e.onclick = function(e) {zoom(this, svgId);};" + newLine);
        javascript.append("                    updateTextString(e);" + newLine);
        javascript.append("                }" + newLine);
        javascript.append("            }" + newLine);
        javascript.append("        }" + newLine);
        javascript.append("    }" + newLine);
        // Undoes zoom: shows the highlight frames again, makes the reset button fully transparent,
        // shows every group at full opacity, restores saved geometry and re-fits each label.
        javascript.append("    function unzoom(svgId) {" + newLine);
        javascript.append("        var frames = document.getElementsByClassName(svgId + '_hlFrames');" + newLine);
        javascript.append("        for(var i=0; i<frames.length; i++)" + newLine);
        javascript.append("            frames[i].style['display'] = \"block\";" + newLine);
        javascript.append("        var unzoomButton = document.getElementById(svgId + \"_unzoom\");" + newLine);
        javascript.append("        unzoomButton.style[\"opacity\"] = \"0.0\";" + newLine);
		javascript.append("        var el = document.getElementById(svgId).getElementsByTagName(\"g\");" + newLine);
		javascript.append("        for(i=0;i<el.length;i++) {" + newLine);
		javascript.append("            el[i].style[\"display\"] = \"block\";" + newLine);
		javascript.append("            el[i].style[\"opacity\"] = \"1\";" + newLine);
		javascript.append("            zoomResetGraph(el[i]);" + newLine);
		javascript.append("            updateTextString(el[i]);" + newLine);
		javascript.append("        }" + newLine);
		javascript.append("    }" + newLine);
		// Fits a frame's label to its current rect width; zoom and unzoom call it after changing
		// geometry.
		javascript.append("    function updateTextString(e) { // update the text shown in graph" + newLine);
		javascript.append("        var r = findChild(e, \"rect\");" + newLine);
		javascript.append("        var t = findChild(e, \"text\");" + newLine);
		// Three units are reserved because the label starts 3 units right of the rect's x.
		javascript.append("        var w = parseFloat(r.attributes[\"width\"].value) - 3;" + newLine);
        javascript.append("        var txt = findChild(e, \"title\").textContent.replace(/" + updateTxtStr + "/,\"\");" + newLine);
		javascript.append("        t.attributes[\"x\"].value = parseFloat(r.attributes[\"x\"].value) +3;" + newLine);
		// Below twice the per-character estimate the label is emptied, e.g. minWidthHide 6 and
		// rectMinWidthF 1.0 hide labels when w is under 12.
		javascript.append("        if (w < 2 * " + minWidthHide + " * " + rectMinWidthF  + ") { // if width is smaller than this, then don't show anything in rectangle" + newLine);
	    javascript.append("            t.textContent = \"\";" + newLine);
		javascript.append("        }" + newLine);
		javascript.append("        else {" + newLine);
        javascript.append("            var upperCase = 0;" + newLine);
        // Uppercase letters, digits and / + - * ( ) _ count as wide characters; their total for
        // the whole label enlarges the divisor below.
        javascript.append("            for(var k=0; k<txt.length; k++) if(/[A-Z0-9\\/\\+\\-\\*\\(\\)\\_]/.test(txt.charAt(k))) upperCase++;" + newLine);
        // Example: minWidthHide 6, rectMinWidthF 1.0, increaseF 0.1, width 30 and label "DoWork"
        // with 2 wide characters gives 30 / (6 + 0.2) = 4.84 characters.
        javascript.append("            var countMax = (r.attributes[\"width\"].value/(" + minWidthHide + " * " + rectMinWidthF + " + upperCase * " + increaseF +")); // MAX count of shown chars" + newLine);
		javascript.append("            if(txt.length > countMax) { // truncate the string" + newLine);
	    // Continuing the example, 6 > 4.84 so the trimmed label is cut with substring(0, 2.84),
	    // which JavaScript truncates to 2, giving "Do..".
	    javascript.append("                if(countMax >= 3) t.textContent = txt.replace(/(^\\s*)|(\\s*$)/g, \"\").substring(0,countMax-2) + \"..\";" + newLine);
		javascript.append("                else t.textContent = \"\"; // rectangle is too narrow, should not show any text" + newLine);
		javascript.append("            }" + newLine);
		javascript.append("            else t.textContent = txt; // no-truncate" + newLine);
		javascript.append("        }" + newLine);
		javascript.append("        return;" + newLine);
		javascript.append("    }" + newLine);
		// Records an attribute's value, or val when given, under "_orig_" + attr only if no copy
		// exists yet, so the first saved value wins until origLoad removes it.
		javascript.append("    function origSave(e, attr, val) {" + newLine);
		javascript.append("        if (e.attributes[\"_orig_\"+attr] != undefined) return;" + newLine);
		javascript.append("        if (e.attributes[attr] == undefined) return;" + newLine);
		javascript.append("        if (val == undefined) val = e.attributes[attr].value;" + newLine);
		javascript.append("        e.setAttribute(\"_orig_\"+attr, val);" + newLine);
		javascript.append("    }" + newLine);
		// Restores the saved value and deletes the copy, which lets a later origSave record again;
		// without a copy nothing changes.
		javascript.append("    function origLoad(e, attr) {" + newLine);
		javascript.append("        if (e.attributes[\"_orig_\"+attr] == undefined) return;" + newLine);
		javascript.append("        e.attributes[attr].value = e.attributes[\"_orig_\"+attr].value;" + newLine);
		javascript.append("        e.removeAttribute(\"_orig_\"+attr);" + newLine);
		javascript.append("    }" + newLine);
		javascript.append(newLine);
		javascript.append("    // The search feature:" + newLine);
		// Restores every rect's fill saved by search and clears the inline stroke set on matches.
		javascript.append("    function resetSearch(svgId) {" + newLine);
		javascript.append("        var el = document.getElementById(svgId).getElementsByTagName(\"rect\");" + newLine);
		javascript.append("        for(var i=0; i < el.length; i++) {" + newLine);
		javascript.append("            origLoad(el[i], \"fill\")" + newLine);
		javascript.append("            el[i].style.setProperty(\"stroke-width\", null);  // remove the hightlight frame" + newLine);
		javascript.append("            el[i].style.setProperty(\"stroke\", null);  // remove the frame color" + newLine);
		javascript.append("        }" + newLine);
		javascript.append("    }" + newLine);
		// Search button toggle: when not searching it prompts for a regex, where cancel returns
		// null and leaves everything unchanged; when searching it clears highlights and returns
		// the button and percentage field to their idle look.
		javascript.append("    function showSearchWindow(svgId) {" + newLine);
        javascript.append("        if(!isSearching[svgId]) {" + newLine);
        javascript.append("            var term = prompt(\"Enter a search term (regexp \" + \"allowed, eg: ^ext4_)\", \"\");" + newLine);
		javascript.append("            if(term != null) search(term, svgId);" + newLine);
		javascript.append("        } else {" + newLine);
		javascript.append("            resetSearch(svgId);" + newLine);
		javascript.append("            isSearching[svgId] = 0;" + newLine);
		javascript.append("            searchButton[svgId].style[\"opacity\"] = \"0.7\";" + newLine);
		javascript.append("            searchButton[svgId].firstChild.nodeValue = \"Search\";" + newLine);
		javascript.append("            matchedTextField[svgId].style[\"opacity\"] = \"0.0\";" + newLine);
		javascript.append("            matchedTextField[svgId].firstChild.nodeValue = \"\";" + newLine);
		javascript.append("        }" + newLine);
		javascript.append("    }" + newLine);
		javascript.append("    function search(term, svgId) {" + newLine);
		javascript.append("        //term = term.replace(' ', ''); // remove space?" + newLine);
		// The term goes to RegExp unchanged, so an invalid pattern throws SyntaxError, and an
		// empty term matches every title.
		javascript.append("        var rexStr = new RegExp(term);" + newLine);
        javascript.append("        var el = document.getElementById(svgId).getElementsByTagName(\"g\");" + newLine);
		javascript.append("        var matches = new Object();" + newLine);
		javascript.append("        var maxwidth = 0;" + newLine);
		javascript.append("        for(var i = 0; i < el.length; i++) {" + newLine);
		javascript.append("            var e = el[i];" + newLine);
		// Every group must have a class attribute, since reading .value of a missing one throws.
		javascript.append("            if(e.attributes[\"class\"].value != \"func_g\") continue; // not a standard group" + newLine);
		javascript.append("            var titleText = getTitleText(e);" + newLine);
		javascript.append("            var rect = findChild(e, \"rect\");" + newLine);
		javascript.append("            if(titleText == null || rect == null) continue; //something is null, then try next one " + newLine);
		javascript.append("            var w = parseFloat(rect.attributes[\"width\"].value); " + newLine);
		// The widest func_g rect, normally the root frame, becomes the 100% reference for the
		// matched percentage.
		javascript.append("            if(w > maxwidth) maxwidth = w; // Save max width" + newLine);
		javascript.append("            if(titleText.match(rexStr)) { // match the title -> this search is successful" + newLine);
        javascript.append("                rect.style.setProperty(\"stroke\", \"black\");      //highlight frame " + newLine);
		javascript.append("                rect.style.setProperty(\"stroke-width\", \"0.5\"); //show frame " + newLine);
		javascript.append("                var x = parseFloat(rect.attributes[\"x\"].value);" + newLine);
		javascript.append("                origSave(rect, \"fill\");" + newLine);
		javascript.append("                rect.attributes[\"fill\"].value = \"" + searchColor + "\";" + newLine);
		javascript.append("                // remember matches" + newLine);
		// Matches are keyed by x and keep the widest width, e.g. matched frames at x 10 with
		// widths 100 and 40 leave matches[10] = 100.
		javascript.append("                if(matches[x] == undefined) matches[x] = w;" + newLine);
		javascript.append("                else if (w > matches[x]) matches[x] = w; // overwrite with parent" + newLine);
        javascript.append("                isSearching[svgId] = 1;" + newLine);
		javascript.append("            }" + newLine);
		javascript.append("        }" + newLine);
		// isSearching is set only on a match, so a search without hits leaves the button and
		// percentage field unchanged.
		javascript.append("        if(!isSearching[svgId]) return; // no result " + newLine);
		javascript.append(newLine);
		javascript.append("        //if the search finds something, show the \"Reset Search\" button" + newLine);
		javascript.append("        searchButton[svgId].style[\"opacity\"] = \"1.0\";" + newLine);
		javascript.append("        searchButton[svgId].firstChild.nodeValue = \"Reset Search\"" + newLine);
		javascript.append("        // calculate percent matched, excluding vertical overlap" + newLine);
		javascript.append("        var count = 0;" + newLine);
		javascript.append("        var lastx = -1;" + newLine);
		javascript.append("        var lastw = 0;" + newLine);
		javascript.append("        var keys = Array();" + newLine);
		javascript.append("        for(k in matches) {" + newLine);
		javascript.append("            if(matches.hasOwnProperty(k)) keys.push(k);" + newLine);
		javascript.append("        }" + newLine);
		javascript.append(newLine);
		// The subtraction converts the string keys to numbers, so keys end up in ascending numeric
		// x order.
		javascript.append("        keys.sort(function(a, b){ // sort the matched frames by their x location - ascending, then width descending" + newLine);
		javascript.append("            return a - b;" + newLine);
		javascript.append("            if(a < b || a > b) return a - b;" + newLine);
		javascript.append("            return matches[b] - matches[a];" + newLine);
		javascript.append("        });" + newLine);
		javascript.append(newLine);
		javascript.append("        // Step through frames saving only the biggest bottom-up frames" + newLine);
		// A match counts only if it starts at or past the end of the last counted one, so frames
		// nested inside a counted match add nothing; e.g. {10:100, 30:20, 120:50} counts 100 and
		// 50, 30 being inside 10..110.
		javascript.append("        for(var k in keys) {" + newLine);
		javascript.append("            var x = parseFloat(keys[k]);" + newLine);
		javascript.append("            var w = matches[keys[k]];" + newLine);
		javascript.append("            if (x >= lastx + lastw) {" + newLine);
		javascript.append("                count += w;" + newLine);
		javascript.append("                lastx = x;" + newLine);
		javascript.append("                lastw = w;" + newLine);
		javascript.append("            }" + newLine);
		javascript.append("        }" + newLine);
		javascript.append("        matchedTextField[svgId].style[\"opacity\"] = \"1.0\"; // display matched percent" + newLine);
		// Continuing the example, 150 of a maxwidth of 1180 gives 12.711..., shown as "12.7";
		// exactly 100 is shown as "100" rather than "100.0".
		javascript.append("        pct = 100 * count / maxwidth;" + newLine);
		javascript.append("        if(pct == 100) pct = \"100\"" + newLine);
		javascript.append("        else pct = pct.toFixed(1);" + newLine);
		javascript.append("        matchedTextField[svgId].firstChild.nodeValue = \"Matched (\" + pct + \"%)\";" + newLine);
		javascript.append("    }" + newLine);
		javascript.append(newLine);
		// Hover brightens the search button; on leave it stays bright while a search is active and
		// drops back to 0.7 otherwise.
		javascript.append("    function searchover(svgId) { // search button - over action" + newLine);
		javascript.append("        searchButton[svgId].style[\"opacity\"] = \"1.0\";" + newLine);
		javascript.append("    }" + newLine);
		javascript.append("    function searchout(svgId) { // search button - out action" + newLine);
		javascript.append("        if(isSearching[svgId]) {" + newLine);
		javascript.append("            searchButton[svgId].style[\"opacity\"] = \"1.0\";" + newLine);
		javascript.append("        } else {" + newLine);
		javascript.append("            searchButton[svgId].style[\"opacity\"] = \"0.7\";" + newLine);
		javascript.append("        }" + newLine);
		javascript.append("    }" + newLine);
		if(!inlineString) javascript.append("]]>" + newLine);
		javascript.append("</script>" + newLine);
		

    }
    /**
     * Returns the script text built by the constructor and logs its length through
     * FlameGraph.writeTrace on each call.
     */
    public String getJavascript() {
        FlameGraph.writeTrace("JavascriptSVG->getJavascript", "Got javascript (string builder version), length = " + javascript.length(), 1);
        return javascript.toString();
    }
    /**
     * Returns the style text built by the constructor and logs its length through
     * FlameGraph.writeTrace on each call.
     */
    public String getStyle() {
        FlameGraph.writeTrace("JavascriptSVG->getStyle", "Got getStyle (string builder version), length = " + style.length(), 1);
        return style.toString();
    }
}
