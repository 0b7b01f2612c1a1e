/*
 * Builds and evaluates boolean predicates over profiled methods. A parsed filter expression, an
 * explicit method list, a class filter or a combination of other filters is turned into a tree of
 * FilterNode objects held in root. Evaluation runs from matches through the inherited index-based
 * getBoolean to getBooleanImpl, which fetches the MethodObject for the index from the session and
 * asks the tree. Each node also renders itself for toString, takes part in structural equality and
 * hashing, and writes itself as an int tag followed by its payload. readFilterNode maps each tag
 * back to a node class, so tags and payload order must agree between write and the reader
 * constructors.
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
 * A recursive method filter. This filter can contain ClassFilters or any other
 * property that are available for the MethodObject type. It also supports
 * logical and, or and {@link #negate()}.
 */
final public class MethodFilterImpl extends AbstractBooleanByIndexCache implements SessionAssociated {
	
	/**
	 * Format version that write emits before the root node; the reader constructor passes it as
	 * both arguments to readVersion.
	 */
	static private final int VERSION = 0;
	

	/**
	 * Persistent type tags. Each node's write emits one of these as its first int, and
	 * readFilterNode switches on it, so a value already written to a stream must keep its meaning;
	 * renumbering breaks reading of stored filters. Tags 0 to 14 are followed by a payload.
	 */
	static private final int AND_FILTER_NODE                         = 0;
	
	static private final int CLASS_FILTER_NODE                       = 1;
	
	static private final int FULL_METHOD_NAME_FILTER_NODE            = 2;
	
	static private final int FULL_METHOD_NAME_WITHOUT_SIG_FILTER_NODE= 3;
	
	static private final int GLOB_METHOD_NAME_FILTER_NODE            = 4;
	
	static private final int MULTI_FILTER_NODE                       = 5;
	
	static private final int MULTI_ROOT_NODE                         = 6;
	
	static private final int NARROWING_MULTI_FILTER_NODE          = 7;
	
	static private final int NARROWING_MULTI_ROOT_NODE            = 8;
	
	static private final int NOT_FILTER_NODE                         = 9;
	
	static private final int OR_FILTER_NODE                          = 10;
	
	static private final int OVERWRITES_FULL_FILTER_NODE             = 11;
	
	static private final int OVERWRITES_FULL_WITHOUT_SIG_FILTER_NODE = 12;
	
	static private final int OVERWRITES_GLOB_FULL_FILTER_NODE        = 13;
	
	static private final int METHOD_LIST_FILTER_NODE                 = 14;
	
	
	/**
	 * Tags 15 to 29 mark the flag nodes, which write nothing after the tag and are rebuilt with
	 * their no-argument constructors.
	 */
	static private final int IS_NATIVE_NODE                          = 15;
	
	static private final int IS_PUBLIC                               = 16;
	
	static private final int IS_PRIVATE                              = 17;
	
	static private final int IS_PROTECTED                            = 18;
	
	static private final int IS_PACKAGE_PRIVATE                      = 19;
	
	static private final int IS_STATIC                               = 20;
	
	static private final int IS_DECLARED_FINAL                       = 21;
	
	static private final int IS_FINAL                                = 22;
	
	static private final int IS_DECLARED_STRICT                      = 23;
	
	static private final int IS_STRICT                               = 24;
	
	static private final int IS_ABSTRACT                             = 25;
	
	static private final int IS_SYNCHRONIZED                         = 26;
	
	static private final int IS_SYNTHETIC                            = 27;
	
	static private final int IS_OVERWRTING                           = 28;
	
	static private final int IS_STATICALLY_CALLABLE                  = 29;
	
	
	/**
	 * Node of a filter tree. Implementations answer matches for one method, give a readable form,
	 * compare and hash structurally, and serialize as a tag plus payload. isNodeEqual and
	 * getNodeHashCode back MethodFilterImpl.equals and hashCode, so nodes that are isNodeEqual
	 * must return the same hash.
	 */
	private interface FilterNode {
		
		boolean matches(MethodObject method);
		
		String asString();
		
		/**
		 * Structural equality: true only for a node of the same class with equal content;
		 * composite nodes compare their children by position.
		 */
		boolean isNodeEqual(FilterNode node);
		
		/**
		 * Hash consistent with isNodeEqual; MethodFilterImpl.hashCode returns the root's value.
		 */
		int getNodeHashCode();
		
		/**
		 * Writes the node's tag and then its payload, in the order the matching reader constructor
		 * consumes it.
		 */
		void write(ResourceWriter writer) throws IOException;
	}
	
	/**
	 * Matches exactly the methods in an explicit set, by MethodObject equality as HashSet uses it.
	 * Duplicates in the input collapse to one entry, and an empty array yields a node that matches
	 * nothing.
	 */
	static private final class MethodListFilterNode implements FilterNode {
		
		private final HashSet<MethodObject> methods = new HashSet<MethodObject>();
		
		public MethodListFilterNode(final MethodObject[] methods) {
			for (MethodObject method : methods) {
				this.methods.add(method);
			}
		}
		
		/**
		 * Reads the count written by write and then that many method objects; the set is rebuilt,
		 * so the stored order does not matter.
		 */
		public MethodListFilterNode(final ResourceReader reader) throws IOException {
			final int size = reader.readInt32();
			for (int i = 0; i < size ; ++i) {
				methods.add(reader.readMethodObject());
			}
		}

		public String asString() {
			// Lists the members in HashSet iteration order, not in the order given to the
			// constructor.
			return Arrays.toString(methods.toArray());
		}
		
