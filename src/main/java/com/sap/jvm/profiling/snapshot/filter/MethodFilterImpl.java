/*
 * Compiles a method filter expression into an immutable tree of FilterNode objects and tests
 * MethodObject instances against it, caching each answer by method index through the inherited
 * boolean cache: matches calls getBoolean with the method's index, and getBooleanImpl resolves
 * that index through the session and walks the tree. A tree can come from a parsed pattern, an
 * explicit method array, a class filter, a combination of other method filters, or a
 * ResourceReader. write and readFilterNode mirror each other: every node writes an int tag and
 * then its own payload, children in pre-order, so a reader rebuilds the same shape. Equality and
 * hashing compare trees structurally, and equals also requires the identical session object.
 */
package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.core.type.StringManager;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.AbstractBooleanByIndexCache;
import com.sap.jvm.profiling.util.Glob;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Method filter backed by a tree of filter nodes. Match results are cached by method index.
 */
public final class MethodFilterImpl extends AbstractBooleanByIndexCache implements SessionAssociated {

    /**
     * Current version for serialization.
     */
    private static final int VERSION = 0;

    /*
     * Do not change these numbers as they influence serialization.
     */
    private static final int AND_FILTER_NODE = 0;
    private static final int CLASS_FILTER_NODE = 1;
    private static final int FULL_METHOD_NAME_FILTER_NODE = 2;
    private static final int FULL_METHOD_NAME_WITHOUT_SIG_FILTER_NODE = 3;
    private static final int GLOB_METHOD_NAME_FILTER_NODE = 4;
    private static final int MULTI_FILTER_NODE = 5;
    private static final int MULTI_ROOT_NODE = 6;
    private static final int NARROWING_MULTI_FILTER_NODE = 7;
    private static final int NARROWING_MULTI_ROOT_NODE = 8;
    private static final int NOT_FILTER_NODE = 9;
    private static final int OR_FILTER_NODE = 10;
    private static final int OVERWRITES_FULL_FILTER_NODE = 11;
    private static final int OVERWRITES_FULL_WITHOUT_SIG_FILTER_NODE = 12;
    private static final int OVERWRITES_GLOB_FULL_FILTER_NODE = 13;
    private static final int METHOD_LIST_FILTER_NODE = 14;
    /**
     * Tags from here on belong to flag nodes that test a single method property and serialize
     * nothing but the tag itself.
     */
    private static final int IS_NATIVE_NODE = 15;
    private static final int IS_PUBLIC = 16;
    private static final int IS_PRIVATE = 17;
    private static final int IS_PROTECTED = 18;
    private static final int IS_PACKAGE_PRIVATE = 19;
    private static final int IS_STATIC = 20;
    private static final int IS_DECLARED_FINAL = 21;
    private static final int IS_FINAL = 22;
    private static final int IS_DECLARED_STRICT = 23;
    private static final int IS_STRICT = 24;
    private static final int IS_ABSTRACT = 25;
    private static final int IS_SYNCHRONIZED = 26;
    private static final int IS_SYNTHETIC = 27;
    private static final int IS_OVERWRTING = 28;
    private static final int IS_STATICALLY_CALLABLE = 29;

    /**
     * Set once by each constructor and never replaced; negate and the MultiRootNode variants reuse
     * this tree object inside new filters.
     */
    private final FilterNode root;
    /**
     * Used to turn a cached method index back into a MethodObject in getBooleanImpl, and compared
     * by identity in equals.
     */
    private final ProfilingSession session;

    /**
     * Used by negate so the new filter wraps an already built tree and keeps the same session.
     */
    private MethodFilterImpl(FilterNode root, ProfilingSession session) {
        this.root = root;
        this.session = session;
    }

    /**
     * Compile a new matcher from the specified <code>pattern</code>. The pattern must respect the
     * filter language.
     * 
     * @param pattern    The pattern.
     * @throws FilterParseException    If the pattern cannot be parsed.
     */
    MethodFilterImpl(ProfilingSession session, String pattern) throws FilterParseException {
        // The parser runs before the session check, so a malformed pattern throws
        // FilterParseException even when session is null.
        this.session = session;
        MethodFilterParser parser = new MethodFilterParser();
        AbstractFilterParser.Node node = parser.parse(pattern);
        // Building nodes needs the session's StringManager for exact-name patterns, so with a null
        // session no tree is built and root stays null.
        if (session != null) {
            this.root = convertTree(node);
        } else {
            this.root = null;
        }
    }

    /**
     * Create a new filter from the specified array of methods.
     */
    MethodFilterImpl(ProfilingSession session, MethodObject[] methods) {
        // The array's methods go into a set inside MethodListFilterNode, so duplicates collapse
        // and only membership matters.
        this.session = session;
        this.root = new MethodListFilterNode(methods);
    }

