/*
 * Builds the rows of a VM explorer view: subclasses fill lists of Entry objects, each pairing a
 * key Node and icon key with a Content whose collapsed form shows one node and expanded form shows
 * all. The public getAllEntries and getDynamicEntries calls first store the viewer and the data
 * source, then run the subclass hook, so helpers that read these fields work only during or after
 * such a call. Attribute reads go to a BoardAccessor when one is kept and otherwise to the live
 * MonitoredVm's board. Helpers turn strings into renderer nodes, lay out text tables in aligned
 * columns and format dates, tooltips and class paths.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer.providers;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.profiling.core.event.StorableAlertSummary;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardAccessor;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardInfoTools;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public abstract class VmDataProvider{
  /**
   * Pairs a renderer node with an optional explicit tooltip; without one, the tooltip falls back
   * to the node's own text.
   */
  public static class Node{
    private final RendererNode node;
    private final String toolTip;
    
    public Node(RendererNode node, String toolTip){
      this.node=node;
      this.toolTip=toolTip;
    }
    
    public Node(RendererNode node){
      this.node=node;
      toolTip=null;
    }
    
    public RendererNode getRendererNode(){
      return node;
    }
    
    public String getToolTip(){
      if(toolTip==null){
        return node.asString();
      }
      else{
        return toolTip;
      }
    }
    
    /**
     * True only for an explicit tooltip, while getToolTip falls back to the node text.
     */
    public boolean hasToolTip(){
      return toolTip!=null;
    }
  }
  
  /**
   * Holds the nodes shown when a row is expanded and the single node shown when it is collapsed.
   */
  public static class Content{
    private final Node[] nodes;
    private final Node collapsedNode;
    
    public Content(Node node){
      this.nodes=new Node[]{node};
      collapsedNode=node;
    }

    /**
     * With no collapsed node given, the first node stands for the collapsed form; for an empty
     * array it is left null.
     */
    public Content(Node... nodes){
      this.nodes=nodes;
      collapsedNode=(nodes.length>0) ? nodes[0] : null;
    }

    public Content(Node[] nodes, Node collapsedNode){
      this.nodes=nodes;
      this.collapsedNode=collapsedNode;
    }
    
    /**
     * Collapsed rows get a fresh one-element array; expanded rows get the stored array itself, so
     * a caller changing it changes this Content.
     */
    public Node[] getNodes(boolean expanded){
      if(!expanded){
        if(collapsedNode!=null){
          return new Node[]{collapsedNode};
        }
        else{
          return new Node[]{nodes[0]};
        }
      }
      return nodes;
    }
  }
  
  /**
   * One explorer row; the tag is null when the three-argument constructor is used, as in
   * getCpuInfo, and getUptime sets it to "Uptime".
   */
  public static class Entry{
    private final String tag;
    private final Node node;
    private final String iconKey;
    private final Content content;
    
    public Entry(Node node, String iconKey, Content content){
      tag=null;
      this.node=node;
      this.iconKey=iconKey;
      this.content=content;
    }
    
    public Entry(String tag, Node node, String iconKey, Content content){
      this.tag=tag;
      this.node=node;
      this.iconKey=iconKey;
      this.content=content;
    }
    
    public String getTag(){
      return tag;
    }
    
    public Node getNode(){
      return node;
    }
    
    public String getIconKey(){
      return iconKey;
    }
    
    public Content getContent(){
      return content;
    }
  }
  
  /**
   * Patterns come from I18n with the given default text; getShortDate uses these instances for all
   * calls on this provider.
   */
  protected final SimpleDateFormat shortTimeFormat = new SimpleDateFormat(I18n._ss("hh:mm in SimpleDateFormat", "hh:mm aaa"));
  protected final SimpleDateFormat shortDateFormatNoYear = new SimpleDateFormat(I18n._ss("d MMM hh:mm in SimpleDateFormat", "d MMM hh:mm aaa"));
  protected final SimpleDateFormat shortDateFormat = new SimpleDateFormat(I18n._ss("d MMM yyyy hh:mm in SimpleDateFormat", "d MMM yyyy hh:mm aaa"));
  /**
   * Set at the start of each getAllEntries or getDynamicEntries call; every helper that creates
   * renderer nodes reads it.
   */
  protected ModelViewer viewer;
  private BoardAccessor boardAccessor;
  private MonitoredVm vm;
  
  protected VmDataProvider(){
  }
  
  /**
   * The vm argument wins: when it is non-null the board accessor is dropped, so every attribute
   * getter reads the live board; otherwise the accessor is used. All three fields are stored
   * before addAllEntriesImpl runs, so subclass code sees the new source.
   */
  public final Entry[] getAllEntries(ModelViewer viewer, BoardAccessor boardAccessor, MonitoredVm vm){
    this.viewer=viewer;
    this.boardAccessor=(vm!=null) ? null : boardAccessor;
    this.vm=vm;

    ArrayList<Entry> entries=new ArrayList<Entry>();
    addAllEntriesImpl(entries);
    return entries.toArray(entries.toArray(new Entry[entries.size()]));
  }

  /**
   * Same setup as getAllEntries, but runs the hook for the entries that change over time.
   */
  public final Entry[] getDynamicEntries(ModelViewer viewer, BoardAccessor boardAccessor, MonitoredVm vm){
    this.viewer=viewer;
    this.boardAccessor=(vm!=null) ? null : boardAccessor;
    this.vm=vm;

    ArrayList<Entry> entries=new ArrayList<Entry>();
    addDynamicEntriesImpl(entries);
    return entries.toArray(entries.toArray(new Entry[entries.size()]));
  }

  protected abstract void addAllEntriesImpl(ArrayList<Entry> entries);
  protected abstract void addDynamicEntriesImpl(ArrayList<Entry> entries);
  
  /**
   * Wraps each string in a text node, indexed texts[row][column], and aligns them as the node
   * version does.
   */
  protected final RendererNode[] getAligned(String[][] texts, int[] alignment){
    RendererNode[][] nodes=new RendererNode[texts.length][];
    for(int i=0;i<nodes.length;i++){
      nodes[i]=new RendererNode[texts[i].length];
      for(int j=0;j<nodes[i].length;j++){
        nodes[i][j]=viewer.newTextNode(texts[i][j]);
      }
    }
    return getAligned(nodes, alignment);
  }
  
  /**
   * minWidths needs at least one entry per alignment value; each becomes a text node added to its
   * column's group.
   */
  protected final RendererNode[] getAligned(String[][] texts, String[] minWidths, int[] alignment){
    RendererNode[][] nodes=new RendererNode[texts.length][];
    for(int i=0;i<nodes.length;i++){
      nodes[i]=new RendererNode[texts[i].length];
      for(int j=0;j<nodes[i].length;j++){
        nodes[i][j]=viewer.newTextNode(texts[i][j]);
      }
    }
    RendererNode[] minWidthNodes=new RendererNode[alignment.length];
    for(int i=0;i<minWidthNodes.length;i++){
      minWidthNodes[i]=viewer.newTextNode(minWidths[i]);
    }
    return getAligned(nodes, minWidthNodes, alignment);
  }
  
  /**
   * Transposes the table: toAlign[c] collects column c of every row, each wrapped in an align node
   * with that column's alignment. Each output row is a multi-child node of alternate nodes, one
   * per column, where row i picks index i from the column's shared array. Every row needs at least
   * alignment.length cells; extra cells are ignored. Example: 2 rows of 3 cells give 3 arrays of 2
   * align nodes and 2 result nodes of 3 children.
   */
  protected final RendererNode[] getAligned(RendererNode[][] nodes, int[] alignment){
    RendererNode[][] toAlign=new RendererNode[alignment.length][];
    for(int i=0;i<toAlign.length;i++){
      toAlign[i]=new RendererNode[nodes.length];
      for(int j=0;j<nodes.length;j++){
        toAlign[i][j]=viewer.newAlignNode(alignment[i], nodes[j][i]);
      }
    }

    RendererNode[] result=new RendererNode[nodes.length];
    for(int i=0;i<result.length;i++){
      RendererNode[] childs=new RendererNode[alignment.length];
      for(int j=0;j<alignment.length;j++){
        childs[j]=viewer.newAlternateNode(i, toAlign[j]);
      }
      result[i]=viewer.newMultiChildNode(childs);
    }
    return result;
  }
  
  protected final RendererNode[] getAligned(RendererNode[][] nodes, RendererNode[] minWidthNodes, int[] alignment){
    RendererNode[][] toAlign=new RendererNode[alignment.length][];
    for(int i=0;i<toAlign.length;i++){
      toAlign[i]=new RendererNode[nodes.length+1];
      for(int j=0;j<nodes.length;j++){
        toAlign[i][j]=viewer.newAlignNode(alignment[i], nodes[j][i]);
      }
      // The extra last slot holds the minimum-width node; row indices run only to nodes.length-1,
      // so no row's alternate node selects it.
      toAlign[i][nodes.length]=minWidthNodes[i];
    }
    RendererNode[] result=new RendererNode[nodes.length];
    for(int i=0;i<result.length;i++){
      RendererNode[] childs=new RendererNode[alignment.length];
      for(int j=0;j<alignment.length;j++){
        childs[j]=viewer.newAlternateNode(i, toAlign[j]);
      }
      result[i]=viewer.newMultiChildNode(childs);
    }
    return result;
  }
  
  /**
   * Returns a new array one longer; the input array is left unchanged.
   */
  protected final RendererNode[] prependLine(RendererNode toPreprend, RendererNode[] lines){
    RendererNode[] newLines=new RendererNode[lines.length+1];
    System.arraycopy(lines, 0, newLines, 1, lines.length);
    newLines[0]=toPreprend;
    return newLines;
  }
  
  /**
   * Builds aligned key, separator, value rows from attributes whose names start with prefix, with
   * the prefix cut off the key. Example: prefix "PROP_" and attribute "PROP_user" with value "x"
   * give the row "user", concat, "x". Attributes with no string value are skipped.
   */
  protected final RendererNode[] getPrefixKeyValuePairs(String prefix, String concat){
    String[] keys=getKeysForPrefix(prefix);
    ArrayList<String[]> lines=new ArrayList<String[]>();
    for(String key : keys){
      String value=getStringAttribute(key, null);
      if(value!=null){
        lines.add(new String[]{key.substring(prefix.length()), concat, value});
      }
    }
    // Sorted by the stripped key ignoring case, so row order does not depend on the order of names
    // from getKeysForPrefix.
    Collections.sort(lines, new Comparator<String[]>(){
      @Override
      public int compare(String[] o1, String[] o2){
        return String.CASE_INSENSITIVE_ORDER.compare(o1[0], o2[0]);
      }
    });
    // One alignment value per column: key, separator, value.
    return getAligned(lines.toArray(new String[lines.size()][]), new int[]{-1, 1, -1});
  }
  
  /**
   * Reads prefix0, prefix1, ... and stops at the first index with no value, so a gap ends the
   * list. Example: with "ARG0" and "ARG1" present and "ARG2" missing, two values are added.
   */
  protected final void addNumberedParams(String prefix, ArrayList<String> result){
    String arg;
    for(int index=0;(arg=getStringAttribute(prefix+index, null))!=null;index++){
      result.add(arg);
    }
  }
  
  /**
   * Picks the separator: the PLATFORM attribute decides when present, and only the exact value
   * "windows" means ';'. Without it, a ';' anywhere or a drive letter such as "C:" at the start or
   * after ';' marks a Windows path. Example: "C:\a.jar;D:\b.jar" splits on ';' into two parts,
   * "/a.jar:/b.jar" on ':'.
   */
  protected final String[] splitClassPath(String path){
    boolean isWindows=false;
    String platform=getStringAttribute("PLATFORM", null);
    if(platform==null){
      if(path.contains(";")){
        isWindows=true;
      }
      // Both letter cases are checked because drive letters can be written either way.
      for(char c='a';c<='z';c++){
        if(path.startsWith(c+":") || path.contains(";"+c+":")){
          isWindows=true;
        }
      }
      for(char c='A';c<='Z';c++){
        if(path.startsWith(c+":") || path.contains(";"+c+":")){
          isWindows=true;
        }
      }
    }
    else{
      isWindows=platform.equals("windows");
    }
    return path.split(isWindows ? ";" : ":");
  }
  
  /**
   * Lines are cut only when that clearly shortens them: with the default suffix of four characters
   * a line must exceed 164 characters, and then keeps its first 150 characters plus the suffix,
   * while a 160-character line stays whole.
   */
  protected static String sanitizeToolTip(String line){
    final int maxLen=150;
    if(line.length()>maxLen){
      String skippedText=I18n._ss("skipped info", " ...");
      if(maxLen+skippedText.length()+10<line.length()){
        line=line.substring(0, maxLen)+skippedText;
      }
    }
    return line;
  }

  /**
   * Values are microseconds, the unit getUptime formats ELAPSED_TIME in; each window is capped at
   * the VM's elapsed time. Example: 90 s elapsed (90,000,000) gives {60,000,000, 90,000,000,
   * 90,000,000}; a missing attribute gives {1, 1, 1}.
   */
  protected final long[] getHistoryIntervals(){
    // At least 1, so the rates divided by these intervals cannot divide by zero.
    long elapsedTime=Math.max(getLongAttribute("ELAPSED_TIME", -1), 1);
    
    // 1 min, 5 min, 15 min
    return new long[]{Math.min(elapsedTime, 60*1000*1000), Math.min(elapsedTime, 5*60*1000*1000), Math.min(elapsedTime, 15*60*1000*1000)};
  }
  
  /**
   * A negative value, including the -1 default for a missing attribute, shows the unknown content.
   */
  protected Entry getUptime(){
    long elapsedTime=getLongAttribute("ELAPSED_TIME", -1);
    Content content;
    if(elapsedTime>=0){
      content=newContent(DataFormatter.getMicrosDurationText(elapsedTime));
    }
    else{
      content=getUnknown();
    }
    Node key=newNode(I18n._s("Uptime"), I18n._s("Elapsed time since the VM was started"));
    return new Entry("Uptime", key, "vm_monitor/uptime.png", content);
  }
  
  /**
   * Only the board accessor source provides these details; with a live VM source a placeholder
   * text is returned.
   */
  protected String getDetailedVmVersion(){
    if(boardAccessor!=null){
      return boardAccessor.getDetailedVmVersion();
    }
    else{
      return "<not implemented yet>";
    }
  }
  
  /**
   * Returns null with a live VM source.
   */
  protected String getDebuggingInfoText(){
    if(boardAccessor!=null){
      return BoardInfoTools.getDebuggingInfo(boardAccessor);
    }
    else{
      return null;
    }
  }
  
  /**
   * Returns an empty array with a live VM source, so callers can loop without a null check.
   */
  protected StorableAlertSummary[] getStorableAlertSummaries(){
    if(boardAccessor!=null){
      return boardAccessor.getStorableAlertSummaries();
    }
    else{
      return new StorableAlertSummary[0];
    }
  }
  
  /**
   * Each getter below follows the same rule: it asks the board accessor when getAllEntries or
   * getDynamicEntries kept one, else the live VM's board, passing the default on to that source.
   */
  protected long getLongAttribute(String name, long defaultValue){
    if(boardAccessor!=null){
      return boardAccessor.getAttrLongValue(name, defaultValue);
    }
    else{
      return vm.getBoard().getLong(name, defaultValue);
    }
  }
  
  protected long[] getLongAttributes(String name){
    if(boardAccessor!=null){
      return boardAccessor.getLongArrayValues(name);
    }
    else{
      return vm.getBoard().getLongArray(name, new long[0]);
    }
  }
  
  protected double[] getDoubleAttributes(String name){
    if(boardAccessor!=null){
      return boardAccessor.getDoubleArrayValues(name);
    }
    else{
      return vm.getBoard().getDoubleArray(name, new double[0]);
    }
  }
  
  protected int getIntAttribute(String name, int defaultValue){
    if(boardAccessor!=null){
      return boardAccessor.getAttrIntValue(name, defaultValue);
    }
    else{
      return vm.getBoard().getInt(name, defaultValue);
    }
  }
  
  protected boolean getBoolAttribute(String name, boolean defaultValue){
    if(boardAccessor!=null){
      return boardAccessor.getAttrBoolValue(name, defaultValue);
    }
    else{
      return vm.getBoard().getBoolean(name, defaultValue);
    }
  }
  
  protected String getStringAttribute(String name, String defaultValue){
    if(boardAccessor!=null){
      return boardAccessor.getAttrStrValue(name, defaultValue);
    }
    else{
      return vm.getBoard().getString(name, defaultValue);
    }
  }
  
  /**
   * The accessor path scans every attribute and keeps names starting with prefix, in iterator
   * order; the live path asks the board directly. An empty prefix matches all names.
   */
  protected String[] getKeysForPrefix(String prefix){
    if(boardAccessor!=null){
      ArrayList<String> result=new ArrayList<String>();
      for(Iterator<Attribute> it=boardAccessor.getAttributeIterator();it.hasNext();){
        Attribute attr=it.next();
        if(attr.getName().startsWith(prefix)){
          result.add(attr.getName());
        }
      }
      return result.toArray(new String[result.size()]);
    }
    else{
      return vm.getBoard().getAttributeNamesForPrefix(prefix);
    }
  }
  
  /**
   * The text shows "N x cpu" only for a positive core count; otherwise it shows the CPU name
   * alone, with the tooltip noting the unknown count. Non-empty features are added after a comma
   * in the text and on a new line in the tooltip. A missing CPU_NAME yields the unknown content
   * regardless of the other two attributes.
   */
  protected Entry getCpuInfo(){
    String cpu=getStringAttribute("CPU_NAME", null);
    int numCores=getIntAttribute("CPU_NUM_CORES", -1);
    String features=getStringAttribute("CPU_FEATURES", null);
    
    Content content;
    if(cpu==null){
      content=getUnknown();
    }
    else{
      String info;
      String toolTip;
      
      if(numCores>0){
        info=I18n._s("{0} x {1}", numCores, cpu);
        toolTip=I18n._s("{0} cores {1}", numCores, cpu);
      }
      else{
        info=cpu;
        toolTip=I18n._s("{0} (unknown number of cores)", cpu);
      }
      
      if(features!=null && features.length()>0){
        info+=", "+features;
        toolTip+="\n"+features;
      }
      
      content=newContent(info, toolTip);
    }
    
    Node key=newNode(I18n._s("CPU"), I18n._s("Detailed CPU information"));
    return new Entry(key, "vm_monitor/cpu_info.png", content);
  }
  
  /**
   * Compares against the current time using Date's year, day-of-month and month getters. Another
   * year gives the full format; the same day and month give the time followed by "today"; any
   * other date in this year drops the year.
   */
  protected final String getShortDate(Date date){
    Date curr=new Date();
    if(curr.getYear()!=date.getYear()){
      return shortDateFormat.format(date);
    }
    // getDate is the day of the month, so both it and the month must match.
    if(curr.getDate()==date.getDate() && curr.getMonth()==date.getMonth()){
      return I18n._ss("time today", "{0} today", shortTimeFormat.format(date));
    }
    
    return shortDateFormatNoYear.format(date);
  }
  
  protected final String getLongDate(Date date){
    return date.toString();
  }
  
  /**
   * Joins every node's tooltip, or its text when it has none, each shortened by sanitizeToolTip,
   * into one newline-separated tooltip, then replaces every element of the given array with a node
   * carrying that tooltip. The array is changed in place and returned, so all nodes show the same
   * combined tooltip. Example: tooltips "a" and "b" both become "a\nb".
   */
  protected final Node[] addToolTips(Node... nodes){
    // Build tooltip out of all
    StringBuilder toolTipRaw = new StringBuilder();
    for(int i=0; i<nodes.length; ++i){
      if(i>0){
        toolTipRaw.append('\n');
      }
      toolTipRaw.append(sanitizeToolTip(nodes[i].getToolTip()));
    }

    // Add this new tooltip to all
    String toolTip = toolTipRaw.toString();
    for(int i=0; i<nodes.length; ++i){
      nodes[i] = new Node(nodes[i].getRendererNode(), toolTip);
    }
    
    return nodes;
  }
  
  /**
   * One plain text node without a tooltip per string, in order.
   */
  protected final Node[] newNodes(String... texts){
    Node[] nodes=new Node[texts.length];
    for(int i=0;i<texts.length;i++){
      nodes[i]=newNode(texts[i]);
    }
    return nodes;
  }
  
  protected final Node[] newNodes(RendererNode... rendererNodes){
    Node[] nodes=new Node[rendererNodes.length];
    for(int i=0;i<rendererNodes.length;i++){
      nodes[i]=new Node(rendererNodes[i]);
    }
    return nodes;
  }
  
  protected final Node newNode(String text){
    return new Node(viewer.newTextNode(text));
  }
  
  protected final Node newNode(String text, String toolTip){
    return new Node(viewer.newTextNode(text), toolTip);
  }
  
  protected final Content newContent(String text){
    return new Content(newNode(text));
  }
  
  protected final Content newContent(String text, String toolTip){
    return new Content(newNode(text, toolTip));
  }
  
  /**
   * Shared content for attributes the VM did not report.
   */
  protected final Content getUnknown(){
    return newContent(I18n._s("unknown"), I18n._s("The VM is too old to contain the information"));
  }
  
  /**
   * A missing PLATFORM attribute reads as the empty string, so it counts as not Windows.
   */
  protected boolean isWindows(){
    return getStringAttribute("PLATFORM", "").equals("windows");
  }
}
