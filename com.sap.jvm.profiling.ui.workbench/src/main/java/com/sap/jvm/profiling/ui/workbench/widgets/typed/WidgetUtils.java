/*
 * Opens a profiling selection as source code, either in an editor or through the runtime's source
 * lookup manager. showSources dispatches on the selected object's type and first tries the
 * showTypeWithSource overloads. Those pull the source text, file name and line from the class
 * itself and open it read-only in the default text editor through SourceStorage and SourceInput.
 * Only when no source text is available, or the editor cannot be opened, does it fall back to
 * linking through the lookup manager with the session's configuration.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.sourcelookup.ProfilingSourceLookupManager;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Utility static methods to handle SWT only
 */
public final class WidgetUtils {

	// sourceManager helpers

	/**
	 * Show sources related to given raw selection, e.g MethodLocation or
	 * MethodObject.
	 * 
	 * @param rawTypeSelection
	 *            the selected object
	 * @param session
	 *            the profiling session whose configuration is used
	 * @return true if the selection type is supported and a source lookup manager exists
	 */
	public static boolean showSources(final Object rawTypeSelection, final ProfilingSession session) {
		// Without a source lookup manager nothing is attempted and false is returned, even for
		// supported selection types.
		final ProfilingSourceLookupManager mgr = ProfilingRuntime.getRuntime().getSourceLookupManager();
		if (mgr != null) {
			final Configuration cfg = ProfilingSessionManager.get().getProfilingConfiguration(session);
			if (rawTypeSelection instanceof MethodObject) {
				if (showTypeWithSource((MethodObject)rawTypeSelection)) {
					// nothing
				} else {
					mgr.linkToMethod(cfg, (MethodObject)rawTypeSelection);
				}
			} else if (rawTypeSelection instanceof ClassLoaderObject) {
				final ClassLoaderObject clazzLoader = (ClassLoaderObject)rawTypeSelection;
				// Bootstrap loaders and loaders without a class object have nothing to link to,
				// yet the method still returns true for them.
				if (!clazzLoader.isBootstrapClassLoader() && (clazzLoader.getClassObject() != null)) {
					mgr.linkToClass(cfg, clazzLoader.getClassObject());
				}
			} else if (rawTypeSelection instanceof ClassObject) {
				ClassObject clazz = (ClassObject)rawTypeSelection;
				// Array classes are reduced to their base class, so selecting an array type shows
				// the element type's source.
				if (clazz.isArrayClass()) {
					clazz = ((ArrayClassObject)clazz).getBaseClass();
				}
				// Source text found on the class takes precedence; primitive classes are never
				// passed to the lookup manager.
				if (showTypeWithSource(clazz)) {
					// nothing
				} else if (clazz.isPrimitive()) {
					// nothing
				} else {
					mgr.linkToClass(cfg, clazz);
				}
			} else if (rawTypeSelection instanceof MethodLocation) {
				final MethodLocation mLoc = (MethodLocation)rawTypeSelection;
				if (showTypeWithSource(mLoc)) {
					// nothing
				} else if (mLoc.getLineNumber() > 0) {
					mgr.linkToLine(cfg, mLoc.getMethod().getMethodClass(), mLoc.getLineNumber());
				} else {
					mgr.linkToMethod(cfg, mLoc.getMethod());
				}
			} else {
				return false;
			}
			// Returns true for every supported type, whether or not anything was actually shown.
			return true;
		}
		return false;
	}

	/**
	 * Returns true once the editor opened, even if no line could be selected. Returns false when
	 * there is no source text, no active page, or opening fails with PartInitException.
	 */
	private static boolean showTypeWithSource(final String source, final String file, final int line) {
		if (source != null) {
			// A missing file name becomes a placeholder, so the storage's name, path, hash and
			// equality never work on null.
			final SourceStorage storage = new SourceStorage(source, file == null ? "<unknown>" : file);
			final SourceInput input = new SourceInput(storage);
			final IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
			if (page != null) {
				try {
					final ITextEditor part = (ITextEditor)page.openEditor(input, "org.eclipse.ui.DefaultTextEditor");
					if (part != null) {
						final IDocument document = part.getDocumentProvider().getDocument(part.getEditorInput());
						if (document != null) {
							IRegion lineInfo = null;
							try {
								lineInfo = document.getLineInformation(line - 1);
							} catch (final BadLocationException ex) {
								lineInfo = null;
							}
							if (lineInfo != null) {
								// Selects the whole line, from its start offset over its full
								// length.
								part.selectAndReveal(lineInfo.getOffset(), lineInfo.getLength());
							}
						}
					}
					return true;
				} catch (final PartInitException ex) {
				}
			}
		}
		return false;
	}