    /**
     * Create a new filter from the specified <code>filters</code>.
     */
    MethodFilterImpl(MethodFilter[] filters, boolean reuseFilters, boolean narrowing) {
        /*
         * We use the session of the first filter. Note that we assume here
         * that all filters use the same session.
         */
        MethodFilterImpl impl = filters[0].getImpl();
        this.session = impl.session;

        // narrowing chooses AND semantics (all filters must match) over OR semantics; reuseFilters
        // chooses nodes that keep whole MethodFilterImpl objects, evaluated through their own
        // matches and caches, over nodes that copy just their root trees and evaluate them
        // directly.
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
     * Create a new filter from the specified <code>filter</code>.
     */
    MethodFilterImpl(ClassFilter classFilter) {
        // The new filter adopts the class filter's session and matches a method when its declaring
        // class passes that filter.
        this.session = classFilter.getImpl().getSession();
        this.root = new ClassFilterNode(classFilter);
    }

    /**
     * Reads exactly what write produced: the version first, then the tagged tree, so the two must
     * stay in this order.
     */
    MethodFilterImpl(ResourceReader reader) throws IOException {
        this.session = reader.getSession();
        reader.readVersion(VERSION, VERSION);
        this.root = readFilterNode(reader);
    }

    /**
     * Reads one tag and lets the matching node constructor consume that node's payload; composite
     * constructors call back here for their children, so the stream is decoded recursively in the
     * same pre-order write used. Flag nodes read no payload, and an unrecognized tag ends reading
     * with an IOException that names the tag.
     */
    private static FilterNode readFilterNode(ResourceReader reader) throws IOException {
        int tag = reader.readInt32();
        switch (tag) {
        case AND_FILTER_NODE:
            return new AndFilterNode(reader);
        case FULL_METHOD_NAME_FILTER_NODE:
            return new FullMethodNameFilterNode(reader);
        case FULL_METHOD_NAME_WITHOUT_SIG_FILTER_NODE:
            return new FullMethodNameWithoutSigFilterNode(reader);
        case GLOB_METHOD_NAME_FILTER_NODE:
            return new GlobMethodNameFilterNode(reader);
        case MULTI_FILTER_NODE:
            return new MultiFilterNode(reader);
        case MULTI_ROOT_NODE:
            return new MultiRootNode(reader);
        case NARROWING_MULTI_FILTER_NODE:
            return new NarrowingMultiFilterNode(reader);
        case NARROWING_MULTI_ROOT_NODE:
            return new NarrowingMultiRootNode(reader);
        case NOT_FILTER_NODE:
            return new NotFilterNode(reader);
        case OR_FILTER_NODE:
            return new OrFilterNode(reader);
        case OVERWRITES_FULL_FILTER_NODE:
            return new OverwritesFullFilterNode(reader);
        case OVERWRITES_FULL_WITHOUT_SIG_FILTER_NODE:
            return new OverwritesFullWithoutSigFilterNode(reader);
        case OVERWRITES_GLOB_FULL_FILTER_NODE:
            return new OverwritesGlobFullFilterNode(reader);
        case CLASS_FILTER_NODE:
            return new ClassFilterNode(reader);
        case METHOD_LIST_FILTER_NODE:
            return new MethodListFilterNode(reader);
        case IS_NATIVE_NODE:
            return new IsNativeNode();
        case IS_PUBLIC:
            return new IsPublicNode();
        case IS_PRIVATE:
            return new IsPrivateNode();
        case IS_PROTECTED:
            return new IsProtectedNode();
        case IS_PACKAGE_PRIVATE:
            return new IsPackagePrivateNode();
        case IS_STATIC:
            return new IsStaticNode();
        case IS_DECLARED_FINAL:
            return new IsDeclaredFinalNode();
        case IS_FINAL:
            return new IsFinalNode();
        case IS_DECLARED_STRICT:
            return new IsDeclaredStrictNode();
        case IS_STRICT:
            return new IsStrictNode();
        case IS_ABSTRACT:
            return new IsAbstractNode();
        case IS_SYNCHRONIZED:
            return new IsSynchronizedNode();
        case IS_SYNTHETIC:
            return new IsSyntheticNode();
        case IS_OVERWRTING:
            return new IsOverwritingNode();
        case IS_STATICALLY_CALLABLE:
            return new IsStaticallyCallableNode();
        // Reached for tags outside 0 to 29, for example data written with a node type this switch
        // does not handle.
        default:
            throw new IOException("Unknown tag " + tag);
        }
    }

    /**
     * Writes the version header and then the whole tree; MultiFilterNode also calls this for each
     * member filter, so every nested filter carries its own version header.
     */
    void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        root.write(writer);
    }

    @Override
    public ProfilingSession getSession() {
        return session;
    }

