package com.sap.jvm.debugging.ui.swing.source;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkListener;

/**
 * This class manages all editors and the associated data structures in the
 * {@link SourceCodeView}.
 */
public final class SourceCodeViewAdministration {
	
	// internal state
	private final Map<String, JScrollPane> path2SourceView;
	private final Map<String, JScrollPane> class2DisassemblyView;
	private final Map<String, String> class2Path;
	private final Map<String, Set<String>> path2Classes;
	private final Map<JScrollPane, EditorType> view2Type;
	/**
	 * The id is the source path for SOURCE views and the class name for all other views.
	 * getSourcePath(Component) and getClassName both read this same map.
	 */
	private final Map<JScrollPane, String> view2Id;
	private final Map<JScrollPane, File> view2File;
	private final Map<JScrollPane, URL> view2Url;
	private final Map<JScrollPane, LinePainter> view2Painter;
	private final Map<JScrollPane, HyperlinkListener> view2Listeners;
	
	/**
	 * Creates a new {@link SourceCodeViewAdministration} object.
	 */
	public SourceCodeViewAdministration() {
		super();
		path2SourceView = new HashMap<String, JScrollPane>();
		class2DisassemblyView = new HashMap<String, JScrollPane>();
		class2Path = new HashMap<String, String>();
		path2Classes = new HashMap<String, Set<String>>();
		view2Type = new HashMap<JScrollPane, EditorType>();
		view2Id = new HashMap<JScrollPane, String>();
		view2File = new HashMap<JScrollPane, File>();
		view2Url = new HashMap<JScrollPane, URL>();
		view2Painter = new HashMap<JScrollPane, LinePainter>();
		view2Listeners = new HashMap<JScrollPane, HyperlinkListener>();
	}
	
	/**
	 * Indicates whether the specified view shows disassembly.
	 * 
	 * @param view the view to be tested.
	 * @return <code>true</code> if the specified view shows disassembly,
	 *         <code>false</code> otherwise.
	 */
	public boolean isDisassemblyView(final Component view) {
		// An unregistered view or a null view yields false, because get returns null.
		return view2Type.get(view) == EditorType.DISASSEMBLED_SOURCE;
	}

	/**
	 * Returns the {@link EditorType} of the specified view or <code>null</code>
	 * if the view is <code>null</code>.
	 * 
	 * @param view the view.
	 * @return the {@link EditorType} of the specified view or <code>null</code>
	 *         if the view is <code>null</code>.
	 * @throws IllegalArgumentException if the view is unknown.
	 */
	public EditorType getViewType(final Component view) {
		EditorType result = view2Type.get(view);
		// A null view passes through as a null result. Only a non-null view that was never
		// registered raises.
		if(result == null && view != null) {
			throw new IllegalArgumentException("View unknown: " + view);
		}
		return result;
	}

	/**
	 * Updates the {@link EditorType} of the specified view.
	 * 
	 * @param view the view.
	 * @param type the new {@link EditorType}.
	 */
	public void updateViewType(final Component view, final EditorType type) {
		// Only the type changes. path2SourceView and class2DisassemblyView keep the view under the
		// key it was registered with. A component that is not a JScrollPane throws
		// ClassCastException.
		view2Type.put((JScrollPane)view, type);
	}

	/**
	 * Returns the view that shows the specified source file or class
	 * file / class name, respectively.
	 * 
	 * @param path the source file.
	 * @param className the class file / class name.
	 * @return the view that shows the specified source file or class
	 *         file / class name, respectively.
	 */
	public Component getSourceView(final String path, final String className) {
		JScrollPane result;
		// If both a source view for the path and a disassembly view for the class exist, the
		// source view wins.
		if((result = path2SourceView.get(path)) != null) {
			return result;
		}
		return class2DisassemblyView.get(className);
	}
	
	/**
	 * Returns the {@link JEditorPane} of the specified view.
	 * 
	 * @param view the view for which the {@link JEditorPane}
	 *        shall be returned.
	 * @return the {@link JEditorPane} of the specified view.
	 */
	public JEditorPane getEditor(final Component view) {
		if(view == null) {
			return null;
		}
		// Assumes the viewport holds the JEditorPane placed there when the view was built. Any
		// other view component throws ClassCastException.
		return (JEditorPane)(((JScrollPane)view).getViewport().getView());
	}
	
