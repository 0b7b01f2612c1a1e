/*
 * Keeps a tree of profiling filter entries (directories, class filters, method filters and method
 * parameter or definition entries) under one root, and edits it by adding, copying, moving,
 * deleting and selecting entries. Names are made unique per folder by appending " (n)", and a
 * dialog asks for a name when a copied or moved item clashes. The tree is written to and read from
 * an XMLMemento, under a version marker and a child node named after the entry type, and is saved
 * to a per-store-type XML file in the workspace directory. It can also compare two stores and
 * report which entries of this one differ.
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStore;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.dialogs.InputDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * Every entry passed in is cast to ProfilingFilterStoreEntryImpl, so entries must come from a
 * store of this kind.
 */
public final class ProfilingFilterStoreImpl implements
		ProfilingFilterStore<XMLMemento> {

	/**
	 * Root of the tree; it is never exported itself, only its children are, and
	 * replaceStoreContent swaps it for another tree.
	 */
	private ProfilingFilterStoreEntryImpl root;
	/**
	 * Decides the root element name and file name used by save; it stays null when the store is
	 * built from an existing root entry.
	 */
	private ProfilingRuntime.ProfilingFilterStoreType type;
	/**
	 * Written as the version attribute on export; on import a matching value means entries sit
	 * under a child named after the entry type.
	 */
	private static final String VERSION = "2";
	/**
	 * Matches a trailing " (digits)" suffix such as " (3)"; one matcher is shared by all instances
	 * and reset to each new name before use.
	 */
	private static Matcher createdPartMatcher = Pattern.compile(
			" [(]\\d+[)]$").matcher("");

	// the tags
	private static final String DIRECTORY_TAG = "Directory";
	private static final String CLASS_FILTER_TAG = "ClassFilter";
	private static final String METHOD_FILTER_TAG = "MethodFilter";
	private static final String METHOD_PARAM_TAG = "MethodParameter";
	private static final String METHOD_MODIFIER_TAG = "MethodModifier";

	// the tag elements
	private static final String NAME_ATTR = "name";
	private static final String PATTERN_ATTR = "pattern";
	private static final String DESCRIPTION_ATTR = "description";
	private static final String READONLY_ATTR = "readonly";
	private static final String SELECTION_ATTR = "selection";
	private static final String VERSION_ATTR = "version";
	private static final String PARAM_INDEX_ATTR = "index";
	private static final String PARAM_INCLUDE_TYPE_ATTR = "includeType";
	private static final String PARAM_PARAM_TYPE_ATTR = "paramType";
	private static final String PARAM_METHOD_STATIC_ATTR = "staticMethodType";
	private static final String PARAM_PARAM_MODIFIERS_ATTR = "modifiers";
	private static final String PARAM_METHOD_ATTR = "method";
	private static final String PARAM_VALID_ATTR = "valid";

	/**
	 * Starts an empty tree whose root has no parent.
	 */
	public ProfilingFilterStoreImpl(ProfilingRuntime.ProfilingFilterStoreType type) {
		root = new ProfilingFilterStoreEntryImpl(null, "root", I18n
				._s("The root"));
		this.type = type;
	}

	/**
	 * Leaves type null, so save on such a store logs an error and writes nothing.
	 */
	public ProfilingFilterStoreImpl(ProfilingFilterStoreEntryImpl root) {
		this.root = root;
	}

	public void clear(ProfilingFilterStoreEntry.EntryType fTtype){
		root.clear(fTtype);
	}

	/**
	 * Builds a new store of the same type holding copies of the root's direct children of the
	 * given kind, with their names kept as they are.
	 */
	public ProfilingFilterStoreImpl copy(
			ProfilingFilterStoreEntry.EntryType entryType) {
		ProfilingFilterStoreImpl result = new ProfilingFilterStoreImpl(type);
		ProfilingFilterStoreEntryImpl[] children = root.getChildren(entryType);
		for (ProfilingFilterStoreEntry entry : children) {
			((ProfilingFilterStoreEntryImpl) entry).copy(result.root, entry
					.getName());
		}
		return result;
	}

	/**
	 * Copies the outermost selected entries into the folder given by, or holding, to, asking for a
	 * new name whenever one is already taken there.
	 */
	public ProfilingFilterStoreEntry[] copy(ProfilingFilterStoreEntry[] from,
			ProfilingFilterStoreEntry to) {
		ProfilingFilterStoreEntryImpl dest = getDestination(to);
		ProfilingFilterStoreEntryImpl[] sources = getSources(from);
		List<ProfilingFilterStoreEntry> result = new ArrayList<ProfilingFilterStoreEntry>();
		for (int i = 0; i < sources.length; i++) {
			String name = getDestinationName(dest, sources[i].getName(), I18n
					._s("Specify a new name for the copied item."));

			// A null name means no name was obtained for this entry, so it is left out of the
			// result.
			if (name == null)
				continue;

			result.add(sources[i].copy(dest, name));
		}
		return result.toArray(new ProfilingFilterStoreEntry[result.size()]);
	}

	/**
	 * Uses getSources so that an entry whose ancestor is also being deleted is not removed a
	 * second time after its subtree is already gone.
	 */
	public void delete(ProfilingFilterStoreEntry[] entries) {
		ProfilingFilterStoreEntry[] sources = getSources(entries);
		for (ProfilingFilterStoreEntry entry : sources) {
			assert entry.getParent() != null;
			ProfilingFilterStoreEntryImpl entryImpl = (ProfilingFilterStoreEntryImpl) entry;
			entryImpl.getParent().removeEntry(entryImpl);
		}
	}

	/**
	 * Only the outermost of the given entries are written, each with its subtree, under one node
	 * named after the entry type.
	 */
	public void exportEntries(XMLMemento exportContext,
			ProfilingFilterStoreEntry[] entries, boolean exportReadOnly,
			ProfilingFilterStoreEntry.EntryType fTtype) {
		exportContext.putString(VERSION_ATTR, VERSION);
		IMemento rootNode = exportContext.createChild(fTtype.name());
		for (ProfilingFilterStoreEntry entry : getSources(entries)) {
			// Read-only entries are written only when exportReadOnly is true, so save, which
			// passes false, leaves them out.
			if (exportReadOnly || !entry.isReadOnly())
				exportEntryImpl(rootNode, entry, fTtype);
		}
	}

	public void exportAll(XMLMemento exportContext,
			ProfilingFilterStoreEntry.EntryType fTtype) {
		// Unlike save, includes read-only entries.
		exportEntries(exportContext, getRoot().getChildren(fTtype), true, fTtype);
	}

	/**
	 * Picks one of four tags by entry kind; only directories recurse, and they store just name and
	 * description, with no read-only or selection flag.
	 */
	private void exportEntryImpl(IMemento memento,
			ProfilingFilterStoreEntry entry,
			ProfilingFilterStoreEntry.EntryType fTtype) {
		IMemento node;
		if (entry.isClassFilter()) {
			node = memento.createChild(CLASS_FILTER_TAG);
			node.putString(NAME_ATTR, entry.getName());
			node.putString(PATTERN_ATTR, entry.getFilterPattern());
			node.putString(DESCRIPTION_ATTR, entry.getDescription());
			node.putString(READONLY_ATTR, String.valueOf(entry.isReadOnly()));
			node.putString(SELECTION_ATTR, String.valueOf(entry.isSelected()));

		} else if (entry.isMethodFilter()) {
			node = memento.createChild(METHOD_FILTER_TAG);
			node.putString(NAME_ATTR, entry.getName());
			node.putString(PATTERN_ATTR, entry.getFilterPattern());
			node.putString(DESCRIPTION_ATTR, entry.getDescription());
			node.putString(READONLY_ATTR, String.valueOf(entry.isReadOnly()));
			node.putString(SELECTION_ATTR, String.valueOf(entry.isSelected()));

		} else if (entry.isMethodParameter() || entry.isMethodDefinition()) {
			// Method parameters and method definitions share one tag.
			node = memento.createChild(METHOD_PARAM_TAG);
			node.putString(NAME_ATTR, entry.getName());
			node.putString(PARAM_METHOD_ATTR, entry.getMethod());
			node.putString(DESCRIPTION_ATTR, entry.getDescription());
			node.putString(READONLY_ATTR, String.valueOf(entry.isReadOnly()));
			node.putString(SELECTION_ATTR, String.valueOf(entry.isSelected()));
			node.putString(PARAM_INDEX_ATTR, String.valueOf(entry
					.getParameterIndex()));
			// The include type is stored as its numeric code, which importEntriesImpl maps back
			// with MethodParameterIncludeType.get.
			node.putInteger(PARAM_INCLUDE_TYPE_ATTR, entry
					.getParameterIncludeType().getType());
			node.putString(PARAM_PARAM_TYPE_ATTR, String.valueOf(entry
					.getParameterType()));
			node.putString(PARAM_VALID_ATTR, String.valueOf(entry.isValid()));

			node.putString(PARAM_METHOD_STATIC_ATTR,String.valueOf(entry.getParameterStaticMethod()));

			// Each modifier becomes its own child element, and none are written when the array is
			// null.
			if (entry.getParameterModifiers() != null) {
				for (String mod : entry.getParameterModifiers()) {
					IMemento modifier = node.createChild(METHOD_MODIFIER_TAG);
					modifier.putString(PARAM_PARAM_MODIFIERS_ATTR, mod);
				}
			}
		} else {
			// Any entry that is not one of the three filter kinds is written as a directory, and
			// its children are limited to fTtype.
			node = memento.createChild(DIRECTORY_TAG);
			node.putString(NAME_ATTR, entry.getName());
			node.putString(DESCRIPTION_ATTR, entry.getDescription());
			for (ProfilingFilterStoreEntry child : entry.getChildren(fTtype)) {
				exportEntryImpl(node, child, fTtype);
			}

		}
	}

	public ProfilingFilterStoreEntryImpl getRoot() {
		return root;
	}

	/**
	 * The assert only runs with assertions enabled; otherwise a wrong type fails at the cast.
	 */
	public void replaceStoreContent(ProfilingFilterStoreEntry newRoot) {
		assert (newRoot instanceof ProfilingFilterStoreEntryImpl);
		this.root = (ProfilingFilterStoreEntryImpl) newRoot;
	}

	/**
	 * Resolves a slash-separated name where names may themselves hold slashes: for "a/b/c" it
	 * first looks for a root child named exactly "a/b/c", then for a directory "a" to descend into
	 * with "b/c", failing that for a directory "a/b" to descend into with "c", and returns null
	 * when nothing matches.
	 */
	public ProfilingFilterStoreEntry getEntry(String name) {
		if (name == null)
			return null;
		ProfilingFilterStoreEntry folder = getRoot(), e;
		String folderName, itemName = name;
		int idx;
		while (itemName != null) {

			// The whole remaining name is tried as a single entry name before it is split.
			for (ProfilingFilterStoreEntry e2 : folder.getChildren(ProfilingFilterStoreEntry.EntryType.ALL)) {
				e = e2;
				if (e.getName().equals(itemName))
					return e;
			}

			// With no slash left and no exact match, the search ends and null is returned.
			idx = itemName.indexOf('/');
			if (idx == -1)
				itemName = null;
			else while (true) {
				folderName = itemName.substring(0, idx);
				boolean found = false;
				for (ProfilingFilterStoreEntry e2 : folder.getChildren(ProfilingFilterStoreEntry.EntryType.ALL)) {
					e = e2;
					if (e.isDirectory() && e.getName().equals(folderName)) {
						found = true;
						folder = e;
						itemName = itemName.substring(idx + 1);
						break;
					}
				}
				if (found)
					break;
				// No directory has the current prefix as its name, so the prefix is widened to the
				// next slash.
				idx = itemName.indexOf('/', idx + 1);
				if (idx == -1) {
					itemName = null;
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Each leaf is selected exactly when its path is among the given names, so every other leaf is
	 * deselected; duplicate names count once.
	 */
	public void setSelection(String[] names){
		Set<String> cache = new HashSet<String>(Arrays.asList(names));
		doSelection(getRoot(), cache);
		getRoot().removeEmptySelectedDirs();
	}

	/**
	 * Directories are never selected here, only walked; selection is set on leaves.
	 */
	private void doSelection(ProfilingFilterStoreEntry entry, Set<String> cache){
		if(entry.isDirectory()){
			for(ProfilingFilterStoreEntry child:entry.getChildren(ProfilingFilterStoreEntry.EntryType.ALL))
				doSelection(child, cache);
		} else
			entry.setSelection(cache.contains(entry.getPath()), false);
	}

	public ProfilingFilterStoreEntry[] importEntries(XMLMemento exportContext,
			ProfilingFilterStoreEntry to, ProfilingFilterStoreEntry.EntryType fTtype) {
		IMemento rootNode;
		// Without the matching version the context itself is read as the container of entries, so
		// the flat form without a type child still loads.
		if (VERSION.equals(exportContext.getString(VERSION_ATTR))) {
			rootNode = exportContext.getChild(fTtype.name());
		} else {
			rootNode = exportContext;
		}
		List<ProfilingFilterStoreEntry> result = importEntriesImpl(rootNode, to);
		return result.toArray(new ProfilingFilterStoreEntry[result.size()]);
	}

	/**
	 * Reads the entries in groups by tag (class filters, then method filters, then parameters,
	 * then directories), so the result follows that order rather than the order in the XML; names
	 * are made unique inside the target.
	 */
	private List<ProfilingFilterStoreEntry> importEntriesImpl(IMemento memento,
			ProfilingFilterStoreEntry to) {
		IMemento[] children;
		children = memento.getChildren(CLASS_FILTER_TAG);
		List<ProfilingFilterStoreEntry> result = new ArrayList<ProfilingFilterStoreEntry>();
		for (IMemento child : children) {
			// Imported entries are never read-only, whatever the XML says.
			result.add(addClassFilter(to, child.getString(NAME_ATTR), child
					.getString(PATTERN_ATTR), child.getString(DESCRIPTION_ATTR),
					false, Boolean.parseBoolean(child.getString(SELECTION_ATTR))));
		}

		children = memento.getChildren(METHOD_FILTER_TAG);
		for (IMemento child : children) {
			result.add(addMethodFilter(to, child.getString(NAME_ATTR), child
					.getString(PATTERN_ATTR),
					child.getString(DESCRIPTION_ATTR), false, Boolean.parseBoolean(child
							.getString(SELECTION_ATTR))));
		}

		children = memento.getChildren(METHOD_PARAM_TAG);
		for (IMemento child : children) {
			List<String> modifiers = new ArrayList<String>();
			for (IMemento mod : child.getChildren(METHOD_MODIFIER_TAG)) {
				modifiers.add(mod.getString(PARAM_PARAM_MODIFIERS_ATTR));
			}
			// Nodes without an include type get ONLY_DECLARED_CLASS.
			MethodParameterIncludeType includeType = MethodParameterIncludeType.ONLY_DECLARED_CLASS;
			Integer rawType = child.getInteger(PARAM_INCLUDE_TYPE_ATTR);
			if (rawType != null) {
				includeType = MethodParameterIncludeType.get(rawType.byteValue());
			}

			String isStaticSpec = child.getString(PARAM_METHOD_STATIC_ATTR);
			if (isStaticSpec == null) {
				// support legacy data as well.
				isStaticSpec = child.getString("staicMethodType");
			}

			boolean isStatic = isStaticSpec == null ? false : Boolean.parseBoolean(isStaticSpec);
			// A missing or non-numeric index makes Integer.parseInt throw, and an empty modifier
			// list becomes null, so null and empty arrays both round-trip as null.
			result.add(addMethodParameter(to, child.getString(NAME_ATTR), child
					.getString(DESCRIPTION_ATTR), child.getString(PARAM_METHOD_ATTR), Integer
					.parseInt(child.getString(PARAM_INDEX_ATTR)), includeType, modifiers
					.size() == 0 ? null : modifiers.toArray(new String[modifiers.size()]), child
					.getString(PARAM_PARAM_TYPE_ATTR), isStatic, Boolean.parseBoolean(child
							.getString(PARAM_VALID_ATTR)), false, Boolean.parseBoolean(child
									.getString(SELECTION_ATTR))));
		}

		children = memento.getChildren(DIRECTORY_TAG);
		for (IMemento child : children) {
			// A directory whose name already exists under the target is reused and filled rather
			// than duplicated.
			ProfilingFilterStoreEntry dir = to.getEntry(child.getString(NAME_ATTR));
			if (dir == null)
				dir = addDirectory(to, child.getString(NAME_ATTR), child.getString(DESCRIPTION_ATTR));
			assert dir.isDirectory();
			result.add(dir);
			// The nested result is dropped, so only entries directly under to are returned.
			importEntriesImpl(child, dir);
		}

		return result;
	}

	/**
	 * Moves the outermost selected entries by copying each into the destination folder and then
	 * removing the original; the result holds the copies.
	 */
	public ProfilingFilterStoreEntry[] move(ProfilingFilterStoreEntry[] from,
			ProfilingFilterStoreEntry to) {
		ProfilingFilterStoreEntryImpl dest = getDestination(to);
		ProfilingFilterStoreEntryImpl[] sources = getSources(from);
		List<ProfilingFilterStoreEntry> result = new ArrayList<ProfilingFilterStoreEntry>();
		for (int i = 0; i < sources.length; i++) {
			// An entry already in the destination folder is neither renamed nor copied, and is
			// returned unchanged.
			if (sources[i].getParent() == dest) {
				result.add(sources[i]);
				continue;
			}
			String name = getDestinationName(dest, sources[i].getName(), I18n
					._ts(I18n.TextType.YMSG, "There is already an item with the "
							+ "same name in the specified folder! Choose another name "
							+ "for the moved item."));

			if (name == null)
				continue;

			// The copy is made before the original is removed, so a skipped entry, one with a null
			// name, stays where it was.
			result.add(sources[i].copy(dest, name));
			sources[i].getParent().removeEntry(sources[i]);
		}
		return result.toArray(new ProfilingFilterStoreEntry[result.size()]);
	}

	public ProfilingFilterStoreEntryImpl addClassFilter(
			ProfilingFilterStoreEntry parent, String name, String pattern,
			String description, boolean readOnly, boolean selection) {
		ProfilingFilterStoreEntryImpl parentImpl = (ProfilingFilterStoreEntryImpl) parent;
		// A clashing name is renamed silently with a " (n)" suffix, since no prompt message is
		// passed.
		String newName = getDestinationName(parentImpl, name, null);
		ProfilingFilterStoreEntryImpl result = new ProfilingFilterStoreEntryImpl(
				parentImpl, newName, pattern, description, false, readOnly);
		parentImpl.addEntry(result);
		result.setSelection(selection, false);
		return result;
	}

	public ProfilingFilterStoreEntryImpl addDirectory(
			ProfilingFilterStoreEntry parent, String name, String description) {
		ProfilingFilterStoreEntryImpl parentImpl = (ProfilingFilterStoreEntryImpl) parent;
		String newName = getDestinationName(parentImpl, name, null);
		ProfilingFilterStoreEntryImpl result = new ProfilingFilterStoreEntryImpl(
				parentImpl, newName, description);
		parentImpl.addEntry(result);
		return result;

	}

	public ProfilingFilterStoreEntryImpl addMethodFilter(
			ProfilingFilterStoreEntry parent, String name, String pattern,
			String description, boolean readOnly, boolean selection) {
		ProfilingFilterStoreEntryImpl parentImpl = (ProfilingFilterStoreEntryImpl) parent;
		String newName = getDestinationName(parentImpl, name, null);
		ProfilingFilterStoreEntryImpl result = new ProfilingFilterStoreEntryImpl(
				parentImpl, newName, pattern, description, true, readOnly);
		parentImpl.addEntry(result);
		result.setSelection(selection, false);
		return result;
	}

	public ProfilingFilterStoreEntry addMethodParameter(
			ProfilingFilterStoreEntry parent, String name, String description,
			String method, int parameterIndex,
			MethodParameterIncludeType includeType, String[] modifiers,
			String parameterType, boolean isStatic, boolean isValid, boolean readOnly, boolean selection) {
		ProfilingFilterStoreEntryImpl parentImpl = (ProfilingFilterStoreEntryImpl) parent;
		String newName = getDestinationName(parent, name, null);
		ProfilingFilterStoreEntryImpl result = new ProfilingFilterStoreEntryImpl(
				parentImpl, newName, description, method, parameterIndex,
				includeType, modifiers, parameterType, isStatic, readOnly, isValid);
		parentImpl.addEntry(result);
		result.setSelection(selection, false);
		return result;

	}

	/**
	 * Dropping onto a non-directory entry places items beside it, in its parent folder.
	 */
	public ProfilingFilterStoreEntryImpl getDestination(
			ProfilingFilterStoreEntry dest) {
		if (dest.isDirectory())
			return (ProfilingFilterStoreEntryImpl) dest;
		return (ProfilingFilterStoreEntryImpl) dest.getParent();
	}

	/**
	 * Returns the trimmed name if free; otherwise strips an existing " (n)" suffix and, if the
	 * base is also taken, tries " (1)", " (2)" and so on. For example, with "Foo" and "Foo (1)"
	 * present, the name "Foo (1)" gives base "Foo", then "Foo (2)".
	 */
	private String getDestinationName(ProfilingFilterStoreEntry dest,
			String name, String promptMessage) {
		String baseName = name.trim();
		if (!dest.containsName(baseName))
			return baseName;

		// The matcher is shared, so it must be reset to this name before find.
		createdPartMatcher = createdPartMatcher.reset(baseName);
		if (createdPartMatcher.find()) {
			baseName = createdPartMatcher.replaceFirst("");
		}

		// If the stripped base is free it is used as is, so "Foo (5)" becomes "Foo" when "Foo" is
		// unused.
		if (dest.containsName(baseName)) {
			for (int i = 1; true; i++) {
				String currName = baseName + " (" + i + ")";
				if (!dest.containsName(currName)) {
					baseName = currName;
					break;
				}
			}
		}

		// With a prompt the computed name only pre-fills the dialog, which reopens for as long as
		// the entered name is taken.
		if (promptMessage != null) {
			while (dest.containsName(baseName = openNameDialog(baseName,
					promptMessage)));
		}

		return baseName;
	}

	private String openNameDialog(String name, String message) {
		return InputDialog.openInputDialog(null,
				I18n._ts(I18n.TextType.XGRP, "New Name"), I18n._ts(
						I18n.TextType.XGRP, "Item Name"), message, I18n._ts(
								I18n.TextType.XFLD, "New name: "), name);
	}

	/**
	 * Keeps only entries none of whose ancestors is also in the list, so a subtree is handled
	 * once. For "x", "x/y" and "x/y/z", only "x" survives.
	 */
	public ProfilingFilterStoreEntryImpl[] getSources(
			ProfilingFilterStoreEntry[] sources) {
		ArrayList<ProfilingFilterStoreEntryImpl> result = new ArrayList<ProfilingFilterStoreEntryImpl>();
		Set<String> lookUpCache = new HashSet<String>();
		for (ProfilingFilterStoreEntry curr : sources) {
			lookUpCache.add(curr.getPath());
		}
		int index;
		for (ProfilingFilterStoreEntry curr : sources) {
			boolean isValid = true;
			String path = curr.getPath();
			// Walks up one path segment per pass and stops when the last slash is at position 0 or
			// absent, so a leading slash is never cut off.
			while ((index = path.lastIndexOf('/')) > 0) {
				path = path.substring(0, index);
				if (lookUpCache.contains(path)) {
					isValid = false;
					break;
				}
			}

			if (isValid)
				result.add((ProfilingFilterStoreEntryImpl) curr);
		}

		return result.toArray(new ProfilingFilterStoreEntryImpl[result.size()]);
	}

	/**
	 * Lists entries of this store that are missing from the given store or differ from their
	 * counterpart there; entries present only in the other store are not reported.
	 */
	public ProfilingFilterStoreEntry[] getEntryDiff(
			ProfilingFilterStore<XMLMemento> store) {
		ArrayList<ProfilingFilterStoreEntry> result = new ArrayList<ProfilingFilterStoreEntry>();
		getEntryDiffImpl(getRoot(), store.getRoot(), result);
		return result.toArray(new ProfilingFilterStoreEntry[result.size()]);
	}

	private void getEntryDiffImpl(ProfilingFilterStoreEntry root1,
			ProfilingFilterStoreEntry root2,
			ArrayList<ProfilingFilterStoreEntry> result) {

		// A differing description reports the entry at once, and a directory's children are then
		// not compared.
		if (!root1.getDescription().equals(root2.getDescription())) {
			result.add(root1);
		} else if (!root1.isDirectory()) {

			// For leaves, content is compared before selection, and one change is enough to report
			// the entry.
			if(!compareEntriesContent(root1, root2)){
				result.add(root1);
				return;
			}

			if (root1.isSelected() != root2.isSelected()) {
				result.add(root1);
			}
		} else if(!root2.isDirectory()){
			// A directory here facing a leaf there is reported without looking at its children.
			result.add(root1);
			return;
		} else {
			// A selection change on a directory reports only the directory, and its children are
			// skipped.
			if (root1.isSelected() != root2.isSelected()) {
				result.add(root1);
				return;
			}
			ProfilingFilterStoreEntry[] entries1 = root1.getChildren(ProfilingFilterStoreEntry.EntryType.ALL), entries2 = root2
			.getChildren(ProfilingFilterStoreEntry.EntryType.ALL);
			int startIndex = 0;
			Arrays.sort(entries1, new EntryNameComparator());
			Arrays.sort(entries2, new EntryNameComparator());
			// Both child lists are sorted by name and walked once; startIndex marks the first
			// child of the other list not yet matched or passed.
			main: for (int i = 0; i < entries1.length; i++) {
				if (startIndex >= entries2.length) {
					result.add(entries1[i]);
					continue main;
				}
				for (int j = startIndex; j < entries2.length; j++) {
					int cmp = entries1[i].getName().compareTo(entries2[j].getName());
					// The other child sorts first and has no partner here, so it is passed over
					// without being reported.
					if (cmp > 0) {
						continue;
					}
					// Equal names are compared recursively, and the search for the next child
					// starts after this partner.
					if (cmp == 0) {
						getEntryDiffImpl(entries1[i], entries2[j], result);
						startIndex = j + 1;
						continue main;
					}
					// This child sorts before the current one there, so it is missing there;
					// startIndex stays so the next child can still match it. For [a, c] against
					// [b, c], "a" is reported and "c" matches.
					result.add(entries1[i]);
					startIndex = j;
					continue main;
				}
				// no entry with this name in the other store
				result.add(entries1[i]);
			}
		}
	}

	/**
	 * Compares kind-specific content: for parameters and definitions only method, index, include
	 * type and modifiers in order; for other entries the filter pattern.
	 */
	private boolean compareEntriesContent(ProfilingFilterStoreEntry entry1, ProfilingFilterStoreEntry entry2){
		if(entry1.getType() != entry2.getType())
			return false;

		// Parameter type, static flag and validity are not part of this comparison.
		if(entry1.isMethodParameter() || entry1.isMethodDefinition()){
			if(!entry1.getMethod().equals(entry2.getMethod())
					|| entry1.getParameterIndex() != entry2.getParameterIndex()
					|| entry1.getParameterIncludeType() != entry2.getParameterIncludeType()){
				return false;
			} else if (entry1.getParameterModifiers() != entry2.getParameterModifiers()) {
				if(entry1.getParameterModifiers() == null || entry2.getParameterModifiers() == null)
					return false;
				String[] mods1 = entry1.getParameterModifiers();
				String[] mods2 = entry2.getParameterModifiers();
				if(mods1.length != mods2.length)
					return false;
				for(int i = 0; i < mods1.length; i++)
					if(!mods1[i].equals(mods2[i]))
						return false;
			}
		} else {
			if(!entry1.getFilterPattern().equals(entry2.getFilterPattern()))
				return false;
		}
		return true;
	}

	/**
	 * Orders entries by name using String.compareTo, which the merge in getEntryDiffImpl relies
	 * on.
	 */
	private final static class EntryNameComparator implements
	Comparator<ProfilingFilterStoreEntry> {

		public int compare(ProfilingFilterStoreEntry entry1,
				ProfilingFilterStoreEntry entry2) {
			return entry1.getName().compareTo(entry2.getName());
		}

	}

	/**
	 * Same as getSources: drops entries covered by a selected ancestor.
	 */
	public ProfilingFilterStoreEntryImpl[] normalize(
			ProfilingFilterStoreEntry[] entries) {
		return getSources(entries);
	}

	/**
	 * Writes all non-read-only entries to the file for this store's type, logging instead of
	 * throwing on I/O failure.
	 */
	public void save() {
		if (type == null) {
			NullPointerException exp = new NullPointerException("type");
			ProfilingWorkbenchPlugin.getDefault().logError(exp.getMessage(), exp);
			return;
		}

		try {
			// The root element is named after the store type, and the entries sit under a child
			// named ALL beside the version attribute.
			XMLMemento exportContext = XMLMemento.createWriteRoot(type.name());
			exportEntries(exportContext, getRoot().getChildren(ProfilingFilterStoreEntry.EntryType.ALL), false, ProfilingFilterStoreEntry.EntryType.ALL);
			exportContext.save(new FileWriter(getFiltersFile(type)));
		} catch (IOException exp) {
			ProfilingWorkbenchPlugin.getDefault().logError(exp.getMessage(), exp);
		}
	}
		
	/**
	 * Returns the workspace-directory file for the type, first moving a file found in the plugin
	 * state location there when the workspace file does not yet exist.
	 */
	public File getFiltersFile(ProfilingRuntime.ProfilingFilterStoreType fType) {
		File persistanceLocation = new File(ProfilingWorkbenchPlugin.getDefault().getWorkspaceDirectory(), "filters-" + fType.name() + ".xml");
		File oldLocation = ProfilingWorkbenchPlugin.getDefault().getStateLocation()
						    .append("filters-" + fType.name() + ".xml").toFile();
		
		// Migration runs only once, because afterwards the workspace file exists.
		if (oldLocation.exists() && !persistanceLocation.exists()) {
			Trace.warn("moved the method parameter group store to the workspace location!.");
			try {
				// A failed rename falls back to copying contents, and the copy result is not
				// checked, so the returned file may still be missing.
				if (!oldLocation.renameTo(persistanceLocation))
					copy(oldLocation, persistanceLocation);
			} catch (Throwable th) {
				copy(oldLocation, persistanceLocation);				
			}
		}
		return persistanceLocation;
	}

	/**
	 * Copies the contents of "from" into "to", ignoring any exceptions that may occur.
	 * 
	 * @param from
	 * @param to
	 * @return true if the contents were copied.
	 */
	static boolean copy(File from, File to) {
		if (!from.exists() && !from.canRead()) {
			return false;
		}
		try {
			FileReader in = new FileReader(from);
			FileWriter out = new FileWriter(to);
			int c;

			while ((c = in.read()) != -1)
				out.write(c);

			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}

	}
}