    /**
     * Hashes only the tree; equal filters must share a session and have equal roots, so leaving
     * the session out still gives equal objects equal hash codes.
     */
    @Override
    public int hashCode() {
        return root.getNodeHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MethodFilterImpl) {
            MethodFilterImpl other = (MethodFilterImpl) obj;
            // Identity comparison: filters built from identical patterns in two different sessions
            // are never equal.
            if (this.session != other.session) {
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

    /**
     * Delegates to the tree, which renders operators as "&&", "||", "!" and multi-filter
     * separators as " | " or " & ".
     */
    String asString() {
        return root.asString();
    }

    /**
     * The new filter shares this tree inside a NotFilterNode rather than copying it, which is
     * possible because nodes never change after construction.
     */
    MethodFilterImpl negate() {
        return new MethodFilterImpl(new NotFilterNode(root), session);
    }

    /**
     * Computes the answer for a method index when the inherited cache needs it, by asking the
     * session for the MethodObject with that index and evaluating the whole tree on it.
     */
    @Override
    protected boolean getBooleanImpl(int index) {
        return root.matches(session.getMethodObject(index));
    }

    /**
     * Test if the specified <code>method</code> matches the pattern this matcher has been built with.
     */
    boolean matches(MethodObject method) {
        // Goes through the index cache, so a given method index is evaluated against the tree at
        // most as often as the inherited cache requires.
        return getBoolean(method.getIndex());
    }

    /**
     * Recursively maps parser nodes to filter nodes: "&" and "|" take two children, "!" takes one,
     * "pattern" and "overwrites" pick a matcher by the wildcards in their parameter, and each
     * "is_" keyword becomes the flag node of the same name.
     */
    private FilterNode convertTree(AbstractFilterParser.Node node) {
        String keyword = node.getKeyword();

        if ("&".equals(keyword)) {
            return new AndFilterNode(convertTree(node.getChild(0)), convertTree(node.getChild(1)));
        }
        if ("|".equals(keyword)) {
            return new OrFilterNode(convertTree(node.getChild(0)), convertTree(node.getChild(1)));
        }

        if ("!".equals(keyword)) {
            return new NotFilterNode(convertTree(node.getChild(0)));
        }

        // Patterns are normalized before choosing a node: "foo.Bar.baz( int ,long )" loses its
        // spaces to "foo.Bar.baz(int,long)" and then gets one space after each comma, giving
        // "foo.Bar.baz(int, long)".
        if ("pattern".equals(keyword)) {
            String pattern = node.getParameter();
            // remove all spaces and put a single space after each ","
            pattern = pattern.replaceAll(" ", "").replaceAll(",", ", ");
            // Without '*' or '?' the pattern names one method exactly, e.g.
            // "java.lang.String.indexOf(int)", and is matched by comparing interned name parts
            // instead of running a glob.
            if (!pattern.contains("*") && !pattern.contains("?")) {
                return new FullMethodNameFilterNode(session, pattern);
            }
            // Accepts only patterns whose single '*' is the one in a trailing "(*)": the first '*'
            // at length-2 cannot be followed by another because the last character is ')'. So
            // "a.B.run(*)" takes this path, while "a.*.run(*)" falls through to the glob node.
            if (pattern.endsWith("(*)") && !pattern.contains("?") && pattern.indexOf('*') == pattern.length() - 2) {
                return new FullMethodNameWithoutSigFilterNode(session, pattern);
            }
            // Anything else, such as "java.lang.*.indexOf(int)" or "a.B.ru?(*)", is matched as a
            // glob over the method's full name without return type.
            return new GlobMethodNameFilterNode(pattern);
        }

        // Uses the same normalization and three-way choice as "pattern", but the chosen node
        // matches methods whose superclasses or interfaces fit the pattern rather than the
        // method's own class.
        if ("overwrites".equals(keyword)) {
            String pattern = node.getParameter();
            // remove all spaces and put a single space after each ","
            pattern = pattern.replaceAll(" ", "").replaceAll(",", ", ");
            if (!pattern.contains("*") && !pattern.contains("?")) {
                return new OverwritesFullFilterNode(session, pattern);
            }
            if (pattern.endsWith("(*)") && !pattern.contains("?") && pattern.indexOf('*') == pattern.length() - 2) {
                return new OverwritesFullWithoutSigFilterNode(session, pattern);
            }
            return new OverwritesGlobFullFilterNode(pattern);
        }

        // The flag keywords take no parameter and each map to a stateless node whose matches reads
        // one property of the method.
        if ("is_native".equals(keyword)) {
            return new IsNativeNode();
        }

        if ("is_private".equals(keyword)) {
            return new IsPrivateNode();
        }

        if ("is_protected".equals(keyword)) {
            return new IsProtectedNode();
        }

        if ("is_package_private".equals(keyword)) {
            return new IsPackagePrivateNode();
        }

        if ("is_public".equals(keyword)) {
            return new IsPublicNode();
        }

        if ("is_static".equals(keyword)) {
            return new IsStaticNode();
        }

        if ("is_declared_final".equals(keyword)) {
            return new IsDeclaredFinalNode();
        }

        if ("is_final".equals(keyword)) {
            return new IsFinalNode();
        }

        if ("is_declared_strict".equals(keyword)) {
            return new IsDeclaredStrictNode();
        }

        if ("is_strict".equals(keyword)) {
            return new IsStrictNode();
        }

        if ("is_abstract".equals(keyword)) {
            return new IsAbstractNode();
        }

        if ("is_synchronized".equals(keyword)) {
            return new IsSynchronizedNode();
        }

        if ("is_synthetic".equals(keyword)) {
            return new IsSyntheticNode();
        }

        if ("is_overwriting".equals(keyword)) {
            return new IsOverwritingNode();
        }

        if ("is_statically_callable".equals(keyword)) {
            return new IsStaticallyCallableNode();
        }

        // should never come here
        assert (false);
        // Only reached for a keyword not listed above; with assertions disabled the null becomes
        // part of the tree.
        return null;
    }

    /**
     * Contract for every tree node: matches evaluates, asString renders for toString, isNodeEqual
     * and getNodeHashCode give structural equality, and write emits the node's tag followed by its
     * payload.
     */
    private static interface FilterNode {
        public boolean matches(MethodObject method);

        public String asString();

        public boolean isNodeEqual(FilterNode node);

        public int getNodeHashCode();

        public void write(ResourceWriter writer) throws IOException;
    }

    /**
     * Matches exactly the methods it was given, by set membership, without looking at names or
     * flags.
     */
    private static final class MethodListFilterNode implements FilterNode {
        /**
         * Membership relies on MethodObject equals and hashCode; repeated methods are stored once.
         */
        private final HashSet<MethodObject> methods = new HashSet<MethodObject>();

        public MethodListFilterNode(MethodObject[] methods) {
            for (MethodObject method : methods) {
                this.methods.add(method);
            }
        }

        /**
         * Reads the count and then that many methods, the layout write emits.
         */
        public MethodListFilterNode(ResourceReader reader) throws IOException {
            int size = reader.readInt32();
            for (int i = 0; i < size; i++) {
                methods.add(reader.readMethodObject());
            }
        }

        /**
         * Order follows the set's iteration order, not the order the methods were supplied in.
         */
        @Override
        public String asString() {
            return Arrays.toString(methods.toArray());
        }

        /**
         * Set hash and set equality ignore insertion order, so two lists with the same methods in
         * any order are equal and hash alike.
         */
        @Override
        public int getNodeHashCode() {
            return methods.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof MethodListFilterNode) {
                return methods.equals(((MethodListFilterNode) node).methods);
            }
            return false;
        }

        @Override
        public boolean matches(MethodObject method) {
            return methods.contains(method);
        }

        /**
         * Writes the tag, the set size, then each method, so the reading constructor knows how
         * many methods follow.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(METHOD_LIST_FILTER_NODE);
            writer.writeInt32(methods.size());
            for (MethodObject method : methods) {
                writer.writeMethodObject(method);
            }
        }

    }

    /**
     * Binary AND over two subtrees.
     */
    private static final class AndFilterNode implements FilterNode {
        private final FilterNode node1;
        private final FilterNode node2;

        public AndFilterNode(FilterNode node1, FilterNode node2) {
            this.node1 = node1;
            this.node2 = node2;
        }

        /**
         * Reads the left subtree completely before the right one, matching the order write emits
         * them.
         */
        public AndFilterNode(ResourceReader reader) throws IOException {
            this.node1 = readFilterNode(reader);
            this.node2 = readFilterNode(reader);
        }

        /**
         * Short-circuits: node2 is not evaluated when node1 rejects the method.
         */
        @Override
        public boolean matches(MethodObject method) {
            return node1.matches(method) && node2.matches(method);
        }

        @Override
        public String asString() {
            return "(" + node1.asString() + " && " + node2.asString() + ")";
        }

        /**
         * XOR is symmetric, so (a && b) and (b && a) hash alike even though isNodeEqual, which
         * compares children in order, treats them as different.
         */
        @Override
        public int getNodeHashCode() {
            return AndFilterNode.class.hashCode() ^ node1.getNodeHashCode() ^ node2.getNodeHashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof AndFilterNode) {
                AndFilterNode otherNode = (AndFilterNode) node;
                return node1.isNodeEqual(otherNode.node1) && node2.isNodeEqual(otherNode.node2);
            }
            return false;
        }

        /**
         * Tag first, then left and right subtrees in that order; swapping them would change what
         * the reader rebuilds.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(AND_FILTER_NODE);
            node1.write(writer);
            node2.write(writer);
        }

    }

    /**
     * Binary OR over two subtrees, laid out and serialized like AndFilterNode but with its own
     * tag.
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
        public boolean matches(MethodObject method) {
            // Short-circuits: node2 is evaluated only when node1 rejects the method.
            return node1.matches(method) || node2.matches(method);
        }

        @Override
        public String asString() {
            return "(" + node1.asString() + " || " + node2.asString() + ")";
        }

        /**
         * As with AND, the XOR makes the hash independent of child order while equality is
         * order-sensitive.
         */
        @Override
        public int getNodeHashCode() {
            return OrFilterNode.class.hashCode() ^ node1.getNodeHashCode() ^ node2.getNodeHashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof OrFilterNode) {
                OrFilterNode otherNode = (OrFilterNode) node;
                return node1.isNodeEqual(otherNode.node1) && node2.isNodeEqual(otherNode.node2);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(OR_FILTER_NODE);
            node1.write(writer);
            node2.write(writer);
        }

    }

    /**
     * Inverts one subtree; negate builds these directly, so negating twice nests two
     * NotFilterNodes instead of returning the original tree.
     */
    private static final class NotFilterNode implements FilterNode {
        private final FilterNode node;

        public NotFilterNode(FilterNode node) {
            this.node = node;
        }

        public NotFilterNode(ResourceReader reader) throws IOException {
            node = readFilterNode(reader);
        }

        @Override
        public boolean matches(MethodObject method) {
            // A double negation evaluates like the inner tree but is not isNodeEqual to it, since
            // equality compares structure.
            return !node.matches(method);
        }

        @Override
        public String asString() {
            return "(!" + node.asString() + ")";
        }

        /**
         * Includes the child's hash, so "!a" and "!b" hash differently whenever a and b do.
         */
        @Override
        public int getNodeHashCode() {
            return NotFilterNode.class.hashCode() ^ node.getNodeHashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode other) {
            if (other instanceof NotFilterNode) {
                return node.isNodeEqual(((NotFilterNode) other).node);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(NOT_FILTER_NODE);
            node.write(writer);
        }

    }

    /**
     * Splits an exact method pattern into package, class, method name and signature, each interned
     * through the session's StringManager so they can be compared with the UTF8String values that
     * MethodObject and NonArrayClassObject return.
     */
    private static final class MethodNamesParts {
        private final UTF8String packageNameUTF;
        private final UTF8String classNameUTF;
        private final UTF8String methodNameUTF;
        private final UTF8String signatureUTF;

        /**
         * fullName must contain '(' and end with the closing parenthesis. Example:
         * "java.lang.String.indexOf(int, int)" gives signature "int,int", method "indexOf",
         * package "java.lang", class "String"; "String.indexOf(int)" gives an empty package and
         * class "String"; "indexOf(int)" leaves package and class empty.
         */
        public MethodNamesParts(StringManager manager, String fullName) {
            int sigIndex = fullName.indexOf((int) '(');
            // Takes everything between the first '(' and the last character, so "(*)" yields the
            // signature "*", which only the without-signature matchers ignore.
            String signature = fullName.substring(sigIndex + 1, fullName.length() - 1);
            // remove all whitespaces in signature
            signature = signature.replaceAll("\\s", "");
            String classAndMethodName = fullName.substring(0, sigIndex);
            int methodIndex = classAndMethodName.lastIndexOf((int) '.');
            // The last '.' before the parenthesis separates the method name; methodIndex comes
            // from the text before sigIndex, so the second test always holds once a dot is found.
            if (methodIndex >= 0 && methodIndex < sigIndex) {
                String methodName = classAndMethodName.substring(methodIndex + 1);
                String classAndPackageName = classAndMethodName.substring(0, methodIndex);
                String packageName;
                String className;
                // The last remaining '.' separates package from class, so nested package names
                // stay whole, e.g. "a.b.c.D" gives package "a.b.c" and class "D".
                int classIndex = classAndPackageName.lastIndexOf((int) '.');
                if (classIndex >= 0) {
                    packageName = classAndPackageName.substring(0, classIndex);
                    className = classAndPackageName.substring(classIndex + 1, classAndPackageName.length());
                } else {
                    packageName = "";
                    className = classAndPackageName;
                }
                this.packageNameUTF = manager.intern(packageName);
                this.classNameUTF = manager.intern(className);
                this.methodNameUTF = manager.intern(methodName);
            } else {
                // no class nor package specified
                this.packageNameUTF = manager.intern("");
                this.classNameUTF = manager.intern("");
                this.methodNameUTF = manager.intern(fullName.substring(0, sigIndex));
            }
            // The signature is interned after whitespace removal, so it compares equal to method
            // signatures only when they carry no spaces either.
            this.signatureUTF = manager.intern(signature);
        }

        /**
         * An empty class part acts as a wildcard for any class; otherwise both the package and
         * simple class name must be equal, so "String.x()" requires the class's package name to
         * equal the empty string.
         */
        public boolean matchesClassAndPackage(NonArrayClassObject clazz) {
            if (classNameUTF.isEmpty()) {
                return true;
            }
            return clazz.getPackageNameUTF().equals(packageNameUTF) && clazz.getNameUTF().equals(classNameUTF);
        }

        /**
         * Compares interned name and signature of the method itself; the declaring class is not
         * consulted here.
         */
        public boolean matchesMethodNameAndSig(MethodObject method) {
            return method.getNameUTF().equals(methodNameUTF) && method.getSignatureUTF().equals(signatureUTF);
        }

        public boolean matchesMethodName(MethodObject method) {
            return method.getNameUTF().equals(methodNameUTF);
        }

        /**
         * Used for "(*)" patterns: the stored "*" signature is never compared, so every overload
         * with the given name in the given class matches.
         */
        public boolean matchesAllWithoutSig(MethodObject method) {
            return matchesMethodName(method) && matchesClassAndPackage(method.getMethodClass());
        }

        /**
         * Full exact match: name, signature and, unless the class part is empty, the declaring
         * class and package.
         */
        public boolean matchesAll(MethodObject method) {
            return matchesMethodNameAndSig(method) && matchesClassAndPackage(method.getMethodClass());
        }

        /**
         * Rebuilds a readable pattern, dropping the package or class prefix when those parts are
         * empty; the signature is shown without the spaces the normalization added.
         */
        @Override
        public String toString() {
            if (classNameUTF.isEmpty()) {
                return methodNameUTF + "(" + signatureUTF + ")";
            } else if (packageNameUTF.isEmpty()) {
                return classNameUTF + "." + methodNameUTF + "(" + signatureUTF + ")";
            } else {
                return packageNameUTF + "." + classNameUTF + "." + methodNameUTF + "(" + signatureUTF + ")";
            }
        }

        /**
         * XOR of interned part hashes; every part it reads is also compared by equals, so equal
         * parts always hash alike.
         */
        @Override
        public int hashCode() {
            return packageNameUTF.hashCode() ^ classNameUTF.hashCode() ^ classNameUTF.hashCode() ^ signatureUTF.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof MethodNamesParts) {
                MethodNamesParts other = (MethodNamesParts) o;
                return packageNameUTF.equals(other.packageNameUTF) &&
                        classNameUTF.equals(other.classNameUTF) &&
                        methodNameUTF.equals(other.methodNameUTF) &&
                        signatureUTF.equals(other.signatureUTF);
            }
            return false;
        }

    }

    /**
     * Exact match on package, class, method name and signature, built for patterns with no
     * wildcards.
     */
    private static final class FullMethodNameFilterNode implements FilterNode {
        private final MethodNamesParts parts;
        private final ProfilingSession session;
        /**
         * The original normalized pattern is kept for write, and the reading constructor rebuilds
         * parts from it with the reading session's StringManager.
         */
        private final String pattern;

        /**
         * The assertions restate the selection rule convertTree applies before building this node.
         */
        public FullMethodNameFilterNode(ProfilingSession session, String pattern) {
            assert !pattern.contains("*");
            assert !pattern.contains("?");
            this.pattern = pattern;
            this.parts = new MethodNamesParts(session.getStringManager(), pattern);
            this.session = session;
        }

        /**
         * The session comes from the reader, so the parts are interned in the session the filter
         * is being loaded into.
         */
        public FullMethodNameFilterNode(ResourceReader reader) throws IOException {
            session = reader.getSession();
            pattern = reader.readString();
            parts = new MethodNamesParts(session.getStringManager(), pattern);
        }

        /**
         * The parts were interned with this node's session's StringManager; the assertion checks
         * the method comes from that same session.
         */
        @Override
        public boolean matches(MethodObject method) {
            assert method.getSession() == session;
            return parts.matchesAll(method);
        }

        @Override
        public String asString() {
            return parts.toString();
        }

        @Override
        public int getNodeHashCode() {
            return FullMethodNameFilterNode.class.hashCode() ^ parts.hashCode();
        }

        /**
         * Compares parsed parts rather than pattern text, so two node texts that parse to the same
         * parts are equal.
         */
        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof FullMethodNameFilterNode) {
                FullMethodNameFilterNode other = (FullMethodNameFilterNode) node;
                return parts.equals(other.parts);
            }
            return false;
        }

