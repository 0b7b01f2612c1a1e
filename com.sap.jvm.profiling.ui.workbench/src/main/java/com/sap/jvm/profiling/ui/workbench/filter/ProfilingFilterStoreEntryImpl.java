/*
 * Represents one node of a profiling filter tree. A node is a directory holding children, a class
 * or method filter holding a pattern, or a method parameter or definition entry holding a method
 * spec and a parameter index. Edits go through setters that refuse changes on read-only entries
 * and then push validity up the parent chain through updateValidity, so a directory's valid flag
 * is recomputed from its direct children when one changes by these paths. Conversion methods walk
 * the tree recursively: directories become wide filters over their children, and leaves become
 * parsed class or method filters or requested method parameters. Selection, copying, detaching and
 * pruning also recurse over the children list, which only the directory constructor allocates.
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import static com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType.ALL;
import static com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType.CLASS_FILTER;
import static com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType.DIRECTORY;
import static com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType.FILTERS;
import static com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType.METHOD_DEFINITION;
import static com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType.METHOD_FILTER;
import static com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType.METHOD_PARAMETER;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ProfilingFilterStoreEntryImpl implements ProfilingFilterStoreEntry, Serializable {

	private String name;

	private final EntryType type;

	private String filterPattern;

	/**
	 * For filters, whether the pattern parses; for directories, whether every direct child is
	 * valid; parameter and definition entries take it from the constructor.
	 */
	private boolean isValid;

	/**
	 * Only consulted for leaves; a directory's read-only state is derived from its subtree in
	 * isReadOnly().
	 */
	private boolean isReadOnly;

	private boolean isSelected;

	private String description;

	private String method;

	/**
	 * -1 marks a method definition; any other value makes the entry a method parameter (see the
	 * parameter constructor).
	 */
	private int parameterIndex;

	private MethodParameterIncludeType includeType;

	private String[] modifiers;

	private String parameterType;

	private boolean parameterStaticMethod;

	/**
	 * Set only by detach, so a detached copy keeps reporting the path it had in its original tree.
	 */
	private String path;

	private final ProfilingFilterStoreEntryImpl parent;

	/**
	 * Allocated only by the directory constructor; stays null for every other entry type.
	 */
	private ArrayList<ProfilingFilterStoreEntryImpl> children;

	@SuppressWarnings("unused")
	private ProfilingFilterStoreEntryImpl() {
		this.name = null;
		this.type = EntryType.CLASS_FILTER; // Just make the compiler happy;
		this.parent = null;
	}

	/**
	 * Create root or directory
	 */
	public ProfilingFilterStoreEntryImpl(final ProfilingFilterStoreEntryImpl parent, final String name, final String desciption) {
		this.name = name;
		this.type = DIRECTORY;
		this.description = desciption;
		this.parent = parent;
		this.children = new ArrayList<>();
		// An empty directory starts valid; addEntry recomputes this as children arrive.
		this.isValid = true;
	}

	public ProfilingFilterStoreEntryImpl(final ProfilingFilterStoreEntryImpl parent, final String name, final String pattern, final String desciption, final boolean isMethodFilter, final boolean isReadOnly) {
		this.name = name;
		this.type = isMethodFilter ? METHOD_FILTER : CLASS_FILTER;
		this.parent = parent;
		this.description = desciption;
		// Runs while isReadOnly is still false, so the pattern and its validity are stored;
		// assigning read-only first would make setFilterPattern skip the pattern.
		setFilterPattern(pattern);
		this.isReadOnly = isReadOnly;
	}

	public ProfilingFilterStoreEntryImpl(final ProfilingFilterStoreEntryImpl parent, final String name, final String desciption, final String method, final int index,
			final MethodParameterIncludeType includeType, final String[] modifiers, final String type, final boolean isStatic, final boolean isReadOnly,
			final boolean isValid) {
		this.name = name;
		// An index of -1 gives a method definition; any other index gives a method parameter
		// entry.
		this.type = index == -1 ? METHOD_DEFINITION : METHOD_PARAMETER;
		this.parent = parent;
		this.description = desciption;
		this.includeType = includeType;
		this.modifiers = modifiers;
		this.parameterType = type;
		this.isValid = isValid;
		this.parameterStaticMethod = isStatic;

		// As in the filter constructor, these setters run before isReadOnly is assigned so they
		// are not blocked; they leave the passed-in validity untouched.
		setMethod(method);
		setParameterIndex(index);
		this.isReadOnly = isReadOnly;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry#asClassFilter(com.sap.jvm.profiling.ProfilingSession)
	 */
	public ClassFilter asClassFilter(final ProfilingSession session) {
		// Handle special cases
		if (isMethodFilter()) {
			// Method filters can never have sub-classes -> return narrow filter
			return ClassFilter.createNarrow(name, new ClassFilter[0], false);
		}
		// Class filters parse their pattern against the session; a parse failure is logged and
		// falls back to an empty narrow filter instead of throwing.
		if (isClassFilter()) {

			try {
				return new ClassFilter(session, name, getFilterPattern());
			} catch (FilterParseException e) {
				ProfilingWorkbenchPlugin.getDefault().logError("Invalid filter", e);
				// Return the narrow filter for this node
				return ClassFilter.createNarrow(name, new ClassFilter[0], false);
			}
		}

		// Remaining entries are handled as directories: each child is converted recursively and
		// the results are combined into one wide filter, e.g. a directory with two class filters
		// yields a wide filter over those two.
		ClassFilter[] filters = new ClassFilter[children.size()];
		for (int i = 0; i < children.size(); i++) {
			filters[i] = children.get(i).asClassFilter(session);
		}
		return ClassFilter.createWide(name, filters, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry#asMethodFilter(com.sap.jvm.profiling.ProfilingSession)
	 */
	public MethodFilter asMethodFilter(final ProfilingSession session) {
		if (isMethodFilter()) {
			try {
				return new MethodFilter(session, name, getFilterPattern());
			} catch (FilterParseException e) {
				ProfilingWorkbenchPlugin.getDefault().logError("Invalid filter", e);
				// Return the narrow filter for this node
				return MethodFilter.createNarrow(name, new MethodFilter[0], false);
			}
		}
		// A class filter is converted first and then wrapped, so class patterns can be used where
		// a method filter is expected.
		if (isClassFilter()) {
			return new MethodFilter(asClassFilter(session), name);
		}

		MethodFilter[] filters = new MethodFilter[children.size()];
		for (int i = 0; i < children.size(); i++) {
			filters[i] = children.get(i).asMethodFilter(session);
		}
		return MethodFilter.createWide(name, filters, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry#asMethodParameter(com.sap.jvm.profiling.ProfilingSession)
	 */
	@Override
	public RequestedMethodParameter asMethodParameter(final ProfilingSession session) {

		if ((isMethodParameter() || isMethodDefinition())) {
			// Blanks are stripped from the spec, e.g. "foo(int, long)" becomes "foo(int,long)";
			// null modifiers become an empty list.
			String methodSpec = getMethod().replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
			return new RequestedMethodParameter(name, description, methodSpec, parameterIndex, includeType, modifiers == null ? Collections.<String> emptyList() : Arrays
					.asList(modifiers));
		} else if (isMethodFilter()) {
			// catch case for methods and ctors which should be profiled
			String methodSpec = filterPattern.replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// A method filter is sent as a whole-method request: index -1, with overwritten
			// methods included.
			return new RequestedMethodParameter(name, description, methodSpec, -1, MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
					modifiers == null ? Collections.<String> emptyList() : Arrays.asList(modifiers));
		}

		// Directories and class filters have no parameter form.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry#getChildren(com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType)
	 */
	@Override
	public ProfilingFilterStoreEntryImpl[] getChildren(final EntryType entryType) {
		assert isDirectory();
		List<ProfilingFilterStoreEntryImpl> result = new ArrayList<>();
		for (ProfilingFilterStoreEntryImpl entry : children) {
			// Directories and children whose type equals the requested one are kept; other leaves
			// pass only if they fall into the requested group. For example, FILTERS keeps class
			// and method filters, METHOD_PARAMETER keeps parameters, definitions and method
			// filters, and ALL keeps everything.
			if (entryType != entry.getType() && !entry.isDirectory()) {
				if (entryType == ALL || entryType == FILTERS && (entry.getType() == METHOD_FILTER || entry.getType() == CLASS_FILTER)
						|| entryType == METHOD_PARAMETER && (entry.getType() == METHOD_DEFINITION || entry.getType() == METHOD_FILTER)
						|| entryType == METHOD_DEFINITION && (entry.getType() == METHOD_PARAMETER || entry.getType() == METHOD_FILTER)) {
					// entry matches the requested type group, keep it
				} else {
					continue;
				}
			}

			result.add(entry);
		}

		return result.toArray(new ProfilingFilterStoreEntryImpl[result.size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry#getDescription()
	 */
	@Override
	public String getDescription() {
		// A missing description reads as an empty string, never null.
		return this.description == null ? "" : this.description; //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return this.name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry#getPath()
	 */
	@Override
	public String getPath() {
		if (path == null) {
			// Built from the parent chain when no path was cached: the root yields "", a child of
			// the root just its name, and deeper entries join with '/', e.g. root, then "A", then
			// "x" gives "A/x".
			return getParent() == null ? "" : getParent().getPath().length() == 0 ? getName() : getParent().getPath() + '/' + getName(); //$NON-NLS-1$
		} else
			return path;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry#getType()
	 */
	@Override
	public EntryType getType() {
		return this.type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry#isReadOnly()
	 */
	@Override
	public boolean isReadOnly() {
		// A directory counts as read-only as soon as any entry in its subtree is, which in turn
		// blocks renaming, re-describing or removing that directory.
		if (isDirectory()) {
			for (ProfilingFilterStoreEntry e : getChildren(ALL)) {
				if (e.isReadOnly()) {
					return true;
				}
			}

			return false;
		}

		return this.isReadOnly;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry#isSelected()
	 */
	@Override
	public boolean isSelected() {
		if (!this.isSelected)
			return false;

		return this.isSelected;
	}

	/**
	 * True when any leaf below this node is selected; for a leaf it is its own flag. Directory
	 * flags are ignored, so a directory cleared by a leafsOnly selection still reports its
	 * selected leaves.
	 */
	public boolean isPartialSelected() {
		return checkFolderPartialSelectionState(this);
	}

	private boolean checkFolderPartialSelectionState(final ProfilingFilterStoreEntryImpl dir) {

		if (!dir.isDirectory()) {
			// leaf: return own selection state
			return dir.isSelected;
		}

		for (final ProfilingFilterStoreEntryImpl e : dir.children) {
			if (checkFolderPartialSelectionState(e)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkFolderPartialSelectionState_old(final ProfilingFilterStoreEntryImpl dir) {

		// nothing to do if dir is not selected
		if (!dir.isSelected || !dir.isDirectory()) {
			return (false);
		}

		boolean anySelected = false;
		boolean allSelected = true;
		boolean noChildren = true;

		List<ProfilingFilterStoreEntryImpl> dirs = null;

		for (final ProfilingFilterStoreEntryImpl e : dir.children) {
			if (e.isDirectory()) {
				if (dirs == null) {
					dirs = new ArrayList<>();
				}
				dirs.add(e);
			} else {
				anySelected |= e.isSelected();
				allSelected &= e.isSelected();
				noChildren = false;
			}
		}

		// case: some but not all leafs of the directory are selected
		if (!allSelected && anySelected) {
			return true;
		}

		// handle sub-directories
		if (dirs != null) {

			boolean anyDirsSelected = false;
			boolean allDirsSelected = true;

			for (final ProfilingFilterStoreEntryImpl e : dirs) {
				if (checkFolderPartialSelectionState(e)) {
					return true;
				}
				anyDirsSelected |= e.isSelected();
				allDirsSelected &= e.isSelected();
			}

			if (noChildren) {
				// case: a directory without files was selected BUT not all where selected
				if (!allDirsSelected && anyDirsSelected) {
					return true;
				}
			} else {
				// case: there where some files in the dir
				if (allSelected && !allDirsSelected) {
					return true;
				}
				if (!anySelected && anyDirsSelected) {
					return true;
				}
				if (!anySelected && !anyDirsSelected) {
					return true;
				}
			}

		} else if (!noChildren && !anySelected) {
			// case: no dirs but the files there where unselected
			return true;
		}

		return false;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry#setSelection(boolean, boolean)
	 */
	@Override
	public void setSelection(final boolean selection, final boolean leafsOnly) {
		performSelection(selection, leafsOnly);
	}

	private void performSelection(final boolean selection, final boolean leafsOnly) {

		// With leafsOnly, directories are cleared while the leaves below take the requested state;
		// otherwise the whole subtree takes it, e.g. setSelection(true, true) selects every leaf
		// but no directory.
		if (isDirectory()) {
			this.isSelected = leafsOnly ? false : selection;
			for (final ProfilingFilterStoreEntryImpl child : this.children) {
				child.performSelection(selection, leafsOnly);
			}
		} else {
			this.isSelected = selection;
		}
	}

	@Override
	public ProfilingFilterStoreEntryImpl getParent() {
		return parent;
	}

	@Override
	public String getFilterPattern() {
		assert !isDirectory();
		return filterPattern;
	}

	@Override
	public boolean isDirectory() {
		return type == DIRECTORY;
	}

	@Override
	public boolean isClassFilter() {
		return type == CLASS_FILTER;
	}

	@Override
	public boolean isMethodFilter() {
		return type == METHOD_FILTER;
	}

	@Override
	public boolean isMethodParameter() {
		return type == METHOD_PARAMETER;
	}

	@Override
	public boolean isMethodDefinition() {
		return type == METHOD_DEFINITION;
	}

	public void setDescription(final String desciption) {
		assert desciption != null;
		if (!isReadOnly()) {
			this.description = desciption;
		}
	}

	public boolean setName(final String name) {
		if (isReadOnly()) {
			return false;
		}

		// Names are trimmed first, so " a " and "a" collide.
		final String newName = name.trim();

		// The root has no siblings, so any name is accepted.
		if (parent == null) {
			this.name = newName;
			return true;
		}

		// Keeping the current name must succeed before the sibling check, which would otherwise
		// find this entry itself.
		if (this.name.equals(newName)) {
			return true;
		}

		// Sibling names must be unique by exact, case-sensitive match; a clash rejects the rename
		// and keeps the old name.
		if (getParent() != null && getParent().containsName(newName)) {
			return false;
		}

		this.name = newName;
		return true;
	}

	public void setFilterPattern(final String pattern) {
		assert !isDirectory();
		assert pattern != null;

		// Only writable class and method filters accept a pattern; other types ignore the call.
		if (!isReadOnly() && (isClassFilter() || isMethodFilter())) {

			this.filterPattern = pattern;

			this.isValid = true;
			// Validity is whether the pattern parses with the parser for this filter kind; the
			// parent chain is then refreshed so directories reflect it.
			if (isMethodFilter()) {
				isValid = MethodFilter.getParseException(pattern) == null;
			} else {
				isValid = ClassFilter.getParseException(pattern) == null;
			}

			if (parent != null)
				parent.updateValidity();
		}
	}

	public void setMethod(final String method) {
		assert !isDirectory();
		assert method != null;

		// Applies only to parameter and definition entries; the parent chain is refreshed even
		// though isValid itself is not changed here.
		if (!isReadOnly() && (isMethodParameter() || isMethodDefinition())) {
			this.method = method;

			if (parent != null)
				parent.updateValidity();
		}
	}

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setParameterIndex(final int index) {
		assert !isDirectory();
		assert method != null;

		if (!isReadOnly() && (isMethodParameter() || isMethodDefinition())) {
			this.parameterIndex = index;

			if (parent != null)
				parent.updateValidity();
		}
	}

	@Override
	public int getParameterIndex() {
		return this.parameterIndex;
	}

	public void setParameterModifiers(final String[] modifiers) {
		assert !isDirectory();
		assert method != null;

		if (!isReadOnly() && isMethodParameter()) {
			this.modifiers = modifiers;
		}
	}

	@Override
	public String[] getParameterModifiers() {
		return this.modifiers;
	}

	@Override
	public MethodParameterIncludeType getParameterIncludeType() {
		return this.includeType;
	}

	public void setParameterType(final String type) {
		this.parameterType = type;
	}

	@Override
	public String getParameterType() {
		return this.parameterType;
	}

	public void setParameterStyticMethod(final boolean isStatic) {
		this.parameterStaticMethod = isStatic;
	}

	@Override
	public boolean getParameterStaticMethod() {
		return this.parameterStaticMethod;
	}

	public void setParameterIncludeType(final MethodParameterIncludeType includeType) {
		assert !isDirectory();
		assert isMethodParameter() || isMethodDefinition();

		this.includeType = includeType;
	}

	@Override
	public boolean isValid() {
		return this.isValid;
	}

	public void setValid(final boolean valid) {
		this.isValid = valid;
	}

	public FilterParseException getParseException() {
		String pattern;
		FilterParseException exception;

		// Only filter leaves marked invalid get an exception, and it is recomputed by reparsing
		// the stored pattern.
		if (isDirectory() || isValid || isMethodParameter() || isMethodDefinition()) {
			return null;
		}

		exception = null;
		pattern = filterPattern;

		if (isMethodFilter()) {
			exception = MethodFilter.getParseException(pattern);
		} else {
			exception = ClassFilter.getParseException(pattern);
		}

		return exception;
	}

	public void addEntry(final ProfilingFilterStoreEntryImpl entry) {
		assert isDirectory();
		assert !containsName(entry.name);
		this.children.add(entry);
		// Folds the new child's validity into this directory and its ancestors.
		updateValidity();
	}

	public void removeEntry(final ProfilingFilterStoreEntryImpl entry) {
		assert isDirectory();
		assert containsName(entry.name);
		// Read-only entries, including directories that contain one, are silently kept.
		// List.remove uses equals, which this class does not override, so the exact instance is
		// removed.
		if (!entry.isReadOnly()) {
			this.children.remove(entry);
			updateValidity();
		}
	}

	/**
	 * A directory is valid only if every direct child is, and the result is pushed up to the root,
	 * so one invalid filter marks all its ancestors invalid. Subdirectories are not recomputed
	 * here; only their stored flags are read.
	 */
	private void updateValidity() {
		assert isDirectory();

		this.isValid = true;
		for (final ProfilingFilterStoreEntryImpl child : children) {
			if (!child.isValid) {
				this.isValid = false;
				break;
			}
		}

		if (parent != null) {
			parent.updateValidity();
		}
	}

	/**
	 * Removes all children of the given child type from this entry, if this entry is a directory
	 * 
	 * @param childType
	 *            the {@link EntryType} to remove, or {@link EntryType#ALL} to remove all children, or {@link EntryType#FILTERS} to remove all children that are
	 *            {@link EntryType#CLASS_FILTER} or {@link EntryType#METHOD_FILTER}; {@link EntryType#DIRECTORY} removes nothing
	 */
	public void clear(final EntryType childType) {
		assert isDirectory();

		if (childType == DIRECTORY) {

			// Nothing to do

		} else if (childType == ALL) {

			this.children.clear();
			updateValidity();

		} else {

			// Other types prune recursively; see removeEntries.
			removeEntries(this, childType);

		}
	}

	/**
	 * Leaves matching the type, or for FILTERS any class or method filter, are removed whatever
	 * their read-only state. Subdirectories left empty afterwards are dropped too, e.g. clearing
	 * CLASS_FILTER from a folder holding only class filters removes the folder. Each directory's
	 * validity is recomputed on the way out.
	 */
	private void removeEntries(final ProfilingFilterStoreEntryImpl dir, final EntryType childType) {
		// Iterator.remove lets the list shrink during the walk without a
		// ConcurrentModificationException.
		final Iterator<ProfilingFilterStoreEntryImpl> i = dir.children.iterator();
		while (i.hasNext()) {
			final ProfilingFilterStoreEntryImpl entry = i.next();

			if (entry.isDirectory()) {

				removeEntries(entry, childType);
				if (entry.children.isEmpty()) {
					i.remove();
				}

			} else if (entry.getType() == childType || (childType == FILTERS && (entry.isClassFilter() || entry.isMethodFilter()))) {
				i.remove();
			}
		}
		dir.updateValidity();
	}

	/**
	 * Post-order: children are processed first, then a directory stays selected only if at least
	 * one direct child is still selected, so an empty directory is deselected. Leaves are not
	 * changed.
	 */
	void removeEmptySelectedDirs() {
		if (!isDirectory()) {
			return;
		}

		boolean anySelected = false;
		for (final ProfilingFilterStoreEntryImpl e : children) {
			e.removeEmptySelectedDirs();
			anySelected |= e.isSelected();
		}

		if (!anySelected) {
			this.isSelected = false;
		}
	}

	/**
	 * Checks if this directory contains an entry with the given name
	 */
	@Override
	public boolean containsName(final String name) {
		return getEntry(name) != null;
	}

	/**
	 * Returns the entry with the given name, if it exists in this directory
	 */
	@Override
	public ProfilingFilterStoreEntryImpl getEntry(final String name) {
		assert isDirectory();
		for (final ProfilingFilterStoreEntryImpl entry : this.children) {
			// Only direct children are searched, and the first exact, case-sensitive match wins.
			if (entry.getName().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Deep-clones this entry e.g. copies directories recursively and adds the duplicated entry or directory to the new parent entry
	 * 
	 * @param parent
	 *            the parent entry to add the new entry or directory
	 * @param name
	 *            the name of the new entry or directory
	 * @return the new entry (directory)
	 */
	public ProfilingFilterStoreEntryImpl copy(final ProfilingFilterStoreEntryImpl parent, final String name) {
		// The name collision is asserted here only for directories; leaf copies rely on the
		// assertion in addEntry.
		assert !isDirectory() || !parent.containsName(name);

		ProfilingFilterStoreEntryImpl result = null;

		if (!isDirectory()) {

			// Leaf copies are writable (read-only false) and share the same modifiers array
			// reference; parameter entries carry their validity over, while filter validity is
			// recomputed from the pattern.
			if ((isMethodParameter() || isMethodDefinition())) {
				result = new ProfilingFilterStoreEntryImpl(parent, name, this.description, this.method, this.parameterIndex, this.includeType, this.modifiers, this.parameterType,
						this.parameterStaticMethod, false, isValid);
			} else {
				result = new ProfilingFilterStoreEntryImpl(parent, name, this.filterPattern, this.description, isMethodFilter(), false);
			}
			parent.addEntry(result);
			result.setSelection(isSelected(), false);

		} else {

			// Children are copied into the new directory before it is attached, so the parent's
			// validity update sees the complete subtree; the directory's own selection flag is not
			// copied.
			result = new ProfilingFilterStoreEntryImpl(parent, name, this.description);
			for (final ProfilingFilterStoreEntry entry : this.children) {
				final ProfilingFilterStoreEntryImpl entryImpl = (ProfilingFilterStoreEntryImpl) entry;
				entryImpl.copy(result, entryImpl.getName());
			}
			parent.addEntry(result);
		}

		return result;

	}

	/**
	 * Creates a deep clone of this entry which is not included in a hierarchical structure
	 * 
	 * @return the deep clone of this entry
	 */
	@Override
	public ProfilingFilterStoreEntryImpl detach() {
		ProfilingFilterStoreEntryImpl result;
		// The copy has no parent and is not registered anywhere, though its subtree is still built
		// through copy.
		if (!isDirectory()) {
			if (isMethodParameter() || isMethodDefinition()) {
				result = new ProfilingFilterStoreEntryImpl(null, this.name, this.description, this.method, this.parameterIndex, this.includeType, this.modifiers, this.parameterType,
						this.parameterStaticMethod, false, isValid);
			} else {
				result = new ProfilingFilterStoreEntryImpl(null, this.name, this.filterPattern, this.description, isMethodFilter(), false);
			}

		} else {
			result = new ProfilingFilterStoreEntryImpl(null, this.name, this.description);
			for (final ProfilingFilterStoreEntry entry : this.children) {
				final ProfilingFilterStoreEntryImpl entryImpl = (ProfilingFilterStoreEntryImpl) entry;
				entryImpl.copy(result, entryImpl.getName());
			}
		}

		// Caches the original path, since with a null parent getPath would return ""; children of
		// the copy derive their paths from it, e.g. a detached "A/B" gives its child "x" the path
		// "A/B/x".
		result.path = getPath();

		return result;
	}

	/**
	 * Determines if this entry is contained in the given directory
	 * 
	 * @param parent
	 *            the parent directory entry
	 * @return true, if this entry is contained in the parent directory
	 */
	public boolean isContainedIn(final ProfilingFilterStoreEntry parent) {
		// Matches by identity and searches every descendant of parent depth-first.
		if (this == parent)
			return true;
		if (!parent.isDirectory())
			return false;

		for (final ProfilingFilterStoreEntry e : parent.getChildren(ALL)) {
			if (isContainedIn(e)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the depth of this entry, which is the distance this entry is away from the tree-root node, which is identified by the fact, that it has no parent
	 */
	public int getDepth() {
		// Counts parent links up to the root, e.g. the root is 0, its children 1 and their
		// children 2.
		int depth = 0;
		ProfilingFilterStoreEntryImpl curr = this.parent;
		while (curr != null) {
			depth++;
			curr = curr.parent;
		}
		return depth;
	}
}