	private static boolean showTypeWithSource(final MethodObject method) {
		final ClassObject clazz = method.getMethodClass();
		String source = null;
		String file = null;
		int line = 0;
		if (clazz instanceof NonArrayClassObject) {
			final NonArrayClassObject naco = (NonArrayClassObject)clazz;
			source = naco.getSourceCode();
			file = naco.getFilename();
			// A method is revealed at its definition line.
			line = method.getDefinitionLine();
		}
		return showTypeWithSource(source, file, line);
	}

	private static boolean showTypeWithSource(final MethodLocation methodLocation) {
		final ClassObject clazz = methodLocation.getMethod().getMethodClass();
		String source = null;
		String file = null;
		// The location's line is used even when the class has no source text, in which case it is
		// ignored.
		final int line = methodLocation.getLineNumber();
		if (clazz instanceof NonArrayClassObject) {
			final NonArrayClassObject naco = (NonArrayClassObject)clazz;
			source = naco.getSourceCode();
			file = naco.getFilename();
		}
		return showTypeWithSource(source, file, line);
	}

	private static boolean showTypeWithSource(final ClassObject clazz) {
		String source = null;
		String file = null;
		if (clazz instanceof NonArrayClassObject) {
			final NonArrayClassObject naco = (NonArrayClassObject)clazz;
			source = naco.getSourceCode();
			file = naco.getFilename();
		}
		// Zero means no particular line, and after the one-based adjustment it asks for a line
		// outside the document.
		return showTypeWithSource(source, file, 0);
	}

	private static class SourceInput implements IStorageEditorInput {

		private SourceStorage storage;

		SourceInput(final SourceStorage storage) {
			this.storage = storage;
		}

		/**
		 * The content lives in memory, so the input always exists.
		 */
		public boolean exists() {
			return true;
		}

		public ImageDescriptor getImageDescriptor() {
			return null;
		}

		public String getName() {
			return storage.getName();
		}

		public IPersistableElement getPersistable() {
			return null;
		}

		public IStorage getStorage() {
			return storage;
		}

		public String getToolTipText() {
			// The tooltip shows the full file name, while the editor title uses only its last
			// segment.
			return storage.file;
		}

		public <T> T getAdapter(final Class<T> adapter) {
			return null;
		}

		@Override
		public int hashCode() {
			return storage.hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj instanceof SourceInput) {
				return storage.equals(((SourceInput)obj).storage);
			}
			return false;
		}
	}

	private static class SourceStorage implements IStorage {

		private final String source;
		private final String file;

		SourceStorage(final String source, final String file) {
			this.source = source;
			this.file = file;
		}

		public InputStream getContents() {
			// Each call returns a fresh stream over the text encoded as UTF-8.
			return new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8));
		}

		public IPath getFullPath() {
			// Backslashes become forward slashes, so a Windows-style name still splits into path
			// segments.
			return new Path(file.replace('\\', '/'));
		}

		public <T> T getAdapter(final Class<T> adapter) {
			return null;
		}

		public String getName() {
			// Takes the text after the last separator of either kind. For example "src\\a/B.java"
			// gives "B.java", and a name without separators gives off -1, so the whole name.
			final int off = Math.max(file.lastIndexOf('\\'), file.lastIndexOf('/'));
			return file.substring(off + 1);
		}

		public boolean isReadOnly() {
			return true;
		}

		@Override
		public int hashCode() {
			// Combines both fields, matching equals, which compares source and file.
			return source.hashCode() ^ file.hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj instanceof SourceStorage) {
				final SourceStorage other = (SourceStorage)obj;
				return source.equals(other.source) && file.equals(other.file);
			}
			return false;
		}
	}
}
