package com.sap.rca.FlameGraphLibrary;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlameGraph {
	// The String which be highlighted in the search function
	private String highLightString = "";
	// The keywords for highlighting frames
	private ArrayList<String[]> highLightFramesId = null;
	// The SubTitle of the svg
	private String subTitle = "";

	// Switch for standalone JavaScript mode
	private boolean scriptStandalone = false;
	public void enableInlineMode(boolean inlineMode) {
		this.scriptStandalone=inlineMode;
	}

	private boolean svgScalable=true;
	public void enableScalableMode(boolean scalableMode) {
		this.svgScalable=scalableMode;
	}
	
	private double ratioLengthWidth = 0.6;

	// The length/width ratio of the generated SVG
	public double getLengthWidthRatio() {
		return this.ratioLengthWidth;
	}


	/**
	 * Constructor of this class, print out the version info of this class.
	 */
	public FlameGraph(){
		writeTrace("FlameGraph->FlameGraph()", FlameGraphParameters.FlameGraphVersion, 1);
		writeTrace("FlameGraph->FlameGraph()", "Run flame graph with trace level = " + FlameGraphParameters.traceLevel, 1);
	}

	/**
	 * Parse folded file to object Arraylist and generate the Flame Graph from it
	 * @param svgId := the unique svg id to identify this SVG, if there are multiple svg, the id must be unique!!!
	 * @param titleText := the title text for the flame graph (the default title is "Flame Graph")
	 * @param foldedFile := the input folded file (consists of different kinds of input String, the format is like "funA();funB();funC();funD();NumberOfOccurrence")
	 * @param flameGraph := the output file for the Flame Graph (the file that will be exported as svg)
	 * @param unit := the unit to be displayed (the unit of graph e.g. "MB", "Threads")
	 * @param colorScheme := the color scheme (you can implement your own color scheme class or use the default preset ones)
	 * @param reverseStack := reverse the stack direction (boolean  variable, by default it's false)
	 * @param graphWidth := the width of whole Flame Graph
	 * @param idExtractor := a regular expression that could highlight the entries with parents' function 
	 * (leave it null or "" if you don't want this function; the whole match is used as the id)
	 * @throws IOException
	 */
	public void generateFlameGraphwithFoldedFile(String svgId, String titleText, File foldedFile, File flameGraph, String unit, ColorScheme colorScheme, boolean reverseStack, int graphWidth, String idExtractor) throws IOException{

		ArrayList<StackTraceInfo> stackTraces = new ArrayList<StackTraceInfo>();

		long stackOccurrences1 = 0;
		long stackOccurrences2 = 0;
		String[] stackFrames = null;
		StackTraceInfo line = null;
		writeTrace("FlameGraph->generateFlameGraphwithFoldedFile", "Reading folded file" + foldedFile.getPath() + " ...", 1);
		BufferedReader br = null;
		try {
			String sCurrentLine = null;
			br = new BufferedReader(new FileReader(foldedFile));
			String occNumbers;
			while ((sCurrentLine = br.readLine()) != null) {
				// Check whether the line is DIFF mode
				occNumbers = sCurrentLine.substring(0, sCurrentLine.lastIndexOf(" "));
				if(isNumber(occNumbers.substring(occNumbers.lastIndexOf(" ")+1)))
				{
					// DIFF mode
					stackOccurrences2 = Long.parseLong(sCurrentLine.substring(sCurrentLine.lastIndexOf(" ")+1));
					stackOccurrences1 = Long.parseLong(occNumbers.substring(occNumbers.lastIndexOf(" ")+1));
					occNumbers= occNumbers.substring(0, occNumbers.lastIndexOf(" "));
					// Get current stack trace info (current line)
					stackFrames = occNumbers.split(";");
					line = new StackTraceInfo(stackFrames, stackOccurrences1, stackOccurrences2);
					writeTrace("FlameGraph->generateFlameGraphwithFoldedFile", "Loading line with occNumbers: " + stackOccurrences1 + " " + stackOccurrences2, 2);
				}
				else{
					// Normal mode
					stackOccurrences1 = Long.parseLong(sCurrentLine.substring(sCurrentLine.lastIndexOf(" ")+1));
					// Get current stack trace info (current line)
					stackFrames = occNumbers.split(";");
					line = new StackTraceInfo(stackFrames, stackOccurrences1);
					writeTrace("FlameGraph->generateFlameGraphwithFoldedFile", "Loading line with occNumber: " + stackOccurrences1, 2);
				}
				stackTraces.add(line);
			}

			writeTrace("FlameGraph->generateFlameGraphwithFoldedFile", "Folded file has been inputed, lines: " + stackTraces.size(), 1);
			// Generate the Flame Graph (the String).
			generateFlameGraph(svgId, titleText, stackTraces, flameGraph, unit, colorScheme, reverseStack, graphWidth, idExtractor);

		} catch (IOException e) {
			handleStackTrace(e);
		} finally {
			try {
				if (br != null)br.close();
			} catch (IOException e) {
				handleStackTrace(e);
			}
		} 


	}

	/**
	 * Generate the Flame graph with the arraylist of object StackTraceInfo (the stack traces can be reversed)
	 * @param svgId := the unique svg id to identify this SVG, if there are multiple svg, the id must be unique!!!
	 * @param titleText := the title text for the flame graph (the default title is "Flame Graph")
	 * @param stackTraces := the input arraylist, consists of the objects of StackTraceInfo 
	 * @param flameGraph := the output file for the Flame Graph (the file that will be exported as svg)
	 * @param unit := the unit to be displayed (the unit of graph e.g. "MB", "Threads")
	 * @param colorScheme := the color scheme (you can implement your own color scheme class or use the default preset ones)
	 * @param reverseStack := reverse the stack direction (boolean  variable, by default it's false)
	 * @param graphWidth := the width of whole Flame Graph
	 * @param idExtractor := a regular expression that could highlight the entries with parents' function 
	 * (leave it null or "" if you don't want this function; the whole match is used as the id)
	 */

	public String generateFlameGraph(String svgId, String titleText, ArrayList<StackTraceInfo> stackTraces, File flameGraph, 
			String unit, ColorScheme colorScheme, boolean reverseStack, int graphWidth, String idExtractor) throws IOException{

		// Constants
		// Font type
		String textFontType = "Verdana";

		// SVG width
		double imageWidth=1600;
		// SVG height (Consider subtitle, the height will be extended)
		double imageHeight;

		// Frame height
		double frameheight = 16;
		// Font size (Default 12)
		int fontSize = 12;
		// The width of one character
		double fontwidth=0.59;
		// The width of Upper Case char (extra width)
		double upperCaseDeltaWidth=0.02;
		// Minimum width of frame (unit: pixels)
		double minwidth=0.1;

		String nameType = "";

		String unitName = "samples";
		int factor = 1;
		boolean isInverted = false;
		String textOfTitle = "Flame Graph";

		// The y-coordinate of the top of the deepest frame
		double hightlightFramesTop = 0;
		if(titleText.length() != 0)
			textOfTitle = filterBreakingCharsForHTML(titleText);
		if(unit.length() != 0)
			unitName = filterBreakingCharsForHTML(unit);
		if(graphWidth>0)
			imageWidth = graphWidth;	
		if(reverseStack)
			isInverted = true;
		if(idExtractor == null)
			idExtractor = "";

		if(stackTraces.size()==0){
			return null;
		}

		String black = "rgb(0,0,0)";
		String firstRow = "rgb(255,230,100)";
		String searchColor = "rgb(230,0,230)";

		// Drawing area
		int ypad1 = fontSize*4;
		int ypad2 = fontSize*2+10;
		int ypad3 = fontSize+5;

		double xpad = 10;
		int framepad = 1;
		int depthMax = 0;
		long delta=-1;

		// The key is: funcName;depth;endTime
		// The value is: startTime
		HashMap<String, String> Node = new HashMap<String, String>();
		// The key is: funcName;depth
		// The value is: startTime
		HashMap<String, String> Temp = new HashMap<String, String>(); 
		HashMap<String, Long> deltaNode = new HashMap<String, Long>();
		HashMap<String, Long> deltaTemp = new HashMap<String, Long>();

		String[] lastLine = new String[0];
		// Total stack count
		long stackCount = 0;

		// Read stream into input list
		writeTrace("FlameGraph->generateFlameGraph", "Reading input arraylist, reverse = "+reverseStack, 1);

		// Use boolean reverseStack to control the behavior
		if(reverseStack){

			writeTrace("FlameGraph->generateFlameGraph", "Reverse the stack traces.", 1);

			// reverse the stack traces (top frame <-> root frame )
			for (int k=0; k<stackTraces.size(); k++) {
				revertStacksOfLine(stackTraces.get(k));
				stackTraces.get(k).setSortString();	
			}
		}

		// Check DIFF mode, if the first entry is in Diff mode, the whole graph is in Diff-mode.
		if(stackTraces.size()>0){
			if(stackTraces.get(0).checkIsDiffMode()){
				writeTrace("FlameGraph->generateFlameGraph", "Flame Graph is in Diff-mode.", 1);
			}
		}

		writeTrace("FlameGraph->generateFlameGraph", "Sorting... input len:" + stackTraces.size(), 1);
		Collections.sort(stackTraces, new stackTracesComparator());
		writeTrace("FlameGraph->generateFlameGraph", "Sorting is done.", 1);
		// Merge the flow from the sorted stack traces
		for (int i=0; i<stackTraces.size(); i++) {
			StackTraceInfo stackTrace = stackTraces.get(i);

			if(stackTrace.getFrames().length!=0||stackTrace.getOccurrences1()>0){
				// Check the mode of current line
				if(stackTrace.checkIsDiffMode()){
					delta = stackTrace.getOccurrences2() - stackTrace.getOccurrences1();
				}

				// replace < and > to ( and )
				stackTrace.replaceFrames("<", "(");
				stackTrace.replaceFrames(">", ")");

				String[] tempLine = stackTrace.getFrames();

				// Add <root> to the first of the frames (like parent of a tree)
				String[] thisLine = new String[tempLine.length+1];
				thisLine[0] = "";
				for(int k=0;k<tempLine.length;k++){
					thisLine[k+1] = tempLine[k];
				}
				lastLine = mergeFlow(lastLine, thisLine, stackCount, Node, Temp, deltaNode, deltaTemp, delta, stackTrace.checkIsDiffMode());

				if(stackTraces.get(i).checkIsDiffMode()){
					stackCount = stackCount + stackTrace.getOccurrences2();
				}
				else{
					stackCount = stackCount + stackTrace.getOccurrences1();
				}
			}
			else{
				writeTrace("FlameGraph->generateFlameGraph", "Invalid entry found (Empty stacks with 0 occurrence number1).", 1);
			}
		}

		String[] thisLine = new String[0];
		mergeFlow(lastLine, thisLine, stackCount, Node, Temp, deltaNode, deltaTemp, delta, stackTraces.get(0).checkIsDiffMode());

		long timemax=stackCount;
		double widthpertime = (imageWidth-2*xpad)/timemax;

		writeTrace("FlameGraph->generateFlameGraph", "Hashmap created, total stack count = " +stackCount, 1);

		if(stackCount<=0){
			writeTrace("FlameGraph->generateFlameGraph", "No stack counts found.", 1);
		}

		// Filter out too narrow rectangles
		Iterator<String> iter = Node.keySet().iterator();
		while(iter.hasNext()) {	   
			String key = iter.next().toString();
			String[] keyStr = key.split(";");
			int depth=Integer.parseInt(keyStr[1]);	   
			// Filter out the frames that are too narrow to be drawn
			if (Long.parseLong(keyStr[2])-Long.parseLong(Node.get(key))<minwidth/widthpertime){
				iter.remove();
				continue;}
			// The deepest remaining frame
			if (depth > depthMax)
				depthMax = depth;
		}

		writeTrace("FlameGraph->generateFlameGraph", "Depthmax = " +depthMax, 1);

		// Create SVG header
		ScalableVectorGraphics svg = new ScalableVectorGraphics(svgScalable);

		imageHeight = (depthMax*frameheight)+ypad1+ypad2;
		if(subTitle.length()!=0){
			// Calculate the linebreak of the title (through counting)
			int linebreak = subTitle.split("<#lb>").length - 1;
			// Extend the SVG based on the line breaks and font size
			for(int i=0; i<linebreak+1;i++){
				imageHeight = imageHeight + fontSize;
			}
			imageHeight = imageHeight + ypad3;			
		}else
			imageHeight = imageHeight + ypad3;

		ratioLengthWidth = svg.addheader((int)imageWidth, (int)imageHeight,svgId, highLightString);

		// Add background of svg
		svg.addRectangle(0, 0, imageWidth, imageHeight, "url(#background_"+svgId+")", "");

		// Add title
		svg.addTextOnRectangle(black, textFontType, fontSize+5, imageWidth / 2, fontSize*2, textOfTitle, "middle", "style=\"stroke:#000000\"");

		if(subTitle.length()!=0){
			String tspanGroup;
			String subTitleArray[] = subTitle.split("<#lb>");
			double subtitleHight = fontSize*4; 

			for(int i=0; i<subTitleArray.length; i++){
				if(subTitleArray[i].length()!=0){
					tspanGroup = getParsedSubTitleList(subTitleArray[i], black);
					svg.addTextOnRectangle(black, textFontType, fontSize+1, imageWidth / 2, subtitleHight, tspanGroup, "middle", "");
					subtitleHight = subtitleHight + fontSize+1+0;		
				}
			}
		}


		hightlightFramesTop = imageHeight-ypad2-(depthMax+1)*frameheight+framepad;

		svg.addTextOnRectangle(black, textFontType, fontSize, xpad, imageHeight - ypad2 / 2, " ", "", "id=\"" + svgId + "_details\"");       // bottom left (details)
		svg.addTextOnRectangle(black, textFontType, fontSize + 4, xpad + 4, fontSize * 2 + 2, "Reset Zoom", "", "id=\"" + svgId + "_unzoom\" onclick=\"unzoom('" + svgId +"')\" style=\"opacity:0.0;cursor:pointer;stroke:#000000\"");      // top left (reset zoom)
		svg.addTextOnRectangle(black, textFontType, fontSize + 4, imageWidth - xpad - 100 - 4, fontSize * 2 + 2, "Search", "", "id=\"" + svgId + "_search\" onmouseover=\"searchover('" + svgId +"')\" onmouseout=\"searchout('" + svgId +"')\" onclick=\"showSearchWindow('" + svgId + "')\" style=\"opacity:0.7;cursor:pointer;stroke:#000000\"");      // top right (search)
		svg.addTextOnRectangle(black, textFontType, fontSize, imageWidth - xpad - 100, imageHeight - ypad2 / 2, " ", "", "id=\"" + svgId + "_matched\"");        // bottom right (match)

		writeTrace("FlameGraph->generateFlameGraph", "svg header is successfully added. will create flame graph with "+Node.size()+" groups.", 1);


		// Start to draw the rectangles one by one
		// Node here is a HashMap class.
		Iterator<String> iterNode = Node.keySet().iterator();
		while(iterNode.hasNext()) {	   
			// Get current stack info (name, depth, startTime, endTime)
			String key = iterNode.next().toString();
			String[] keyStr = key.split(";");
			String func = keyStr[0];

			writeTrace("FlameGraph->generateFlameGraph", key+" => "+Node.get(key), 2);

			int depth=Integer.parseInt(keyStr[1]);
			long etime=Long.parseLong(keyStr[2]);//end of current frame / beginning of next frame
			long stime=Long.parseLong(Node.get(key));//starting point of current frame

			// handle the <root> function (root frame of every stack)
			if (func.length()==0&&depth==0) {
				etime=timemax;
			}

			// framepad: the gap of two levels
			// depth*frameheight: the height for this frame
			double x1=xpad+stime*widthpertime;
			double x2=xpad+etime*widthpertime;
			double y1;
			double y2;

			if(!isInverted){
				y1=imageHeight-ypad2-(depth+1)*frameheight+framepad;
				y2=imageHeight-ypad2-depth*frameheight;
			}
			else{
				y1=hightlightFramesTop+ypad3+(depth-1)*frameheight;
				y2=hightlightFramesTop+ypad3+depth*frameheight;
			}
			double sampleCount = (etime - stime)*factor;

			String sampleString = new String(String.format("%.0f", sampleCount));
			String newString = "";
			int n = 0;
			for(int k=sampleString.length()-1;k>=0;k--){
				newString = newString + sampleString.charAt(k);
				n++;
				if(n == 3 && k!=0){
					newString = newString +",";
					n=0;
				}
			}

			sampleString="";
			for(int k=newString.length()-1;k>=0;k--){
				sampleString = sampleString + newString.charAt(k);
			}

			// Generate the summaryinfo (hover information for each frame (mouse over effect, mouseover <title>)
			String summaryinfo = "";
			if (func.length()==0&&depth==0)
				summaryinfo = "all ("+sampleString+" "+unitName+", 100%)";
			else if(Pattern.compile(FlameGraphParameters.linkerPattern).matcher(func).find()){
				// Frames matching the linker pattern only show their frame name
				summaryinfo = colorScheme.getFrameName(filterBreakingCharsForHTML(func)); 
			}else{

				// Calculate percentage
				String pct = String.format("%.2f", 100 * sampleCount / ((timemax)*factor));
				String newfunc = new String(func);

				// Escape the characters that would break the markup
				newfunc = filterBreakingCharsForHTML(newfunc);

				newfunc = colorScheme.getFrameName(newfunc);

				// If diff mode exist
				if(deltaNode.get(key) != null){
					// Calculate delta percentage
					long newDelta = deltaNode.get(key);
					String deltapct = new String(String.format("%.2f", 100.0 * newDelta / ((timemax)*factor)));
					deltapct = (newDelta > 0) ? "+"+deltapct:""+deltapct;

					summaryinfo = newfunc + " ("+sampleString+" "+unitName+", "+pct+"%; "+deltapct+"%)";
				}else{
					summaryinfo = newfunc + " ("+sampleString+" "+unitName+", "+pct+"%)";
				}


			}	 



			String elemId = "";

			// Add ID to the frames of same parent level
			// Get all IDs of parent nodes for the current frame
			if(idExtractor!=null&&idExtractor.length()!=0){
				Pattern idExtractorPattern;
				Matcher idExtractorMatcher;
				// Filtering process
				idExtractorPattern = Pattern.compile(idExtractor);
				// Extract id for functions of different level
				idExtractorMatcher = idExtractorPattern.matcher(func);
				if(idExtractorMatcher.find()){
					elemId = idExtractorMatcher.group(0);
					writeTrace("FlameGraph->generateFlameGraph", "idExtractor matcher elemId = " + elemId, 2);
				}

			}

			// Filter out the characters that cannot be shown in HTML
			elemId = filterBreakingCharsForHTML(elemId);

			svg.groupStart(elemId, "func_g", "s(this, '"+elemId+"', '"+svgId+"')", "c('"+elemId+"', '"+svgId+"')", "zoom(this, '"+svgId+"')","", summaryinfo);

			String rectColor;

			// Decide the rect color

			if (func.length()==0&&depth==0){
				// The <root> node
				rectColor=firstRow;
			}else
				if(deltaNode.get(key) != null){
					// If this is in diff-mode
					Color newcolor = getColorInDiffMode(deltaNode.get(key));
					rectColor = "rgb("+newcolor.getRed()+","+newcolor.getGreen()+","+newcolor.getBlue()+")";
				}
				else{
					// Calculate RGB values on current color scheme
					Color newcolor = colorScheme.getColor(func);
					rectColor = "rgb("+newcolor.getRed()+","+newcolor.getGreen()+","+newcolor.getBlue()+")";
				}

			svg.addRectangle(x1, y1, x2, y2, rectColor, "rx=\"2.2\" ry=\"2.2\"");

			String text = "";

			// count how many uppercase letters, which are wider than other letters
			int upperCases=0;
			String matchStr = "0123456789+-*/()_";
			for(int i=0;i<func.length();i++){
				if(Character.isUpperCase(func.charAt(i))||matchStr.contains(new StringBuilder().append(func.charAt(i)).toString()))
					upperCases++;
			}

			int charsCountMax = (int) ((x2 - x1) / (fontSize * fontwidth+upperCases*upperCaseDeltaWidth));

			// handle the <root> function (root frame of every stack)
			if (func.length()==0&&depth==0){ 
				text = "all";
			}else
				// Function has at least three chars will be shown
				if (charsCountMax >= 3){
					// Set up the text for the rectangle
					func = colorScheme.getFrameName(func).trim();

					if(func.length()>charsCountMax){
						text = func.substring(0, charsCountMax);
						text = text.substring(0, text.length()-2)+"..";
					}else
						text  = func;
				}

			text = filterBreakingCharsForHTML(text);

			svg.addTextOnRectangle(black, textFontType, fontSize, x1+3, 3+(y1+y2)/2, text, "", "");

			svg.groupEnd();

			for(int k=0;highLightFramesId!=null&&k<highLightFramesId.size();k++){

				String hlFramesId = highLightFramesId.get(k)[0];

				if(summaryinfo.startsWith(hlFramesId)){

					String hlFramesColor = highLightFramesId.get(k)[1];	
					String strokeWidth = "3";
					if(highLightFramesId.get(k).length>2&&highLightFramesId.get(k)[2]!=null)
						strokeWidth = highLightFramesId.get(k)[2];

					double hightlightFramesBottom = imageHeight-ypad2-1*frameheight+framepad;
					svg.addHighlightFrameOnTop(svgId, x1, hightlightFramesTop, x2, hightlightFramesBottom, hlFramesColor, strokeWidth);
				}

			}

		}

		// Decide whether upside down the Flame Graph
		int reverseGraph = 0;
		if(isInverted){
			reverseGraph = 1;
		}

		// Add javascript functions to the end of SVG
		// Standalone mode
		if(scriptStandalone){
			writeTrace("FlameGraph->generateFlameGraph", "Standalone javascript mode enabled.", 1);
			JavascriptSVG jsSVG = new JavascriptSVG(svgId, nameType, fontSize, fontwidth, xpad, upperCaseDeltaWidth, 
					reverseGraph, searchColor, scriptStandalone, svgScalable);

			svg.append(jsSVG.getStyle());
			svg.svgEnd();
			svg.append(jsSVG.getJavascript());
		}else{
			writeTrace("FlameGraph->generateFlameGraph", "Standalone javascript mode disabled.", 1);
			JavascriptSVG jsSVG = new JavascriptSVG(svgId, nameType, fontSize, fontwidth, xpad, upperCaseDeltaWidth, 
					reverseGraph, searchColor, scriptStandalone, svgScalable);
			svg.append(jsSVG.getStyle());
			svg.append(jsSVG.getJavascript());
			svg.svgEnd();

		}
		writeTrace("FlameGraph->generateFlameGraph", "All info has been added.", 1);

		if(flameGraph!=null){

			// Save the svg to file
			svg.SVGFileExport(flameGraph.getPath());

		}
		return svg.getSVG();
	}

	/**
	 * Merge flow: the core module to generate the arraylist and mapping for the flow between nodes
	 * @param lastLine := the previous stack trace line
	 * @param thisLine := the current stack trace line
	 * @param time := the current stack count before merging with current line =  last line's count value
	 * @param Node := the result mapping between generated nodes
	 * @param Temp := the working mapping between nodes
	 * @param deltaNode := mapping with key Node, value is delta
	 * @param deltaTemp := temp mapping with key Node, value is delta
	 * @param delta :=current delta value
	 * @param isDiffMode := diffmode or normal mode
	 * @return The current stack, to be used as the last stack in the next merge
	 */
	private String[] mergeFlow(String[] lastLine, String[] thisLine, long time, 
			HashMap<String, String> Node, HashMap<String, String> Temp, 
			HashMap<String, Long> deltaNode , HashMap<String, Long> deltaTemp,
			long delta, boolean isDiffMode){

		int len_last=lastLine.length-1;
		int len_this=thisLine.length-1;
		int len_same=-1;
		long deltaUpdate = 0;

		int i=0;
		while(i<=len_last&&i<=len_this&&lastLine[i].equals(thisLine[i])){
			i++;
		}
		len_same=i;

		for (int j=len_last;j>=len_same;j--){
			String k=lastLine[j]+";"+j;
			Node.put(k+";"+time, Temp.get(k));
			Temp.remove(k);

			if(deltaTemp.get(k)!=null){
				deltaNode.put(k+";"+time, deltaTemp.get(k));
				deltaTemp.remove(k);
			}

		}


		for (int j=len_same;j<=len_this;j++){
			String k=thisLine[j]+";"+j;
			Temp.put(k, time+"");

			if(isDiffMode){
				if(j==len_this)
					deltaUpdate = delta;
				else
					deltaUpdate = 0;

				if(deltaTemp.get(k) == null)
					deltaTemp.put(k, deltaUpdate);
				else
					deltaTemp.put(k,(deltaTemp.get(k)) + deltaUpdate);
			}

		}


		return thisLine;
	}


	/**
	 * Get the parsed list of the menu options
	 * @param title - The clickable category
	 * @param defaultColor - The default color to be assigned 
	 * @return The tspan group for the given menu options
	 */
	private String getParsedSubTitleList(String title, String defaultColor){

		String tspanGroup = "\n";
		String[] list = title.split("<#color>");
		String color;
		String text;
		String tspan;

		for (int i = 0; i < list.length; i++) {
			if(list[i].length()!=0){

				color = defaultColor;
				if(list[i].startsWith("<@")){
					color = list[i].substring(2,list[i].indexOf("@>"));
				}

				text = list[i];
				if(list[i].contains("@>")){
					text = list[i].substring(list[i].indexOf("@>")+"@>".length());
				}

				// <tspan dx="0" dy="0" fill="rgb(255,255,255)">4.63KB GC Activity: </tspan>
				tspan = "  <tspan dx=\"0\" dy=\"0\" fill=\""+filterBreakingCharsForHTML(color)+"\">"+filterBreakingCharsForHTML(text)+"</tspan>";
				tspanGroup = tspanGroup + tspan + "\n";
			}
		}

		return tspanGroup;
	}

	/**
	 * Set highLightString for search function
	 * @param hlString
	 */
	public void setHighLightString(String hlString){
		this.highLightString = filterBreakingCharsForHTML(hlString);
	}
	public void setHighLightFramesId(ArrayList<String[]> hlFrames){

		for(int i=0;i<hlFrames.size();i++){
			for(int j=0;j<hlFrames.get(i).length;j++){
				if(hlFrames.get(i)[j]!=null)
					hlFrames.get(i)[j] = filterBreakingCharsForHTML(hlFrames.get(i)[j]);
			}
		}

		this.highLightFramesId = hlFrames;
	}

	/**
	 * Set subTitle for this SVG
	 * @param text
	 */
	public void setSubTitle(String text){
		this.subTitle = text;
	}

	/**
	 * Calculate the RGB values for current frame based on the delta --> the differential mode
	 * @param delta - the delta value between the current and base frame values
	 * @return a Color (RGB values)
	 */
	private Color getColorInDiffMode(long delta){

		int r=255,g=255,b=255;	
		// If the delta is positive, use green;
		if(delta>0){
			r=153;
			b=153;
		}
		// If the delta is negative, use red;
		else if(delta<0){
			g=170;
			b=170;
		}

		Color color = new Color(r, g, b);		

		return color;
	}

	// Replace the keywords (&, <, > , ") which was considered as tags in XML file
	private String filterBreakingCharsForHTML(String str){

		str=str.replace("&","&amp;");
		str=str.replace("<", "&lt;");
		str=str.replace(">", "&gt;");
		str=str.replace("\"", "&quot;");

		return str;
	}
	
	
	
	public static boolean isNumber(String str){
		
		if(str==null||str.length()==0)return false;
		
		String number = "0123456789";
		
		for(int i=0;i<str.length();i++){
			
			if(!number.contains(""+str.charAt(i)))return false;
		}
		
		return true;
		
	}

	// Revert the sequence of frames in current line 
	private void revertStacksOfLine(StackTraceInfo stackTrace) {

		String temp;
		// Traverse the stack frames of current line (half circle)
		int length = stackTrace.getFrames().length;
		for (int i=0; i<length/2; i++) {
			// Reverse stack order
			temp = stackTrace.getFrames()[i];
			stackTrace.setNewFramesEntry(i, stackTrace.getFrames()[length-1-i]);
			stackTrace.setNewFramesEntry(length-1-i, temp);
		}

	}

	public static void printInfo(String str){
		System.out.println(str);
		return ;
	}

	public static void writeTrace(String func, String trace, int level){

		if(FlameGraphParameters.traceLevel>=level){
			printInfo(trace);
		}

		return;
	}

	public static void printHelp(){

		String helpString = "";
		helpString = helpString + FlameGraphParameters.FlameGraphVersion+"\r\n"
				+ "This library provides 2 ways to generate the Flame Graph.\r\n"
				+ "1. use Folded file as input data:\r\n"
				+ "public void generateFlameGraphwithFoldedFile(String svgId, String titleText, File foldedFile, "
				+ "File flameGraph, String unit, ColorScheme colorScheme, boolean reverseStack, int graphWidth, String idExtractor);\r\n"
				+ "\r\n"
				+ "2. use objects arraylist for class StackTraceInfo as input data:\r\n"
				+ "public void generateFlameGraph(String svgId, String titleText, ArrayList<StackTraceInfo> stackTraces, "
				+ "File flameGraph, String unit, ColorScheme colorScheme, boolean reverseStack, int graphWidth, String idExtractor);\r\n"
				+ "\r\n"
				+ "Parameter descriptions:\r\n"
				+ "svgId        - the unique svg id to identify this SVG graph\r\n"
				+ "titleText    - the title text for the flame graph\r\n"
				+ "stackTraces  - the input ArrayList (for each entry in arraylist, please refer to the class - StackTraceInfo) \r\n"
				+ "foldedFile   - the input folded file (consists of different kinds of input String, the format is like \"funA();funB();funC();funD();NumberOfOccurrence\")\r\n"
				+ "flameGraph   - the output file for the Flame Graph (the file that will be exported as svg)\r\n"
				+ "unit         - the unit to be displayed (the unit of graph e.g. \"MB\", \"Threads\")\r\n"
				+ "colorScheme  - the color scheme (you can implement your own color scheme class or use the default preset ones, "
				+ "e.g. flamegraph.colorSchemeHot)\r\n"
				+ "reverseStack - reverse the stack direction (boolean  variable, by default it's false)\r\n"
				+ "graphWidth   - the width of whole Flame Graph\r\n"
				+ "idExtractor  - a regular expression that could highlight the entries with parents' function (if you don't need this, please just use \"null\" or empty string(\"\"))\r\n"
				+ "\r\n";

		printInfo(helpString);
	}

	public static void handleStackTrace(Exception e){
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		printInfo(sw.toString());
	}


}