	/**
	 * Registers a view. A view consists of a {@link JScrollPane} containing
	 * a {@link JEditorPane} that displays (disassembled) source code. In
	 * addition, the view has an associated {@link LinePainter} that paints
	 * the thread's current execution location in this view.
	 * 
	 * @param path the relative path of the source file.
	 * @param className the name of the class.
	 * @param component the view that shall be registered.
	 * @param type the view's {@link EditorType}.
	 * @param file the local {@link File} object (may be <code>null</code>).
	 * @param url the source code's {@link URL} (may be <code>null</code>).
	 * @param painter the {@link LinePainter} object (must be non-<code>null</code>).
	 */
	public void registerView(final String path, final String className, final Component component,
			final EditorType type, final File file, final URL url, final LinePainter painter) {
		JScrollPane pane = (JScrollPane)component;
		view2Type.put(pane, type);
		if(type == EditorType.SOURCE) {
			path2SourceView.put(path, pane);
			view2Id.put(pane, path);
		}
		else {
			// Non-source views are found and removed by class name, so a name must be given here.
			assert className != null;
			class2DisassemblyView.put(className, pane);
			view2Id.put(pane, className);
		}
		// For a source view registered without a class name, a class name is derived from the
		// path.
		registerClassMapping(path, className);
		// Null file and null url are not stored, so getSourceFiles and getSourceUrls return only
		// non-null entries.
		if(file != null) {
			view2File.put(pane, file);
		}
		if(url != null) {
			view2Url.put(pane, url);
		}
		view2Painter.put(pane, painter);
		// Re-registering a pane drops any hyperlink listener attached earlier.
		// registerHyperlinkListener must be called again afterwards.
		removeListener(pane);
	}
	
	/**
	 * Associates a class name with a source file, i.e., registers the name
	 * of a class to be known for the specified source file. If the class name
	 * is <code>null</code>, a class name will be synthesized.
	 * 
	 * @param className the class name (may be <code>null</code>).
	 * @param path the relative path of the source file for which the class
	 *        information shall be added.
	 */
	public void registerClassMapping(final String path, final String className) {
		String clazz = className;
		if(clazz == null) {
			// Derives the class name from the path, e.g. "com/foo/Bar.java" becomes "com.foo.Bar".
			// The path must then be non-null.
			clazz = path.replace('/', '.');
			if(clazz.endsWith(".java")) {
				clazz = clazz.substring(0, clazz.length() - ".java".length());
			}
		}
		if(clazz != null) {
			class2Path.put(clazz, path);
			Set<String> classes = path2Classes.get(path);
			if(classes == null) {
				classes = new HashSet<String>();
				path2Classes.put(path, classes);
			}
			classes.add(clazz);
		}
	}
	
	/**
	 * Associates a {@link HyperlinkListener} to a view. A {@link HyperlinkListener}
	 * will be only registered once for each view.
	 * 
	 * @param component the view to which the {@link HyperlinkListener}
	 *        shall be associated.
	 * @param listener the {@link HyperlinkListener} to be associated
	 *        to the view.
	 */
	public void registerHyperlinkListener(final Component component, final HyperlinkListener listener) {
		// Removing the old listener first keeps at most one listener per view.
		removeListener(component);
		JEditorPane editor = getEditor(component);
		if(editor != null) {
			view2Listeners.put((JScrollPane)component, listener);
			editor.addHyperlinkListener(listener);
		}
	}
	