        /**
         * Only the tag and pattern text are stored; the parts are derived again on read.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(FULL_METHOD_NAME_FILTER_NODE);
            writer.writeString(pattern);
        }

    }

    /**
     * Exact class and method-name match for patterns ending in "(*)", accepting any signature.
     */
    private static final class FullMethodNameWithoutSigFilterNode implements FilterNode {
        private final MethodNamesParts parts;
        private final ProfilingSession session;
        private final String pattern;

        public FullMethodNameWithoutSigFilterNode(ProfilingSession session, String pattern) {
            assert pattern.indexOf('*') == pattern.length() - 2;
            assert !pattern.contains("?");
            assert pattern.endsWith("(*)");
            this.pattern = pattern;
            this.parts = new MethodNamesParts(session.getStringManager(), pattern);
            this.session = session;
        }

        public FullMethodNameWithoutSigFilterNode(ResourceReader reader) throws IOException {
            session = reader.getSession();
            pattern = reader.readString();
            parts = new MethodNamesParts(session.getStringManager(), pattern);
        }

        /**
         * Delegates to matchesAllWithoutSig, so the "*" signature taken from the pattern plays no
         * part in the result.
         */
        @Override
        public boolean matches(MethodObject method) {
            assert method.getSession() == session;
            return parts.matchesAllWithoutSig(method);
        }

