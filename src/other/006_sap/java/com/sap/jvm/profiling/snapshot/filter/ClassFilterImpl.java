/*
 * Decides whether a class in a profiling session passes a filter by evaluating a tree of
 * FilterNode objects against a ClassObject. A tree can come from a parsed text pattern (through
 * convertTree), from arrays of classes, loaders or packages, from combining existing filters, or
 * from a ResourceReader stream. Per-class answers go through the inherited index-keyed getBoolean,
 * and getBooleanImpl evaluates the root for the class at that index. Each node can also print
 * itself, compare and hash itself structurally, and serialize itself as an integer tag followed by
 * its payload, which readFilterNode turns back into the same node type.
 */
package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.PackageNameManager;
import com.sap.jvm.profiling.core.type.ProtectionType;
import com.sap.jvm.profiling.core.type.StringManager;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.util.ArrayReadStoreUtlis;
import com.sap.jvm.profiling.util.AbstractBooleanByIndexCache;
import com.sap.jvm.profiling.util.Glob;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class ClassFilterImpl extends AbstractBooleanByIndexCache implements SessionAssociated {
  /**
   * Format version that write puts before the tree; the reader constructor accepts only this exact
   * value, since the minimum and maximum passed to readVersion are both this constant.
   */
  private static final int VERSION = 0;

  /*
   * Tags for the different kinds of nodes. If you change these remember to update readFilterNode
   * accordingly!
   */

  private static final int AND_FILTER_NODE = 0;
  /**
   * Every tag value is written by its node's write method and dispatched on in readFilterNode, so
   * the values must stay distinct, and a stream is read back correctly only under the same
   * numbering it was written with.
   */
  private static final int EXTENDS_FILTER_NODE = 1;
  private static final int FULL_CLASS_NAME_FILTER_NODE = 2;
  private static final int GLOB_CLASS_NAME_FILTER_NODE = 3;
  private static final int HAS_FINALIZER_FILTER_NODE = 4;
  private static final int IMPLEMENTS_FILTER_NODE = 5;
  private static final int IN_PACKAGE_FILTER_NODE = 6;
  private static final int INSTANCE_OF_FILTER_NODE = 7;
  private static final int IS_ARRAY_FILTER_NODE = 8;
  private static final int IS_INTERNAL_FILTER_NODE = 9;
  private static final int LOADER_CLASS_FILTER_NODE = 10;
  private static final int LOADER_NAME_FILTER_NODE = 11;
  private static final int MULTI_CLASS_FILTER_NODE = 12;
  private static final int MULTI_CLASS_LOADER_FILTER_NODE = 13;
  private static final int MULTI_FILTER_NODE = 14;
  private static final int MULTI_PACKAGE_FILTER_NODE = 15;
  private static final int MULTI_ROOT_NODE = 16;
  private static final int MULTI_SUB_PACKAGE_FILTER_NODE = 17;
  private static final int NARROWING_MULTI_FILTER_NODE = 18;
  private static final int NARROWING_MULTI_ROOT_NODE = 19;
  private static final int NOT_FILTER_NODE = 20;
  private static final int OR_FILTER_NODE = 21;
  private static final int IS_PUBLIC_FILTER_NODE = 22;
  private static final int IS_PRIVATE_FILTER_NODE = 23;
  private static final int IS_PROTECTED_FILTER_NODE = 24;
  private static final int IS_PACKAGE_PRIVATE_FILTER_NODE = 25;
  private static final int IS_ABSTRACT_FILTER_NODE = 26;
  private static final int IS_FINAL_FILTER_NODE = 27;
  private static final int IS_SYNTHETIC_FILTER_NODE = 29;
  private static final int IS_STATIC_FILTER_NODE = 30;
  private static final int IS_ANNOTATION_FILTER_NODE = 31;
  private static final int IS_ENUM_FILTER_NODE = 32;
  private static final int IS_INTERFACE_FILTER_NODE = 33;
  private static final int MULTI_PACKAGE_NAME_FILTER_NODE = 34;
  private static final int IN_SUB_PACKAGE_FILTER_NODE = 35;
  private static final int ANY_FILTER_NODE = 36;
  private static final int LOADER_ID_FILTER_NODE = 37;


  /**
   * Root of the filter tree. Nodes keep only final fields and are shared by reference: negate
   * wraps this same root, and the combining constructors copy references to other filters' roots.
   */
  private final FilterNode root;
  /**
   * Session whose class indices getBooleanImpl resolves; equals also requires two filters to hold
   * the identical session object.
   */
  private final ProfilingSession session;


  /**
   * Wraps an already built tree; negate uses it.
   */
  private ClassFilterImpl(FilterNode root, ProfilingSession session) {
    this.root = root;
    this.session = session;
  }

  /**
   * Filter that accepts every class, because its root is the match-all node.
   */
  ClassFilterImpl(ProfilingSession session) {
    this.session = session;
    this.root = new AnyFilterNode();
  }

  /**
   * Parses the pattern text and converts the resulting parse tree into filter nodes. A syntax
   * error surfaces from parse as FilterParseException.
   */
  ClassFilterImpl(ProfilingSession session, String pattern) throws FilterParseException {
    this.session = session;
    ClassFilterParser parser = new ClassFilterParser();
    AbstractFilterParser.Node node = parser.parse(pattern);
    // Conversion interns names through the session, so a tree is built only when a session exists;
    // otherwise root is left null.
    if (session != null) {
      root = convertTree(node, session);
    } else {
      root = null;
    }
  }

  /**
   * Accepts exactly the given class objects; duplicates in the array collapse into one set entry.
   */
  public ClassFilterImpl(ProfilingSession session, ClassObject[] classes) {
    this.session = session;
    this.root = new MultiClassFilterNode(classes);
  }

  /**
   * Accepts classes whose defining loader is one of the given loader objects.
   */
  public ClassFilterImpl(ProfilingSession session, ClassLoaderObject[] loaders) {
    this.session = session;
    this.root = new MultiClassLoaderFilterNode(loaders);
  }

  /**
   * Accepts classes whose package is one of the given names; names that include sub-packages are
   * tested with PackageName.matches rather than by set lookup.
   */
  public ClassFilterImpl(ProfilingSession session, PackageName[] packages) {
    this.session = session;
    this.root = new MultiPackageNameFilterNode(packages);
  }

  /**
   * With includeSubPackages, a class is tested with startsWith against each given name; otherwise
   * its package name must equal one of them exactly.
   */
  public ClassFilterImpl(ProfilingSession session, UTF8String[] packages, boolean includeSubPackages) {
    this.session = session;
    if (includeSubPackages) {
      this.root = new MultiSubPackageFilterNode(packages);
    } else {
      this.root = new MultiPackageFilterNode(packages);
    }
  }

  /**
   * Combines several filters into one. When narrowing, a class must match all of them; otherwise
   * any one suffices. With reuseFilters, the child ClassFilterImpl objects are kept and each is
   * asked through its own matches; without it, only their root nodes are copied and evaluated
   * inside this filter. The array must be non-empty, because the session is taken from its first
   * element.
   */
  ClassFilterImpl(ClassFilter[] filters, boolean reuseFilters, boolean narrowing) {
    this.session = filters[0].getImpl().session;

    if (narrowing) {
      if (reuseFilters) {
        this.root = new NarrowingMultiFilterNode(filters);
      } else {
        this.root = new NarrowingMultiRootNode(filters);
      }
    } else {
      if (reuseFilters) {
        this.root = new MultiFilterNode(filters);
      } else {
        this.root = new MultiRootNode(filters);
      }
    }
  }

  /**
   * Rebuilds a filter that write produced: first the version number, then the tagged node tree.
   * The session comes from the reader, so restored nodes belong to it.
   */
  ClassFilterImpl(ResourceReader reader) throws IOException {
    this.session = reader.getSession();

    // Fails with the reader's error unless the stored version is exactly VERSION.
    reader.readVersion(VERSION, VERSION);
    root = readFilterNode(reader);
  }

  /**
   * Prints a parsed pattern in indented form without a session. Nodes that normally need a session
   * keep the user's original text for printing. A parse error is logged as a warning, and nothing
   * is printed.
   */
  static void prettyPrint(FilterPrettyPrinter printer, String pattern) {
    ClassFilterParser parser = new ClassFilterParser();
    try {
      convertTree(parser.parse(pattern), null).prettyPrint(printer);
    } catch (FilterParseException e) {
      Trace.warn("Could not parse filter '" + pattern + "'", e);
    }
  }

  public ProfilingSession getSession() {
    return session;
  }

  /**
   * Reads one tag and builds the node it names. Constructors of nodes with children call back
   * here, so a whole tree is read depth-first in the same order write emitted it. Nodes without
   * payload are created without reading further bytes.
   */
  private static FilterNode readFilterNode(ResourceReader reader) throws IOException {
    // The tag is a 32-bit int written first by every node's write; an unknown value ends in
    // IOException below.
    int tag = reader.readInt32();
    switch (tag) {
      case AND_FILTER_NODE:
        return new AndFilterNode(reader);
      case EXTENDS_FILTER_NODE:
        return new ExtendsFilterNode(reader);
      case FULL_CLASS_NAME_FILTER_NODE:
        return new FullClassNameFilterNode(reader);
      case GLOB_CLASS_NAME_FILTER_NODE:
        return new GlobClassNameFilterNode(reader);
      case HAS_FINALIZER_FILTER_NODE:
        return new HasFinalizerFilterNode();
      case IMPLEMENTS_FILTER_NODE:
        return new ImplementsFilterNode(reader);
      case IN_PACKAGE_FILTER_NODE:
        return new InPackageFilterNode(reader);
      case INSTANCE_OF_FILTER_NODE:
        return new InstanceofFilterNode(reader);
      case IS_ARRAY_FILTER_NODE:
        return new IsArrayFilterNode();
      case IS_INTERNAL_FILTER_NODE:
        return new IsInternalFilterNode();
      case LOADER_CLASS_FILTER_NODE:
        return new LoaderClassFilterNode(reader);
      case LOADER_NAME_FILTER_NODE:
        return new LoaderNameFilterNode(reader);
      case LOADER_ID_FILTER_NODE:
        return new LoaderIdFilterNode(reader);
      case MULTI_CLASS_FILTER_NODE:
        return new MultiClassFilterNode(reader);
      case MULTI_CLASS_LOADER_FILTER_NODE:
        return new MultiClassLoaderFilterNode(reader);
      case MULTI_FILTER_NODE:
        return new MultiFilterNode(reader);
      case MULTI_PACKAGE_FILTER_NODE:
        return new MultiPackageFilterNode(reader);
      case MULTI_PACKAGE_NAME_FILTER_NODE:
        return new MultiPackageNameFilterNode(reader);
      case MULTI_ROOT_NODE:
        return new MultiRootNode(reader);
      case MULTI_SUB_PACKAGE_FILTER_NODE:
        return new MultiSubPackageFilterNode(reader);
      case NARROWING_MULTI_FILTER_NODE:
        return new NarrowingMultiFilterNode(reader);
      case NARROWING_MULTI_ROOT_NODE:
        return new NarrowingMultiRootNode(reader);
      case NOT_FILTER_NODE:
        return new NotFilterNode(reader);
      case OR_FILTER_NODE:
        return new OrFilterNode(reader);
      case IS_PUBLIC_FILTER_NODE:
        return new IsPublicFilterNode();
      case IS_PRIVATE_FILTER_NODE:
        return new IsPrivateFilterNode();
      case IS_PROTECTED_FILTER_NODE:
        return new IsProtectedFilterNode();
      case IS_PACKAGE_PRIVATE_FILTER_NODE:
        return new IsPackagePrivateFilterNode();
      case IS_ABSTRACT_FILTER_NODE:
        return new IsAbstractFilterNode();
      case IS_FINAL_FILTER_NODE:
        return new IsFinalFilterNode();
      case IS_SYNTHETIC_FILTER_NODE:
        return new IsSyntheticFilterNode();
      case IS_STATIC_FILTER_NODE:
        return new IsStaticFilterNode();
      case IS_ANNOTATION_FILTER_NODE:
        return new IsAnnotationFilterNode();
      case IS_ENUM_FILTER_NODE:
        return new IsEnumFilterNode();
      case IS_INTERFACE_FILTER_NODE:
        return new IsInterfaceFilterNode();
      case IN_SUB_PACKAGE_FILTER_NODE:
        return new InSubPackageFilterNode(reader);
      case ANY_FILTER_NODE:
        return new AnyFilterNode();
      default:
        throw new IOException("Unknown tag " + tag);
    }
  }

  /**
   * Structural hash taken from the root node, in line with equals, which also compares through the
   * root.
   */
  @Override
  public int hashCode() {
    return root.getNodeHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // Two filters are equal only if they hold the very same session object and their trees compare
    // equal node by node.
    if (obj instanceof ClassFilterImpl) {
      ClassFilterImpl other = (ClassFilterImpl) obj;
      if (session != other.session) {
        return false;
      }

      return root.isNodeEqual(other.root);
    }
    return false;
  }

  @Override
  public String toString() {
    return asString();
  }

  String asString() {
    return root.asString();
  }

  /**
   * Returns a new filter for the complement, sharing this root inside a NotFilterNode and keeping
   * the same session.
   */
  ClassFilterImpl negate() {
    return new ClassFilterImpl(new NotFilterNode(root), session);
  }

  /**
   * Hook of the index-keyed base class: resolves the index to the session's class object and
   * evaluates the whole tree for it.
   */
  @Override
  protected boolean getBooleanImpl(int index) {
    return root.matches(session.getClassObject(index));
  }

  /**
   * Looks the answer up by the class's index in this filter's session, so the class must belong to
   * that session; an index from another session would evaluate a different class.
   */
  boolean matches(ClassObject clazz) {
    return getBoolean(clazz.getIndex());
  }

  /**
   * Maps each parse-tree keyword to a node, converting children first. The & and | operators use
   * children 0 and 1. The !, instanceof, extends, implements and loaderclass keywords wrap child
   * 0. The remaining keywords take their value from getParameter. Several keywords accept both an
   * underscored and a run-together spelling. The session may be null when the result is only
   * printed.
   */
  private static FilterNode convertTree(AbstractFilterParser.Node node, ProfilingSession session) {
    String keyword = node.getKeyword();
    if ("&".equals(keyword)) {
      return new AndFilterNode(convertTree(node.getChild(0), session),
          convertTree(node.getChild(1), session));
    } else if ("|".equals(keyword)) {
      return new OrFilterNode(convertTree(node.getChild(0), session),
          convertTree(node.getChild(1), session));
    } else if ("!".equals(keyword)) {
      return new NotFilterNode(convertTree(node.getChild(0), session));
    } else if ("instanceof".equals(keyword)) {
      return new InstanceofFilterNode(convertTree(node.getChild(0), session));
    } else if ("extends".equals(keyword)) {
      return new ExtendsFilterNode(convertTree(node.getChild(0), session));
    } else if ("implements".equals(keyword)) {
      return new ImplementsFilterNode(convertTree(node.getChild(0), session));
    } else if ("loaderclass".equals(keyword)) {
      return new LoaderClassFilterNode(convertTree(node.getChild(0), session));
    } else if ("loaderid".equals(keyword)) {
      // The parameter must be a decimal long; otherwise Long.parseLong throws
      // NumberFormatException, which is not a FilterParseException.
      return new LoaderIdFilterNode(Long.parseLong(node.getParameter()));
    } else if ("loadername".equals(keyword)) {
      return new LoaderNameFilterNode(node.getParameter());
    } else if ("package".equals(keyword)) {
      return new InPackageFilterNode(node.getParameter());
    } else if ("subpackage".equals(keyword)) {
      // Print-only path: no PackageName can be resolved without a session, so only the original
      // text is kept.
      if (session == null) {
        return new InSubPackageFilterNode(null, node.getParameter());
      } else {
        PackageNameManager pkgManager = session.getPackageNameManager();
        PackageName name;
        // The literal <default> selects the session's default package instead of a package with
        // that name.
        if ("<default>".equals(node.getParameter())) {
          name = pkgManager.getDefaultPackageName();
        } else {
          StringManager stringManager = session.getStringManager();
          // The name is interned first, so the package manager receives the session's UTF8String
          // for it.
          UTF8String rawName = stringManager.intern(node.getParameter());
          name = pkgManager.getPackageName(rawName, true);
        }
        return new InSubPackageFilterNode(name, node.getParameter());
      }
    } else if ("isarray".equals(keyword) || "is_array".equals(keyword)) {
      return new IsArrayFilterNode();
    } else if ("hasfinalizer".equals(keyword) || "has_finalizer".equals(keyword)) {
      return new HasFinalizerFilterNode();
    } else if ("isinternal".equals(keyword) || "is_internal".equals(keyword)) {
      return new IsInternalFilterNode();
    } else if ("is_public".equals(keyword)) {
      return new IsPublicFilterNode();
    } else if ("is_private".equals(keyword)) {
      return new IsPrivateFilterNode();
    } else if ("is_protected".equals(keyword)) {
      return new IsProtectedFilterNode();
    } else if ("is_package_private".equals(keyword)) {
      return new IsPackagePrivateFilterNode();
    } else if ("is_abstract".equals(keyword)) {
      return new IsAbstractFilterNode();
    } else if ("is_final".equals(keyword)) {
      return new IsFinalFilterNode();
    } else if ("is_synthetic".equals(keyword)) {
      return new IsSyntheticFilterNode();
    } else if ("is_static".equals(keyword)) {
      return new IsStaticFilterNode();
    } else if ("is_annotation".equals(keyword)) {
      return new IsAnnotationFilterNode();
    } else if ("is_enum".equals(keyword)) {
      return new IsEnumFilterNode();
    } else if ("is_interface".equals(keyword)) {
      return new IsInterfaceFilterNode();
    } else if ("pattern".equals(keyword)) {
      String pattern = node.getParameter();
      if (pattern.contains("?") || pattern.contains("*")) {
        return new GlobClassNameFilterNode(pattern);
      } else {
        return new FullClassNameFilterNode(session, pattern);
      }
    } else {
      assert (false);
      return null;
    }
  }

  /**
   * Logical AND of two subtrees; node2 is evaluated only when node1 matches.
   */
  private static final class AndFilterNode implements FilterNode {
    private final FilterNode node1;
    private final FilterNode node2;

    public AndFilterNode(FilterNode node1, FilterNode node2) {
      this.node1 = node1;
      this.node2 = node2;
    }

    public AndFilterNode(ResourceReader reader) throws IOException {
      this.node1 = readFilterNode(reader);
      this.node2 = readFilterNode(reader);
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return node1.matches(clazz) && node2.matches(clazz);
    }

    @Override
    public String asString() {
      return "(" + node1.asString() + " && " + node2.asString() + ")";
    }

    @Override
    public int getNodeHashCode() {
      // XOR makes the hash independent of child order, while isNodeEqual compares children by
      // position, so equal hashes alone do not mean equal nodes. With identical children the two
      // child hashes cancel, leaving only the class hash.
      return AndFilterNode.class.hashCode() ^ node1.getNodeHashCode() ^ node2.getNodeHashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof AndFilterNode) {
        AndFilterNode otherNode = (AndFilterNode) node;
        return this.node1.isNodeEqual(otherNode.node1) && this.node2.isNodeEqual(otherNode.node2);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      // Writes the tag first, then both children in order, matching the reader constructor, which
      // reads node1 before node2.
      writer.writeInt32(AND_FILTER_NODE);
      node1.write(writer);
      node2.write(writer);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      prettyPrintImpl(printer, true);
    }

    /**
     * Prints a chain of nested ANDs as one bracketed group. Only the outermost call opens and
     * closes a bracket and a tab, and directly nested AndFilterNode children are printed inline
     * with group false. For example, ((a & b) & c) prints a, b and c, each followed by " &" except
     * the last, inside a single pair of brackets.
     */
    private void prettyPrintImpl(FilterPrettyPrinter printer, boolean group) {
      if (group) {
        printer.print("( ");
        printer.makeTab();
      }
      if (node1 instanceof AndFilterNode) {
        ((AndFilterNode) node1).prettyPrintImpl(printer, false);
      } else {
        node1.prettyPrint(printer);
      }
      printer.println(" &");
      if (node2 instanceof AndFilterNode) {
        ((AndFilterNode) node2).prettyPrintImpl(printer, false);
      } else {
        node2.prettyPrint(printer);
      }
      if (group) {
        printer.print(" )");
        printer.removeTab();
      }
    }
  }

  /**
   * Logical OR of two subtrees; node2 is evaluated only when node1 does not match.
   */
  private static final class OrFilterNode implements FilterNode {
    private final FilterNode node1;
    private final FilterNode node2;

    public OrFilterNode(FilterNode node1, FilterNode node2) {
      this.node1 = node1;
      this.node2 = node2;
    }

    public OrFilterNode(ResourceReader reader) throws IOException {
      this.node1 = readFilterNode(reader);
      this.node2 = readFilterNode(reader);
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return node1.matches(clazz) || node2.matches(clazz);
    }

    @Override
    public String asString() {
      return "(" + node1.asString() + " || " + node2.asString() + ")";
    }

    @Override
    public int getNodeHashCode() {
      // Same order-independent XOR hash as the AND node, distinguished from it by the class hash.
      return OrFilterNode.class.hashCode() ^ node1.getNodeHashCode() ^ node2.getNodeHashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof OrFilterNode) {
        OrFilterNode otherNode = (OrFilterNode) node;
        return this.node1.isNodeEqual(otherNode.node1) && this.node2.isNodeEqual(otherNode.node2);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(OR_FILTER_NODE);
      node1.write(writer);
      node2.write(writer);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      prettyPrintImpl(printer, true);
    }

    /**
     * Same flattening as the AND printer, applied to chains of OrFilterNode, with " |" between
     * operands.
     */
    private void prettyPrintImpl(FilterPrettyPrinter printer, boolean group) {
      if (group) {
        printer.print("( ");
        printer.makeTab();
      }
      if (node1 instanceof OrFilterNode) {
        ((OrFilterNode) node1).prettyPrintImpl(printer, false);
      } else {
        node1.prettyPrint(printer);
      }
      printer.println(" |");
      if (node2 instanceof OrFilterNode) {
        ((OrFilterNode) node2).prettyPrintImpl(printer, false);
      } else {
        node2.prettyPrint(printer);
      }
      if (group) {
        printer.print(" )");
        printer.removeTab();
      }
    }
  }

  /**
   * Inverts the child's result; used for the ! operator and by negate.
   */
  private static final class NotFilterNode implements FilterNode {
    private final FilterNode node;

    public NotFilterNode(FilterNode node) {
      this.node = node;
    }

    public NotFilterNode(ResourceReader reader) throws IOException {
      this.node = readFilterNode(reader);
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return !node.matches(clazz);
    }

    @Override
    public String asString() {
      return "(!" + node.asString() + ")";
    }

    @Override
    public int getNodeHashCode() {
      return NotFilterNode.class.hashCode() ^ node.getNodeHashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode other) {
      if (other instanceof NotFilterNode) {
        return node.isNodeEqual(((NotFilterNode) other).node);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(NOT_FILTER_NODE);
      node.write(writer);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print("! ");
      node.prettyPrint(printer);
    }
  }

  /**
   * Matches when any proper superclass satisfies the child; the class itself is not tested.
   */
  private static final class ExtendsFilterNode implements FilterNode {
    private final FilterNode node;

    public ExtendsFilterNode(FilterNode node) {
      this.node = node;
    }

    public ExtendsFilterNode(ResourceReader reader) throws IOException {
      this.node = readFilterNode(reader);
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return matches(node, clazz);
    }

    @Override
    public String asString() {
      return "(extends " + node.asString() + ")";
    }

    /**
     * Walks the superclass chain upward from the direct superclass until getSuperClass returns
     * null, stopping at the first match. For C extends B extends A, the child is tried on B and
     * then on A. InstanceofFilterNode reuses this walk.
     */
    public static boolean matches(FilterNode node, ClassObject clazz) {
      NonArrayClassObject superClass = clazz.getSuperClass();
      while (superClass != null) {
        if (node.matches(superClass)) {
          return true;
        }
        superClass = superClass.getSuperClass();
      }
      return false;
    }

    @Override
    public int getNodeHashCode() {
      return ExtendsFilterNode.class.hashCode() ^ node.getNodeHashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode other) {
      if (other instanceof ExtendsFilterNode) {
        return node.isNodeEqual(((ExtendsFilterNode) other).node);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(EXTENDS_FILTER_NODE);
      node.write(writer);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print("extends ");
      node.prettyPrint(printer);
    }
  }

  /**
   * Matches when the class, or any of its superclasses, directly or indirectly has an interface
   * that satisfies the child.
   */
  private static final class ImplementsFilterNode implements FilterNode {
    private final FilterNode node;

    public ImplementsFilterNode(FilterNode node) {
      this.node = node;
    }

    public ImplementsFilterNode(ResourceReader reader) throws IOException {
      this.node = readFilterNode(reader);
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return matches(node, clazz);
    }

    @Override
    public String asString() {
      return "(implements " + node.asString() + ")";
    }

    /**
     * Classes that are not NonArrayClassObject, such as arrays, never match. Each declared
     * interface is tested itself and then recursively for its own interfaces and superclass,
     * walking the interface list from last to first. Finally the superclass is searched the same
     * way; a null superclass ends the recursion because null instanceof NonArrayClassObject is
     * false.
     */
    public static boolean matches(FilterNode node, ClassObject clazz) {
      if (clazz instanceof NonArrayClassObject) {
        NonArrayClassObject nonArrayClass = (NonArrayClassObject) clazz;

        for (int i = nonArrayClass.getNrOfInterfaces() - 1; i >= 0; i--) {
          NonArrayClassObject currInterface = nonArrayClass.getInterface(i);

          if (node.matches(currInterface)) {
            return true;
          } else if (matches(node, currInterface)) {
            return true;
          }
        }
        // Interfaces inherited through the superclass count too; for C extends B with B
        // implementing I, C matches a child that accepts I.
        return matches(node, nonArrayClass.getSuperClass());
      } else {
        return false;
      }
    }

    @Override
    public int getNodeHashCode() {
      return ImplementsFilterNode.class.hashCode() ^ node.getNodeHashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode other) {
      if (other instanceof ImplementsFilterNode) {
        return node.isNodeEqual(((ImplementsFilterNode) other).node);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IMPLEMENTS_FILTER_NODE);
      node.write(writer);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print("implements ");
      node.prettyPrint(printer);
    }
  }

  /**
   * Matches the class itself, any superclass, or any implemented interface, so the child acts as a
   * predicate on the target type of an instanceof test.
   */
  private static final class InstanceofFilterNode implements FilterNode {
    private final FilterNode node;

    public InstanceofFilterNode(FilterNode node) {
      this.node = node;
    }

    public InstanceofFilterNode(ResourceReader reader) throws IOException {
      this.node = readFilterNode(reader);
    }

    @Override
    public boolean matches(ClassObject clazz) {
      // Stops at the first check that succeeds: the class itself, then the superclass chain, then
      // the full interface search.
      return node.matches(clazz) || ExtendsFilterNode.matches(node, clazz)
          || ImplementsFilterNode.matches(node, clazz);
    }

    @Override
    public String asString() {
      return "(instanceof " + node.asString() + ")";
    }

    @Override
    public int getNodeHashCode() {
      return InstanceofFilterNode.class.hashCode() ^ node.getNodeHashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode other) {
      if (other instanceof InstanceofFilterNode) {
        return node.isNodeEqual(((InstanceofFilterNode) other).node);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(INSTANCE_OF_FILTER_NODE);
      node.write(writer);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print("instanceof ");
      node.prettyPrint(printer);
    }
  }

  /**
   * Tests the class object of the loader that defined the class against the child filter.
   */
  private static final class LoaderClassFilterNode implements FilterNode {
    private final FilterNode node;

    public LoaderClassFilterNode(FilterNode node) {
      this.node = node;
    }

    public LoaderClassFilterNode(ResourceReader reader) throws IOException {
      this.node = readFilterNode(reader);
    }

    @Override
    public boolean matches(ClassObject clazz) {
      ClassLoaderObject loader = clazz.getClassLoader();
      // The bootstrap loader never matches, whatever the child is; only other loaders have their
      // class object tested.
      if (loader.isBootstrapClassLoader()) {
        return false;
      } else {
        return node.matches(loader.getClassObject());
      }
    }

    @Override
    public String asString() {
      return "(loaderclass " + node.asString() + ")";
    }

    @Override
    public int getNodeHashCode() {
      return LoaderClassFilterNode.class.hashCode() ^ node.getNodeHashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode other) {
      if (other instanceof LoaderClassFilterNode) {
        return node.isNodeEqual(((LoaderClassFilterNode) other).node);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(LOADER_CLASS_FILTER_NODE);
      node.write(writer);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print("loaderclass ");
      node.prettyPrint(printer);
    }
  }

  /**
   * Matches classes whose loader id equals the stored id.
   */
  private static final class LoaderIdFilterNode implements FilterNode {
    private final long id;

    public LoaderIdFilterNode(long id) {
      this.id = id;
    }

    public LoaderIdFilterNode(ResourceReader reader) throws IOException {
      this.id = reader.readInt64();
    }

    @Override
    public boolean matches(ClassObject clazz) {
      ClassLoaderObject loader = clazz.getClassLoader();
      return loader.getId() == id;
    }

    @Override
    public String asString() {
      return "(loaderid " + id + ")";
    }

    @Override
    public int getNodeHashCode() {
      // Folds the 64-bit id into an int by XOR of its upper and lower halves; for example, id
      // 0x100000002 gives 1 ^ 2 = 3 before the class hash is mixed in.
      return LoaderIdFilterNode.class.hashCode() ^ ((int) (id >> 32)) ^ ((int) id);
    }

    @Override
    public boolean isNodeEqual(FilterNode other) {
      if (other instanceof LoaderIdFilterNode) {
        return id == ((LoaderIdFilterNode) other).id;
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(LOADER_ID_FILTER_NODE);
      writer.writeInt64(id);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print("loaderid " + id);
    }
  }


  /**
   * Matches classes whose loader name fully matches a glob pattern. The pattern string is used for
   * printing, equality and serialization, and the Glob is built again from it when reading.
   */
  private static final class LoaderNameFilterNode implements FilterNode {
    private final String pattern;
    private final Glob matcher;

    public LoaderNameFilterNode(String pattern) {
      this.pattern = pattern;
      this.matcher = new Glob(pattern);
    }

    public LoaderNameFilterNode(ResourceReader reader) throws IOException {
      this.pattern = reader.readString();
      this.matcher = new Glob(pattern);
    }

    @Override
    public boolean matches(ClassObject clazz) {
      ClassLoaderObject loader = clazz.getClassLoader();
      String name = loader.getName();
      // The one Glob instance is shared by every caller of this node, so its use is serialized by
      // locking on it.
      synchronized (matcher) {
        return matcher.isFullMatch(name);
      }
    }

    @Override
    public String asString() {
      return "(loadername " + pattern + ")";
    }

    @Override
    public int getNodeHashCode() {
      return LoaderNameFilterNode.class.hashCode() ^ pattern.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode other) {
      if (other instanceof LoaderNameFilterNode) {
        return pattern.equals(((LoaderNameFilterNode) other).pattern);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(LOADER_NAME_FILTER_NODE);
      writer.writeString(pattern);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print("loadername ");
      printer.quoteIfNeeded(pattern);
    }
  }

  /**
   * Only non-array classes can report a finalizer; every other kind of class is rejected.
   */
  private static final class HasFinalizerFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz instanceof NonArrayClassObject) {
        NonArrayClassObject nonArrayClass = (NonArrayClassObject) clazz;
        return nonArrayClass.hasFinalizer();
      } else {
        return false;
      }
    }

    @Override
    public String asString() {
      return "has_finalizer";
    }

    @Override
    public int getNodeHashCode() {
      return HasFinalizerFilterNode.class.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof HasFinalizerFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(HAS_FINALIZER_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  private static final class IsArrayFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      return clazz.isArrayClass();
    }

    @Override
    public String asString() {
      return "is_array";
    }

    @Override
    public int getNodeHashCode() {
      return IsArrayFilterNode.class.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsArrayFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_ARRAY_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  private static final class IsInternalFilterNode implements FilterNode {
    @Override
    public String asString() {
      return "is_internal";
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return clazz.isInternalClass();
    }

    @Override
    public int getNodeHashCode() {
      return IsInternalFilterNode.class.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsInternalFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_INTERNAL_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Exact match of the class's package name string against the stored name.
   */
  private static final class InPackageFilterNode implements FilterNode {
    private final String packageName;

    public InPackageFilterNode(String packageName) {
      // The literal <default> is stored as the empty string, so this node compares against an
      // empty package name. Since write emits the stored form, the reader constructor needs no
      // conversion.
      if ("<default>".equals(packageName)) {
        this.packageName = "";
      } else {
        this.packageName = packageName;
      }
    }

    public InPackageFilterNode(ResourceReader reader) throws IOException {
      this.packageName = reader.readString();
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return clazz.getPackageName().equals(packageName);
    }

    @Override
    public String asString() {
      // Both branches give the same quoted form; for the default package the text is package "".
      if (packageName.length() == 0) {
        return "package \"\"";
      } else {
        return "package \"" + packageName + "\"";
      }
    }

    @Override
    public int getNodeHashCode() {
      return InPackageFilterNode.class.hashCode() ^ packageName.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof InPackageFilterNode) {
        InPackageFilterNode other = (InPackageFilterNode) node;
        return packageName.equals(other.packageName);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IN_PACKAGE_FILTER_NODE);
      writer.writeString(packageName);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print("package ");
      printer.quoteIfNeeded(packageName);
    }
  }

  /**
   * Matches classes whose package matches the stored PackageName under PackageName.matches.
   * origName is the user's text for printing and is null after reading from a stream.
   */
  private static final class InSubPackageFilterNode implements FilterNode {
    private final PackageName name;
    private final String origName;

    public InSubPackageFilterNode(PackageName name, String origName) {
      this.name = name;
      this.origName = origName;
    }

    public InSubPackageFilterNode(ResourceReader reader) throws IOException {
      this.name = reader.readPackageName();
      // The stream carries only the resolved PackageName, so no original text is available here.
      this.origName = null;
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return clazz.getPackage().matches(name);
    }

    @Override
    public String asString() {
      return "subpackage \"" + name + "\"";
    }

    @Override
    public int getNodeHashCode() {
      return InSubPackageFilterNode.class.hashCode() ^ name.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof InSubPackageFilterNode) {
        InSubPackageFilterNode other = (InSubPackageFilterNode) node;
        return name.equals(other.name);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IN_SUB_PACKAGE_FILTER_NODE);
      writer.writePackageName(name);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print("subpackage ");
      // Without origName, the text is taken from the PackageName itself.
      printer.quoteIfNeeded(origName != null ? origName : name.getName().toString());
    }
  }

  /**
   * Matches one class exactly by package and simple name, both held as UTF8String values interned
   * through the session.
   */
  private static final class FullClassNameFilterNode implements FilterNode {
    private final UTF8String packageNameUTF;
    private final UTF8String classNameUTF;
    private final ProfilingSession session;
    private final String origPattern;

    public FullClassNameFilterNode(ProfilingSession session, String pattern) {
      // Wildcard patterns must go to GlobClassNameFilterNode instead; convertTree makes that
      // choice.
      assert (!pattern.contains("?"));
      assert (!pattern.contains("*"));
      this.session = session;
      this.origPattern = pattern;
      // Print-only construction: only origPattern is kept, and the name fields stay null.
      if (session == null) {
        this.packageNameUTF = null;
        this.classNameUTF = null;
      } else {
        // Splits at the last dot: java.util.HashMap gives package java.util and name HashMap,
        // while a name without a dot, such as Foo, lands in the empty package.
        int lastDot = pattern.lastIndexOf('.');
        StringManager manager = session.getStringManager();
        if (lastDot >= 0) {
          String packageName = pattern.substring(0, lastDot);
          String className = pattern.substring(lastDot + 1);
          this.packageNameUTF = manager.intern(packageName);
          this.classNameUTF = manager.intern(className);
        } else {
          this.packageNameUTF = manager.intern("");
          this.classNameUTF = manager.intern(pattern);
        }
      }
    }

    public FullClassNameFilterNode(ResourceReader reader) throws IOException {
      // Names read back are interned by the reader, so they are compared as values interned for
      // the reader's session.
      this.session = reader.getSession();
      this.packageNameUTF = reader.readInternedUTF();
      this.classNameUTF = reader.readInternedUTF();
      this.origPattern = null;
    }

    @Override
    public boolean matches(ClassObject clazz) {
      // Interned names belong to one session, so the compared class must come from the session
      // this node was built with.
      assert (clazz.getSession() == session);
      return clazz.getPackageNameUTF().equals(packageNameUTF)
          && clazz.getNameUTF().equals(classNameUTF);
    }

    @Override
    public String asString() {
      // Rebuilds the dotted name and leaves out the dot for the empty package, so Foo prints as
      // Foo, not .Foo.
      if (packageNameUTF.length() == 0) {
        return classNameUTF.toString();
      } else {
        return packageNameUTF + "." + classNameUTF;
      }
    }

    @Override
    public int getNodeHashCode() {
      return FullClassNameFilterNode.class.hashCode() ^ packageNameUTF.hashCode()
          ^ classNameUTF.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof FullClassNameFilterNode) {
        FullClassNameFilterNode other = (FullClassNameFilterNode) node;
        return packageNameUTF.equals(other.packageNameUTF)
            && classNameUTF.equals(other.classNameUTF);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(FULL_CLASS_NAME_FILTER_NODE);
      writer.writeUTF(packageNameUTF);
      writer.writeUTF(classNameUTF);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      // Prefers the user's text; a node read from a stream has none and prints its rebuilt name.
      printer.print(origPattern != null ? origPattern : asString());
    }
  }

  /**
   * Matches when the whole full class name matches the glob pattern; the lock on the shared
   * matcher works as in LoaderNameFilterNode.
   */
  private static final class GlobClassNameFilterNode implements FilterNode {
    private final String pattern;
    private final Glob matcher;

    public GlobClassNameFilterNode(String pattern) {
      this.pattern = pattern;
      this.matcher = new Glob(pattern);
    }

    public GlobClassNameFilterNode(ResourceReader reader) throws IOException {
      this.pattern = reader.readString();
      this.matcher = new Glob(pattern);
    }

    @Override
    public boolean matches(ClassObject clazz) {
      synchronized (matcher) {
        return matcher.isFullMatch(clazz.getFullName());
      }
    }

    @Override
    public String asString() {
      return pattern;
    }

    @Override
    public int getNodeHashCode() {
      return GlobClassNameFilterNode.class.hashCode() ^ pattern.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof GlobClassNameFilterNode) {
        GlobClassNameFilterNode other = (GlobClassNameFilterNode) node;
        return pattern.equals(other.pattern);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(GLOB_CLASS_NAME_FILTER_NODE);
      writer.writeString(pattern);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(pattern);
    }
  }

  /**
   * Membership test against an explicit set of class objects, using their equals and hashCode.
   */
  private static final class MultiClassFilterNode implements FilterNode {
    private final HashSet<ClassObject> classes;

    public MultiClassFilterNode(ClassObject[] classes) {
      this.classes = new HashSet<>(Arrays.asList(classes));
    }

    public MultiClassFilterNode(ResourceReader reader) throws IOException {
      this.classes = new HashSet<>();

      // Layout is a count followed by that many class objects, exactly as write produces it.
      int nrOfClasses = reader.readInt32();
      for (int i = 0; i < nrOfClasses; i++) {
        classes.add(reader.readClassObject());
      }
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return classes.contains(clazz);
    }

    @Override
    public String asString() {
      // Lists classes in HashSet iteration order, which need not be the order in which they were
      // given.
      StringBuilder result = new StringBuilder("(");
      ClassObject[] classArray = classes.toArray(new ClassObject[classes.size()]);
      for (int i = 0; i < classArray.length; i++) {
        if (i != 0) {
          result.append(" | ");
        }
        result.append(classArray[i].toString());
      }
      result.append(")");
      return result.toString();
    }

    @Override
    public int getNodeHashCode() {
      // HashSet hashes do not depend on order, which matches the set equality in isNodeEqual.
      return MultiClassFilterNode.class.hashCode() ^ classes.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof MultiClassFilterNode) {
        MultiClassFilterNode other = (MultiClassFilterNode) node;
        return classes.equals(other.classes);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(MULTI_CLASS_FILTER_NODE);
      writer.writeInt32(classes.size());
      for (ClassObject clazz : classes) {
        writer.writeClassObject(clazz);
      }
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      assert (false);
    }
  }

  /**
   * Same as the class set, but keyed by the class's defining loader.
   */
  private static final class MultiClassLoaderFilterNode implements FilterNode {
    private final HashSet<ClassLoaderObject> loaders;

    public MultiClassLoaderFilterNode(ClassLoaderObject[] loaders) {
      this.loaders = new HashSet<>(Arrays.asList(loaders));
    }

    public MultiClassLoaderFilterNode(ResourceReader reader) throws IOException {
      this.loaders = new HashSet<>();
      int nrOfClasses = reader.readInt32();
      for (int i = 0; i < nrOfClasses; i++) {
        loaders.add(reader.readClassLoaderObject());
      }
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return loaders.contains(clazz.getClassLoader());
    }

    @Override
    public String asString() {
      StringBuilder result = new StringBuilder("(");
      ClassLoaderObject[] loaderArray = loaders.toArray(new ClassLoaderObject[loaders.size()]);
      for (int i = 0; i < loaderArray.length; i++) {
        if (i != 0) {
          result.append(" | ");
        }
        result.append(loaderArray[i].toString());
      }
      result.append(")");
      return result.toString();
    }

    @Override
    public int getNodeHashCode() {
      return MultiClassLoaderFilterNode.class.hashCode() ^ loaders.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof MultiClassLoaderFilterNode) {
        MultiClassLoaderFilterNode other = (MultiClassLoaderFilterNode) node;
        return loaders.equals(other.loaders);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(MULTI_CLASS_LOADER_FILTER_NODE);
      writer.writeInt32(loaders.size());
      for (ClassLoaderObject loader : loaders) {
        writer.writeClassLoaderObject(loader);
      }
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      assert (false);
    }
  }

  /**
   * Splits the given names into exact packages, looked up in a hash set, and names that include
   * sub-packages, each tested with matches in array order.
   */
  private static final class MultiPackageNameFilterNode implements FilterNode {
    private final HashSet<PackageName> plainPackages;
    private final PackageName[] subPackages;

    public MultiPackageNameFilterNode(PackageName[] packages) {
      ArrayList<PackageName> subPackagesList = new ArrayList<PackageName>();
      this.plainPackages = new HashSet<PackageName>();

      for (PackageName name : packages) {
        if (name.includesSubPackages()) {
          subPackagesList.add(name);
        } else {
          plainPackages.add(name);
        }
      }
      // The array keeps the given order of the sub-package names, which is what isNodeEqual and
      // write later see.
      this.subPackages = subPackagesList.toArray(new PackageName[subPackagesList.size()]);
    }

    public MultiPackageNameFilterNode(ResourceReader reader) throws IOException {
      // Reads the combined list that write produced and splits it again through the main
      // constructor by includesSubPackages.
      this(ArrayReadStoreUtlis.readPackageNames(reader));
    }

    @Override
    public boolean matches(ClassObject clazz) {
      // A class's own package is a concrete name, never one that includes sub-packages.
      assert (!clazz.getPackage().includesSubPackages());

      PackageName clazzPackageName = clazz.getPackage();

      // The hash lookup covers exact names first; only on a miss are the sub-package names scanned
      // one by one.
      if (plainPackages.contains(clazzPackageName)) {
        return true;
      } else {
        for (PackageName name : subPackages) {
          if (clazzPackageName.matches(name)) {
            return true;
          }
        }
        return false;
      }
    }

    @Override
    public String asString() {
      StringBuilder result = new StringBuilder("(");
      boolean needsOr = false;
      for (PackageName name : plainPackages) {
        if (needsOr) {
          result.append(" | ");
        }
        result.append("package \"");
        result.append(name.toString());
        result.append("\"");
        needsOr = true;
      }
      for (PackageName name : subPackages) {
        if (needsOr) {
          result.append(" | ");
        }
        result.append("subpackage \"");
        result.append(name.toString());
        result.append("\"");
        needsOr = true;
      }
      result.append(")");
      return result.toString();
    }

    @Override
    public int getNodeHashCode() {
      return MultiPackageNameFilterNode.class.hashCode() ^ plainPackages.hashCode()
          ^ Arrays.hashCode(subPackages);
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof MultiPackageNameFilterNode) {
        MultiPackageNameFilterNode other = (MultiPackageNameFilterNode) node;
        // The sub-package array is compared in order, so the same names in a different order are
        // not equal.
        return plainPackages.equals(other.plainPackages)
            && Arrays.equals(subPackages, other.subPackages);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(MULTI_PACKAGE_NAME_FILTER_NODE);
      // Writes the plain names first, then the sub-package names, as one array; the split itself
      // is not stored because each name carries includesSubPackages.
      ArrayList<PackageName> packages = new ArrayList<PackageName>();
      packages.addAll(plainPackages);
      packages.addAll(Arrays.asList(subPackages));
      ArrayReadStoreUtlis.writePackageNames(writer, packages.toArray(new PackageName[0]));
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Exact match of the class's UTF8String package name against a set of names.
   */
  private static final class MultiPackageFilterNode implements FilterNode {
    private final HashSet<UTF8String> packages;

    public MultiPackageFilterNode(UTF8String[] packages) {
      this.packages = new HashSet<>(Arrays.asList(packages));
    }

    public MultiPackageFilterNode(ResourceReader reader) throws IOException {
      this.packages = new HashSet<>();

      int nrOfPackages = reader.readInt32();
      for (int i = 0; i < nrOfPackages; i++) {
        packages.add(reader.readUTF());
      }
    }

    @Override
    public boolean matches(ClassObject clazz) {
      return packages.contains(clazz.getPackageNameUTF());
    }

    @Override
    public String asString() {
      StringBuilder result = new StringBuilder("(");
      UTF8String[] packageArray = packages.toArray(new UTF8String[packages.size()]);
      for (int i = 0; i < packageArray.length; i++) {
        if (i != 0) {
          result.append(" | ");
        }
        result.append("package ");
        result.append(packageArray[i]);
      }
      result.append(")");
      return result.toString();
    }

    @Override
    public int getNodeHashCode() {
      return MultiPackageFilterNode.class.hashCode() ^ packages.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof MultiPackageFilterNode) {
        MultiPackageFilterNode other = (MultiPackageFilterNode) node;
        return packages.equals(other.packages);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(MULTI_PACKAGE_FILTER_NODE);
      writer.writeInt32(packages.size());
      for (UTF8String pkg : packages) {
        writer.writeUTF(pkg);
      }
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      assert (false);
    }
  }

  /**
   * Tests the class's package name with startsWith against each given name in array order and
   * returns on the first hit; an empty array matches nothing. asString shows each name followed by
   * *.
   */
  private static final class MultiSubPackageFilterNode implements FilterNode {
    private final UTF8String[] packages;

    public MultiSubPackageFilterNode(UTF8String[] packages) {
      this.packages = packages;
    }

    public MultiSubPackageFilterNode(ResourceReader reader) throws IOException {
      int nrOfPackages = reader.readInt32();
      this.packages = new UTF8String[nrOfPackages];
      for (int i = 0; i < nrOfPackages; i++) {
        this.packages[i] = reader.readUTF();
      }
    }

    @Override
    public boolean matches(ClassObject clazz) {
      UTF8String packageName = clazz.getPackageNameUTF();
      for (int i = 0; i < packages.length; i++) {
        if (packageName.startsWith(packages[i])) {
          return true;
        }
      }
      return false;
    }

    @Override
    public String asString() {
      StringBuilder result = new StringBuilder("(");
      for (int i = 0; i < packages.length; i++) {
        if (i != 0) {
          result.append(" | ");
        }
        result.append(packages[i]);
        result.append("*");
      }
      result.append(")");
      return result.toString();
    }

    @Override
    public int getNodeHashCode() {
      return MultiSubPackageFilterNode.class.hashCode() ^ Arrays.hashCode(packages);
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof MultiSubPackageFilterNode) {
        MultiSubPackageFilterNode other = (MultiSubPackageFilterNode) node;
        return Arrays.equals(this.packages, other.packages);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(MULTI_SUB_PACKAGE_FILTER_NODE);
      writer.writeInt32(packages.length);
      for (UTF8String pkg : packages) {
        writer.writeUTF(pkg);
      }
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      assert (false);
    }
  }

  /**
   * OR over the roots of the combined filters, evaluated directly as nodes of this tree; an empty
   * array matches no class.
   */
  private static final class MultiRootNode implements FilterNode {
    private final FilterNode[] roots;

    public MultiRootNode(ClassFilter[] filters) {
      this.roots = new FilterNode[filters.length];

      for (int i = 0; i < filters.length; i++) {
        this.roots[i] = filters[i].getImpl().root;
      }
    }

    public MultiRootNode(ResourceReader reader) throws IOException {
      int nrOfRoots = reader.readInt32();
      this.roots = new FilterNode[nrOfRoots];
      for (int i = 0; i < nrOfRoots; i++) {
        this.roots[i] = readFilterNode(reader);
      }
    }

    @Override
    public String asString() {
      StringBuilder result = new StringBuilder("(");
      for (int i = 0; i < roots.length; i++) {
        if (i != 0) {
          result.append(" | ");
        }
        result.append("(");
        result.append(roots[i].asString());
        result.append(")");
      }
      result.append(")");
      return result.toString();
    }

    @Override
    public boolean matches(ClassObject clazz) {
      for (FilterNode node : roots) {
        if (node.matches(clazz)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public int getNodeHashCode() {
      // XOR of the child hashes, then the class hash: insensitive to root order, while isNodeEqual
      // compares roots position by position.
      int hashCode = 0;
      for (FilterNode node : roots) {
        hashCode ^= node.getNodeHashCode();
      }
      return hashCode ^ MultiRootNode.class.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof MultiRootNode) {
        MultiRootNode other = (MultiRootNode) node;
        if (roots.length != other.roots.length) {
          return false;
        }
        for (int i = 0; i < roots.length; i++) {
          if (!roots[i].isNodeEqual(other.roots[i])) {
            return false;
          }
        }
        return true;
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(MULTI_ROOT_NODE);
      writer.writeInt32(roots.length);
      for (FilterNode node : roots) {
        node.write(writer);
      }
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      assert (false);
    }
  }

  /**
   * OR over whole child filters; each one is asked through ClassFilterImpl.matches, so it answers
   * through its own index lookup in its own session.
   */
  private static final class MultiFilterNode implements FilterNode {
    private final ClassFilterImpl[] filters;

    public MultiFilterNode(ClassFilter[] filters) {
      this.filters = new ClassFilterImpl[filters.length];
      for (int i = 0; i < filters.length; i++) {
        this.filters[i] = filters[i].getImpl();
      }
    }

    public MultiFilterNode(ResourceReader reader) throws IOException {
      int nrOfFilters = reader.readInt32();
      this.filters = new ClassFilterImpl[nrOfFilters];
      for (int i = 0; i < nrOfFilters; i++) {
        // Each child was written as a full filter, with version and tree, so each is read back
        // through the ResourceReader constructor.
        this.filters[i] = new ClassFilterImpl(reader);
      }
    }

    @Override
    public boolean matches(ClassObject clazz) {
      for (ClassFilterImpl filter : filters) {
        if (filter.matches(clazz)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public String asString() {
      StringBuilder result = new StringBuilder("(");
      for (int i = 0; i < filters.length; i++) {
        if (i != 0) {
          result.append(" | ");
        }
        result.append("(");
        result.append(filters[i].asString());
        result.append(")");
      }
      result.append(")");
      return result.toString();
    }

    @Override
    public int getNodeHashCode() {
      // Uses each child's hashCode and equals, so child equality also includes the session
      // identity check.
      return MultiFilterNode.class.hashCode() ^ Arrays.hashCode(filters);
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof MultiFilterNode) {
        MultiFilterNode other = (MultiFilterNode) node;
        return Arrays.equals(filters, other.filters);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(MULTI_FILTER_NODE);
      writer.writeInt32(filters.length);
      for (ClassFilterImpl filter : filters) {
        filter.write(writer);
      }
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      assert (false);
    }
  }

  /**
   * AND over the combined roots; an empty array matches every class.
   */
  private static final class NarrowingMultiRootNode implements FilterNode {
    private final FilterNode[] roots;

    public NarrowingMultiRootNode(ClassFilter[] filters) {
      this.roots = new FilterNode[filters.length];

      for (int i = 0; i < filters.length; i++) {
        this.roots[i] = filters[i].getImpl().root;
      }
    }

    public NarrowingMultiRootNode(ResourceReader reader) throws IOException {
      int nrOfRoots = reader.readInt32();
      this.roots = new FilterNode[nrOfRoots];
      for (int i = 0; i < nrOfRoots; i++) {
        this.roots[i] = readFilterNode(reader);
      }
    }

    @Override
    public String asString() {
      StringBuilder result = new StringBuilder("(");
      for (int i = 0; i < roots.length; i++) {
        if (i != 0) {
          result.append(" & ");
        }
        result.append("(");
        result.append(roots[i].asString());
        result.append(")");
      }
      result.append(")");
      return result.toString();
    }

    @Override
    public boolean matches(ClassObject clazz) {
      // Returns false at the first root that rejects the class; later roots are not evaluated.
      for (FilterNode node : roots) {
        if (!node.matches(clazz)) {
          return false;
        }
      }
      return true;
    }

    @Override
    public int getNodeHashCode() {
      int hashCode = 0;
      for (FilterNode node : roots) {
        hashCode ^= node.getNodeHashCode();
      }
      return hashCode ^ NarrowingMultiRootNode.class.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof NarrowingMultiRootNode) {
        NarrowingMultiRootNode other = (NarrowingMultiRootNode) node;
        if (roots.length != other.roots.length) {
          return false;
        }
        for (int i = 0; i < roots.length; i++) {
          if (!roots[i].isNodeEqual(other.roots[i])) {
            return false;
          }
        }
        return true;
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(NARROWING_MULTI_ROOT_NODE);
      writer.writeInt32(roots.length);
      for (FilterNode node : roots) {
        node.write(writer);
      }
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      assert (false);
    }
  }

  /**
   * AND over whole child filters, each asked through its own matches; an empty array matches every
   * class.
   */
  private static final class NarrowingMultiFilterNode implements FilterNode {
    private final ClassFilterImpl[] filters;

    public NarrowingMultiFilterNode(ClassFilter[] filters) {
      this.filters = new ClassFilterImpl[filters.length];
      for (int i = 0; i < filters.length; i++) {
        this.filters[i] = filters[i].getImpl();
      }
    }

    public NarrowingMultiFilterNode(ResourceReader reader) throws IOException {
      int nrOfFilters = reader.readInt32();
      this.filters = new ClassFilterImpl[nrOfFilters];
      for (int i = 0; i < nrOfFilters; i++) {
        this.filters[i] = new ClassFilterImpl(reader);
      }
    }

    @Override
    public boolean matches(ClassObject clazz) {
      for (ClassFilterImpl filter : filters) {
        if (!filter.matches(clazz)) {
          return false;
        }
      }
      return true;
    }

    @Override
    public String asString() {
      StringBuilder result = new StringBuilder("(");
      for (int i = 0; i < filters.length; i++) {
        if (i != 0) {
          result.append(" & ");
        }
        result.append("(");
        result.append(filters[i].asString());
        result.append(")");
      }
      result.append(")");
      return result.toString();
    }

    @Override
    public int getNodeHashCode() {
      return NarrowingMultiFilterNode.class.hashCode() ^ Arrays.hashCode(filters);
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      if (node instanceof NarrowingMultiFilterNode) {
        NarrowingMultiFilterNode other = (NarrowingMultiFilterNode) node;
        return Arrays.equals(filters, other.filters);
      } else {
        return false;
      }
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(NARROWING_MULTI_FILTER_NODE);
      writer.writeInt32(filters.length);
      for (ClassFilterImpl filter : filters) {
        filter.write(writer);
      }
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      assert (false);
    }
  }

  /**
   * Public test for any kind of class. Arrays are judged by their base class, primitive types
   * count as public and internal classes never do. Every other class compares its declared
   * protection.
   */
  private static final class IsPublicFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        ClassObject base = ((ArrayClassObject) clazz).getBaseClass();
        if (base.isPrimitive()) {
          return true;
        } else if (base.isInternalClass()) {
          return false;
        }
        // A base that is neither primitive nor internal is read as a NonArrayClassObject for its
        // protection.
        return (((NonArrayClassObject) base).getProtection() == ProtectionType.IS_PUBLIC);
      }
      if (clazz.isPrimitive()) {
        return true;
      } else if (clazz.isInternalClass()) {
        return false;
      }
      return (((NonArrayClassObject) clazz).getProtection() == ProtectionType.IS_PUBLIC);
    }

    @Override
    public String asString() {
      return "is_public";
    }

    @Override
    public int getNodeHashCode() {
      // Fixed hash instead of the class hash; isNodeEqual only checks the node type, so every
      // instance must return the same value.
      return 1988583988;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsPublicFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_PUBLIC_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Mirror of the public test: primitive types and arrays of them are never private, while
   * internal classes and arrays of them always count as private.
   */
  private static final class IsPrivateFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        ClassObject base = ((ArrayClassObject) clazz).getBaseClass();
        if (base.isPrimitive()) {
          return false;
        } else if (base.isInternalClass()) {
          return true;
        }
        return (((NonArrayClassObject) base).getProtection() == ProtectionType.IS_PRIVATE);
      }
      if (clazz.isPrimitive()) {
        return false;
      } else if (clazz.isInternalClass()) {
        return true;
      }
      return (((NonArrayClassObject) clazz).getProtection() == ProtectionType.IS_PRIVATE);
    }

    @Override
    public String asString() {
      return "is_private";
    }

    @Override
    public int getNodeHashCode() {
      return 1988583987;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsPrivateFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_PRIVATE_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Protected only for ordinary classes with that protection, either directly or as an array's
   * base class; primitive and internal classes never match.
   */
  private static final class IsProtectedFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        ClassObject base = ((ArrayClassObject) clazz).getBaseClass();
        if (base.isPrimitive()) {
          return false;
        } else if (base.isInternalClass()) {
          return false;
        }
        return (((NonArrayClassObject) base).getProtection() == ProtectionType.IS_PROTECTED);
      }
      if (clazz.isPrimitive()) {
        return false;
      } else if (clazz.isInternalClass()) {
        return false;
      }
      return (((NonArrayClassObject) clazz).getProtection() == ProtectionType.IS_PROTECTED);
    }

    @Override
    public String asString() {
      return "is_protected";
    }

    @Override
    public int getNodeHashCode() {
      return 1988583986;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsProtectedFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_PROTECTED_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Same rules as the protected test, applied to package-private protection.
   */
  private static final class IsPackagePrivateFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        ClassObject base = ((ArrayClassObject) clazz).getBaseClass();
        if (base.isPrimitive()) {
          return false;
        } else if (base.isInternalClass()) {
          return false;
        }
        return (((NonArrayClassObject) base).getProtection() == ProtectionType.IS_PACKAGE_PRIVATE);
      }
      if (clazz.isPrimitive()) {
        return false;
      } else if (clazz.isInternalClass()) {
        return false;
      }
      return (((NonArrayClassObject) clazz).getProtection() == ProtectionType.IS_PACKAGE_PRIVATE);
    }

    @Override
    public String asString() {
      return "is_package_private";
    }

    @Override
    public int getNodeHashCode() {
      return 1988583985;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsPackagePrivateFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_PACKAGE_PRIVATE_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Modifier tests such as this one never match arrays, primitive types or internal classes; only
   * an ordinary class's own flag decides. Unlike the protection tests, an array is not judged by
   * its base class.
   */
  private static final class IsAbstractFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        return false;
      }
      if (clazz.isPrimitive()) {
        return false;
      } else if (clazz.isInternalClass()) {
        return false;
      } else {
        return (((NonArrayClassObject) clazz).isAbstract());
      }
    }

    @Override
    public String asString() {
      return "is_abstract";
    }

    @Override
    public int getNodeHashCode() {
      return 1988583985;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsAbstractFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_ABSTRACT_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Same exclusions as the abstract test, reading the final flag.
   */
  private static final class IsFinalFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        return false;
      }
      if (clazz.isPrimitive()) {
        return false;
      } else if (clazz.isInternalClass()) {
        return false;
      } else {
        return (((NonArrayClassObject) clazz).isFinal());
      }
    }

    @Override
    public String asString() {
      return "is_final";
    }

    @Override
    public int getNodeHashCode() {
      return 1988583984;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsFinalFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_FINAL_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Same exclusions as the abstract test, reading the synthetic flag.
   */
  private static final class IsSyntheticFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        return false;
      }
      if (clazz.isPrimitive()) {
        return false;
      } else if (clazz.isInternalClass()) {
        return false;
      } else {
        return (((NonArrayClassObject) clazz).isSynthetic());
      }
    }

    @Override
    public String asString() {
      return "is_synthetic";
    }

    @Override
    public int getNodeHashCode() {
      return 1988583976;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsSyntheticFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_SYNTHETIC_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Same exclusions as the abstract test, reading the static flag.
   */
  private static final class IsStaticFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        return false;
      }
      if (clazz.isPrimitive()) {
        return false;
      } else if (clazz.isInternalClass()) {
        return false;
      } else {
        return (((NonArrayClassObject) clazz).isStatic());
      }
    }

    @Override
    public String asString() {
      return "is_static";
    }

    @Override
    public int getNodeHashCode() {
      return 1988583975;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsStaticFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_STATIC_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Same exclusions as the abstract test, reading the enum flag.
   */
  private static final class IsEnumFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        return false;
      }
      if (clazz.isPrimitive()) {
        return false;
      } else if (clazz.isInternalClass()) {
        return false;
      } else {
        return (((NonArrayClassObject) clazz).isEnum());
      }
    }

    @Override
    public String asString() {
      return "is_enum";
    }

    @Override
    public int getNodeHashCode() {
      return 1988583974;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsEnumFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_ENUM_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Same exclusions as the abstract test, reading the annotation flag.
   */
  private static final class IsAnnotationFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        return false;
      }
      if (clazz.isPrimitive()) {
        return false;
      } else if (clazz.isInternalClass()) {
        return false;
      } else {
        return (((NonArrayClassObject) clazz).isAnnotation());
      }
    }

    @Override
    public String asString() {
      return "is_annotation";
    }

    @Override
    public int getNodeHashCode() {
      return 1988583973;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsAnnotationFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_ANNOTATION_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Same exclusions as the abstract test, reading the interface flag.
   */
  private static final class IsInterfaceFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      if (clazz.isArrayClass()) {
        return false;
      }
      if (clazz.isPrimitive()) {
        return false;
      } else if (clazz.isInternalClass()) {
        return false;
      } else {
        return (((NonArrayClassObject) clazz).isInterface());
      }
    }

    @Override
    public String asString() {
      return "is_interface";
    }

    @Override
    public int getNodeHashCode() {
      return 1988583972;
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof IsInterfaceFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(IS_INTERFACE_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Serializes the filter as the version number followed by the root's tagged tree. The
   * ResourceReader constructor reads exactly this layout, and nested filters inside the
   * reuse-style combining nodes are written the same way.
   */
  void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    root.write(writer);
  }

  /**
   * Matches every class; the session-only constructor creates it, and it prints as *.
   */
  private static final class AnyFilterNode implements FilterNode {
    @Override
    public boolean matches(ClassObject clazz) {
      return true;
    }

    @Override
    public String asString() {
      return "*";
    }

    @Override
    public int getNodeHashCode() {
      return AnyFilterNode.class.hashCode();
    }

    @Override
    public boolean isNodeEqual(FilterNode node) {
      return node instanceof AnyFilterNode;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
      writer.writeInt32(ANY_FILTER_NODE);
    }

    @Override
    public void prettyPrint(FilterPrettyPrinter printer) {
      printer.print(asString());
    }
  }

  /**
   * Contract for tree nodes. write must emit the node's tag first and then its payload, in the
   * order its reader constructor consumes it. isNodeEqual and getNodeHashCode must agree, so nodes
   * that compare equal return the same hash.
   */
  private static interface FilterNode {
    public boolean matches(ClassObject clazz);

    public String asString();

    public boolean isNodeEqual(FilterNode other);

    public int getNodeHashCode();

    public void write(ResourceWriter writer) throws IOException;

    public void prettyPrint(FilterPrettyPrinter printer);
  }
}
