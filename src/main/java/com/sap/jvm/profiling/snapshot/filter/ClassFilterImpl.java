/*
 * Decides whether a class from a profiling session passes a filter, and supports building that
 * filter, comparing it, printing it and storing it. A filter is a tree of private node objects
 * under one root, built from a parsed pattern string, from explicit sets of classes, loaders or
 * packages, or by combining other filters. matches() reduces a class to its session index and asks
 * the inherited getBoolean, whose getBooleanImpl hands the class from this filter's session to the
 * root. write() emits a version header followed by each node as an int32 tag plus that node's own
 * data, and the reading constructor rebuilds the tree in the same order through readFilterNode.
 * equals and hashCode first compare sessions and then delegate to the tree, and the static
 * prettyPrint converts a pattern without any session just to print it.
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

/**
 * A class filter held as a tree of FilterNode objects. Results are requested per class index
 * through the inherited boolean cache. The tree can be written to a resource stream and read back,
 * with each node starting with its int32 tag.
 */
public final class ClassFilterImpl extends AbstractBooleanByIndexCache implements SessionAssociated {

    /**
     * Written by write() ahead of the node tree; the ResourceReader constructor reads this header
     * before any node.
     */
    private static final int VERSION = 0;
    /**
     * Node tags are stored in written filters and mapped back in readFilterNode, so a value must
     * keep its meaning once used. A new node type needs a value no other constant has, a write()
     * that emits it first and a case in readFilterNode.
     */
    private static final int AND_FILTER_NODE = 0;
    /**
     * readFilterNode switches on the numeric value alone, so the order in which these constants
     * are declared has no effect on reading or writing.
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
     * One node of the filter tree. isNodeEqual and getNodeHashCode back ClassFilterImpl.equals and
     * hashCode, so nodes for which isNodeEqual is true must return the same hash code. write()
     * must emit the node's tag first, then exactly what the matching reading constructor consumes,
     * in the same order.
     */
    private interface FilterNode {

        /**
         * Composite nodes call their children's matches directly, with no caching in between; only
         * MultiFilterNode and NarrowingMultiFilterNode go through other ClassFilterImpl objects
         * and so through their caches.
         */
        public boolean matches(ClassObject clazz);

        /**
         * The compact one-line form used by toString; composite nodes add parentheses around their
         * children, and the text uses "&&" and "||" where prettyPrint uses "&" and "|".
         */
        public String asString();

        /**
         * Most nodes first check the other node's type with instanceof and then compare their own
         * fields, recursing into children where they have them, so nodes of different types are
         * never equal.
         */
        public boolean isNodeEqual(FilterNode node);

        /**
         * Most nodes mix the hash of their own class with the hashes of their fields or children
         * by XOR, which keeps two equal trees at the same value regardless of which objects they
         * are built from.
         */
        public int getNodeHashCode();

        public void write(ResourceWriter writer) throws IOException;

        /**
         * Multi-line output for a human reader; the node types that convertTree never builds
         * assert false here instead of printing.
         */
        public void prettyPrint(FilterPrettyPrinter printer);

    }

    /**
     * Null only when the pattern constructor ran without a session. The parse still happened, so a
     * malformed pattern was reported, but no tree was built.
     */
    private final FilterNode root;
    /**
     * Used by getBooleanImpl to turn a class index back into a class object, and compared by
     * identity in equals; it is null when the pattern constructor was called without a session.
     */
    private final ProfilingSession session;

    /**
     * Lets negate wrap an existing root in a new filter without parsing or copying anything.
     */
    private ClassFilterImpl(FilterNode root, ProfilingSession session) {
        this.root = root;
        this.session = session;
    }

    /**
     * Creates an (always true) filter.
     *
     * @param session the session context
     */
    ClassFilterImpl(ProfilingSession session) {
        this.session = session;
        // getBooleanImpl still looks the class up by index, but the root then answers true for
        // every class.
        root = new AnyFilterNode();
    }
    
    /**
     * The pattern is parsed before the session check, so a bad pattern throws FilterParseException
     * whether or not a session is given.
     */
    ClassFilterImpl(ProfilingSession session, String pattern) throws FilterParseException {
        this.session = session;
        ClassFilterParser parser = new ClassFilterParser();
        // Parsing comes first and may throw, so an invalid pattern never produces a filter object
        // with or without a session.
        AbstractFilterParser.Node node = parser.parse(pattern);
        if (session != null) {
            // Conversion needs the session because some nodes intern names or resolve package
            // names through it.
            root = convertTree(node, session);
        } else {
            root = null;
        }
    }

    /**
     * Matches exactly the given classes; duplicates are ignored.
     */
    public ClassFilterImpl(ProfilingSession session, ClassObject[] classes) {
        this.session = session;
        // MultiClassFilterNode copies the array into a HashSet, so membership is decided by
        // ClassObject equals and hashCode.
        root = new MultiClassFilterNode(classes);
    }

    /**
     * Matches classes loaded by any of the given loaders; duplicates are ignored.
     */
    public ClassFilterImpl(ProfilingSession session, ClassLoaderObject[] loaders) {
        this.session = session;
        // Membership is decided by the equals and hashCode of ClassLoaderObject, because the
        // loaders are held in a HashSet.
        root = new MultiClassLoaderFilterNode(loaders);
    }

    /**
     * The node splits these entries by includesSubPackages into an exact-match set and an ordered
     * list of sub-package entries.
     */
    public ClassFilterImpl(ProfilingSession session, PackageName[] packages) {
        this.session = session;
        root = new MultiPackageNameFilterNode(packages);
    }

    /**
     * includeSubPackages selects a prefix test on the package name instead of exact equality.
     */
    public ClassFilterImpl(ProfilingSession session, UTF8String[] packages, boolean includeSubPackages) {
        this.session = session;
        if (includeSubPackages) {
            // Each class is tested by its package name against every entry in turn until one is a
            // prefix of it.
            root = new MultiSubPackageFilterNode(packages);
        } else {
            // Exact comparison against a set, so the order of the given names does not matter
            // here.
            root = new MultiPackageFilterNode(packages);
        }
    }

    /**
     * filters must hold at least one element, because the session is taken from the first one.
     * With narrowing every filter must match; otherwise any one suffices. With reuseFilters the
     * ClassFilterImpl objects themselves are kept, so each is asked through its own getBoolean and
     * written with its own version header. Without it only their root nodes are copied into a
     * multi-root node and evaluated directly.
     */
    ClassFilterImpl(ClassFilter[] filters, boolean reuseFilters, boolean narrowing) {
        // With an empty array this index throws ArrayIndexOutOfBoundsException; the sessions of
        // the remaining filters are not compared with this one.
        session = filters[0].getImpl().session;
        if (narrowing) {
            if (reuseFilters) {
                // AND over whole filters: each sub-filter keeps its own cache and its own session.
                root = new NarrowingMultiFilterNode(filters);
            } else {
                // AND over the sub-filters' root nodes, which are shared rather than copied and
                // evaluated against this filter's session.
                root = new NarrowingMultiRootNode(filters);
            }
        } else {
            if (reuseFilters) {
                // OR over whole filters, each consulted through its own getBoolean.
                root = new MultiFilterNode(filters);
            } else {
                // OR over shared root nodes, evaluated directly without the sub-filters' caches.
                root = new MultiRootNode(filters);
            }
        }
    }

    /**
     * The version header emitted by write() precedes the node tree, so it has to be consumed
     * before readFilterNode runs.
     */
    ClassFilterImpl(ResourceReader reader) throws IOException {
        // Nodes read further down, such as FullClassNameFilterNode, take the same session from
        // this reader, so the whole tree belongs to it.
        session = reader.getSession();
        reader.readVersion(0, VERSION);
        // Reads the complete tree, because each composite node's reading constructor reads its own
        // children before returning.
        root = readFilterNode(reader);
    }

    /**
     * Converts with a null session, so no names are interned and no package lookups happen. A
     * pattern that fails to parse is only traced, and nothing is printed.
     */
    static void prettyPrint(FilterPrettyPrinter printer, String pattern) {
        ClassFilterParser parser = new ClassFilterParser();
        try {
            // With a null session convertTree builds name and sub-package nodes that hold only
            // their original text, which is all prettyPrint needs from them.
            convertTree(parser.parse(pattern), null).prettyPrint(printer);
        } catch (FilterParseException e) {
            // Parse errors are reported only through the trace, and the printer receives nothing
            // for this pattern.
            Trace.warn(e, () -> "Could not parse filter '" + pattern + "'");
        }
    }

    @Override
    public ProfilingSession getSession() {
        return session;
    }