        @Override
        public String asString() {
            return parts.toString();
        }

        @Override
        public int getNodeHashCode() {
            return FullMethodNameWithoutSigFilterNode.class.hashCode() ^ parts.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof FullMethodNameWithoutSigFilterNode) {
                FullMethodNameWithoutSigFilterNode other = (FullMethodNameWithoutSigFilterNode) node;
                return parts.equals(other.parts);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(FULL_METHOD_NAME_WITHOUT_SIG_FILTER_NODE);
            writer.writeString(pattern);
        }

    }

    /**
     * Wildcard matcher over the method's full name without return type; it holds no session and
     * needs none to read back.
     */
    private static final class GlobMethodNameFilterNode implements FilterNode {
        private final String pattern;
        private final Glob matcher;

        public GlobMethodNameFilterNode(String pattern) {
            this.pattern = pattern;
            this.matcher = new Glob(pattern);
        }

        public GlobMethodNameFilterNode(ResourceReader reader) throws IOException {
            pattern = reader.readString();
            this.matcher = new Glob(pattern);
        }

        /**
         * The name passed to the glob must follow the same layout as user patterns, package,
         * class, method and parenthesized parameters, for patterns to match.
         */
        @Override
        public boolean matches(MethodObject method) {
            boolean fullMatch;
            // All callers on one node share a single Glob, so the lock ensures only one
            // isFullMatch call runs on it at a time.
            synchronized (matcher) {
                fullMatch = matcher.isFullMatch(method.getFullNameWithoutReturnType());
            }
            return fullMatch;
        }

        @Override
        public String asString() {
            return pattern;
        }

        @Override
        public int getNodeHashCode() {
            // Equality and hash use the pattern text, so two different globs that accept the same
            // methods still count as different nodes.
            return GlobMethodNameFilterNode.class.hashCode() ^ pattern.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof GlobMethodNameFilterNode) {
                GlobMethodNameFilterNode other = (GlobMethodNameFilterNode) node;
                return pattern.equals(other.pattern);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(GLOB_METHOD_NAME_FILTER_NODE);
            writer.writeString(pattern);
        }

    }

    /**
     * Matches a method whose name and signature equal the pattern's and whose declaring class has
     * a superclass or interface that fits the pattern's class and package; the declaring class
     * itself is never tested.
     */
    private static final class OverwritesFullFilterNode implements FilterNode {
        private final MethodNamesParts parts;
        private final ProfilingSession session;
        private final String pattern;

        public OverwritesFullFilterNode(ProfilingSession session, String pattern) {
            assert !pattern.contains("*");
            assert !pattern.contains("?");
            this.pattern = pattern;
            this.parts = new MethodNamesParts(session.getStringManager(), pattern);
            this.session = session;
        }

        public OverwritesFullFilterNode(ResourceReader reader) throws IOException {
            session = reader.getSession();
            pattern = reader.readString();
            parts = new MethodNamesParts(session.getStringManager(), pattern);
        }

        /**
         * Example: with C extends B extends A and pattern "p.A.m(...)", the walk tests B and then
         * A and succeeds at A; with an empty class part, any method with that name and signature
         * in a class that has a superclass matches at the first step.
         */
        @Override
        public boolean matches(MethodObject method) {
            assert method.getSession() == session;
            // Name and signature are checked once up front because they do not change along the
            // hierarchy.
            if (!parts.matchesMethodNameAndSig(method)) {
                return false;
            }

            // Walks the superclass chain until getSuperClass returns null, testing each ancestor's
            // package and class.
            NonArrayClassObject methodClass = method.getMethodClass();
            for (NonArrayClassObject superClass = methodClass.getSuperClass(); superClass != null; superClass = superClass
                    .getSuperClass()) {
                if (parts.matchesClassAndPackage(superClass)) {
                    return true;
                }
            }

            // Only the declaring class's own interfaces and, through recursion, their
            // superinterfaces are searched; interfaces implemented by the superclasses visited
            // above are not.
            return matchInterfaces(methodClass);
        }

