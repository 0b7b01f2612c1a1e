/*
 * Builds the tree model behind the GC statistic viewer and answers the tree widget's queries about
 * it. There are two roots: one groups the statistic attributes, and the other lists every GC event
 * with its nested attribute groups. setData supplies the GcStatistic and rebuilds the roots; until
 * data is set, getRootNodes returns nothing. Each node is identified by the path of ids from its
 * root, and that path is used for equality, for getNodeFromPath lookups and for the default
 * expansion list. An active search filters children by word and shows every node expanded, except
 * nodes the user toggled during the search.
 */
package com.sap.jvm.profiling.ui.workbench.views.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.entries.AmountByAge;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.gc.Attribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttributeGroup;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttributeGroup;
import com.sap.jvm.profiling.snapshot.gc.GcErrata;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.SimpleMultiColumnTreeModel;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AlignNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.util.pair.ObjectPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class GcStatisticViewerContentProvider implements SimpleMultiColumnTreeModel.ContentProvider {

  private ProfilingSession session;
  /**
   * data is the statistic that every node query reads, while data2 only decides whether column 2
   * is shown.
   */
  private GcStatistic data, data2;
  private SystemInfo systemInfo;
  /**
   * Cached root nodes, built lazily by getRootNodes and rebuilt by updateRoots whenever setData
   * runs.
   */
  private Node[] roots;
  /**
   * Paths the viewer should expand by default; initializeRoots clears it before collecting them
   * again.
   */
  private final ArrayList<long[]> defaultExpandedNodes = new ArrayList<long[]>();
  private String[] searchWords = new String[0];
  /**
   * Nodes whose expansion is inverted while a search is active; the set is emptied when the search
   * string becomes empty.
   */
  private HashSet<Node> expansionExceptions = new HashSet<Node>();

  /**
   * An empty string ends the search; otherwise the lowercased text is split on single spaces. Two
   * adjacent spaces yield an empty word, which indexOf finds in any label, so it filters nothing.
   */
  public void setSearchString(String newSearchString) {
    boolean emptySearch = newSearchString.length() == 0;
    if (emptySearch) {
      expansionExceptions.clear();
      searchWords = new String[0];
    } else {
      searchWords = newSearchString.toLowerCase().split(" ");
    }
  }

  /**
   * During a search the toggle is only recorded as an exception, so the node's own flag, which
   * applies again once the search ends, stays untouched.
   */
  public void setExpandNode(Node node, boolean expanded) {
    if (searchWords.length > 0) {
      if (!expanded) {
        expansionExceptions.add(node);
      } else {
        expansionExceptions.remove(node);
      }
    } else {
      node.setExpansionState(expanded);
    }
  }

  /**
   * Matches each id against the current level and then descends through the unfiltered children,
   * so a search never hides a node from lookup. For example, {1, 3} finds the events root (id 1)
   * and then its child with id 3, which is the fourth event. An empty path, an unknown id or a
   * childless intermediate node yields null.
   */
  public Node getNodeFromPath(long[] path) {
    if (path == null || roots == null) return null;
    Node[] nodes = roots;
    Node item = null;
    for (int i = 0; i < path.length; i++) {
      item = null;
      for (Node n : nodes) {
        if (n.getId() == path[i]) {
          if (i + 1 == path.length) {
            return n;
          } else {
            item = n;
            break;
          }
        }
      }
      if (item == null || !item.hasChildren(data)) {
        return null;
      } else {
        nodes = item.getChildren(data);
        continue;
      }
    }


    return null;
  }


  @Override
  public synchronized Object[] getRootNodes() {
    if (data == null) {
      return new Object[0];
    }
    // Roots are reused across calls, so nodes keep their expansion flags until setData rebuilds
    // them.
    if (roots != null) return roots;

    initializeRoots();
    return roots;
  }

  private void initializeRoots() {
    defaultExpandedNodes.clear();
    roots = new Node[2];
    // Root ids 0 and 1 become the first element of every path.
    roots[0] = getStatisticNode(null, 0);
    defaultExpandedNodes.add(roots[0].getPath());
    // Also expands the first statistic group by default, which requires at least one non-empty
    // group.
    defaultExpandedNodes.add(roots[0].getChildren(null)[0].getPath());

    roots[1] = getEventsNode(null, 1);
    defaultExpandedNodes.add(roots[1].getPath());
  }

  /**
   * The rebuild replaces every node with a fresh, collapsed one. Because equality goes by path,
   * expansionExceptions entries still match the new nodes.
   */
  private void updateRoots() {
    if (data == null) roots = null;
    else if (roots == null) initializeRoots();
    else {
      roots[0] = getStatisticNode(null, 0);
      roots[1] = getEventsNode(null, 1);
    }
  }

  /**
   * Each child's id is its index in the group list, so skipped empty groups leave gaps in the ids,
   * but the ids stay stable for the same list.
   */
  private GroupNode getStatisticNode(Node parent, long nodeId) {
    GroupNode statisticRoot = new GroupNode(I18n._ts(I18n.TextType.XTND,"GC Statistic"), nodeId, parent);
    defaultExpandedNodes.add(statisticRoot.getPath());
    final GcStatisticAttributeGroup[] groups = GcStatisticAttributeGroup.getGroups(data, session);
    for (int i = 0; i < groups.length; i++) {
      if (!groups[i].isEmpty()) {
        statisticRoot.addChild(new StatisticAttributesGroupNode(groups[i], i, statisticRoot, session));
      }
    }

    return statisticRoot;
  }

  /**
   * Each event becomes a child whose id is its index in data.getEvents(). It is marked as an event
   * root, so its label is taken from the event type.
   */
  private Node getEventsNode(Node parent, long nodeId) {
    GroupNode eventsRoot = new GroupNode(I18n._ts(I18n.TextType.XTND,"Events"), nodeId, parent);

    final GcEventBase[] events = data.getEvents();

    for (int eventId = 0; eventId < events.length; eventId++) {
      eventsRoot.addChild(new EventAttributesGroupNode(GcEventAttributeGroup.getGroup(events[eventId].getGcEventType(), session, data.getGcType()), eventId, eventId, eventsRoot, true, session));
    }

    return eventsRoot;
  }

  @Override
  public Object[] getChildren(Object parent) {
    // Children pass through the search filter, unlike the lookup in getNodeFromPath.
    return getFilteredNodes(((Node)parent).getChildren(data));
  }

  @Override
  public Object getParent(Object element) {
    return ((Node)element).getParent();
  }

  @Override
  public boolean hasChildren(Object parent) {
    // This is true only when at least one child survives the current search filter.
    return ((Node)parent).hasChildren(data) && getChildren(parent).length > 0;
  }

  @Override
  public boolean isExpanded(Object element) {
    Node node = (Node)element;
    boolean inSearch = searchWords.length > 0;
    boolean hasException = inSearch && expansionExceptions.contains(node); 
    boolean expanded = node.isExpanded() || inSearch;
    return (hasException ? !expanded :expanded);
  }

  @Override
  public boolean isColumnVisible(int col) {
    // Column 0 holds the label and column 1 the value. Column 2 is shown only when a second
    // statistic was supplied.
    if(col == 2) 
      return data2 != null;
    return true;
  }

  @Override
  public void contentSorted(int column, int direction) {
  }


  /**
   * Once data is null, getRootNodes returns an empty array even though the roots are still cached.
   */
  public void dispose() {
    data = null;
    data2 = null;
    systemInfo = null;
  }


  public void setData(GcStatistic data, GcStatistic data2, SystemInfo systemInfo) {
    this.data = data;
    this.data2 = data2;
    this.systemInfo = systemInfo;
    // systemInfo must not be null, because the session used for labels and renderers is taken from
    // it.
    this.session = systemInfo.getSession();
    updateRoots();
  }

  public List<long[]> getDefaultExpandedNodePaths() {
    // A read-only view that reflects later changes to the list.
    return Collections.unmodifiableList(defaultExpandedNodes);
  }

  /**
   * Base of all tree nodes. equals and hashCode go by the id path, so a rebuilt node with the same
   * ids equals the old one, which keeps expansionExceptions and the path lookups valid across
   * rebuilds.
   */
  @SuppressWarnings("synthetic-access")
  abstract static class Node {

    private final long nodeId;
    private boolean expanded;
    private final Node parent;
    /**
     * Computed once by getPath; the parent is final, so the cached path cannot go stale.
     */
    private long[] path = null;

    public Node(long nodeId, Node parent) {
      this.nodeId = nodeId;
      this.parent = parent;
    }

    abstract Node[] getChildren(GcStatistic data);

    abstract boolean hasChildren(GcStatistic data);

    abstract String getText(int col, GcStatistic data, SystemInfo systemInfo);

    abstract String getToolTip(int col, GcStatistic data, SystemInfo systemInfo);

    public void setExpansionState(boolean expansion) {
      expanded = expansion;
    }

    public boolean isExpanded() {
      return expanded;
    }

    public long getId() {
      return nodeId;
    }

    Node getParent() {
      return parent;
    }

    /**
     * Walks from this node up to the root, then reverses the list so the root id comes first. For
     * example, the third child of the fourth event gives {1, 3, 2}.
     */
    public long[] getPath() {
      if (path == null) {
        List<Node> tmpPathBuilder = new ArrayList<Node>();
        Node node = this;
        while (node != null) {
          tmpPathBuilder.add(node);
          node = node.getParent();
        }
        final long[] tmpPath = new long[tmpPathBuilder.size()];
        final int lastIdx = tmpPath.length - 1;
        for (int i = 0; i < tmpPath.length; i++) {
          tmpPath[i] = tmpPathBuilder.get(lastIdx - i).getId(); 
        }
        path = tmpPath;
      }

      return path;
    }

    @Override
    public int hashCode() {
      return Arrays.hashCode(getPath());
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof Node))
        return false;
      return Arrays.equals(getPath(), ((Node)obj).getPath());
    }
  }

  /**
   * A node whose children are added one by one through addChild; it ignores the data argument.
   */
  @SuppressWarnings("synthetic-access")
  static class GroupNode extends Node {

    private final ArrayList<Node> children = new ArrayList<Node>();
    private final String description;

    GroupNode(String description, long nodeId, Node parent) {
      super(nodeId, parent);
      this.description = description;
    }

    @Override
    Node[] getChildren(GcStatistic data) {
      return children.toArray(new Node[children.size()]);
    }

    @Override
    boolean hasChildren(GcStatistic data) {
      return children.size() > 0;
    }

    @Override
    String getText(int col, GcStatistic data, SystemInfo systemInfo) {
      if (col == 0) {
        return description;
      }
      return "";
    }

    public void addChild(Node child) {
      children.add(child);
    }

    @Override
    String getToolTip(int col, GcStatistic data, SystemInfo systemInfo) {
      return "";
    }
  }


  /**
   * Holds a fixed children array that subclass constructors set through setChildren; hasChildren
   * needs it to be set first.
   */
  @SuppressWarnings("synthetic-access")
  abstract static class AttributesGroupNode extends Node {

    private GcStatisticViewerContentProvider.Node[] children;

    AttributesGroupNode(long nodeId, Node parent) {
      super(nodeId, parent);
    }

    protected void setChildren(GcStatisticViewerContentProvider.Node[] children) {
      this.children = children;
    }

    @Override
    Node[] getChildren(GcStatistic data) {
      return children;
    }

    @Override
    boolean hasChildren(GcStatistic data) {
      return children.length > 0;
    }
  }

  /**
   * Creates one StatisticAttributeNode per attribute of the group, with each node's id equal to
   * the attribute's index.
   */
  @SuppressWarnings("synthetic-access")
  static class StatisticAttributesGroupNode extends AttributesGroupNode {

    private final String description;

    @SuppressWarnings({"rawtypes", "unchecked"})
    StatisticAttributesGroupNode(GcStatisticAttributeGroup group, long nodeId, Node parent, ProfilingSession session) {
      super(nodeId, parent);
      description = group.getDescription(session);
      final GcStatisticAttribute[] attributes = group.getAttributes();
      final Node[] children = new Node[attributes.length];
      for (int i = 0; i < attributes.length; i++) {
        children[i] = new StatisticAttributeNode((Attribute) attributes[i], i, this, session);
      }
      setChildren(children);
    }

    @Override
    String getText(int col, GcStatistic data, SystemInfo systemInfo) {
      if (col == 0) {
        return description;
      }
      return "";
    }

    @Override
    String getToolTip(int col, GcStatistic data, SystemInfo systemInfo) {
      return description;
    }
  }

  /**
   * Builds its children from the group's entries: attributes become EventAttributeNode and nested
   * groups become further EventAttributesGroupNode. Each child's id is its entry index, so the
   * skipped EVENT_TYPE entry leaves a gap. eventId is passed down so that every descendant reads
   * the same event.
   */
  @SuppressWarnings("synthetic-access")
  static class EventAttributesGroupNode extends AttributesGroupNode {

    private final String description;
    private final boolean eventRoot;
    private final int eventId;

    @SuppressWarnings({"rawtypes", "unchecked"})
    EventAttributesGroupNode(GcEventAttributeGroup group, int eventId, long nodeId, Node parent, boolean eventRoot, ProfilingSession session) {
      super(nodeId, parent);
      this.description = group.getDescription();
      this.eventRoot = eventRoot;
      this.eventId = eventId;
      final GcEventAttributeGroup.GroupOrAttribute[] entries = group.getEntries();
      final ArrayList<Node> children = new ArrayList<Node>();
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].isAttribute()) {
          if (entries[i].getAttribute() == GcEventAttribute.EVENT_TYPE) continue;
          children.add(new EventAttributeNode((Attribute) entries[i].getAttribute(), eventId, i, this, session));        
        } else {
          children.add(new EventAttributesGroupNode(entries[i].getGroup(), eventId, i, this, false, session));
        }
      }

      setChildren(children.toArray(new Node[children.size()]));
    }

    @Override
    String getText(int col, GcStatistic data, SystemInfo systemInfo) {
      if (col == 0) {
        // An event root's label is read from the event type at eventId in the data passed in, not
        // from the group description.
        if (eventRoot) return data.getEvents()[eventId].getGcEventType().getShortDescrDisplay();
        return description;
      }
      return "";
    }

    @Override
    String getToolTip(int col, GcStatistic data, SystemInfo systemInfo) {
      if (eventRoot) return data.getEvents()[eventId].getGcEventType().getLongDescrDisplay();
      return description;
    }

    public int getEventId() {
      return eventId;
    }

    public boolean isEventRoot() {
      return eventRoot;
    }
  }

  /**
   * Shows an attribute's description in column 0 and its value in columns 1 and 2. When errata
   * text exists for the attribute, the label gets a superscript-one marker and the tooltip carries
   * the full note.
   */
  @SuppressWarnings("synthetic-access")
  abstract static class AttributeNode extends Node {

    private final Attribute<?> attribute;
    /**
     * Stays null until getRenderer is called; until then getText falls back to the value's
     * toString.
     */
    private EntryRenderer renderer;
    protected final ProfilingSession session;

    AttributeNode(Attribute<?> attribute, long nodeId, Node parent, ProfilingSession session) {
      super(nodeId, parent);
      this.attribute = attribute;
      this.session = session;
    }

    @Override
    boolean hasChildren(GcStatistic data) {
      return attribute.hasSubAttributes();
    }

    @Override
    String getText(int col, GcStatistic data, SystemInfo systemInfo) {
      if (col == 0) { //attribute description
        String errata = GcErrata.getErrataText(attribute.getValueElement(), systemInfo);
        if (errata == null)
          return attribute.getShortDescription(session);
        
        return attribute.getShortDescription(session) + " \u00b9";
      }
      
      if (col == 1 || col == 2) { // value A or B
        final ProviderEntry value = getValue(data);
        if (value == null) return "";
        if (renderer == null) {
          return value.toString();
        }
        // Text rendering passes no EntryContext, whereas the tooltip and getRenderer pass one
        // built from the session.
        final EntryContext entryContext = null;
        final ColumnContext columnContext = new ColumnContext();
        final RendererNode attributeRenderer = renderer.getRenderer(getValue(data), entryContext, columnContext);
        return attributeRenderer.asString();
      }
      
      // Only columns 0 to 2 exist; with assertions disabled, any other column yields an empty
      // string.
      assert false;
      return "";
    }

    @Override
    String getToolTip(int col, GcStatistic data, SystemInfo systemInfo) {
      if ((col == 1 || col == 2) && renderer != null) { // value A or B
        return renderer.getToolTip(getValue(data), new EntryContext(session), new ColumnContext());
      }
      
      String errata = GcErrata.getErrataText(attribute.getValueElement(), systemInfo);
      if (errata == null)
        return attribute.getLongDescription(session);

      return  attribute.getLongDescription(session) + "\n" + "\u00b9\u207e " + errata;
    }

    /**
     * Looks up the renderer for the attribute type on first use. A null value becomes an empty
     * text node. An AlignNode whose alignment is not 1 is re-wrapped with alignment 1, and any
     * other result is wrapped in a new alignment-1 node unless the type is AmountByAge.
     */
    public RendererNode getRenderer(ModelViewer viewer, TypedModelRenderer rendererProvider, GcStatistic data) {
      if (renderer == null) {
        renderer = rendererProvider.getRenderer(attribute.getType());
      }
      ProviderEntry value = getValue(data);
      if (value == null) return viewer.newTextNode("");
      RendererNode r = renderer.getRenderer(value, new EntryContext(session), new ColumnContext());
      if (r instanceof AlignNode) {
        @SuppressWarnings("rawtypes") AlignNode align = (AlignNode)r;
        if(align.getAlignment() != 1) {
          r = viewer.newAlignNode(1, align.getChild());
        }
      } else {
        if (!AmountByAge.class.isAssignableFrom(attribute.getType())) {  
          // AmountByAge renderings are not aligned, all other renderings are
          r = viewer.newAlignNode(1, r);
        }
      }
      return r;
    }

    abstract ProviderEntry getValue(GcStatistic data);
  }

  /**
   * A statistic attribute whose sub-attributes depend on the data. A leaf gets an empty children
   * array at construction.
   */
  @SuppressWarnings("synthetic-access")
  static class StatisticAttributeNode extends AttributeNode {

    private final Attribute<GcStatistic> attribute;
    private StatisticAttributeNode[] children;
    private GcStatistic lastData;

    StatisticAttributeNode(Attribute<GcStatistic> attribute, long nodeId, Node parent, ProfilingSession session) {
      super(attribute, nodeId, parent, session);
      this.attribute = attribute;

      if (!attribute.hasSubAttributes()) {
        children = new StatisticAttributeNode[0];
      }
    }

    @Override
    ProviderEntry getValue(GcStatistic data) {
      return attribute.getValue(data);
    }

    @Override
    Node[] getChildren(GcStatistic data) {
      // Children are rebuilt only when a different GcStatistic instance (compared by reference) is
      // passed. The same instance gets the cached array back.
      if (lastData != data && attribute.hasSubAttributes()) {
        Attribute<GcStatistic>[] subAttributes = attribute.getSubAttributes(data);
        children = new StatisticAttributeNode[subAttributes.length];
        for (int subNodeId = 0; subNodeId < subAttributes.length; subNodeId++) {
          children[subNodeId] = new StatisticAttributeNode(subAttributes[subNodeId], subNodeId, this, session);
        }
      }
      lastData = data;
      return children;
    }
  }


  /**
   * Works like StatisticAttributeNode, but values and sub-attributes are read from a (data,
   * eventId) pair, so every node reads its own event.
   */
  @SuppressWarnings("synthetic-access")
  static class EventAttributeNode extends AttributeNode {

    private final Attribute<ObjectPair<GcStatistic, Integer>> attribute;
    private EventAttributeNode[] children;
    private GcStatistic lastData;
    private int eventId;

    EventAttributeNode(Attribute<ObjectPair<GcStatistic, Integer>> attribute, int eventId, long nodeId, Node parent, ProfilingSession session) {
      super(attribute, nodeId, parent, session);
      this.attribute = attribute;
      this.eventId = eventId;

      if (!attribute.hasSubAttributes()) {
        children = new EventAttributeNode[0];
      }
    }

    @Override
    ProviderEntry getValue(GcStatistic data) {
      return attribute.getValue(new ObjectPair<GcStatistic, Integer>(data, eventId));
    }

    @Override
    Node[] getChildren(GcStatistic data) {
      // The rebuild happens once per new GcStatistic instance, and the new children inherit this
      // node's eventId.
      if (lastData != data && attribute.hasSubAttributes()) {
        Attribute<ObjectPair<GcStatistic, Integer>>[] subAttributes = attribute.getSubAttributes(new ObjectPair<GcStatistic, Integer>(data, eventId));
        children = new EventAttributeNode[subAttributes.length];
        for (int subNodeId = 0; subNodeId < subAttributes.length; subNodeId++) {
          children[subNodeId] = new EventAttributeNode(subAttributes[subNodeId], eventId, subNodeId, this, session);
        }
      }
      lastData = data;
      return children;
    }

    public int getEventId() {
      return eventId;
    }
  }

  /**
   * Joins the lowercased column-0 labels from this node up to the root, separated by spaces, and
   * requires every search word to occur somewhere in that text. A match on an ancestor's label
   * therefore accepts the whole subtree under it; for example, "young" accepts every attribute
   * below a group labelled with that word.
   */
  private boolean accept(Node node) {

    StringBuilder nodePathString = new StringBuilder();
    Node current = node;
    while (current != null) {
      nodePathString.append(current.getText(0, data, systemInfo).toLowerCase());
      nodePathString.append(" ");
      
      current = current.getParent();
    }

    for (String word : searchWords) {
      if (nodePathString.indexOf(word) == -1) {
        return false;
      }
    }
    return true;
  }

  /**
   * Keeps a node that matches itself, or that has a matching descendant so the path to that
   * descendant stays visible.
   */
  private Node[] getFilteredNodes(Node[] input) {
    if (searchWords.length == 0)
      return input;

    ArrayList<Node> result = new ArrayList<Node>();
    for (Node node : input) {
      if (accept(node)) {
        result.add(node);
      } else {
        if (hasAcceptedChildren(node)){
          result.add(node);
        }
      }
    }

    return result.toArray(new Node[result.size()]);
  }

  /**
   * A depth-first search that stops at the first accepted descendant. Through getChildren it may
   * build attribute children that have not been requested yet.
   */
  private boolean hasAcceptedChildren(Node node) {
    if (!node.hasChildren(data)){
      return false;
    }
    Node[] children = node.getChildren(data);
    for (Node child : children) {
      if (accept(child)){
        return true;
      }
      else {
        if (hasAcceptedChildren(child)){
          return true;
        }
      }
    }
    return false;
  }
}