	/**
	 * Removes the specified view from the {@link SourceCodeViewAdministration}.
	 * 
	 * @param component the view to be removed.
	 */
	public void deregisterView(final Component component) {
		JScrollPane pane = (JScrollPane)component;
		// An unknown view has a null type, so neither lookup map is touched for it.
		EditorType type = view2Type.remove(pane);
		String id = view2Id.remove(pane);
		if(type == EditorType.SOURCE){
			path2SourceView.remove(id);
		}
		else if(type == EditorType.DISASSEMBLED_SOURCE || type == EditorType.DECOMPILED_SOURCE) {
			class2DisassemblyView.remove(id);
		}
		view2File.remove(pane);
		view2Url.remove(pane);
		view2Painter.remove(pane);
		// Runs while the pane still holds its editor, so the listener can be detached from it.
		removeListener(pane); 
	}

	/**
	 * Returns all classes that are known to be associated to the specified
	 * source file.
	 * 
	 * @param pathWithUnit the relative path of the source file.
	 * @return all classes that are known to be associated to the specified
	 *         source file.
	 */
	public String[] getKnownClasses(String pathWithUnit) {
		Set<String> result = path2Classes.get(pathWithUnit);
		if(result == null) {
			result = Collections.emptySet();
		}
		// Returns a copy. The result is an empty array for a path with no known classes.
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Returns the relative path of the source file associated to the given
	 * class name.
	 * 
	 * @param className the class.
	 * @return the relative path of the source file associated to the given
	 *         class name.
	 */
	public String getSourcePath(final String className) {
		return class2Path.get(className);
	}
	
	/**
	 * Returns the relative path of the source file associated to the given
	 * view. The view must show the content of a source file, i.e., it must
	 * be of type {@link EditorType#SOURCE}.
	 * 
	 * @param view the view.
	 * @return the relative path of the source file associated to the given
	 *         view.
	 */
	public String getSourcePath(final Component view) {
		JScrollPane pane = (JScrollPane)view;
		// This is checked only with assertions enabled. Otherwise a non-source view returns its
		// class name.
		assert view2Type.get(pane) == EditorType.SOURCE;
		return view2Id.get(pane);
	}

	/**
	 * Returns the the name of the class associated to the given
	 * view. The view must show bytecode, i.e., it must
	 * be of type {@link EditorType#DISASSEMBLED_SOURCE} or
	 * {@link EditorType#DECOMPILED_SOURCE}.
	 * 
	 * @param view the view.
	 * @return the the name of the class associated to the given
	 *         view.
	 */
	public String getClassName(final Component view) {
		JScrollPane pane = (JScrollPane)view;
		assert view2Type.get(pane) == EditorType.DISASSEMBLED_SOURCE 
			|| view2Type.get(pane) == EditorType.DECOMPILED_SOURCE;
		return view2Id.get(pane);
	}

	/**
	 * Returns the list of local source files of all registered views.
	 * 
	 * @return list of local source files of all registered views.
	 */
	public List<File> getSourceFiles() {
		// A copy, holding only views that were registered with a non-null file.
		return new ArrayList<File>(view2File.values());
	}
	
	/**
	 * Returns the list of source URLs of all registered views.
	 * 
	 * @return list of source {@link URL}s of all registered views.
	 */
	public List<URL> getSourceUrls() {
		return new ArrayList<URL>(view2Url.values());
	}
	
	/**
	 * Updates the line painters of each registered pane of the
	 * {@link SourceCodeView}.
	 */
	public void updateLinePainters() {
		// registerView requires a non-null painter. A null entry would throw here.
		for( LinePainter painter : view2Painter.values() ) {
			painter.update();
		}
	}

	/**
	 * Returns the {@link LinePainter} of the specified view.
	 * 
	 * @param view the view for which the {@link LinePainter} shall be returned.
	 * @return the {@link LinePainter} of the specified view.
	 */
	public LinePainter getPainter(final Component view) {
		return view2Painter.get(view);
	}
	
	/**
	 * Removes the {@link HyperlinkListener} associated to the specified view.
	 * 
	 * @param component the view to which the {@link HyperlinkListener}
	 *        shall be removed.
	 */
	private void removeListener(final Component component) {
		// The mapping is dropped even when the editor can no longer be reached.
		HyperlinkListener listener = view2Listeners.remove(component);
		if(listener != null) {
			JEditorPane editor = getEditor(component);
			if(editor != null) {
				editor.removeHyperlinkListener(listener);
			}
		}
	}
}