        /**
         * Depth-first over the interface graph, highest index first; an interface reached along
         * two paths is checked each time, which changes the work but not the result.
         */
        private boolean matchInterfaces(NonArrayClassObject clazz) {
            for (int i = clazz.getNrOfInterfaces() - 1; i >= 0; --i) {
                NonArrayClassObject currInterface = clazz.getInterface(i);
                if (parts.matchesClassAndPackage(currInterface)) {
                    return true;
                }
                if (matchInterfaces(currInterface)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String asString() {
            return "overwrites " + parts.toString();
        }

        @Override
        public int getNodeHashCode() {
            return OverwritesFullFilterNode.class.hashCode() ^ parts.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof OverwritesFullFilterNode) {
                OverwritesFullFilterNode other = (OverwritesFullFilterNode) node;
                return parts.equals(other.parts);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(OVERWRITES_FULL_FILTER_NODE);
            writer.writeString(pattern);
        }

    }

    /**
     * Same hierarchy walk as OverwritesFullFilterNode, but only the method name must match, so a
     * "(*)" pattern covers every overload that overrides or implements a method named in the given
     * type.
     */
    private static final class OverwritesFullWithoutSigFilterNode implements FilterNode {
        private final MethodNamesParts parts;
        private final ProfilingSession session;
        private final String pattern;

        public OverwritesFullWithoutSigFilterNode(ProfilingSession session, String pattern) {
            assert pattern.indexOf('*') == pattern.length() - 2;
            assert !pattern.contains("?");
            assert pattern.endsWith("(*)");
            this.pattern = pattern;
            this.parts = new MethodNamesParts(session.getStringManager(), pattern);
            this.session = session;
        }

        public OverwritesFullWithoutSigFilterNode(ResourceReader reader) throws IOException {
            session = reader.getSession();
            pattern = reader.readString();
            parts = new MethodNamesParts(session.getStringManager(), pattern);
        }

        /**
         * Only the method name is checked before walking ancestors; the "*" signature in parts is
         * never compared.
         */
        @Override
        public boolean matches(MethodObject method) {
            assert method.getSession() == session;
            if (!parts.matchesMethodName(method)) {
                return false;
            }

            NonArrayClassObject methodClass = method.getMethodClass();
            for (NonArrayClassObject superClass = methodClass.getSuperClass(); superClass != null; superClass = superClass
                    .getSuperClass()) {
                if (parts.matchesClassAndPackage(superClass)) {
                    return true;
                }
            }

            return matchInterfaces(methodClass);
        }

        /**
         * Same depth-first interface search as in OverwritesFullFilterNode.
         */
        private boolean matchInterfaces(NonArrayClassObject clazz) {
            for (int i = clazz.getNrOfInterfaces() - 1; i >= 0; --i) {
                NonArrayClassObject currInterface = clazz.getInterface(i);
                if (parts.matchesClassAndPackage(currInterface)) {
                    return true;
                }
                if (matchInterfaces(currInterface)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String asString() {
            return "overwrites " + parts.toString();
        }

        @Override
        public int getNodeHashCode() {
            return OverwritesFullWithoutSigFilterNode.class.hashCode() ^ parts.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof OverwritesFullWithoutSigFilterNode) {
                OverwritesFullWithoutSigFilterNode other = (OverwritesFullWithoutSigFilterNode) node;
                return parts.equals(other.parts);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(OVERWRITES_FULL_WITHOUT_SIG_FILTER_NODE);
            writer.writeString(pattern);
        }

    }

    /**
     * Glob variant of the overwrites check: for each ancestor it builds "<ancestor full
     * name>.<method name>(<signature>)" and runs the pattern against it.
     */
    private static final class OverwritesGlobFullFilterNode implements FilterNode {
        private final String pattern;
        private final Glob matcher;

        public OverwritesGlobFullFilterNode(String pattern) {
            this.pattern = pattern;
            this.matcher = new Glob(pattern);
        }

        public OverwritesGlobFullFilterNode(ResourceReader reader) throws IOException {
            pattern = reader.readString();
            matcher = new Glob(pattern);
        }

        /**
         * Example: for method m with signature "int" declared in C extends B, the first candidate
         * string is B's full name followed by ".m(int)"; the loop stops at the first full match.
         */
        @Override
        public boolean matches(MethodObject method) {
            // Name and signature are combined once and reused for every ancestor, because only the
            // class prefix changes.
            String methodNameAndSig = method.getName() + "(" + method.getSignature() + ")";
            NonArrayClassObject methodClass = method.getMethodClass();
            NonArrayClassObject superClass = methodClass.getSuperClass();
            // One builder is reused for every candidate, so it must be empty before each new
            // prefix is appended.
            StringBuilder fullName = new StringBuilder();
            for (; superClass != null; superClass = superClass.getSuperClass()) {
                fullName.append(superClass.getFullName());
                fullName.append('.');
                fullName.append(methodNameAndSig);
                synchronized (matcher) {
                    if (matcher.isFullMatch(fullName.toString())) {
                        return true;
                    }
                }
                // Clearing after each failed try keeps the builder empty; it is therefore empty
                // when handed to matchInterfaces, whether or not any superclass existed.
                fullName.setLength(0);
            }
            return matchInterfaces(methodClass, methodNameAndSig, fullName);
        }

        /**
         * The caller passes an empty builder; each interface is tried and the builder cleared
         * before recursing into that interface's superinterfaces, so the recursive call also
         * starts empty.
         */
        private boolean matchInterfaces(NonArrayClassObject clazz, String methodNameAndSig, StringBuilder fullName) {
            for (int i = clazz.getNrOfInterfaces() - 1; i >= 0; --i) {
                NonArrayClassObject currInterface = clazz.getInterface(i);
                fullName.append(currInterface.getFullName());
                fullName.append('.');
                fullName.append(methodNameAndSig);
                synchronized (matcher) {
                    if (matcher.isFullMatch(fullName.toString())) {
                        return true;
                    }
                }
                fullName.setLength(0);
                if (matchInterfaces(currInterface, methodNameAndSig, fullName)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public String asString() {
            return "overwrites " + pattern;
        }

        @Override
        public int getNodeHashCode() {
            return OverwritesGlobFullFilterNode.class.hashCode() ^ pattern.hashCode();
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof OverwritesGlobFullFilterNode) {
                OverwritesGlobFullFilterNode other = (OverwritesGlobFullFilterNode) node;
                return pattern.equals(other.pattern);
            }
            return false;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(OVERWRITES_GLOB_FULL_FILTER_NODE);
            writer.writeString(pattern);
        }

    }

    /**
     * OR over the root trees of several filters, evaluated directly, so the member filters' own
     * caches are neither consulted nor filled.
     */
    private static final class MultiRootNode implements FilterNode {
        private final FilterNode[] roots;

        /**
         * Copies references to each filter's root, which is possible because trees are never
         * modified after construction.
         */
        public MultiRootNode(MethodFilter[] filters) {
            this.roots = new FilterNode[filters.length];
            for (int i = 0; i < filters.length; i++) {
                this.roots[i] = filters[i].getImpl().root;
            }
        }

        public MultiRootNode(ResourceReader reader) throws IOException {
            int nrOfRoots = reader.readInt32();
            this.roots = new FilterNode[nrOfRoots];
            for (int i = 0; i < nrOfRoots; ++i) {
                roots[i] = readFilterNode(reader);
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

        /**
         * Returns on the first matching root; with no roots nothing matches.
         */
        @Override
        public boolean matches(MethodObject method) {
            for (FilterNode node : roots) {
                if (node.matches(method)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The XOR makes the hash independent of root order, while isNodeEqual compares roots
         * pairwise in order.
         */
        @Override
        public int getNodeHashCode() {
            int result = 0;
            for (FilterNode node : roots) {
                result ^= node.getNodeHashCode();
            }
            return result ^ MultiRootNode.class.hashCode();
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
            }
            return false;
        }

        /**
         * Tag, root count, then each root's own serialization inline; no per-filter version header
         * is written here.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(MULTI_ROOT_NODE);
            writer.writeInt32(roots.length);
            for (FilterNode node : roots) {
                node.write(writer);
            }
        }

    }

    /**
     * OR over whole MethodFilterImpl objects, so each member's per-index cache serves repeated
     * queries.
     */
    private static final class MultiFilterNode implements FilterNode {
        private final MethodFilterImpl[] filters;

        /**
         * Keeps the members' implementation objects rather than their roots, so their sessions and
         * caches stay attached.
         */
        public MultiFilterNode(MethodFilter[] filters) {
            this.filters = new MethodFilterImpl[filters.length];
            for (int i = 0; i < filters.length; i++) {
                this.filters[i] = filters[i].getImpl();
            }
        }

        /**
         * Each member is read with the full filter constructor, which reads a version header
         * before its tree, matching filter.write.
         */
        public MultiFilterNode(ResourceReader reader) throws IOException {
            int nrOfFilters = reader.readInt32();
            this.filters = new MethodFilterImpl[nrOfFilters];
            for (int i = 0; i < nrOfFilters; ++i) {
                filters[i] = new MethodFilterImpl(reader);
            }
        }

        /**
         * Returns true at the first member that matches; an empty array matches nothing.
         */
        @Override
        public boolean matches(MethodObject method) {
            for (MethodFilterImpl filter : filters) {
                if (filter.matches(method)) {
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
            // Arrays.hashCode calls each member's hashCode, which hashes its root, so the result
            // depends on member order as well as content.
            return NarrowingMultiFilterNode.class.hashCode() ^ Arrays.hashCode(filters);
        }

        /**
         * Arrays.equals uses MethodFilterImpl.equals, so members must also share sessions
         * pairwise, unlike MultiRootNode, which compares only trees.
         */
        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof MultiFilterNode) {
                MultiFilterNode other = (MultiFilterNode) node;
                return Arrays.equals(filters, other.filters);
            }
            return false;
        }

        /**
         * Writes the tag and count, then each member as a complete filter including its version
         * header.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(MULTI_FILTER_NODE);
            writer.writeInt32(filters.length);
            for (MethodFilterImpl filter : filters) {
                filter.write(writer);
            }
        }

    }

    /**
     * AND over the root trees of several filters, evaluated directly without the members' caches.
     */
    private static final class NarrowingMultiRootNode implements FilterNode {
        private final FilterNode[] roots;

        public NarrowingMultiRootNode(MethodFilter[] filters) {
            this.roots = new FilterNode[filters.length];
            for (int i = 0; i < filters.length; i++) {
                this.roots[i] = filters[i].getImpl().root;
            }
        }

        public NarrowingMultiRootNode(ResourceReader reader) throws IOException {
            int nrOfRoots = reader.readInt32();
            this.roots = new FilterNode[nrOfRoots];
            for (int i = 0; i < nrOfRoots; ++i) {
                roots[i] = readFilterNode(reader);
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

        /**
         * Returns false at the first root that rejects the method; with no roots every method
         * matches.
         */
        @Override
        public boolean matches(MethodObject method) {
            for (FilterNode node : roots) {
                if (!node.matches(method)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * As in MultiRootNode, the XOR is order-independent while equality checks roots pairwise
         * in order.
         */
        @Override
        public int getNodeHashCode() {
            int result = 0;
            for (FilterNode node : roots) {
                result ^= node.getNodeHashCode();
            }
            return result ^ NarrowingMultiRootNode.class.hashCode();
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
            }
            return false;
        }

        /**
         * Same layout as MultiRootNode, distinguished only by its tag.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(NARROWING_MULTI_ROOT_NODE);
            writer.writeInt32(roots.length);
            for (FilterNode node : roots) {
                node.write(writer);
            }
        }

    }

    /**
     * AND over whole MethodFilterImpl objects, each consulted through its own per-index cache.
     */
    private static final class NarrowingMultiFilterNode implements FilterNode {
        private final MethodFilterImpl[] filters;

        public NarrowingMultiFilterNode(MethodFilter[] filters) {
            this.filters = new MethodFilterImpl[filters.length];
            for (int i = 0; i < filters.length; i++) {
                this.filters[i] = filters[i].getImpl();
            }
        }

        public NarrowingMultiFilterNode(ResourceReader reader) throws IOException {
            int nrOfFilters = reader.readInt32();
            this.filters = new MethodFilterImpl[nrOfFilters];
            for (int i = 0; i < nrOfFilters; ++i) {
                filters[i] = new MethodFilterImpl(reader);
            }
        }

        /**
         * Stops at the first member that rejects the method; an empty array accepts every method.
         */
        @Override
        public boolean matches(MethodObject method) {
            for (MethodFilterImpl filter : filters) {
                if (!filter.matches(method)) {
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
            }
            return false;
        }

        /**
         * Each member is written as a full filter with a version header, mirrored by the reading
         * constructor.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(NARROWING_MULTI_FILTER_NODE);
            writer.writeInt32(filters.length);
            for (MethodFilterImpl filter : filters) {
                filter.write(writer);
            }
        }

    }

    /**
     * Adapts a class filter to methods by testing each method's declaring class.
     */
    private static final class ClassFilterNode implements FilterNode {
        private final ClassFilterImpl filter;

        public ClassFilterNode(ClassFilter filter) {
            this.filter = filter.getImpl();
        }

        public ClassFilterNode(ResourceReader reader) throws IOException {
            this.filter = new ClassFilterImpl(reader);
        }

        /**
         * Inherited methods are judged by the class getMethodClass returns for the method object
         * itself, not by the class a caller started from.
         */
        @Override
        public boolean matches(MethodObject method) {
            return filter.matches(method.getMethodClass());
        }

        @Override
        public String asString() {
            return "ClassFilter: " + filter.asString();
        }

        @Override
        public int getNodeHashCode() {
            return ClassFilterNode.class.hashCode() ^ filter.hashCode();
        }

        /**
         * Delegates to ClassFilterImpl equality, so the same class filter logic wrapped twice
         * compares equal.
         */
        @Override
        public boolean isNodeEqual(FilterNode node) {
            if (node instanceof ClassFilterNode) {
                ClassFilterNode other = (ClassFilterNode) node;
                return filter.equals(other.filter);
            }
            return false;
        }

        /**
         * The tag is followed by the class filter's own serialized form, which the reading
         * constructor hands to ClassFilterImpl.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(CLASS_FILTER_NODE);
            filter.write(writer);
        }

    }

    /**
     * Flag node with no state: every instance behaves the same, equality is by type only, and the
     * hash is a fixed constant so equal instances hash alike.
     */
    private static final class IsNativeNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isNative();
        }

        @Override
        public String asString() {
            return "is_native";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049697;
        }

        /**
         * Any two IsNativeNode instances are equal, as readFilterNode creates a fresh one for each
         * tag it reads.
         */
        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsNativeNode;
        }

        /**
         * Only the tag is written; the reader needs nothing else to rebuild the node.
         */
        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_NATIVE_NODE);
        }

    }

    /**
     * Stateless flag node for the method's public flag, with type-based equality and a fixed hash
     * like the other flag nodes.
     */
    private static final class IsPublicNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isPublic();
        }

        @Override
        public String asString() {
            return "is_public";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049699;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsPublicNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_PUBLIC);
        }

    }

    /**
     * Stateless flag node for the method's private flag.
     */
    private static final class IsPrivateNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isPrivate();
        }

        @Override
        public String asString() {
            return "is_private";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049701;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsPrivateNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_PRIVATE);
        }

    }

    /**
     * Stateless flag node for the method's protected flag.
     */
    private static final class IsProtectedNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isProtected();
        }

        @Override
        public String asString() {
            return "is_protected";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049703;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsProtectedNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_PROTECTED);
        }

    }

    /**
     * Stateless flag node for methods with package-private access as reported by MethodObject.
     */
    private static final class IsPackagePrivateNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isPackagePrivate();
        }

        @Override
        public String asString() {
            return "is_package_private";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049705;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsPackagePrivateNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_PACKAGE_PRIVATE);
        }

    }

    /**
     * Stateless flag node for the method's static flag.
     */
    private static final class IsStaticNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isStatic();
        }

        @Override
        public String asString() {
            return "is_static";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049713;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsStaticNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_STATIC);
        }

    }

    /**
     * Tests only the method's own final flag, whereas IsFinalNode also accepts non-final methods
     * of final classes.
     */
    private static final class IsDeclaredFinalNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isFinal();
        }