    /**
     * Reads one int32 tag and hands the rest of the stream to that node's reading constructor.
     * That constructor reads its own children recursively in the order write() emitted them. A tag
     * with no case here fails with an IOException.
     */
    private static FilterNode readFilterNode(ResourceReader reader) throws IOException {
        // The tag is the first int32 of every node as written by its write(); whatever follows
        // belongs to the node chosen below.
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
                // Flag nodes write nothing after their tag, so they are built with no-argument
                // constructors and read no further bytes.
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
            case LOADER_ID_FILTER_NODE:
                // Reads one int64 loader id, matching LoaderIdFilterNode.write.
                return new LoaderIdFilterNode(reader);
            case LOADER_NAME_FILTER_NODE:
                return new LoaderNameFilterNode(reader);
            case MULTI_CLASS_FILTER_NODE:
                // Reads a count followed by that many class objects.
                return new MultiClassFilterNode(reader);
            case MULTI_CLASS_LOADER_FILTER_NODE:
                return new MultiClassLoaderFilterNode(reader);
            case MULTI_FILTER_NODE:
                // Each element read here is a complete filter with its own version header, not a
                // bare node.
                return new MultiFilterNode(reader);
            case MULTI_PACKAGE_FILTER_NODE:
                return new MultiPackageFilterNode(reader);
            case ANY_FILTER_NODE:
                return new AnyFilterNode();
            case MULTI_ROOT_NODE:
                // Reads a count followed by that many bare nodes without version headers.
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
            case MULTI_PACKAGE_NAME_FILTER_NODE:
                return new MultiPackageNameFilterNode(reader);
            case IN_SUB_PACKAGE_FILTER_NODE:
                return new InSubPackageFilterNode(reader);

            default:
                // Any tag outside the cases above, including a stream that is out of step with the
                // node layout, ends reading with this exception.
                throw new IOException("Unknown tag " + tag);
        }
    }

    /**
     * Only the tree goes into the hash. This agrees with equals, which never reports filters from
     * different sessions as equal.
     */
    @Override
    public int hashCode() {
        // Equal trees return equal values because each node's getNodeHashCode depends only on what
        // its isNodeEqual compares.
        return root.getNodeHashCode();
    }

    /**
     * Sessions are compared by identity, so two filters with the same tree from different sessions
     * are never equal. Within one session the trees are compared node by node.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ClassFilterImpl) {
            ClassFilterImpl other = (ClassFilterImpl) obj;
            // Identity rather than equals, so filters with identical trees in two sessions compare
            // unequal.
            if (session != other.session) {
                return false;
            }
            // The trees are compared node by node, starting at this filter's root.
            return root.isNodeEqual(other.root);
        }
        return false;
    }

    @Override
    public String toString() {
        return asString();
    }

    String asString() {
        // Delegates to the tree, so the text depends on the node types and, for set-based nodes,
        // on set iteration order.
        return root.asString();
    }

    /**
     * The new filter shares this filter's tree instead of copying it. No shown node changes its
     * fields after construction.
     */
    ClassFilterImpl negate() {
        // Negation is not simplified: negating twice gives two nested NotFilterNode objects, which
        // isNodeEqual does not treat as equal to the original root even though they match the same
        // classes.
        return new ClassFilterImpl(new NotFilterNode(root), session);
    }

    /**
     * Computes the answer for one class index of this filter's session; matches() reaches it
     * through getBoolean.
     */
    @Override
    protected boolean getBooleanImpl(int index) {
        // Every node of the tree receives this one class object; nodes that walk superclasses,
        // interfaces or loaders fetch the related objects from it.
        return root.matches(session.getClassObject(index));
    }

    /**
     * clazz must belong to this filter's session. Only its index is passed on, and getBooleanImpl
     * looks the class up again in this filter's session by that index.
     */
    boolean matches(ClassObject clazz) {
        // A class from another session would be replaced by whatever class sits at the same index
        // in this filter's session.
        return getBoolean(clazz.getIndex());
    }

    /**
     * Builds the node tree from the parse tree. session may be null, as on the pretty-printing
     * path. Nodes that need interned names or package lookups then keep only the original text.
     * Several keywords have two spellings that produce the same node.
     */
    private static FilterNode convertTree(AbstractFilterParser.Node node, ProfilingSession session) {
        // The keyword selects the node type; operator keywords carry child nodes, while name
        // keywords carry a string parameter.
        String keyword = node.getKeyword();
        if ("&".equals(keyword)) {
            // Child 0 is the left operand and child 1 the right; they are converted in that order
            // and stored as node1 and node2, which matters because isNodeEqual compares operands
            // by position.
            return new AndFilterNode(convertTree(node.getChild(0), session), convertTree(node.getChild(1), session));
        } else if ("|".equals(keyword)) {
            return new OrFilterNode(convertTree(node.getChild(0), session), convertTree(node.getChild(1), session));
        } else if ("!".equals(keyword)) {
            // Unary operators use only child 0.
            return new NotFilterNode(convertTree(node.getChild(0), session));
        } else if ("instanceof".equals(keyword)) {
            // The operand is converted into a node of its own, which is then tested against the
            // class, its superclasses and the interfaces reachable from them.
            return new InstanceofFilterNode(convertTree(node.getChild(0), session));
        } else if ("extends".equals(keyword)) {
            return new ExtendsFilterNode(convertTree(node.getChild(0), session));
        } else if ("implements".equals(keyword)) {
            return new ImplementsFilterNode(convertTree(node.getChild(0), session));
        } else if ("loaderclass".equals(keyword)) {
            // The operand node is tested against the class of the loader that loaded each class,
            // not against the class itself.
            return new LoaderClassFilterNode(convertTree(node.getChild(0), session));
        } else if ("loaderid".equals(keyword)) {        
            // A parameter that is not a decimal long throws NumberFormatException rather than
            // FilterParseException.
            return new LoaderIdFilterNode(Long.parseLong(node.getParameter()));
        } else if ("loadername".equals(keyword)) {
            // The parameter is kept as a glob pattern and matched against the loader's name; no
            // session is needed.
            return new LoaderNameFilterNode(node.getParameter());
        } else if ("package".equals(keyword)) {
            // Kept as a plain string, so this node works the same with or without a session.
            return new InPackageFilterNode(node.getParameter());
        } else if ("subpackage".equals(keyword)) {
            // Without a session no PackageName can be resolved, so the node keeps only the
            // original text for prettyPrint.
            if (session == null) {
                return new InSubPackageFilterNode(null, node.getParameter());
            } else {
                PackageNameManager pkgManager = session.getPackageNameManager();
                PackageName name;
                // "<default>" stands for the default package and is not interned as a literal
                // package name.
                if ("<default>".equals(node.getParameter())) {
                    // Uses the manager's own object for the default package.
                    name = pkgManager.getDefaultPackageName();
                } else {
                    StringManager stringManager = session.getStringManager();
                    UTF8String rawName = stringManager.intern(node.getParameter());
                    // The name is interned first, so the PackageName lookup receives the session's
                    // shared UTF8String for this text.
                    name = pkgManager.getPackageName(rawName, true);
                }
                // Both the resolved name and the original text are kept; equality and hashing use
                // only the resolved name.
                return new InSubPackageFilterNode(name, node.getParameter());
            }
        } else if ("isarray".equals(keyword) || "is_array".equals(keyword)) {
            return new IsArrayFilterNode();
        } else if ("hasfinalizer".equals(keyword) || "has_finalizer".equals(keyword)) {
            return new HasFinalizerFilterNode();
        } else if ("isinternal".equals(keyword) || "is_internal".equals(keyword)) {
            return new IsInternalFilterNode();
        } else if ("is_public".equals(keyword)) {
            // The protection and modifier keywords from here on are accepted only in their
            // underscore spelling.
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
            // Only names containing '?' or '*' go through the glob matcher. Anything else becomes
            // an exact package-and-name comparison, whose constructor asserts that neither
            // character is present.
            if (pattern.contains("?") || pattern.contains("*")) {
                // The whole pattern is matched against the class's full name, so package and class
                // parts are not separated here.
                return new GlobClassNameFilterNode(pattern);
            } else {
                // With a null session this node holds only the pattern text for printing.
                return new FullClassNameFilterNode(session, pattern);
            }
        } else {
            // Every keyword the parser can produce needs a branch above.
            assert (false);
            return null;
        }
    }

    /**
     * Logical AND of two child nodes.
     */
    private static final class AndFilterNode implements FilterNode {

        private final FilterNode node1;
        private final FilterNode node2;

        /**
         * node1 is evaluated first and so decides whether node2 runs at all.
         */
        public AndFilterNode(FilterNode node1, FilterNode node2) {
            this.node1 = node1;
            this.node2 = node2;
        }

        public AndFilterNode(ResourceReader reader) throws IOException {
            // Reads node1 before node2, the order in which write() emitted them.
            node1 = readFilterNode(reader);
            node2 = readFilterNode(reader);
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // && short-circuits, so node2 is not evaluated for classes node1 rejects.
            return (node1.matches(clazz) && node2.matches(clazz));
        }

        @Override
        public String asString() {
            // For example children printing as "a" and "b" give "(a && b)"; each nested AND or OR
            // adds its own pair of parentheses.
            return "(" + node1.asString() + " && " + node2.asString() + ")";
        }

        @Override
        public int getNodeHashCode() {
            // XOR makes the hash independent of operand order, so (a && b) and (b && a) hash
            // alike, while isNodeEqual compares operands in order and tells them apart. Identical
            // operands cancel: an AND of a node with an equal node hashes to the class hash alone.
            return AndFilterNode.class.hashCode() ^ node1.getNodeHashCode() ^ node2.getNodeHashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof AndFilterNode) {
                AndFilterNode otherNode = (AndFilterNode) node;
                // Operands are compared by position, so (a && b) and (b && a) are unequal even
                // though they match the same classes.
                return this.node1.isNodeEqual(otherNode.node1) && this.node2.isNodeEqual(otherNode.node2);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(AND_FILTER_NODE);
            node1.write(writer);
            // The right operand follows the left operand's complete subtree in the stream.
            node2.write(writer);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // true marks this node as the outermost of a chain, so it prints the opening and
            // closing group markers.
            prettyPrintImpl(printer, true);
        }

        /**
         * AND nodes nested on either side are printed without their own parentheses, so a chain
         * like a & b & c comes out as one group with one indentation level. group is true only for
         * the outermost AND of the chain.
         */
        private void prettyPrintImpl(FilterPrettyPrinter printer, boolean group) {
            if (group) {
                printer.print("( ");
                printer.makeTab();
            }
            // For And(And(a, b), c) the output is "( a &", then "b &", then "c )" on separate
            // lines, with a single makeTab and removeTab pair; a child of another type, such as an
            // OR, prints its own group.
            if (node1 instanceof AndFilterNode) {
                ((AndFilterNode) node1).prettyPrintImpl(printer, false);
            } else {
                node1.prettyPrint(printer);
            }
            // println ends the line after each operator, so the next operand starts on a fresh
            // line at the current indentation.
            printer.println(" &");
            if (node2 instanceof AndFilterNode) {
                ((AndFilterNode) node2).prettyPrintImpl(printer, false);
            } else {
                node2.prettyPrint(printer);
            }
            if (group) {
                // The closing marker is printed before removeTab, at the same point where the
                // matching opening marker called makeTab.
                printer.print(" )");
                printer.removeTab();
            }
        }

    }

    /**
     * Logical OR of two child nodes, with the same hashing and printing rules as AndFilterNode.
     */
    private static final class OrFilterNode implements FilterNode {

        private final FilterNode node1;
        private final FilterNode node2;

        /**
         * node1 is evaluated first; node2 runs only when node1 rejects the class.
         */
        public OrFilterNode(FilterNode node1, FilterNode node2) {
            this.node1 = node1;
            this.node2 = node2;
        }

        public OrFilterNode(ResourceReader reader) throws IOException {
            // Reads the left operand first, matching the order of write().
            node1 = readFilterNode(reader);
            node2 = readFilterNode(reader);
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // || short-circuits, so node2 is evaluated only for classes node1 rejects.
            return (node1.matches(clazz) || node2.matches(clazz));
        }

        @Override
        public String asString() {
            // Uses "||" in the compact text, while prettyPrint uses "|".
            return "(" + node1.asString() + " || " + node2.asString() + ")";
        }

        @Override
        public int getNodeHashCode() {
            // XOR of the class hash and both operand hashes, so operand order does not change the
            // value and equal operands cancel, as for AND.
            return OrFilterNode.class.hashCode() ^ node1.getNodeHashCode() ^ node2.getNodeHashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof OrFilterNode) {
                OrFilterNode otherNode = (OrFilterNode) node;
                // Position by position, so swapped operands give unequal nodes.
                return this.node1.isNodeEqual(otherNode.node1) && this.node2.isNodeEqual(otherNode.node2);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(OR_FILTER_NODE);
            node1.write(writer);
            // The right operand's subtree follows the left one's in full.
            node2.write(writer);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            prettyPrintImpl(printer, true);
        }

        /**
         * OR chains are flattened the same way as AND chains; an AND below an OR prints as its own
         * parenthesised group inside the OR group.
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
            // Ends the line after the operator so each operand starts a new line.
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
     * Negation of one child node. negate() builds one around a tree that is shared with another
     * filter.
     */
    private static final class NotFilterNode implements FilterNode {

        private final FilterNode node;

        public NotFilterNode(FilterNode node) {
            // The child may be the root of another filter, as built by negate.
            this.node = node;
        }

        public NotFilterNode(ResourceReader reader) throws IOException {
            node = readFilterNode(reader);
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // Inverts the child's answer; with AnyFilterNode as child it rejects every class.
            return !node.matches(clazz);
        }

        @Override
        public String asString() {
            return "(!" + node.asString() + ")";
        }

        @Override
        public int getNodeHashCode() {
            // Negating twice cancels in the hash: Not(Not(x)) gives C ^ C ^ h(x), which is h(x),
            // the same value as x itself.
            return NotFilterNode.class.hashCode() ^ node.getNodeHashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode other) {
            if (other instanceof NotFilterNode) {
                // Only the child is compared, so any two negations of equal nodes are equal.
                return node.isNodeEqual(((NotFilterNode) other).node);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(NOT_FILTER_NODE);
            node.write(writer);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // No parentheses are added here; an AND or OR child prints its own group.
            printer.print("! ");
            node.prettyPrint(printer);
        }

    }

    private static final class ExtendsFilterNode implements FilterNode {

        private final FilterNode node;

        public ExtendsFilterNode(FilterNode node) {
            // The child describes what a superclass must look like, not the class being tested.
            this.node = node;
        }

        public ExtendsFilterNode(ResourceReader reader) throws IOException {
            node = readFilterNode(reader);
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // Delegates to the static walk so that InstanceofFilterNode can reuse the same
            // superclass search.
            return matches(node, clazz);
        }

        @Override
        public String asString() {
            // For example a child printing as "a" gives "(extends a)".
            return "(extends " + node.asString() + ")";
        }

        /**
         * Tests the superclasses of clazz, starting with its direct superclass and stopping when
         * getSuperClass() returns null. clazz itself is not tested. InstanceofFilterNode also uses
         * this.
         */
        public static boolean matches(FilterNode node, ClassObject clazz) {
            // Each step moves one level up the superclass chain; the first superclass that
            // satisfies the child ends the walk with true.
            for (NonArrayClassObject superClass = clazz.getSuperClass(); superClass != null;
                    superClass = superClass.getSuperClass()) {
                if (node.matches(superClass)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getNodeHashCode() {
            // The class hash separates this node from other wrappers around an equal child, such
            // as implements or instanceof.
            return ExtendsFilterNode.class.hashCode() ^ node.getNodeHashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode other) {
            if (other instanceof ExtendsFilterNode) {
                return node.isNodeEqual(((ExtendsFilterNode) other).node);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(EXTENDS_FILTER_NODE);
            // The child's subtree is written directly after the tag, with no length or count.
            node.write(writer);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print("extends ");
            node.prettyPrint(printer);
        }

    }

    private static final class ImplementsFilterNode implements FilterNode {

        private final FilterNode node;

        public ImplementsFilterNode(FilterNode node) {
            // The child is tested against interfaces only, never against the class itself or its
            // superclasses.
            this.node = node;
        }

        public ImplementsFilterNode(ResourceReader reader) throws IOException {
            node = readFilterNode(reader);
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // Delegates to the static search that InstanceofFilterNode also uses.
            return matches(node, clazz);
        }

        @Override
        public String asString() {
            return "(implements " + node.asString() + ")";
        }

        /**
         * For a non-array class, tests each directly implemented interface, then that interface's
         * own super-interfaces by recursion, and finally repeats the whole search on the
         * superclass. Array classes never match. When getSuperClass() returns null, the recursive
         * call gets null, which fails the instanceof test and ends that branch with false.
         */
        public static boolean matches(FilterNode node, ClassObject clazz) {
            // Anything that is not a NonArrayClassObject, including null at the end of the
            // superclass chain, ends this branch with false.
            if (clazz instanceof NonArrayClassObject) {
                NonArrayClassObject nonArrayClass = (NonArrayClassObject) clazz;
                // Interfaces are visited from last to first. The order affects only where the
                // search stops, not the result.
                for (int i = nonArrayClass.getNrOfInterfaces() - 1; i >= 0; --i) {
                    NonArrayClassObject currInterface = nonArrayClass.getInterface(i);
                    // The interface itself is tested first, before any of its super-interfaces.
                    if (node.matches(currInterface)) {
                        return true;
                    } else if (matches(node, currInterface)) {
                        return true;
                    }
                }
                // The superclass is searched for interfaces only; the superclass itself is tested
                // by ExtendsFilterNode, not here.
                return matches(node, nonArrayClass.getSuperClass());
            }
            return false;
        }

        @Override
        public int getNodeHashCode() {
            // Differs from the extends and instanceof hashes for an equal child only through the
            // class hash.
            return ImplementsFilterNode.class.hashCode() ^ node.getNodeHashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode other) {
            if (other instanceof ImplementsFilterNode) {
                return node.isNodeEqual(((ImplementsFilterNode) other).node);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IMPLEMENTS_FILTER_NODE);
            // Only the child follows the tag.
            node.write(writer);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print("implements ");
            node.prettyPrint(printer);
        }

    }

    private static final class InstanceofFilterNode implements FilterNode {

        private final FilterNode node;

        public InstanceofFilterNode(FilterNode node) {
            // The child is tested against the class, each superclass and every interface reachable
            // from them.
            this.node = node;
        }

        public InstanceofFilterNode(ResourceReader reader) throws IOException {
            node = readFilterNode(reader);
        }

        /**
         * Matches the class itself, any superclass, or any interface reachable from it or from its
         * superclasses.
         */
        @Override
        public boolean matches(ClassObject clazz) {
            // The three tests cover disjoint classes: the class itself, its superclass chain, then
            // the interfaces reachable from the class or any superclass; evaluation stops at the
            // first that matches.
            return (node.matches(clazz) || ExtendsFilterNode.matches(node, clazz)
                    || ImplementsFilterNode.matches(node, clazz));
        }

        @Override
        public String asString() {
            return "(instanceof " + node.asString() + ")";
        }

        @Override
        public int getNodeHashCode() {
            // The class hash keeps this node apart from extends or implements nodes around an
            // equal child.
            return InstanceofFilterNode.class.hashCode() ^ node.getNodeHashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode other) {
            if (other instanceof InstanceofFilterNode) {
                return node.isNodeEqual(((InstanceofFilterNode) other).node);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(INSTANCE_OF_FILTER_NODE);
            // Only the child follows the tag.
            node.write(writer);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print("instanceof ");
            node.prettyPrint(printer);
        }

    }

    private static final class LoaderClassFilterNode implements FilterNode {

        private final FilterNode node;

        public LoaderClassFilterNode(FilterNode node) {
            // The child sees the class of the loader object, so it can be any node, including
            // name, package or instanceof tests.
            this.node = node;
        }

        public LoaderClassFilterNode(ResourceReader reader) throws IOException {
            node = readFilterNode(reader);
        }

        /**
         * The bootstrap loader has no class object to test, so classes it loaded never match.
         */
        @Override
        public boolean matches(ClassObject clazz) {
            // The loader is taken from the class being tested; a class and the loader that defined
            // it are tested on different objects.
            ClassLoaderObject loader = clazz.getClassLoader();
            if (loader.isBootstrapClassLoader()) {
                return false;
            }
            // Only the loader's own class is tested, not its supertypes; an instanceof node as
            // child includes them.
            return node.matches(loader.getClassObject());
        }

        @Override
        public String asString() {
            return "(loaderclass " + node.asString() + ")";
        }

        @Override
        public int getNodeHashCode() {
            // Hash and equality depend only on the child node.
            return LoaderClassFilterNode.class.hashCode() ^ node.getNodeHashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode other) {
            if (other instanceof LoaderClassFilterNode) {
                return node.isNodeEqual(((LoaderClassFilterNode) other).node);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(LOADER_CLASS_FILTER_NODE);
            // Only the child follows the tag.
            node.write(writer);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print("loaderclass ");
            node.prettyPrint(printer);
        }
    }

    private static final class LoaderIdFilterNode implements FilterNode {

        private final long id;

        public LoaderIdFilterNode(long id) {
            // The value comes straight from Long.parseLong in convertTree or from readInt64, with
            // no range check.
            this.id = id;
        }

        public LoaderIdFilterNode(ResourceReader reader) throws IOException {
            // One int64, the counterpart of writeInt64 in write().
            id = reader.readInt64();
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // Exact equality; a filter on one id matches only classes whose loader reports that
            // id.
            return clazz.getClassLoader().getId() == id;
        }

        @Override
        public String asString() {
            // The id prints in decimal, the same form Long.parseLong accepted in convertTree.
            return "(loaderid " + id + ")";
        }

        @Override
        public int getNodeHashCode() {
            // Folds the 64-bit id into an int by XOR of its two halves. For example, id
            // 0x100000002 gives 1 ^ 2 = 3 before the class hash is mixed in.
            return LoaderIdFilterNode.class.hashCode() ^ (int) (id >> 32) ^ (int) id;
        }

        @Override
        public boolean isNodeEqual(FilterNode other) {
            if (other instanceof LoaderIdFilterNode) {
                // Two nodes are equal exactly when their ids are equal, which agrees with the
                // folded hash.
                return id == ((LoaderIdFilterNode) other).id;
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(LOADER_ID_FILTER_NODE);
            // The full 64-bit id is written, so reading back restores the same value.
            writer.writeInt64(id);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print("loaderid " + id);
        }
    }

    private static final class LoaderNameFilterNode implements FilterNode {

        private final String pattern;
        private final Glob matcher;

        public LoaderNameFilterNode(String pattern) {
            this.pattern = pattern;
            // One Glob per node, shared by every matches() call, which is why matching holds its
            // monitor.
            matcher = new Glob(pattern);
        }

        public LoaderNameFilterNode(ResourceReader reader) throws IOException {
            // Only the pattern is stored in the stream; the matcher is rebuilt from it here.
            pattern = reader.readString();
            matcher = new Glob(pattern);
        }

        @Override
        public boolean matches(ClassObject clazz) {
            ClassLoaderObject loader = clazz.getClassLoader();
            // The loader's name is matched as a whole against the pattern, not as a substring.
            String name = loader.getName();
            // Matching is serialized on the matcher's monitor, so concurrent matches() calls never
            // use the same Glob at once.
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
            // Based on the pattern text, so two patterns that match the same names but are spelled
            // differently are not equal.
            return LoaderNameFilterNode.class.hashCode() ^ pattern.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode other) {
            if (other instanceof LoaderNameFilterNode) {
                // Compares pattern text exactly, in line with the hash.
                return pattern.equals(((LoaderNameFilterNode) other).pattern);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(LOADER_NAME_FILTER_NODE);
            // The matcher is not written; the reading constructor builds a new one from this
            // string.
            writer.writeString(pattern);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print("loadername ");
            // The printer decides whether the pattern needs quotes.
            printer.quoteIfNeeded(pattern);
        }
    }

    private static final class HasFinalizerFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            // Only a NonArrayClassObject can report a finalizer, so arrays and any other kind of
            // class object never match.
            if (clazz instanceof NonArrayClassObject) {
                NonArrayClassObject nonArrayClass = (NonArrayClassObject) clazz;
                return nonArrayClass.hasFinalizer();
            }
            return false;
        }

        @Override
        public String asString() {
            return "has_finalizer";
        }

        @Override
        public int getNodeHashCode() {
            // One value per node type, consistent with isNodeEqual comparing only the type.
            return HasFinalizerFilterNode.class.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            // Every instance equals every other, since the node holds no state.
            return (node instanceof HasFinalizerFilterNode);
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            // The tag is the whole record for this node.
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
            // Decided by the class object itself, with no look at the element type.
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
            return (node instanceof IsArrayFilterNode);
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
            // Decided by the class object alone.
            return clazz.isInternalClass();
        }

        @Override
        public int getNodeHashCode() {
            return IsInternalFilterNode.class.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return (node instanceof IsInternalFilterNode);
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            // The tag is the whole record for this node.
            writer.writeInt32(IS_INTERNAL_FILTER_NODE);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print(asString());
        }

    }

    private static final class InPackageFilterNode implements FilterNode {

        private final String packageName;

        /**
         * "<default>" is stored as the empty package name. The stream holds the stored value, so
         * the reading constructor needs no such mapping.
         */
        public InPackageFilterNode(String packageName) {
            if ("<default>".equals(packageName)) {
                this.packageName = "";
            } else {
                this.packageName = packageName;
            }
        }

        public InPackageFilterNode(ResourceReader reader) throws IOException {
            // Reads the stored value, which is already "" for the default package.
            packageName = reader.readString();
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // Exact string equality, so "java" does not match a class in "java.util".
            return clazz.getPackageName().equals(packageName);
        }

        @Override
        public String asString() {
            if (packageName.length() == 0) {
                // The default package, stored as "", prints as two quotes with nothing between
                // them.
                return "package \"\"";
            }
            return "package \"" + packageName + "\"";
        }

        @Override
        public int getNodeHashCode() {
            // The hash of the stored string, so "<default>" and "" produce the same node and the
            // same hash.
            return InPackageFilterNode.class.hashCode() ^ packageName.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof InPackageFilterNode) {
                InPackageFilterNode other = (InPackageFilterNode) node;
                return (packageName.equals(other.packageName));
            } else {
                return false;
            }
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IN_PACKAGE_FILTER_NODE);
            // The stored value is written, so a default-package filter goes out and comes back as
            // "".
            writer.writeString(packageName);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print("package ");
            // The printer quotes the stored name as needed; the default package appears as the
            // empty name.
            printer.quoteIfNeeded(packageName);
        }

    }

    /**
     * name is null when built without a session, and origName is null when read from a stream.
     * prettyPrint falls back to name in the latter case.
     */
    private static final class InSubPackageFilterNode implements FilterNode {

        /**
         * The resolved package name; both matching and equality use it.
         */
        private final PackageName name;
        /**
         * Pattern text as written, used only for printing.
         */
        private final String origName;

        public InSubPackageFilterNode(PackageName name, String origName) {
            this.name = name;
            this.origName = origName;
        }

        public InSubPackageFilterNode(ResourceReader reader) throws IOException {
            // Only the resolved package name is in the stream; the original text is lost.
            name = reader.readPackageName();
            origName = null;
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // The comparison is done by the class's PackageName against the filter's name, the
            // same call MultiPackageNameFilterNode uses for its sub-package entries.
            return clazz.getPackage().matches(name);
        }

        @Override
        public String asString() {
            // Uses the PackageName's own string form rather than the original text.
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
                // Compares resolved names only, so two spellings that resolve to the same
                // PackageName give equal nodes.
                return name.equals(other.name);
            } else {
                return false;
            }
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IN_SUB_PACKAGE_FILTER_NODE);
            // Only the resolved name is written; origName is rebuilt as null by the reading
            // constructor.
            writer.writePackageName(name);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print("subpackage ");
            // The original spelling is preferred, so the output shows what the user typed when it
            // is available.
            printer.quoteIfNeeded(origName != null ? origName : name.getName().toString());
        }

    }

    private static final class FullClassNameFilterNode implements FilterNode {

        /**
         * Interned package part of the pattern; "" for a class in the default package.
         */
        private final UTF8String packageNameUTF;
        /**
         * Interned text after the last dot.
         */
        private final UTF8String classNameUTF;
        /**
         * Kept so matches can assert that the class comes from the session that interned the
         * names.
         */
        private final ProfilingSession session;

        /**
         * Null after reading from a stream.
         */
        private final String origPattern;

        /**
         * With a session the pattern is split at its last dot and both parts are interned. For
         * example, "java.util.Map" gives package "java.util" and name "Map", and "Foo" gives
         * package "" and name "Foo". Without a session both parts stay null, and only prettyPrint,
         * through origPattern, has what it needs.
         */
        public FullClassNameFilterNode(ProfilingSession session, String pattern) {
            assert (!pattern.contains("?"));
            assert (!pattern.contains("*"));
            this.session = session;
            origPattern = pattern;
            if (session == null) {
                packageNameUTF = null;
                classNameUTF = null;
            } else {
                // Only the last dot splits, so "java.util." gives package "java.util" and an empty
                // name, and the class part never contains a dot.
                int lastDot = pattern.lastIndexOf('.');
                StringManager manager = session.getStringManager();
                if (lastDot >= 0) {
                    String packageName = pattern.substring(0, lastDot);
                    String className = pattern.substring(lastDot + 1);
                    packageNameUTF = manager.intern(packageName);
                    classNameUTF = manager.intern(className);
                } else {
                    // No dot at all means the default package, so the package part is interned as
                    // "".
                    packageNameUTF = manager.intern("");
                    classNameUTF = manager.intern(pattern);
                }
            }
        }

        /**
         * A node read from a stream has no original pattern, so prettyPrint falls back to
         * asString.
         */
        public FullClassNameFilterNode(ResourceReader reader) throws IOException {
            // The session comes from the reader, which is the session the interned strings below
            // belong to.
            session = reader.getSession();
            packageNameUTF = reader.readInternedUTF();
            classNameUTF = reader.readInternedUTF();
            origPattern = null;
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // clazz must come from the same session whose string manager interned the two names.
            assert (clazz.getSession() == session);
            // The package is compared first and the name only when the package matched; both
            // comparisons use UTF8String.equals.
            return (clazz.getPackageNameUTF().equals(packageNameUTF)) && (clazz.getNameUTF().equals(classNameUTF));
        }

        @Override
        public String asString() {
            // A class in the default package prints without a leading dot.
            if (packageNameUTF.length() == 0) {
                return classNameUTF.toString();
            }
            // For example package "java.util" and name "Map" give "java.util.Map".
            return (packageNameUTF + "." + classNameUTF);
        }

        @Override
        public int getNodeHashCode() {
            // Both parts enter the hash, matching the two-part comparison in isNodeEqual.
            return FullClassNameFilterNode.class.hashCode() ^ packageNameUTF.hashCode() ^ classNameUTF.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof FullClassNameFilterNode) {
                FullClassNameFilterNode other = (FullClassNameFilterNode) node;
                // The session is not compared; enclosing filters compare sessions in
                // ClassFilterImpl.equals.
                return (packageNameUTF.equals(other.packageNameUTF)) && (classNameUTF.equals(other.classNameUTF));
            } else {
                return false;
            }
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(FULL_CLASS_NAME_FILTER_NODE);
            // Package first, then name, the order the reading constructor expects.
            writer.writeUTF(packageNameUTF);
            writer.writeUTF(classNameUTF);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // Without the original pattern the rebuilt text from asString is printed instead.
            printer.print(origPattern != null ? origPattern : asString());
        }

    }

    private static final class GlobClassNameFilterNode implements FilterNode {

        private final String pattern;
        private final Glob matcher;

        public GlobClassNameFilterNode(String pattern) {
            this.pattern = pattern;
            // One matcher per node, shared by all calls and guarded by its monitor in matches.
            matcher = new Glob(pattern);
        }

        public GlobClassNameFilterNode(ResourceReader reader) throws IOException {
            // The matcher is rebuilt from the stored pattern.
            pattern = reader.readString();
            matcher = new Glob(pattern);
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // Serialized on the matcher's monitor for the same reason as in LoaderNameFilterNode;
            // the pattern is tested against getFullName().
            synchronized (matcher) {
                // The full name is matched as a whole, so a pattern must cover the package part
                // too.
                return matcher.isFullMatch(clazz.getFullName());
            }
        }

        @Override
        public String asString() {
            // The pattern text is printed as-is, without parentheses.
            return pattern;
        }

        @Override
        public int getNodeHashCode() {
            // Based on the pattern text only.
            return GlobClassNameFilterNode.class.hashCode() ^ pattern.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof GlobClassNameFilterNode) {
                GlobClassNameFilterNode other = (GlobClassNameFilterNode) node;
                // Compares pattern text exactly.
                return pattern.equals(other.pattern);
            } else {
                return false;
            }
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(GLOB_CLASS_NAME_FILTER_NODE);
            // Only the pattern is written; the matcher is rebuilt on reading.
            writer.writeString(pattern);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print(pattern);
        }
    }

    /**
     * A set of explicit classes, where duplicates in the input collapse. asString and write()
     * follow the set's iteration order, so the order of entries is not fixed.
     */
    private static final class MultiClassFilterNode implements FilterNode {

        private final HashSet<ClassObject> classes;

        /**
         * HashSet copies the elements, so later changes to the caller's array do not reach this
         * node.
         */
        public MultiClassFilterNode(ClassObject[] classes) {
            this.classes = new HashSet<>(Arrays.asList(classes));
        }

        public MultiClassFilterNode(ResourceReader reader) throws IOException {
            classes = new HashSet<>();
            // The count written by write() decides how many class objects follow.
            int nrOfClasses = reader.readInt32();
            for (int i = 0; i < nrOfClasses; ++i) {
                // Duplicates in the stream collapse into one set entry, as they do for the array
                // constructor.
                classes.add(reader.readClassObject());
            }
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // A single hash lookup per class, however many classes the filter holds.
            return classes.contains(clazz);
        }

        @Override
        public String asString() {
            StringBuilder result = new StringBuilder("(");
            // The array follows HashSet iteration order, so the text order can differ between
            // equal nodes.
            ClassObject[] classArray = classes.toArray(new ClassObject[classes.size()]);
            for (int i = 0; i < classArray.length; ++i) {
                if (i != 0) {
                    result.append(" | ");
                }
                // Each class contributes its own toString text, joined with " | " inside one pair
                // of parentheses.
                result.append(classArray[i].toString());
            }
            result.append(")");
            return result.toString();
        }

        @Override
        public int getNodeHashCode() {
            // A set's hash is the sum of its element hashes, so the order of the input array does
            // not matter.
            return MultiClassFilterNode.class.hashCode() ^ classes.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof MultiClassFilterNode) {
                MultiClassFilterNode other = (MultiClassFilterNode) node;
                // Set equality, independent of the order or duplicates in the arrays the two nodes
                // were built from.
                return classes.equals(other.classes);
            } else {
                return false;
            }
        }

        /**
         * The count comes first, then the classes; the reading constructor relies on that order.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(MULTI_CLASS_FILTER_NODE);
            // The set size, after duplicates were removed, is the count the reader expects.
            writer.writeInt32(classes.size());
            for (ClassObject clazz : classes) {
                writer.writeClassObject(clazz);
            }
        }

        /**
         * convertTree never creates this node, so the static prettyPrint path never reaches it.
         */
        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            assert (false);
        }

    }

    private static final class MultiClassLoaderFilterNode implements FilterNode {

        private final HashSet<ClassLoaderObject> loaders;

        public MultiClassLoaderFilterNode(ClassLoaderObject[] loaders) {
            // Duplicate loaders collapse into one entry.
            this.loaders = new HashSet<>(Arrays.asList(loaders));
        }

        public MultiClassLoaderFilterNode(ResourceReader reader) throws IOException {
            loaders = new HashSet<>();
            // The count from write() decides how many loader objects follow.
            int nrOfClasses = reader.readInt32();
            for (int i = 0; i < nrOfClasses; ++i) {
                loaders.add(reader.readClassLoaderObject());
            }
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // The loader of the class is looked up directly, so its identity in the set decides
            // the result.
            return loaders.contains(clazz.getClassLoader());
        }

        @Override
        public String asString() {
            StringBuilder result = new StringBuilder("(");
            // Text order follows set iteration order.
            ClassLoaderObject[] loaderArray = loaders.toArray(new ClassLoaderObject[loaders.size()]);
            for (int i = 0; i < loaderArray.length; ++i) {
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
            // Order-independent, like the class set above.
            return MultiClassLoaderFilterNode.class.hashCode() ^ loaders.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof MultiClassLoaderFilterNode) {
                MultiClassLoaderFilterNode other = (MultiClassLoaderFilterNode) node;
                // Set equality, regardless of input order or duplicates.
                return loaders.equals(other.loaders);
            } else {
                return false;
            }
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(MULTI_CLASS_LOADER_FILTER_NODE);
            // Count first, then one record per loader, in set iteration order.
            writer.writeInt32(loaders.size());
            for (ClassLoaderObject loader : loaders) {
                writer.writeClassLoaderObject(loader);
            }
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // Never reached, because convertTree has no keyword that builds this node.
            assert (false);
        }

    }

    /**
     * Entries that include sub-packages are kept apart from plain ones. Plain entries are looked
     * up in a set; the others are tested one by one with PackageName.matches. Equality and hash
     * ignore the order of plain entries but not of sub-package entries, which keep their input
     * order.
     */
    private static final class MultiPackageNameFilterNode implements FilterNode {

        private final HashSet<PackageName> plainPackages;
        private final PackageName[] subPackages;

        /**
         * For example input [p, q, r] where q and r include sub-packages gives plainPackages {p}
         * and subPackages [q, r]; the same entries given as [p, r, q] produce a node that is not
         * equal to it.
         */
        public MultiPackageNameFilterNode(PackageName[] packages) {
            ArrayList<PackageName> subPackages = new ArrayList<>();
            plainPackages = new HashSet<>();
            for (PackageName name : packages) {
                // The flag on each entry decides its group; a name without it is matched exactly
                // through the set.
                if (name.includesSubPackages()) {
                    subPackages.add(name);
                } else {
                    plainPackages.add(name);
                }
            }
            // Sub-package entries keep the order in which they were given, which later counts for
            // equality.
            this.subPackages = subPackages.toArray(new PackageName[subPackages.size()]);
        }

        public MultiPackageNameFilterNode(ResourceReader reader) throws IOException {
            // Delegates to the main constructor so that a node read back is split into the same
            // two groups as before writing.
            this(ArrayReadStoreUtlis.readPackageNames(reader));
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // A class's own package name never includes sub-packages; only filter entries do.
            assert !clazz.getPackage().includesSubPackages();
            // The class's own package object is what gets looked up and compared, not a string.
            PackageName clazzPackageName = clazz.getPackage();
            // Exact matches are answered by one set lookup before the linear scan of sub-package
            // entries.
            if (plainPackages.contains(clazzPackageName)) {
                return true;
            }
            for (PackageName name : subPackages) {
                // Each sub-package entry is tested in input order until one matches.
                if (clazzPackageName.matches(name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String asString() {
            StringBuilder result = new StringBuilder("(");
            boolean needsOr = false;
            // Plain entries appear in set iteration order, and all of them come before the
            // sub-package entries.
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
            // The set part of the hash is order-independent while Arrays.hashCode depends on entry
            // order, matching the two comparisons in isNodeEqual.
            return MultiPackageNameFilterNode.class.hashCode() ^ plainPackages.hashCode() ^ Arrays.hashCode(subPackages);
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof MultiPackageNameFilterNode) {
                MultiPackageNameFilterNode other = (MultiPackageNameFilterNode) node;
                return plainPackages.equals(other.plainPackages) && Arrays.equals(subPackages, other.subPackages);
            } else {
                return false;
            }
        }

        /**
         * Both groups go out as one array, plain entries first. The reading constructor passes
         * that array through the main constructor, which splits it again by includesSubPackages.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(MULTI_PACKAGE_NAME_FILTER_NODE);
            ArrayList<PackageName> packages = new ArrayList<>();
            packages.addAll(plainPackages);
            packages.addAll(Arrays.asList(subPackages));
            // Plain entries go first, in set order, then the sub-package entries in their kept
            // order, all in one array.
            ArrayReadStoreUtlis.writePackageNames(writer, packages.toArray(new PackageName[0]));
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // The compact text doubles as the printed form, since this node keeps no original
            // pattern.
            printer.print(asString());
        }

    }

    /**
     * Exact comparison of the class's package name against a set; duplicate entries collapse.
     */
    private static final class MultiPackageFilterNode implements FilterNode {

        private final HashSet<UTF8String> packages;

        public MultiPackageFilterNode(UTF8String[] packages) {
            // Duplicate names collapse into one entry.
            this.packages = new HashSet<>(Arrays.asList(packages));
        }

        public MultiPackageFilterNode(ResourceReader reader) throws IOException {
            packages = new HashSet<>();
            // The count from write() decides how many names follow.
            int nrOfPackages = reader.readInt32();
            for (int i = 0; i < nrOfPackages; ++i) {
                packages.add(reader.readUTF());
            }
        }

        @Override
        public boolean matches(ClassObject clazz) {
            // Exact equality of the class's package name, so a parent package does not match its
            // sub-packages.
            return packages.contains(clazz.getPackageNameUTF());
        }

        @Override
        public String asString() {
            StringBuilder result = new StringBuilder("(");
            UTF8String[] packageArray = packages.toArray(new UTF8String[packages.size()]);
            for (int i = 0; i < packageArray.length; ++i) {
                if (i != 0) {
                    result.append(" | ");
                }
                result.append("package ");
                // Names print without quotes here, unlike the package entries of
                // MultiPackageNameFilterNode.
                result.append(packageArray[i]);
            }
            result.append(")");
            return result.toString();
        }

        @Override
        public int getNodeHashCode() {
            // Order-independent set hash.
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
            // Count first, then each name in set iteration order.
            writer.writeInt32(packages.size());
            for (UTF8String pkg : packages) {
                writer.writeUTF(pkg);
            }
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // Never reached, because convertTree has no keyword that builds this node.
            assert (false);
        }

    }

    /**
     * Keeps the caller's array as given, without copying. A class matches when its package name
     * starts with any entry, so an entry matches its own package and those whose names extend it.
     * Order of entries counts for equality and hash.
     */
    private static final class MultiSubPackageFilterNode implements FilterNode {

        private final UTF8String[] packages;

        public MultiSubPackageFilterNode(UTF8String[] packages) {
            this.packages = packages;
        }

        public MultiSubPackageFilterNode(ResourceReader reader) throws IOException {
            // The count from write() sizes the array, and the names are stored in stream order.
            int nrOfPackages = reader.readInt32();
            packages = new UTF8String[nrOfPackages];
            for (int i = 0; i < nrOfPackages; ++i) {
                packages[i] = reader.readUTF();
            }
        }

        @Override
        public boolean matches(ClassObject clazz) {
            UTF8String packageName = clazz.getPackageNameUTF();
            for (int i = 0; i < packages.length; ++i) {
                // Stops at the first entry that is a prefix of the class's package name.
                if (packageName.startsWith(packages[i])) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String asString() {
            StringBuilder result = new StringBuilder("(");
            for (int i = 0; i < packages.length; ++i) {
                if (i != 0) {
                    result.append(" | ");
                }
                result.append(packages[i]);
                // The trailing "*" shows the prefix test in the text form.
                result.append("*");
            }
            result.append(")");
            return result.toString();
        }

        @Override
        public int getNodeHashCode() {
            // Arrays.hashCode depends on entry order, consistent with Arrays.equals in
            // isNodeEqual.
            return MultiSubPackageFilterNode.class.hashCode() ^ Arrays.hashCode(packages);
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof MultiSubPackageFilterNode) {
                MultiSubPackageFilterNode other = (MultiSubPackageFilterNode) node;
                return Arrays.equals(packages, other.packages);
            } else {
                return false;
            }
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(MULTI_SUB_PACKAGE_FILTER_NODE);
            // Count first, then the names in array order, so order survives writing and reading.
            writer.writeInt32(packages.length);
            for (UTF8String pkg : packages) {
                writer.writeUTF(pkg);
            }
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // Never reached, because convertTree has no keyword that builds this node.
            assert (false);
        }

    }

    /**
     * OR over the root nodes taken from other filters, evaluated directly without going through
     * those filters' caches. An empty array matches nothing. The XOR hash ignores order, while
     * isNodeEqual compares position by position.
     */
    private static final class MultiRootNode implements FilterNode {

        private final FilterNode[] roots;

        public MultiRootNode(ClassFilter[] filters) {
            roots = new FilterNode[filters.length];
            for (int i = 0; i < filters.length; ++i) {
                // The root node objects are shared with the given filters rather than copied, and
                // the filters' sessions are not kept.
                roots[i] = filters[i].getImpl().root;
            }
        }

        public MultiRootNode(ResourceReader reader) throws IOException {
            // The count from write() sizes the array; each root is then read as a bare node
            // without a version header.
            int nrOfRoots = reader.readInt32();
            roots = new FilterNode[nrOfRoots];
            for (int i = 0; i < nrOfRoots; ++i) {
                roots[i] = ClassFilterImpl.readFilterNode(reader);
            }
        }

        @Override
        public String asString() {
            StringBuilder result = new StringBuilder("(");
            for (int i = 0; i < roots.length; ++i) {
                if (i != 0) {
                    result.append(" | ");
                }
                result.append("(");
                // Each root is wrapped in its own pair of parentheses inside the outer group.
                result.append(roots[i].asString());
                result.append(")");
            }
            result.append(")");
            return result.toString();
        }

        @Override
        public boolean matches(ClassObject clazz) {
            for (FilterNode node : roots) {
                // Roots are tried in order, and the first match ends the loop.
                if (node.matches(clazz)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getNodeHashCode() {
            // Starting from zero, an empty array hashes to the class hash alone, and two equal
            // roots cancel each other.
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
                // Arrays of different length are never equal, even if one is the other with a
                // duplicate added.
                if (roots.length != other.roots.length) {
                    return false;
                }
                for (int i = 0; i < roots.length; ++i) {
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
            // Count first, then each root's full subtree, with no version headers in between.
            writer.writeInt32(roots.length);
            for (FilterNode node : roots) {
                node.write(writer);
            }
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // Never reached, because convertTree has no keyword that builds this node.
            assert (false);
        }

    }

    /**
     * OR over whole filters. Each one is asked through its own getBoolean, and equality and hash
     * go through ClassFilterImpl.equals and hashCode, so the session identity of each sub-filter
     * counts. Each filter is written and read with its own version header. An empty array matches
     * nothing.
     */
    private static final class MultiFilterNode implements FilterNode {

        private final ClassFilterImpl[] filters;

        public MultiFilterNode(ClassFilter[] filters) {
            this.filters = new ClassFilterImpl[filters.length];
            for (int i = 0; i < filters.length; ++i) {
                // Keeps the filter objects themselves, so each keeps its own session and cache.
                this.filters[i] = filters[i].getImpl();
            }
        }

        public MultiFilterNode(ResourceReader reader) throws IOException {
            int nrOfFilters = reader.readInt32();
            filters = new ClassFilterImpl[nrOfFilters];
            for (int i = 0; i < nrOfFilters; ++i) {
                // Each element is a full filter with a version header; its session comes from this
                // same reader.
                filters[i] = new ClassFilterImpl(reader);
            }
        }

        @Override
        public boolean matches(ClassObject clazz) {
            for (ClassFilterImpl filter : filters) {
                // Goes through the sub-filter's getBoolean, which looks the class up by index in
                // that filter's own session.
                if (filter.matches(clazz)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String asString() {
            StringBuilder result = new StringBuilder("(");
            for (int i = 0; i < filters.length; ++i) {
                if (i != 0) {
                    result.append(" | ");
                }
                result.append("(");
                // Each filter contributes the text of its own tree.
                result.append(filters[i].asString());
                result.append(")");
            }
            result.append(")");
            return result.toString();
        }

        @Override
        public int getNodeHashCode() {
            // Arrays.hashCode calls each filter's hashCode, which is its root's hash, and depends
            // on order.
            return MultiFilterNode.class.hashCode() ^ Arrays.hashCode(filters);
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof MultiFilterNode) {
                MultiFilterNode other = (MultiFilterNode) node;
                // Arrays.equals uses ClassFilterImpl.equals, so each pair must share a session and
                // have equal trees.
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
                // Each filter writes its own version header before its tree.
                filter.write(writer);
            }
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // Never reached, because convertTree has no keyword that builds this node.
            assert (false);
        }
    }

    /**
     * AND over root nodes taken from other filters, evaluated directly. An empty array matches
     * every class. As in MultiRootNode, the hash ignores order but equality does not.
     */
    private static final class NarrowingMultiRootNode implements FilterNode {

        private final FilterNode[] roots;

        public NarrowingMultiRootNode(ClassFilter[] filters) {
            roots = new FilterNode[filters.length];
            for (int i = 0; i < filters.length; ++i) {
                // Roots are shared with the given filters, not copied.
                roots[i] = filters[i].getImpl().root;
            }
        }

        public NarrowingMultiRootNode(ResourceReader reader) throws IOException {
            // The count from write() sizes the array, and each root is read as a bare node.
            int nrOfRoots = reader.readInt32();
            roots = new FilterNode[nrOfRoots];
            for (int i = 0; i < nrOfRoots; ++i) {
                roots[i] = ClassFilterImpl.readFilterNode(reader);
            }
        }

        @Override
        public String asString() {
            StringBuilder result = new StringBuilder("(");
            for (int i = 0; i < roots.length; ++i) {
                if (i != 0) {
                    // " & " joins the roots here, where the OR variant uses " | ".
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
            for (FilterNode node : roots) {
                // The first root that rejects the class ends the loop with false.
                if (!node.matches(clazz)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getNodeHashCode() {
            // As in MultiRootNode, an empty array hashes to the class hash alone, and duplicate
            // roots cancel.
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
                // A length mismatch is decided before any root is compared.
                if (roots.length != other.roots.length) {
                    return false;
                }
                for (int i = 0; i < roots.length; ++i) {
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
            // Count first, then each root's subtree without version headers.
            writer.writeInt32(roots.length);
            for (FilterNode node : roots) {
                node.write(writer);
            }
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // Never reached, because convertTree has no keyword that builds this node.
            assert (false);
        }
    }

    /**
     * AND over whole filters, each asked through its own getBoolean and written with its own
     * version header. An empty array matches every class.
     */
    private static final class NarrowingMultiFilterNode implements FilterNode {

        private final ClassFilterImpl[] filters;

        public NarrowingMultiFilterNode(ClassFilter[] filters) {
            this.filters = new ClassFilterImpl[filters.length];
            for (int i = 0; i < filters.length; ++i) {
                // Keeps the filter objects themselves, with their own sessions and caches.
                this.filters[i] = filters[i].getImpl();
            }
        }

        public NarrowingMultiFilterNode(ResourceReader reader) throws IOException {
            int nrOfFilters = reader.readInt32();
            filters = new ClassFilterImpl[nrOfFilters];
            for (int i = 0; i < nrOfFilters; ++i) {
                // Each element is read as a full filter with its own version header.
                filters[i] = new ClassFilterImpl(reader);
            }
        }

        @Override
        public boolean matches(ClassObject clazz) {
            for (ClassFilterImpl filter : filters) {
                // Goes through the sub-filter's cache; the first rejection ends the loop.
                if (!filter.matches(clazz)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String asString() {
            StringBuilder result = new StringBuilder("(");
            for (int i = 0; i < filters.length; ++i) {
                if (i != 0) {
                    result.append(" & ");
                }
                result.append("(");
                // Each filter's text comes from its own tree.
                result.append(filters[i].asString());
                result.append(")");
            }
            result.append(")");
            return result.toString();
        }

        @Override
        public int getNodeHashCode() {
            // Order-dependent hash built from each filter's hashCode.
            return NarrowingMultiFilterNode.class.hashCode() ^ Arrays.hashCode(filters);
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof NarrowingMultiFilterNode) {
                NarrowingMultiFilterNode other = (NarrowingMultiFilterNode) node;
                // Pairs are compared with ClassFilterImpl.equals, so sessions must be identical.
                return Arrays.equals(filters, other.filters);
            } else {
                return false;
            }
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(NARROWING_MULTI_FILTER_NODE);
            // Each filter writes its own version header before its tree.
            writer.writeInt32(filters.length);
            for (ClassFilterImpl filter : filters) {
                filter.write(writer);
            }
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            // Never reached, because convertTree has no keyword that builds this node.
            assert (false);
        }
    }

    /**
     * An array class takes the protection of its base class. Primitive classes and arrays of them
     * count as public; internal classes and arrays of them do not. Any other class must be a
     * NonArrayClassObject for the cast to hold.
     */
    private static final class IsPublicFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            if (clazz.isArrayClass()) {
                // The answer comes from the class getBaseClass returns, not from the array class
                // itself.
                ClassObject base = ((ArrayClassObject) clazz).getBaseClass();
                if (base.isPrimitive()) {
                    return true;
                } else if (base.isInternalClass()) {
                    return false;
                } else {
                    // Reached only for a base class that is neither primitive nor internal.
                    return ((NonArrayClassObject) base).getProtection() == ProtectionType.IS_PUBLIC;
                }
            } else if (clazz.isPrimitive()) {
                return true;
            } else if (clazz.isInternalClass()) {
                return false;
            } else {
                // The protection is compared with one value, so each of the four protection nodes
                // selects a different class.
                return ((NonArrayClassObject) clazz).getProtection() == ProtectionType.IS_PUBLIC;
            }
        }

        @Override
        public String asString() {
            return "is_public";
        }

        @Override
        public int getNodeHashCode() {
            // A fixed literal is used because isNodeEqual compares only the node type, so every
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
     * Same shape as IsPublicFilterNode with the special cases reversed: primitives and arrays of
     * them are not private, while internal classes and arrays of them count as private.
     */
    private static final class IsPrivateFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            if (clazz.isArrayClass()) {
                ClassObject base = ((ArrayClassObject) clazz).getBaseClass();
                if (base.isPrimitive()) {
                    return false;
                } else if (base.isInternalClass()) {
                    // An array of internal classes counts as private, mirroring the non-array case
                    // below.
                    return true;
                } else {
                    return ((NonArrayClassObject) base).getProtection() == ProtectionType.IS_PRIVATE;
                }
            } else if (clazz.isPrimitive()) {
                return false;
            } else if (clazz.isInternalClass()) {
                // Internal classes are reported as private.
                return true;
            } else {
                return ((NonArrayClassObject) clazz).getProtection() == ProtectionType.IS_PRIVATE;
            }
        }

        @Override
        public String asString() {
            return "is_private";
        }

        @Override
        public int getNodeHashCode() {
            // A fixed literal per node type, as for IsPublicFilterNode.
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
     * Only a non-internal, non-primitive class, or an array of one, with protected protection
     * matches. Primitives and internal classes never do.
     */
    private static final class IsProtectedFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            if (clazz.isArrayClass()) {
                ClassObject base = ((ArrayClassObject) clazz).getBaseClass();
                if (base.isPrimitive()) {
                    return false;
                } else if (base.isInternalClass()) {
                    // Arrays of internal classes are not protected, unlike IsPrivateFilterNode
                    // where they count as private.
                    return false;
                } else {
                    return ((NonArrayClassObject) base).getProtection() == ProtectionType.IS_PROTECTED;
                }
            } else if (clazz.isPrimitive()) {
                return false;
            } else if (clazz.isInternalClass()) {
                return false;
            } else {
                // Only a non-primitive, non-internal class reaches this comparison.
                return ((NonArrayClassObject) clazz).getProtection() == ProtectionType.IS_PROTECTED;
            }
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
     * Only a non-internal, non-primitive class, or an array of one, with package-private
     * protection matches. Primitives and internal classes never do.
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
                } else {
                    // Arrays take the protection of their base class, as in the other protection
                    // nodes.
                    return ((NonArrayClassObject) base).getProtection() == ProtectionType.IS_PACKAGE_PRIVATE;
                }
            } else if (clazz.isPrimitive()) {
                return false;
            } else if (clazz.isInternalClass()) {
                return false;
            } else {
                return ((NonArrayClassObject) clazz).getProtection() == ProtectionType.IS_PACKAGE_PRIVATE;
            }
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
     * Arrays, primitives and internal classes never match; any other class is asked directly.
     * Unlike the protection nodes, an array does not look at its base class.
     */
    private static final class IsAbstractFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            if (clazz.isArrayClass()) {
                // An array class never counts as abstract, whatever its base class.
                return false;
            } else if (clazz.isPrimitive()) {
                return false;
            } else if (clazz.isInternalClass()) {
                return false;
            } else {
                return ((NonArrayClassObject) clazz).isAbstract();
            }
        }

        @Override
        public String asString() {
            return "is_abstract";
        }

        @Override
        public int getNodeHashCode() {
            // The same literal as IsPackagePrivateFilterNode; equal hashes across node types are
            // allowed, because isNodeEqual still tells the types apart.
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

    private static final class IsFinalFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            // An array class never counts as final, whatever its base class.
            if (clazz.isArrayClass()) {
                return false;
            } else if (clazz.isPrimitive()) {
                return false;
            } else if (clazz.isInternalClass()) {
                return false;
            } else {
                // Reached only for a class that is neither an array, a primitive nor internal.
                return ((NonArrayClassObject) clazz).isFinal();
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

    private static final class IsSyntheticFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            // Arrays, primitives and internal classes are excluded before the cast.
            if (clazz.isArrayClass()) {
                return false;
            } else if (clazz.isPrimitive()) {
                return false;
            } else if (clazz.isInternalClass()) {
                return false;
            } else {
                // Reports whatever isSynthetic returns for this class.
                return ((NonArrayClassObject) clazz).isSynthetic();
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

    private static final class IsStaticFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            if (clazz.isArrayClass()) {
                return false;
            } else if (clazz.isPrimitive()) {
                return false;
            } else if (clazz.isInternalClass()) {
                return false;
            } else {
                // Reports whatever isStatic returns for this class.
                return ((NonArrayClassObject) clazz).isStatic();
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

    private static final class IsEnumFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            if (clazz.isArrayClass()) {
                return false;
            } else if (clazz.isPrimitive()) {
                return false;
            } else if (clazz.isInternalClass()) {
                return false;
            } else {
                // Reports whatever isEnum returns; arrays of enums never match.
                return ((NonArrayClassObject) clazz).isEnum();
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

    private static final class IsAnnotationFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            if (clazz.isArrayClass()) {
                return false;
            } else if (clazz.isPrimitive()) {
                return false;
            } else if (clazz.isInternalClass()) {
                return false;
            } else {
                // Reports whatever isAnnotation returns for this class.
                return ((NonArrayClassObject) clazz).isAnnotation();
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

    private static final class IsInterfaceFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            if (clazz.isArrayClass()) {
                return false;
            } else if (clazz.isPrimitive()) {
                return false;
            } else if (clazz.isInternalClass()) {
                return false;
            } else {
                // Reports whatever isInterface returns; arrays of interfaces never match.
                return ((NonArrayClassObject) clazz).isInterface();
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
     * Version first, then the tree; this must mirror the ResourceReader constructor.
     */
    void write(ResourceWriter writer) throws IOException {
        // The version goes first so that the reading constructor can consume it before calling
        // readFilterNode.
        writer.writeVersion(VERSION);
        // The root writes its tag and then its whole subtree.
        root.write(writer);
    }

    /**
     * Matches every class. The session-only constructor uses it as the whole tree.
     */
    private static final class AnyFilterNode implements FilterNode {

        @Override
        public boolean matches(ClassObject clazz) {
            // Ignores the class entirely.
            return true;
        }

        @Override
        public String asString() {
            // A single "*" stands for the whole filter in text form.
            return "*";
        }

        @Override
        public int getNodeHashCode() {
            // One value per node type, in line with isNodeEqual comparing only the type.
            return AnyFilterNode.class.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof AnyFilterNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            // The tag is the whole record for this node.
            writer.writeInt32(ANY_FILTER_NODE);
        }

        @Override
        public void prettyPrint(FilterPrettyPrinter printer) {
            printer.print(asString());
        }
    }
}