		public int getNodeHashCode() {
			return methods.hashCode();
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof MethodListFilterNode)) return false;
			return this.methods.equals(((MethodListFilterNode)node).methods);
		}

		public boolean matches(final MethodObject method) {
			return methods.contains(method);
		}

		public void write(final ResourceWriter writer) throws IOException {
			// Payload is the member count followed by each method, which is exactly what the
			// reading constructor expects.
			writer.writeInt32(METHOD_LIST_FILTER_NODE);
			writer.writeInt32(methods.size());
			for (MethodObject method : methods) {
				writer.writeMethodObject(method);
			}
		}
	}
	
	/**
	 * Conjunction of two subtrees with short-circuit evaluation: node2 is evaluated only when
	 * node1 matches.
	 */
	static private final class AndFilterNode implements FilterNode {
		
		private final FilterNode node1;
		private final FilterNode node2;
		
		public AndFilterNode(final FilterNode node1, final FilterNode node2) {
			this.node1 = node1;
			this.node2 = node2;
		}
		
		/**
		 * Reads the left operand before the right, mirroring write; each operand starts with its
		 * own tag.
		 */
		public AndFilterNode(final ResourceReader reader) throws IOException {
			this.node1 = readFilterNode(reader);
			this.node2 = readFilterNode(reader);
		}

		public boolean matches(final MethodObject method) {
			return ((node1.matches(method)) && (node2.matches(method)));
		}
		
		public String asString() {
			return "(" + node1.asString() + " && " + node2.asString() + ")";
		}
		
		public int getNodeHashCode() {
			// XOR of the class hash and both children, so And(a,b) and And(b,a) hash alike even
			// though isNodeEqual, which checks operands by position, tells them apart.
			return AndFilterNode.class.hashCode() ^ (node1.getNodeHashCode()) ^ (node2.getNodeHashCode());
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof AndFilterNode)) return false;
			final AndFilterNode otherNode = (AndFilterNode)node;
			return ((node1.isNodeEqual(otherNode.node1)) && (node2.isNodeEqual(otherNode.node2)));
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(AND_FILTER_NODE);
			node1.write(writer);
			node2.write(writer);
		}
	}
	
	/**
	 * Disjunction with short-circuit evaluation: node2 is consulted only when node1 does not
	 * match.
	 */
	static private final class OrFilterNode implements FilterNode {
		
		private final FilterNode node1;
		private final FilterNode node2;
		
		public OrFilterNode(final FilterNode node1, final FilterNode node2) {
			this.node1 = node1;
			this.node2 = node2;
		}
		
		public OrFilterNode(final ResourceReader reader) throws IOException {
			this.node1 = readFilterNode(reader);
			this.node2 = readFilterNode(reader);
		}

		public boolean matches(final MethodObject method) {
			return ((node1.matches(method)) || (node2.matches(method)));
		}
		
		public String asString() {
			return "(" + node1.asString() + " || " + node2.asString() + ")";
		}
		
		public int getNodeHashCode() {
			// Like the AND node, operand order does not affect the hash but does affect
			// isNodeEqual.
			return OrFilterNode.class.hashCode() ^ (node1.getNodeHashCode()) ^ (node2.getNodeHashCode());
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof OrFilterNode)) return false;
			final OrFilterNode otherNode = (OrFilterNode)node;
			return ((node1.isNodeEqual(otherNode.node1)) && (node2.isNodeEqual(otherNode.node2)));
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(OR_FILTER_NODE);
			node1.write(writer);
			node2.write(writer);
		}
	}
	
	/**
	 * Inverts its child's result; negate wraps an existing filter's root in this node without
	 * copying the subtree.
	 */
	static private final class NotFilterNode implements FilterNode {
		
		private final FilterNode node;
		
		public NotFilterNode(final FilterNode node) {
			this.node = node;
		}
		
		public NotFilterNode(final ResourceReader reader) throws IOException {
			this.node = readFilterNode(reader);
		}

		public boolean matches(final MethodObject method) {
			return !node.matches(method);
		}
		
		public String asString() {
			// For example, a child printing "is_static" gives "(!is_static)".
			return "(!" + node.asString() + ")";
		}
		
		public int getNodeHashCode() {
			return NotFilterNode.class.hashCode() ^ node.getNodeHashCode();
		}

		public boolean isNodeEqual(final FilterNode other) {
			if (!(other instanceof NotFilterNode)) return false;
			return node.isNodeEqual(((NotFilterNode)other).node);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(NOT_FILTER_NODE);
			node.write(writer);
		}
	}
	
	/**
	 * Splits a method pattern of the form package.Class.method(signature) into parts interned by
	 * the session's StringManager, so matching compares UTF8String values without building a
	 * string per method.
	 */
	static private final class MethodNamesParts {
		
		private final UTF8String packageNameUTF;
		private final UTF8String classNameUTF;
		private final UTF8String methodNameUTF;
		private final UTF8String signatureUTF;
		
		/**
		 * Trace for "java.lang.String.indexOf(int)": sigIndex is the position of '(', the
		 * signature is the text between it and the last character ("int"), the last '.' before '('
		 * splits off "indexOf", and the last '.' of the rest gives package "java.lang" and class
		 * "String". The parsing assumes a '(' is present and the pattern ends with the closing
		 * parenthesis; without '(' sigIndex is -1 and substring(0, -1) throws.
		 */
		public MethodNamesParts(final StringManager manager, final String fullName) {
			final int sigIndex = fullName.indexOf('(');
			String signature = fullName.substring(sigIndex + 1, fullName.length() - 1);
			// Whitespace is removed from the signature, so "(int, long)" is stored as "int,long"
			// and compared with getSignatureUTF in that form.
			signature = signature.replaceAll("\\s", "");
			final String classAndMethodName = fullName.substring(0, sigIndex);
			final int methodIndex = classAndMethodName.lastIndexOf('.');
			// A pattern with no '.' before the '(', such as "run()", leaves package and class
			// empty, which matchesClassAndPackage treats as matching any class.
			if ((methodIndex >= 0) && (methodIndex < sigIndex)) {
				final String methodName = classAndMethodName.substring(methodIndex + 1);
				final String classAndPackageName = classAndMethodName.substring(0, methodIndex);
				final int classIndex = classAndPackageName.lastIndexOf('.');
				String packageName = "";
				String className;
				// A class without a package, for example "Foo.bar()", gives an empty package and
				// class "Foo".
				if (classIndex >= 0) {
					packageName = classAndPackageName.substring(0, classIndex);
					className = classAndPackageName.substring(classIndex+1, classAndPackageName.length());
				} else {
					className = classAndPackageName;
				}
				packageNameUTF = manager.intern(packageName);
				classNameUTF = manager.intern(className);
				methodNameUTF = manager.intern(methodName);
			} else {
				packageNameUTF = manager.intern("");
				classNameUTF = manager.intern("");
				methodNameUTF = manager.intern(fullName.substring(0, sigIndex));
			}
			signatureUTF = manager.intern(signature);
		}
		
		public boolean matchesClassAndPackage(final NonArrayClassObject clazz) {
			// An empty class name means the pattern named no class, so every class is accepted;
			// otherwise both the package and the simple class name must be equal.
			if (classNameUTF.isEmpty()) return true;
			return ((clazz.getPackageNameUTF().equals(packageNameUTF)) &&
			        (clazz.getNameUTF().equals(classNameUTF)));
		}
		
		public boolean matchesMethodNameAndSig(final MethodObject method) {
			return ((method.getNameUTF().equals(methodNameUTF)) &&
					(method.getSignatureUTF().equals(signatureUTF)));
		}
		
		public boolean matchesMethodName(final MethodObject method) {
			return (method.getNameUTF().equals(methodNameUTF));
		}
		
		/**
		 * Ignores the signature; used for patterns ending in "(*)", whose parsed signature is just
		 * "*".
		 */
		public boolean matchesAllWithoutSig(final MethodObject method) {
			return ((matchesMethodName(method)) && (matchesClassAndPackage(method.getMethodClass())));
		}
		
		public boolean matchesAll(final MethodObject method) {
			return ((matchesMethodNameAndSig(method)) && (matchesClassAndPackage(method.getMethodClass())));
		}
		
		@Override
		public String toString() {
			// Rebuilds the pattern from its parts and omits an empty package or class, so
			// "Foo.bar(int, long)" prints as "Foo.bar(int,long)" after whitespace removal.
			if(classNameUTF.isEmpty()){
				return methodNameUTF+"("+signatureUTF+")";
			} else if (packageNameUTF.isEmpty()) {
				return classNameUTF+"."+methodNameUTF+"("+signatureUTF+")";
			} else {
				return packageNameUTF+"."+classNameUTF+"."+methodNameUTF+"("+signatureUTF+")";
			}
		}

		@Override
		public int hashCode() {
			return packageNameUTF.hashCode() ^ classNameUTF.hashCode() ^ classNameUTF.hashCode() ^ signatureUTF.hashCode();
		}

		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof MethodNamesParts)) return false;
			final MethodNamesParts other = (MethodNamesParts)o; 
			// Compares all four parts, so two patterns that differ only in signature whitespace
			// are equal.
			return ( (packageNameUTF.equals(other.packageNameUTF)) && (classNameUTF.equals(other.classNameUTF)) &&
					(methodNameUTF.equals(other.methodNameUTF)) && (signatureUTF.equals(other.signatureUTF)) );
		}
	}
	
	/**
	 * Exact match on package, class, method name and signature for patterns without glob
	 * characters; the asserts restate the condition convertTree checks before choosing this node.
	 */
	static private final class FullMethodNameFilterNode implements FilterNode {
		
		private final MethodNamesParts parts;
		private final ProfilingSession session;
		private final String pattern;
		
		public FullMethodNameFilterNode(final ProfilingSession session, final String pattern) {
			assert !pattern.contains("*");
			assert !pattern.contains("?");
			this.pattern = pattern;
			parts = new MethodNamesParts(session.getStringManager(), pattern);
			this.session = session;
		}
		
		/**
		 * Only the pattern text is stored, so reading re-parses it against the reader's session
		 * StringManager.
		 */
		public FullMethodNameFilterNode(final ResourceReader reader) throws IOException {
			this.session = reader.getSession();
			this.pattern = reader.readString();
			this.parts = new MethodNamesParts(session.getStringManager(), this.pattern);
		}

		public boolean matches(final MethodObject method) {
			// Checked only when assertions are enabled: the method must belong to the session
			// whose StringManager interned the parts.
			assert (method.getSession() == session);
			return parts.matchesAll(method);
		}
		
		public String asString() {
			return parts.toString();
		}
		
		public int getNodeHashCode() {
			return FullMethodNameFilterNode.class.hashCode() ^ parts.hashCode();
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof FullMethodNameFilterNode)) return false;
			final FullMethodNameFilterNode other = (FullMethodNameFilterNode)node;
			return (parts.equals(other.parts));
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(FULL_METHOD_NAME_FILTER_NODE);
			// Writes the raw pattern rather than the parts; the reader constructor parses it
			// again.
			writer.writeString(pattern);
		}
	}
	
	/**
	 * Matches package, class and method name for patterns like "com.x.Foo.bar(*)", and accepts any
	 * signature.
	 */
	static private final class FullMethodNameWithoutSigFilterNode implements FilterNode {
		
		private final MethodNamesParts parts;
		private final ProfilingSession session;
		private final String pattern;
		
		public FullMethodNameWithoutSigFilterNode(final ProfilingSession session, final String pattern) {
			// The only '*' must be the one inside the trailing "(*)": for "a.B.m(*)", of length 8,
			// indexOf('*') is 6, which equals length - 2.
			assert (pattern.indexOf('*') == pattern.length() - 2);
			assert !pattern.contains("?");
			assert pattern.endsWith("(*)");
			this.pattern = pattern;
			parts = new MethodNamesParts(session.getStringManager(), pattern);
			this.session = session;
		}
		
		public FullMethodNameWithoutSigFilterNode(final ResourceReader reader) throws IOException {
			this.session = reader.getSession();
			this.pattern = reader.readString();
			this.parts = new MethodNamesParts(session.getStringManager(), this.pattern);
		}

		public boolean matches(final MethodObject method) {
			assert (method.getSession() == session);
			return parts.matchesAllWithoutSig(method);
		}
		
		public String asString() {
			return parts.toString();
		}
		
		public int getNodeHashCode() {
			return FullMethodNameWithoutSigFilterNode.class.hashCode() ^ parts.hashCode();
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof FullMethodNameWithoutSigFilterNode)) return false;
			final FullMethodNameWithoutSigFilterNode other = (FullMethodNameWithoutSigFilterNode)node;
			return (parts.equals(other.parts));
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(FULL_METHOD_NAME_WITHOUT_SIG_FILTER_NODE);
			writer.writeString(pattern);
		}
	}
	
	/**
	 * Fallback for patterns with wildcards anywhere else. It full-matches the Glob against the
	 * method's full name without return type, so the whole name must fit the pattern.
	 */
	static private final class GlobMethodNameFilterNode implements FilterNode {
		
		private final String pattern;
		private final Glob matcher;
		
		public GlobMethodNameFilterNode(final String pattern) {
			this.pattern = pattern;
			this.matcher = new Glob(pattern);
		}
		
		public GlobMethodNameFilterNode(final ResourceReader reader) throws IOException {
			this.pattern = reader.readString();
			this.matcher = new Glob(this.pattern);
		}

		public boolean matches(final MethodObject method) {
			// Holds the matcher's monitor for each call, so only one thread uses this Glob
			// instance at a time.
			synchronized (matcher) {
				return matcher.isFullMatch(method.getFullNameWithoutReturnType());
			}
		}
		
		public String asString() {
			return pattern;
		}
		
		public int getNodeHashCode() {
			// Hash and equality use the pattern text; the Glob built from it does not take part.
			return GlobMethodNameFilterNode.class.hashCode() ^ pattern.hashCode();
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof GlobMethodNameFilterNode)) return false;
			final GlobMethodNameFilterNode other = (GlobMethodNameFilterNode)node;
			return (pattern.equals(other.pattern));
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(GLOB_METHOD_NAME_FILTER_NODE);
			writer.writeString(pattern);
		}
	}
	
	/**
	 * Matches a method whose name and signature equal the pattern's and whose class has a
	 * supertype named by the pattern: a superclass at any depth, or an interface reachable from
	 * the method's own class. The method's own class is not tested, only its supertypes.
	 */
	static private final class OverwritesFullFilterNode implements FilterNode {

		private final MethodNamesParts parts;
		private final ProfilingSession session;
		private final String pattern;
		
		public OverwritesFullFilterNode(final ProfilingSession session, final String pattern) {
			assert !pattern.contains("*");
			assert !pattern.contains("?");
			this.pattern = pattern;
			parts = new MethodNamesParts(session.getStringManager(), pattern);
			this.session = session;
		}
		
		public OverwritesFullFilterNode(final ResourceReader reader) throws IOException {
			this.session = reader.getSession();
			this.pattern = reader.readString();
			this.parts = new MethodNamesParts(session.getStringManager(), this.pattern);
		}

		public boolean matches(final MethodObject method) {
			assert (method.getSession() == session);
			// The name and signature test runs first, so the hierarchy walk happens only for
			// candidate methods.
			if (!( parts.matchesMethodNameAndSig(method))) return false;
			
			final NonArrayClassObject methodClass = method.getMethodClass();
			
			// Walks superclasses until getSuperClass returns null. For a method in C where C
			// extends B and B extends A, B is tested and then A; with an empty class name in the
			// pattern, the first superclass already matches.
			for (NonArrayClassObject superClass = methodClass.getSuperClass(); superClass != null; superClass = superClass.getSuperClass()) {
				if (parts.matchesClassAndPackage(superClass)) return true;
			}
			
			// Interfaces are searched from the method's own class and through their
			// superinterfaces; the interfaces of the superclasses walked above are not visited
			// here.
			return matchInterfaces(methodClass);
		}
		
		/**
		 * Depth-first over the interface graph, last declared interface first. Each interface is
		 * checked before its own superinterfaces, and the first match ends the search.
		 */
		private boolean matchInterfaces(final NonArrayClassObject clazz) {
			for (int i = clazz.getNrOfInterfaces() - 1; i >= 0; --i) {
				final NonArrayClassObject currInterface = clazz.getInterface(i);
				if (parts.matchesClassAndPackage(currInterface)) return true;
				if (matchInterfaces(currInterface)) return true;
			}
			
			return false;
		}
		
		public String asString() {
			return "overwrites " + parts.toString();
		}
		
		public int getNodeHashCode() {
			return OverwritesFullFilterNode.class.hashCode() ^ parts.hashCode();
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof OverwritesFullFilterNode)) return false;
			final OverwritesFullFilterNode other = (OverwritesFullFilterNode)node;
			return (parts.equals(other.parts));
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(OVERWRITES_FULL_FILTER_NODE);
			writer.writeString(pattern);
		}
	}
	
	/**
	 * Same hierarchy test as OverwritesFullFilterNode, but only the method name must match, for
	 * patterns ending in "(*)".
	 */
	static private final class OverwritesFullWithoutSigFilterNode implements FilterNode {
		
		private final MethodNamesParts parts;
		private final ProfilingSession session;
		private final String pattern;
		
		public OverwritesFullWithoutSigFilterNode(final ProfilingSession session, final String pattern) {
			// Same single-'*' rule as in FullMethodNameWithoutSigFilterNode.
			assert (pattern.indexOf('*') == pattern.length() - 2);
			assert !pattern.contains("?");
			assert pattern.endsWith("(*)");
			this.pattern = pattern;
			parts = new MethodNamesParts(session.getStringManager(), pattern);
			this.session = session;
		}
		
		public OverwritesFullWithoutSigFilterNode(final ResourceReader reader) throws IOException {
			this.session = reader.getSession();
			this.pattern = reader.readString();
			this.parts = new MethodNamesParts(session.getStringManager(), this.pattern);
		}

		public boolean matches(final MethodObject method) {
			assert (method.getSession() == session);
			if (!( parts.matchesMethodName(method))) return false;

			final NonArrayClassObject methodClass = method.getMethodClass();
			
			for (NonArrayClassObject superClass = methodClass.getSuperClass(); superClass != null; superClass = superClass.getSuperClass()) {
				if (parts.matchesClassAndPackage(superClass)) return true;
			}
			
			return matchInterfaces(methodClass);
		}
		
		/**
		 * Same depth-first interface search as OverwritesFullFilterNode.matchInterfaces.
		 */
		private boolean matchInterfaces(final NonArrayClassObject clazz) {
			for (int i = clazz.getNrOfInterfaces() - 1; i >= 0; --i) {
				final NonArrayClassObject currInterface = clazz.getInterface(i);
				if (parts.matchesClassAndPackage(currInterface)) return true;
				if (matchInterfaces(currInterface)) return true;
			}
			
			return false;
		}
		
		public String asString() {
			return "overwrites " + parts.toString();
		}
		
		public int getNodeHashCode() {
			return OverwritesFullWithoutSigFilterNode.class.hashCode() ^ parts.hashCode();
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof OverwritesFullWithoutSigFilterNode)) return false;
			final OverwritesFullWithoutSigFilterNode other = (OverwritesFullWithoutSigFilterNode)node;
			return (parts.equals(other.parts));
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(OVERWRITES_FULL_WITHOUT_SIG_FILTER_NODE);
			writer.writeString(pattern);
		}
	}
	
	/**
	 * Glob form of the overwrites test. For each superclass and each interface reachable from the
	 * method's class, it builds "<type full name>.<method name>(<signature>)" and full-matches
	 * that text against the pattern.
	 */
	static private final class OverwritesGlobFullFilterNode implements FilterNode {

		private final String pattern;
		private final Glob matcher;
		
		public OverwritesGlobFullFilterNode(final String pattern) {
			this.pattern = pattern;
			this.matcher = new Glob(pattern);
		}
		
		public OverwritesGlobFullFilterNode(final ResourceReader reader) throws IOException {
			this.pattern = reader.readString();
			this.matcher = new Glob(this.pattern);
		}

		public boolean matches(final MethodObject method) {
			// Built once per call and reused for every supertype tested.
			final String methodNameAndSig = method.getName() + "(" + method.getSignature() + ")";
			final NonArrayClassObject methodClass = method.getMethodClass();
			NonArrayClassObject superClass = methodClass.getSuperClass();
			final StringBuilder fullName = new StringBuilder();
			
			while (superClass != null) {
				fullName.append(superClass.getFullName());
				fullName.append('.');
				fullName.append(methodNameAndSig);
				synchronized (matcher) {
					if (matcher.isFullMatch(fullName.toString())) return true;
				}
				// Clears the shared builder so the next superclass's name is not appended to this
				// one.
				fullName.setLength(0);
				superClass = superClass.getSuperClass();
			}
			
			// The builder is empty here, either unused or cleared after the last superclass, which
			// matchInterfaces relies on because it appends before testing.
			return matchInterfaces(methodClass, methodNameAndSig, fullName);
		}
		
		private boolean matchInterfaces(final NonArrayClassObject clazz, final String methodNameAndSig, final StringBuilder fullName) {
			for (int i = clazz.getNrOfInterfaces() - 1; i >= 0; --i) {
				final NonArrayClassObject currInterface = clazz.getInterface(i);
				fullName.append(currInterface.getFullName());
				fullName.append('.');
				fullName.append(methodNameAndSig);
				synchronized (matcher) {
					if (matcher.isFullMatch(fullName.toString())) return true;
				}
				// Cleared before recursing, since the recursive call appends to the same builder.
				fullName.setLength(0);
				if (matchInterfaces(currInterface, methodNameAndSig, fullName)) return true;
			}
			
			return false;
		}
		
		public String asString() {
			return "overwrites " + pattern;
		}
		
		public int getNodeHashCode() {
			return OverwritesGlobFullFilterNode.class.hashCode() ^ pattern.hashCode();
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof OverwritesGlobFullFilterNode)) return false;
			final OverwritesGlobFullFilterNode other = (OverwritesGlobFullFilterNode)node;
			return (pattern.equals(other.pattern));
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(OVERWRITES_GLOB_FULL_FILTER_NODE);
			writer.writeString(pattern);
		}
	}
	
	/**
	 * OR combination over the root nodes of the given filters. It takes those roots directly, so
	 * the subtrees are shared with the source filters and evaluated without going through their
	 * MethodFilterImpl.
	 */
	static private final class MultiRootNode implements FilterNode {
		
		private final FilterNode[] roots;
		
		public MultiRootNode(final MethodFilter[] filters) {
			this.roots = new FilterNode[filters.length];
			for (int i = 0 ; i < filters.length ; ++i) {
				// Takes the source filter's root node itself, not a copy.
				this.roots[i] = filters[i].getImpl().root;
			}
		}

		/**
		 * Reads a count and then that many tagged nodes, matching write.
		 */
		public MultiRootNode(final ResourceReader reader) throws IOException {
			final int nrOfRoots = reader.readInt32();
			roots = new FilterNode[nrOfRoots];
			for (int i = 0 ; i < nrOfRoots ; ++i) {
				roots[i] = readFilterNode(reader);
			}
		}

		public String asString() {
			// Roots printing "a" and "b" give "((a) | (b))".
			StringBuilder result = new StringBuilder("(");
			
			for (int i = 0 ; i < roots.length ; ++i) {
				if (i != 0) result.append(" | ");
				result.append("(");
				result.append(roots[i].asString());
				result.append(")");
			}
			result.append(")");
			
			return result.toString();
		}
		
		public boolean matches(final MethodObject method) {
			// Returns true at the first matching root; an empty array matches nothing.
			for (FilterNode node : roots) {
				if (node.matches(method)) return true;
			}
			
			return false;
		}
		
		public int getNodeHashCode() {
			// XOR over the children does not depend on their order, while isNodeEqual compares by
			// position; equal nodes still hash alike.
			int result = 0;
			for (FilterNode node : roots) {
				result ^= node.getNodeHashCode();
			}
			
			return result ^ MultiRootNode.class.hashCode();
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof MultiRootNode)) return false;
			final MultiRootNode other = (MultiRootNode)node;
			if (roots.length != other.roots.length) return false;
			for (int i = 0 ; i < roots.length ; ++i) {
				if (!(roots[i].isNodeEqual(other.roots[i]))) return false;
			}
			
			return true;
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(MULTI_ROOT_NODE);
			writer.writeInt32(roots.length);
			for (FilterNode node : roots) {
				node.write(writer);
			}
		}
	}
	
	/**
	 * OR combination that keeps the source MethodFilterImpl objects and calls each one's matches,
	 * so evaluation goes through each sub-filter's own getBoolean rather than its bare tree.
	 */
	static private final class MultiFilterNode implements FilterNode {
		
		private final MethodFilterImpl[] filters;
		
		public MultiFilterNode(final MethodFilter[] filters) {
			this.filters = new MethodFilterImpl[filters.length];
			for (int i = 0 ; i < filters.length ; ++i) {
				this.filters[i] = filters[i].getImpl();
			}
		}
				
		/**
		 * Each nested filter is read with the full MethodFilterImpl reader constructor, version
		 * and then root, matching filter.write below.
		 */
		public MultiFilterNode(final ResourceReader reader) throws IOException {
			final int nrOfFilters = reader.readInt32();
			this.filters = new MethodFilterImpl[nrOfFilters];
			for (int i = 0 ; i < nrOfFilters ; ++i) {
				this.filters[i] = new MethodFilterImpl(reader);
			}
		}
		
		public boolean matches(final MethodObject method) {
			for (MethodFilterImpl filter : filters) {
				if (filter.matches(method)) return true;
			}
			
			return false;
		}
		
		public String asString() {
			StringBuilder result = new StringBuilder("(");
			
			for (int i = 0 ; i < filters.length ; ++i) {
				if (i != 0) result.append(" | ");
				result.append("(");
				result.append(filters[i].asString());
				result.append(")");
			}
			result.append(")");
			
			return result.toString();
		}
		
		public int getNodeHashCode() {
			return NarrowingMultiFilterNode.class.hashCode() ^ Arrays.hashCode(filters);
		}

		/**
		 * Arrays.equals uses MethodFilterImpl.equals, so sub-filters must share the session and
		 * have structurally equal trees, in the same order.
		 */
		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof MultiFilterNode)) return false;
			final MultiFilterNode other = (MultiFilterNode)node;
			return Arrays.equals(this.filters, other.filters);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(MULTI_FILTER_NODE);
			writer.writeInt32(filters.length);
			for (MethodFilterImpl filter : filters) {
				filter.write(writer);
			}
		}
	}
	
	/**
	 * AND combination over shared root nodes. It stops at the first root that rejects the method,
	 * and an empty array matches every method.
	 */
	static private final class NarrowingMultiRootNode implements FilterNode {
		
		private final FilterNode[] roots;
		
		public NarrowingMultiRootNode(final MethodFilter[] filters) {
			this.roots = new FilterNode[filters.length];
			for (int i = 0 ; i < filters.length ; ++i) {
				// Shares the source filter's root subtree, as MultiRootNode does.
				this.roots[i] = filters[i].getImpl().root;
			}
		}

		public NarrowingMultiRootNode(final ResourceReader reader) throws IOException {
			final int nrOfRoots = reader.readInt32();
			roots = new FilterNode[nrOfRoots];
			for (int i = 0 ; i < nrOfRoots ; ++i) {
				roots[i] = readFilterNode(reader);
			}
		}

		public String asString() {
			StringBuilder result = new StringBuilder("(");
			
			for (int i = 0 ; i < roots.length ; ++i) {
				// Joined with " & ", for example "((a) & (b))".
				if (i != 0) result.append(" & ");
				result.append("(");
				result.append(roots[i].asString());
				result.append(")");
			}
			result.append(")");
			
			return result.toString();
		}
		
		public boolean matches(final MethodObject method) {
			for (FilterNode node : roots) {
				if (!(node.matches(method))) return false;
			}
			
			return true;
		}
		
		public int getNodeHashCode() {
			int result = 0;
			for (FilterNode node : roots) {
				result ^= node.getNodeHashCode();
			}
			
			return result ^ NarrowingMultiRootNode.class.hashCode();
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof NarrowingMultiRootNode)) return false;
			final NarrowingMultiRootNode other = (NarrowingMultiRootNode)node;
			if (roots.length != other.roots.length) return false;
			for (int i = 0 ; i < roots.length ; ++i) {
				if (!(roots[i].isNodeEqual(other.roots[i]))) return false;
			}
			
			return true;
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(NARROWING_MULTI_ROOT_NODE);
			writer.writeInt32(roots.length);
			for (FilterNode node : roots) {
				node.write(writer);
			}
		}
	}
	
	/**
	 * AND combination over whole sub-filters, evaluated through their matches; as with
	 * NarrowingMultiRootNode, an empty list matches everything.
	 */
	static private final class NarrowingMultiFilterNode implements FilterNode {
		
		private final MethodFilterImpl[] filters;
		
		public NarrowingMultiFilterNode(final MethodFilter[] filters) {
			this.filters = new MethodFilterImpl[filters.length];
			for (int i = 0 ; i < filters.length ; ++i) {
				this.filters[i] = filters[i].getImpl();
			}
		}
				
		public NarrowingMultiFilterNode(final ResourceReader reader) throws IOException {
			final int nrOfFilters = reader.readInt32();
			this.filters = new MethodFilterImpl[nrOfFilters];
			for (int i = 0 ; i < nrOfFilters ; ++i) {
				this.filters[i] = new MethodFilterImpl(reader);
			}
		}
		
		public boolean matches(final MethodObject method) {
			for (MethodFilterImpl filter : filters) {
				// Stops at the first sub-filter that rejects the method.
				if (!filter.matches(method)) return false;
			}
			
			return true;
		}
		
		public String asString() {
			StringBuilder result = new StringBuilder("(");
			
			for (int i = 0 ; i < filters.length ; ++i) {
				if (i != 0) result.append(" & ");
				result.append("(");
				result.append(filters[i].asString());
				result.append(")");
			}
			result.append(")");
			
			return result.toString();
		}
		
		public int getNodeHashCode() {
			return NarrowingMultiFilterNode.class.hashCode() ^ Arrays.hashCode(filters);
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof NarrowingMultiFilterNode)) return false;
			final NarrowingMultiFilterNode other = (NarrowingMultiFilterNode)node;
			return Arrays.equals(this.filters, other.filters);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(NARROWING_MULTI_FILTER_NODE);
			writer.writeInt32(filters.length);
			for (MethodFilterImpl filter : filters) {
				filter.write(writer);
			}
		}
	}
	
	/**
	 * Tests the method's declaring class with a class filter; hashing, equality and serialization
	 * are delegated to ClassFilterImpl.
	 */
	static private final class ClassFilterNode implements FilterNode {
		
		private final ClassFilterImpl filter;

		public ClassFilterNode(final ClassFilter filter) {
			this.filter = filter.getImpl();
		}

		public ClassFilterNode(final ResourceReader reader) throws IOException {
			// The class filter's payload follows the tag directly and is read by ClassFilterImpl's
			// own reader constructor.
			this.filter = new ClassFilterImpl(reader);
		}

		public boolean matches(final MethodObject method) {
			return (filter.matches(method.getMethodClass()));
		}
		
		public String asString() {
			return "ClassFilter: " + filter.asString();
		}
		
		public int getNodeHashCode() {
			return ClassFilterNode.class.hashCode() ^ filter.hashCode();
		}

		public boolean isNodeEqual(final FilterNode node) {
			if (!(node instanceof ClassFilterNode)) return false;
			final ClassFilterNode other = (ClassFilterNode)node;
			return filter.equals(other.filter);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(CLASS_FILTER_NODE);
			this.filter.write(writer);
		}
	}
	
	/**
	 * Flag nodes such as this one carry no state: isNodeEqual is a class check and getNodeHashCode
	 * a fixed constant, so any two instances are equal and hash alike.
	 */
	static private final class IsNativeNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isNative());
		}
		
		public String asString() {
			return "is_native";
		}
		
		public int getNodeHashCode() {
			return 2020049697;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsNativeNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_NATIVE_NODE);
		}
	}
	
	static private final class IsPublicNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isPublic());
		}
		
		public String asString() {
			return "is_public";
		}
		
		public int getNodeHashCode() {
			return 2020049699;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsPublicNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_PUBLIC);
		}
	}
	
	static private final class IsPrivateNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isPrivate());
		}
		
		public String asString() {
			return "is_private";
		}
		
		public int getNodeHashCode() {
			return 2020049701;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsPrivateNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_PRIVATE);
		}
	}
	
	static private final class IsProtectedNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isProtected());
		}
		
		public String asString() {
			return "is_protected";
		}
		
		public int getNodeHashCode() {
			return 2020049703;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsProtectedNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_PROTECTED);
		}
	}
	
	static private final class IsPackagePrivateNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isPackagePrivate());
		}
		
		public String asString() {
			return "is_package_private";
		}
		
		public int getNodeHashCode() {
			return 2020049705;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsPackagePrivateNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_PACKAGE_PRIVATE);
		}
	}
	
	static private final class IsStaticNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isStatic());
		}
		
		public String asString() {
			return "is_static";
		}
		
		public int getNodeHashCode() {
			return 2020049713;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsStaticNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_STATIC);
		}
	}
	
	/**
	 * Tests only the method's own final modifier.
	 */
	static private final class IsDeclaredFinalNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isFinal());
		}
		
		public String asString() {
			return "is_declared_final";
		}
		
		public int getNodeHashCode() {
			return 2020049712;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsDeclaredFinalNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_DECLARED_FINAL);
		}
	}
	
	/**
	 * Also true when the declaring class is final, so every method of a final class matches even
	 * if the method itself is not declared final.
	 */
	static private final class IsFinalNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isFinal()) || (method.getMethodClass().isFinal());
		}
		
		public String asString() {
			return "is_final";
		}
		
		public int getNodeHashCode() {
			return 2020049704;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsFinalNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_FINAL);
		}
	}
	
	static private final class IsDeclaredStrictNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isStrict());
		}
		
		public String asString() {
			return "is_declared_strict";
		}
		
		public int getNodeHashCode() {
			return 2020049702;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsDeclaredStrictNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_DECLARED_STRICT);
		}
	}
	
	static private final class IsStrictNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isStrict());
		}
		
		public String asString() {
			return "is_strict";
		}
		
		public int getNodeHashCode() {
			return 2020049700;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsStrictNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_STRICT);
		}
	}
	
	static private final class IsAbstractNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isAbstract());
		}
		
		public String asString() {
			return "is_abstract";
		}
		
		public int getNodeHashCode() {
			return 2020049698;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsAbstractNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_ABSTRACT);
		}
	}
	
	static private final class IsSynchronizedNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isSynchronized());
		}
		
		public String asString() {
			return "is_synchronized";
		}
		
		public int getNodeHashCode() {
			return 2020049696;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsSynchronizedNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_SYNCHRONIZED);
		}
	}
	
	static private final class IsSyntheticNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isSynthetic());
		}
		
		public String asString() {
			return "is_synthetic";
		}
		
		public int getNodeHashCode() {
			return 2020049688;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsSyntheticNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_SYNTHETIC);
		}
	}
	
	/**
	 * Delegates to MethodObject.isOverwriting; unlike the overwrites pattern nodes, it names no
	 * particular supertype.
	 */
	static private final class IsOverwritingNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isOverwriting());
		}
		
		public String asString() {
			return "is_overwriting";
		}
		
		public int getNodeHashCode() {
			return 2020049686;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsOverwritingNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_OVERWRTING);
		}
	}
	
	static private final class IsStaticallyCallableNode implements FilterNode {
		
		public boolean matches(final MethodObject method) {
			return (method.isStaticallyCallable());
		}
		
		public String asString() {
			return "is_statically_callable";
		}
		
		public int getNodeHashCode() {
			return 2020049685;
		}

		public boolean isNodeEqual(final FilterNode node) {
			return (node instanceof IsStaticallyCallableNode);
		}

		public void write(final ResourceWriter writer)
				throws IOException {
			writer.writeInt32(IS_STATICALLY_CALLABLE);
		}
	}
	
	/**
	 * Top of the filter tree. Subtrees may be shared with other filters through negate and the
	 * multi-root nodes, and nodes are not modified after construction.
	 */
	private final FilterNode root;
	/**
	 * Resolves method indices in getBooleanImpl and is compared by identity in equals.
	 */
	private final ProfilingSession session;
	
	/**
	 * Wraps an existing tree; used by negate.
	 */
	private MethodFilterImpl(final FilterNode root, final ProfilingSession session) {
		this.root = root;
		this.session = session;
	}
	
	/**
	 * Creates a method filter using the specified session and full method
	 * name, which can even contain globs.
	 * @param session the profiling session
	 * @param pattern a method pattern that is parsable
	 * @throws FilterParseException if the specified pattern is not parsable
	 */
	MethodFilterImpl(final ProfilingSession session, final String pattern) throws FilterParseException {
		this.session = session;
		final MethodFilterParser parser = new MethodFilterParser();
		// The pattern is parsed even when session is null, so a malformed pattern still raises
		// FilterParseException; only the conversion into nodes needs the session, which it uses to
		// intern names.
		final AbstractFilterParser.Node node = parser.parse(pattern);
		
		// With a null session, root stays null and the filter holds no tree.
		if (session != null) {
			root = convertTree(node);
		} else {
			root = null;
		}
	}
	
	/**
	 * Creates a new method filter given a list of methods. Only those methods
	 * are matched when an object is matched against this filter.
	 * @param session the session
	 * @param methods the methods
	 */
	MethodFilterImpl(final ProfilingSession session, final MethodObject[] methods) {
		this.session = session;
		root = new MethodListFilterNode(methods);
	}
	
	/**
	 * Creates an or combination, or an and combination if narrowing is set.
	 * @param filters a list of method filters that are combined
	 * @param reuseFilters that optimization tries to share the data of old
	 * filters instead of creating a completely new tree
	 * @param narrowing whether the filters are combined with "and" instead of "or"
	 */
	MethodFilterImpl(final MethodFilter[] filters, final boolean reuseFilters, final boolean narrowing) {
		// The session is taken from the first filter, so the array must not be empty; the sessions
		// of the other filters are not checked here.
		final MethodFilterImpl impl = filters[0].getImpl();
		this.session = impl.session;
		
		// narrowing selects AND semantics over OR; reuseFilters selects nodes that keep the
		// MethodFilterImpl objects rather than nodes that take their roots.
		if (narrowing) {
			if (reuseFilters) {
				root = new NarrowingMultiFilterNode(filters); 
			} else {
				root = new NarrowingMultiRootNode(filters);
			}
		} else {
			if (reuseFilters) {
				root = new MultiFilterNode(filters); 
			} else {
				root = new MultiRootNode(filters);
			}
		}
	}
	
	/**
	 * Creates a new filter that uses the provided ClassFilter.
	 * @param classFilter a class filter
	 */
	MethodFilterImpl(final ClassFilter classFilter) {
		this.session = classFilter.getImpl().getSession();
		root = new ClassFilterNode(classFilter);
	}
	
	/**
	 * Creates a new method filter from the data given by the reader.
	 * @param reader a resource reader
	 * @throws IOException if an error occurred
	 */
	MethodFilterImpl(final ResourceReader reader) throws IOException {
		this.session = reader.getSession();
		// Version first, then root, the same order that write uses.
		reader.readVersion(VERSION, VERSION);
		this.root = readFilterNode(reader);
	}
	
	/**
	 * Reads one tag and builds the matching node. Composite nodes call back into this method for
	 * their children, so a nested tree is read in the same pre-order that write produced; an
	 * unknown tag raises IOException naming it.
	 */
	static private FilterNode readFilterNode(final ResourceReader reader) throws IOException {
		final int tag = reader.readInt32();
		switch (tag) {
		case AND_FILTER_NODE:
			return new AndFilterNode(reader);
		case CLASS_FILTER_NODE:
			return new ClassFilterNode(reader);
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
		default: 
			throw new IOException("Unknown tag " + tag);
		}
	}
	
	/**
	 * Nested filters in the multi-filter nodes call this too, so each carries its own version
	 * header.
	 */
	void write(final ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		root.write(writer);
	}
	
	/**
	 * This method returns the session this filter is associated with.
	 * @return the profiling session
	 * @see SessionAssociated#getSession()
	 */
	public ProfilingSession getSession() {
		return session;
	}
	
	/**
	 * Hash code implementation.
	 * @return the hash code
	 */
	@Override
	public int hashCode() {
		// Structural hash, so filters built separately from the same expression hash equal; the
		// session is not part of the hash.
		return root.getNodeHashCode();
	}
	
	/**
	 * Equals implementation.
	 * @param obj the other object
	 * @return true if the other object is the same as this object
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof MethodFilterImpl) {
			final MethodFilterImpl other = (MethodFilterImpl)obj;
			// Sessions are compared by identity; equal trees in different sessions are not equal.
			if (session != other.session) return false;

			return root.isNodeEqual(other.root);
		}
		
		return false;
	}
	
	/**
	 * Creates a string description of this filter.
	 * @return a description of this filter
	 */
	@Override
	public String toString() {
		return asString();
	}
	
	String asString() {
		// Composite nodes add parentheses, so the text shows the grouping of the tree.
		return root.asString();
	}
	
	/**
	 * Negates the current filter, such that a matching object is not matched
	 * anymore and vice versa.
	 * @return a new negated filter
	 */
	MethodFilterImpl negate() {
		// Puts the existing tree under a new NotFilterNode instead of copying it; the original
		// filter is left unchanged.
		return new MethodFilterImpl(new NotFilterNode(root), session);
	}
	
	@Override
	protected boolean getBooleanImpl(final int index) {
		// Called by the inherited getBoolean for an index; the session maps the index back to its
		// MethodObject.
		return root.matches(session.getMethodObject(index));
	}
	
	boolean matches(final MethodObject method) {
		// Evaluation is keyed by the method's index, so getIndex here and session.getMethodObject
		// in getBooleanImpl must refer to the same method.
		return getBoolean(method.getIndex());
	}
	
	/**
	 * Translates the parser tree recursively: "&", "|" and "!" become binary or unary nodes,
	 * "pattern" and "overwrites" each choose one of three matcher nodes, and each is_ keyword maps
	 * to its flag node. An unknown keyword fails the assertion when assertions are enabled and
	 * otherwise yields null.
	 */
	private FilterNode convertTree(final AbstractFilterParser.Node node) {
		final String keyword = node.getKeyword();
		if ("&".equals(keyword)) {
			return new AndFilterNode(convertTree(node.getChild(0)), convertTree(node.getChild(1)));
		} else if ("|".equals(keyword)) {
			return new OrFilterNode(convertTree(node.getChild(0)), convertTree(node.getChild(1)));
		} else if ("!".equals(keyword)) {
			return new NotFilterNode(convertTree(node.getChild(0)));
		} else if ("pattern".equals(keyword)) {
			// Normalizes spacing: spaces are dropped, then each comma gets one following space, so
			// "Foo.bar(int ,long)" becomes "Foo.bar(int, long)". Glob nodes match this form, while
			// exact nodes strip the space again when parsing the signature.
			final String pattern = node.getParameter().replaceAll(" ", "").replaceAll(",", ", ");
			// No wildcard at all means an exact match on all parts.
			if (!pattern.contains("*") && !pattern.contains("?")) {
				return new FullMethodNameFilterNode(session, pattern);
			}
			// A single '*' that is the one inside a trailing "(*)" means any signature.
			// "Foo.bar(*)" goes here, while "Foo.b*(*)" has its first '*' earlier and falls
			// through to the glob node.
			if (pattern.endsWith("(*)") && !pattern.contains("?") && (pattern.indexOf('*') == pattern.length() - 2)) {
				return new FullMethodNameWithoutSigFilterNode(session, pattern);
			}
			
			return new GlobMethodNameFilterNode(pattern);
		} else if ("overwrites".equals(keyword)) {
			final String pattern = node.getParameter().replaceAll(" ", "").replaceAll(",", ", ");
			// Same three-way choice as for "pattern", but with the variants that walk the
			// supertype hierarchy.
			if (!pattern.contains("*") && !pattern.contains("?")) return new OverwritesFullFilterNode(session, pattern);
			if (pattern.endsWith("(*)") && !pattern.contains("?") && (pattern.indexOf('*') == pattern.length() - 2)) {
				return new OverwritesFullWithoutSigFilterNode(session, pattern);
			}
			
			return new OverwritesGlobFullFilterNode(pattern);
		} else if ("is_native".equals(keyword)) {
			return new IsNativeNode();
		} else if ("is_private".equals(keyword)) {
			return new IsPrivateNode();
		} else if ("is_protected".equals(keyword)) {
			return new IsProtectedNode();
		} else if ("is_package_private".equals(keyword)) {
			return new IsPackagePrivateNode();
		} else if ("is_public".equals(keyword)) {
			return new IsPublicNode();
		} else if ("is_static".equals(keyword)) {
			return new IsStaticNode();
		} else if ("is_declared_final".equals(keyword)) { 
			return new IsDeclaredFinalNode();
		} else if ("is_final".equals(keyword)) { 
			return new IsFinalNode();
		} else if ("is_declared_strict".equals(keyword)) {
			return new IsDeclaredStrictNode();
		} else if ("is_strict".equals(keyword)) {
			return new IsStrictNode();
		} else if ("is_abstract".equals(keyword)) {
			return new IsAbstractNode();
		} else if ("is_synchronized".equals(keyword)) {
			return new IsSynchronizedNode();
		} else if ("is_synthetic".equals(keyword)) {
			return new IsSyntheticNode();
		} else if ("is_overwriting".equals(keyword)) {
			return new IsOverwritingNode();
		} else if ("is_statically_callable".equals(keyword)) {
			return new IsStaticallyCallableNode();
		} else {
			assert false;
		}
		
		return null;
	}
}