        @Override
        public String asString() {
            return "is_declared_final";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049712;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsDeclaredFinalNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_DECLARED_FINAL);
        }

    }

    /**
     * A method counts as final here if it is declared final or its declaring class is final.
     */
    private static final class IsFinalNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            // The class check is skipped when the method itself is already final.
            return method.isFinal() || method.getMethodClass().isFinal();
        }

        @Override
        public String asString() {
            return "is_final";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049704;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsFinalNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_FINAL);
        }

    }

    /**
     * Stateless flag node for the method's strict flag, kept apart from IsStrictNode by its own
     * tag, string and hash.
     */
    private static final class IsDeclaredStrictNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isStrict();
        }

        @Override
        public String asString() {
            return "is_declared_strict";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049702;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsDeclaredStrictNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_DECLARED_STRICT);
        }

    }

    /**
     * Evaluates the same method property as IsDeclaredStrictNode but keeps its own tag, keyword
     * and hash, so the two never compare equal and each reads back as itself.
     */
    private static final class IsStrictNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isStrict();
        }

        @Override
        public String asString() {
            return "is_strict";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049700;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsStrictNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_STRICT);
        }

    }

    /**
     * Stateless flag node for the method's abstract flag.
     */
    private static final class IsAbstractNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isAbstract();
        }

        @Override
        public String asString() {
            return "is_abstract";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049698;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsAbstractNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_ABSTRACT);
        }

    }

    /**
     * Stateless flag node for the method's synchronized flag.
     */
    private static final class IsSynchronizedNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isSynchronized();
        }

        @Override
        public String asString() {
            return "is_synchronized";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049696;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsSynchronizedNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_SYNCHRONIZED);
        }

    }

    /**
     * Stateless flag node for the method's synthetic flag.
     */
    private static final class IsSyntheticNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isSynthetic();
        }

        @Override
        public String asString() {
            return "is_synthetic";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049688;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsSyntheticNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_SYNTHETIC);
        }

    }

    /**
     * Stateless flag node delegating to MethodObject.isOverwriting; its tag constant is spelled
     * IS_OVERWRTING.
     */
    private static final class IsOverwritingNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isOverwriting();
        }

        @Override
        public String asString() {
            return "is_overwriting";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049686;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsOverwritingNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_OVERWRTING);
        }

    }

    /**
     * Stateless flag node delegating to MethodObject.isStaticallyCallable, the last tag that
     * readFilterNode handles.
     */
    private static final class IsStaticallyCallableNode implements FilterNode {
        @Override
        public boolean matches(MethodObject method) {
            return method.isStaticallyCallable();
        }

        @Override
        public String asString() {
            return "is_statically_callable";
        }

        @Override
        public int getNodeHashCode() {
            return 2020049685;
        }

        @Override
        public boolean isNodeEqual(FilterNode node) {
            return node instanceof IsStaticallyCallableNode;
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            writer.writeInt32(IS_STATICALLY_CALLABLE);
        }

    }

}
