package com.sap.jvm.profiling.ui.sourcelookup;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.ui.ProfilingPlugin;
import com.sap.jvm.profiling.ui.ProfilingUIConstants;
import com.sap.jvm.profiling.ui.actions.ProfilingLaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationListener;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.SignatureHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.ui.sourcelookup.SourceLookupDialog;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.javaeditor.WorkingCopyManager;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Default implementation of the <code>ProfilingSourceLookupManager</code>
 * interface.
 * <p>
 * Profiling configurations are mapped to launch configurations whose source
 * lookup directors are used to find and open the sources of profiled classes
 * and methods. Source lookup directors are cached per launch configuration
 * and working copies registered for offline profiling configurations are
 * remembered separately.
 * </p>
 */
public class ProfilingSourceLookupManagerImpl implements
        ProfilingSourceLookupManager, ILaunchConfigurationListener,
        ConfigurationListener {

    /**
     * The launch manager.
     */
    private ILaunchManager manager;

    /**
     * Registers this instance as launch configuration and profiling
     * configuration listener.
     */
    public ProfilingSourceLookupManagerImpl() {
        // From construction onward, the caches follow launch configuration changes and removals of
        // profiling configurations.
        this.manager = ProfilingPlugin.getDefault().getLaunchManager();
        this.manager.addLaunchConfigurationListener(this);
        ProfilingRuntime.getRuntime().getProfilingConfigurationManager()
                .addConfigurationListener(this);
    }

    /**
     * Links a certain configuration to the implementor of the object's class.
     * 
     * @param conf
     *            The profiling configuration used within the linking process.
     * @param clazz
     *            The class to be linked.
     */
    public void linkToClass(Configuration conf, ClassObject clazz) {
        ILaunchConfiguration cfg = getLaunchConfiguration(conf);
        // Without a launch configuration nothing is shown.
        if (cfg != null) {
            showSources(cfg, clazz);
        }
    }

    /**
     * Links a certain line to a profiling configuration.
     * 
     * @param conf
     *            The profiling configuration used within the linking process.
     * @param clazz
     *            The class the line is located in.
     * @param line
     *            The line that should be linked to.
     */
    public void linkToLine(Configuration conf, ClassObject clazz, int line) {
        ILaunchConfiguration cfg = getLaunchConfiguration(conf);
        if (cfg != null) {
            ShownTypeResult source = showSources(cfg, clazz);
            if (source != null) {
                // The opened editor is expected to be an ITextEditor.
                ITextEditor editor = (ITextEditor) source.editor;
                IDocumentProvider provider = editor.getDocumentProvider();
                IDocument document = provider.getDocument(editor
                        .getEditorInput());
                try {
                    // Lines are counted from 1 and offsets from 0, so line 10 is read with
                    // getLineOffset(9). Line 0, or a line beyond the end of the document, raises
                    // BadLocationException, and the editor stays where it opened.
                    int start = document.getLineOffset(line - 1);
                    // A length of 0 places the caret at the start of the line without selecting
                    // any text.
                    editor.selectAndReveal(start, 0);
                } catch (BadLocationException e) {
                    // Do nothing, the line just wont jump to the wanted
                    // location...
                }
            }
        }
    }

    /**
     * Links a certain method to a profiling configuration.
     * 
     * @param conf
     *            The profiling configuration used within the linking process.
     * @param method
     *            The method to be linked.
     */
    public void linkToMethod(Configuration conf, MethodObject method) {
        ILaunchConfiguration cfg = getLaunchConfiguration(conf);
        try {
            if (cfg != null) {
                ShownTypeResult source = showSources(cfg, method
                        .getMethodClass());
                // Without a type nothing is revealed, but the editor opened for the class stays
                // open.
                if (source != null && source.type != null) {
                    IJavaElement element = null;
                    for (IMethod m : source.type.getMethods()) {
                        if (m.getElementName().equals(
                                getProfilingMethodName(method))) {
                            if (m.isBinary()) {
                                // Binary methods are matched on name plus a signature prefix
                                // rather than on full equality.
                                if (m.getSignature().startsWith(
                                        getProfilingSignature(method))) {
                                    element = m;
                                    break;
                                }
                            } else {
                                /*
                                 * The method is referenced by source and its
                                 * signature may contain unresolved or generic
                                 * types, so only the parameter type names are
                                 * compared.
                                 */
                                String srcSignature = m.getSignature();
                                if (compareUnresolvedSignatureTypes(
                                        srcSignature,
                                        getProfilingSignature(method))) {
                                    element = m;
                                    break;
                                }
                            }
                        }
                    }
                    // If no method matches, the editor stays at the class.
                    if (element != null) {
                        JavaUI.revealInEditor(source.editor, element);
                    }
                }
            }
        } catch (Exception exp) {
            // Any failure, including Java model errors raised while reading methods or signatures,
            // is logged instead of propagated.
            Trace.error(exp.getMessage(), exp);
        }
    }

    /**
     * Opens the sources of the given class using the source lookup of the
     * given launch configuration and reveals the class in the editor.
     * 
     * @param cfg
     *            The launch configuration to be looked up.
     * @param clazz
     *            The class to be referred by the launch configuration.
     * @return The shown type and editor, or <code>null</code> if nothing
     *         could be shown.
     */
    private ShownTypeResult showSources(ILaunchConfiguration cfg,
            ClassObject clazz) {
        if (cfg == null) {
            return null;
        }
        AbstractSourceLookupDirector sourceDir = getSourceDirector(cfg);
        if (sourceDir != null) {
            Object searchResult = findClassInSource(sourceDir, clazz);
            IEditorPart editor = showInJavaEditor(searchResult);
            if (editor == null) {
                /*
                 * Show a source lookup dialog if the selected class couldn't be
                 * found within the sources or classes
                 */
                SourceLookupDialog dlg = new SourceLookupDialog(
                        ProfilingWorkbenchPlugin.getShell(), sourceDir);
                dlg.setBlockOnOpen(true);
                // setBlockOnOpen(true) makes open() return only after the dialog closes. After OK
                // the lookup is repeated with the containers the user edited in the director. The
                // dialog reappears until the class is found or the user cancels, and cancelling
                // returns null.
                if (Window.OK == dlg.open()) {
                    return showSources(cfg, clazz);
                }
            } else {
                /*
                 * Highlight the corresponding editor if a IType could be found
                 * within the working copy!
                 */
                IEditorInput editorInput = editor.getEditorInput();
                // Without an editor input nothing is returned, even though an editor was opened.
                if (editorInput == null) {
                    return null;
                }
                IJavaElement je = JavaUI.getEditorInputJavaElement(editorInput);
                // Three ways to resolve the input are tried in order: the Java element of the
                // input, the working copy, and then the working copy from the internal
                // WorkingCopyManager called with false.
                Object o = je != null ? je : JavaUI.getWorkingCopyManager()
                        .getWorkingCopy(editorInput);
                if (o == null) {
                    o = ((WorkingCopyManager) JavaUI.getWorkingCopyManager())
                            .getWorkingCopy(editorInput, false);
                }

                IType type = null;
                if (o instanceof ICompilationUnit) {
                    type = findClass(clazz.getFullName(),
                            (ICompilationUnit) o);
                } else if (o instanceof IClassFile) {
                    try {
                        /*
                         * Note: Searching for the given clazz is not supported
                         * for class-files, the type of the class file is used.
                         */
                        type = ((IClassFile) o).getType();
                    } catch (Exception e) {
                        // A JavaModelException leaves type null, and the editor is still returned
                        // without revealing a type. Any other exception is rethrown unchecked.
                        if (!(e instanceof JavaModelException)) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                if (type != null) {
                    JavaUI.revealInEditor(editor, (IJavaElement) type);
                }
                // The result is returned even without a type. linkToLine needs only the editor,
                // while linkToMethod also needs the type.
                return new ShownTypeResult(type, editor);
            }
        }
        return null;
    }

    /**
     * Finds the class within within the <code>ICompilationUnit</code>.
     * <p>
     * Searches the type hierarchy if clazz is an anonymous or explicitly
     * declared inner class; otherwise <code>findPrimaryType()</code> is used.
     * </p>
     * 
     * @param clazz
     *            The full name of the class that should be referenced within
     *            the given unit.
     * @param cUnit
     *            The unit the class should be found in.
     * 
     * @return The related <code>IType</code> if a valid <code>IType</code> was
     *         found, otherwise <code>null</code>.
     */
    private IType findClass(String clazz, ICompilationUnit cUnit) {
        /*
         * Note: if clazz contains a '$', it is an anonymous or an explicitly
         * declared inner class!
         */
        if (clazz.indexOf('$') > 0) {
            try {
                // findInHierarchy ignores the name and the counter when called on a compilation
                // unit, so null is passed for both. A '$' at the first position does not count as
                // nesting.
                return findInHierarchy(null, clazz, cUnit, null);
            } catch (JavaModelException e) {
                return null;
            }
        }
        // For top-level classes the primary type is the one named like the file, and it can be
        // null.
        return cUnit.findPrimaryType();
    }

    /**
     * Helper for searching inner types.
     * 
     * @param className
     *            The class name that was built so far.
     * @param classToFind
     *            The name of the class to be looked after.
     * @param element
     *            The element to be searched for as possible match.
     * @param typeDepth
     *            Number of the next anonymous class at the current level.
     * @return The found type or <code>null</code> if no type could be found.
     * @throws JavaModelException
     */
    private IType findInHierarchy(String className, String classToFind,
            Object element, int[] typeDepth) throws JavaModelException {
        /*
         * Build the class name according to the element type and search the
         * child elements recursively.
         */
        IType result = null;
        if (element instanceof ICompilationUnit) {
            // getAllTypes() also returns member types, whose fully qualified names already contain
            // '$'. A nested type can therefore be matched through its own name as well as through
            // its outer type.
            for (IType type : ((ICompilationUnit) element).getAllTypes()) {
                /* Anonymous types are numbered starting at 1 */
                int[] idx = { 1 };
                // The type taken from the unit is never compared itself; only its children are.
                // This search can therefore only match names that contain a '$'.
                for (IJavaElement e : type.getChildren()) {
                    result = findInHierarchy(type.getFullyQualifiedName(),
                            classToFind, e, idx);
                    if (result != null) {
                        return result;
                    }
                }
            }
        } else if (element instanceof IField) {
            // Field initializers add no name segment either, and they share the enclosing type's
            // counter with its methods.
            for (IJavaElement e : ((IField) element).getChildren()) {
                result = findInHierarchy(className, classToFind, e, typeDepth);
                if (result != null) {
                    return result;
                }
            }
        } else if (element instanceof IType) {
            IType type = (IType) element;
            // An anonymous type has an empty element name, so it is named by the counter of its
            // enclosing level, which is then advanced. In class a.B the first anonymous type
            // becomes a.B$1 and the next a.B$2, while a named member C becomes a.B$C. Numbers are
            // handed out in the order getChildren() returns the elements.
            String typeName = type.getElementName().length() > 0 ? className
                    + "$" + type.getElementName() : className + "$"
                    + typeDepth[0]++;
            if (typeName.equals(classToFind)) {
                return type;
            }
            /* Anonymous types are numbered starting at 1 */
            int[] idx = { 1 };
            for (IJavaElement e : ((IType) element).getChildren()) {
                result = findInHierarchy(typeName, classToFind, e, idx);
                if (result != null) {
                    return result;
                }
            }
        } else if (element instanceof IMethod) {
            /*
             * Note: Methods may contain local and anonymous types.
             */
            for (IJavaElement e : ((IMethod) element).getChildren()) {
                // Methods add no name segment and pass the caller's counter on. Anonymous types in
                // different methods of one class therefore share one sequence.
                result = findInHierarchy(className, classToFind, e, typeDepth);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Holds the type and the editor that were shown for a class.
     */
    private static class ShownTypeResult {
        IType type;
        IEditorPart editor;

        ShownTypeResult(IType type, IEditorPart editor) {
            this.type = type;
            this.editor = editor;
        }

    }

    /**
     * Resolves the internal class name to the corresponding local path within
     * the source path containers.
     * 
     * @param clazz
     *            The internal type to be resolved.
     * 
     * @return The object that coincides with the given type if it was found
     *         within the known source path containers.
     */
    private Object findClassInSource(ISourceLookupDirector sourceDir,
            ClassObject clazz) {
        String className = clazz.getFullName().replace('.', '/');
        // Search order for "a.b.C$D": first "a/b/C$D.java" in every container, then "a/b/C.java",
        // then "a/b/C$D.class". Sources therefore win over class files in any container, and
        // within one pass the first container with a hit wins.
        for (ISourceContainer c : sourceDir.getSourceContainers()) {
            try {
                Object[] os = c.findSourceElements(className + ".java");
                // Only the first element found is used. An empty array moves the search on to the
                // next container.
                for (Object o : os) {
                    return o;
                }
            } catch (CoreException e) {
                Trace.warn("The source lookup in the source files failed!", e);
                // A failing container is logged and skipped, so it cannot stop the search in the
                // others.
                continue;
            }
        }
        /*
         * If the class is a nested class, search is being continued using the
         * top level class name.
         */
        if (className.indexOf('$') != -1) {
            // The name is cut at the first '$', so a class nested at any depth still leads to its
            // top-level source file.
            String baseClassName = className.substring(0,
                    className.indexOf('$'))
                    + ".java";
            for (ISourceContainer c : sourceDir.getSourceContainers()) {
                try {
                    Object[] os = c.findSourceElements(baseClassName);
                    for (Object o : os) {
                        return o;
                    }
                } catch (CoreException e) {
                    Trace.warn(
                            "The source lookup in the source files failed!", e);
                    continue;
                }
            }
        }
        /*
         * If no java file was found within the source directory, try to find a
         * given class-file!
         */
        for (ISourceContainer c : sourceDir.getSourceContainers()) {
            try {
                // Class files are looked up with the full nested name, since each nested class has
                // its own class file.
                Object[] os = c.findSourceElements(className + ".class");
                for (Object o : os) {
                    return o;
                }
            } catch (CoreException e) {
                Trace.warn("The source lookup in the class files failed!", e);
            }
        }

        return null;
    }

    /**
     * Shows a given object that has been found during a search process within
     * the source containers.
     * 
     * @param searchResult
     *            The result the selection has to be shown for.
     * @return The opened editor or <code>null</code> if no valid editor was
     *         opened.
     */
    private IEditorPart showInJavaEditor(Object searchResult) {
        // A null result yields null, which makes showSources offer the source lookup dialog.
        if (searchResult == null) {
            return null;
        }
        IEditorPart result = null;
        try {
            if (searchResult instanceof IJavaElement) {
                result = JavaUI.openInEditor((IJavaElement) searchResult);
            } else if (searchResult instanceof IFile) {
                IWorkbenchPage page = ProfilingWorkbenchPlugin
                        .getActiveWorkbenchPage();
                // Without an active page the error is logged and null is returned.
                if (page == null) {
                    throw new Exception(
                            "There is no active page for showing the sources!");
                }
                result = IDE.openEditor(page, (IFile) searchResult, true);
            } else if (searchResult instanceof IStorage) {
                IWorkbenchPage page = ProfilingWorkbenchPlugin
                        .getActiveWorkbenchPage();
                if (page == null) {
                    throw new Exception(
                            "There is no active page for showing the sources!");
                }
                // Storages are opened in the Java compilation unit editor, chosen by its id and
                // wrapped in the input class below.
                result = IDE
                        .openEditor(page, new StorageEditorInput(
                                (IStorage) searchResult),
                                "org.eclipse.jdt.ui.CompilationUnitEditor");
            } else {
                // Results of any other kind are logged and null is returned.
                throw new Exception("Unknown source storage ->"
                        + searchResult.getClass().getCanonicalName());
            }
        } catch (Exception e) {
            Trace.warn("Invalid selection to be shown in the Java-Editor ("
                    + searchResult.getClass().toString() + ")", e);
        }
        return result;
    }

    /**
     * Inner class for editor input.
     */
    class StorageEditorInput extends PlatformObject implements
            IStorageEditorInput {

        /**
         * Storage for this input.
         */
        private IStorage fStorage;

        /**
         * Constructor for StorageEditorInput.
         * 
         * @param storage
         */
        public StorageEditorInput(IStorage storage) {
            super();
            fStorage = storage;
        }

        /*
         * (non-Javadoc) Method declared on IStorageEditorInput.
         */
        public IStorage getStorage() {
            return fStorage;
        }

        /*
         * (non-Javadoc) Method declared on IEditorInput.
         */
        public ImageDescriptor getImageDescriptor() {
            return null;
        }

        /*
         * (non-Javadoc) Method declared on IEditorInput.
         */
        public String getName() {
            return getStorage().getName();
        }

        /*
         * (non-Javadoc) Method declared on IEditorInput.
         */
        public IPersistableElement getPersistable() {
            // A null persistable means the editor is not restored in a later session.
            return null;
        }

        /*
         * (non-Javadoc) Method declared on IEditorInput.
         */
        public String getToolTipText() {
            return getStorage().getFullPath().toOSString();
        }

        /*
         * (non-Javadoc) Method declared on Object.
         */
        public boolean equals(Object object) {
            // Equality and hash code follow the storage, so opening the same storage again can
            // reuse its editor.
            return (object instanceof StorageEditorInput)
                    && getStorage().equals(
                            ((StorageEditorInput) object).getStorage());
        }

        /*
         * (non-Javadoc) Method declared on Object.
         */
        public int hashCode() {
            return getStorage().hashCode();
        }

        /*
         * (non-Javadoc) Method declared on IEditorInput.
         */
        public boolean exists() {
            // Existence is checked on the local file at the storage's full path.
            return fStorage.getFullPath().toFile().exists();
        }
    }

    /**
     * Get a <code>ISourceLookupDirector</code> for a given
     * <code>ILaunchConfiguration</code>.
     * 
     * @param cfg
     * @return The determined object or <code>null</code> if no valid director
     *         could be found.
     */
    private AbstractSourceLookupDirector getSourceDirector(
            ILaunchConfiguration cfg) {
        // Directors are built lazily on first use. Types that get no director leave nothing in the
        // cache, so the build is attempted again on every call and null is returned.
        if (!lookupCache.containsKey(cfg)) {
            launchConfigurationChanged(cfg);
        }
        return lookupCache.get(cfg);
    }

    /**
     * Get a actual <code>ILaunchConfiguration</code> for a given
     * <code>Configuration</code>.
     * 
     * @param conf
     *            The <code>Configuration</code> the launch configuration is
     *            retrieved from.
     * @return The actual launch configuration or <code>null</code> if no
     *         matching launch configuration could be found.
     */
    private ILaunchConfiguration getLaunchConfiguration(Configuration conf) {
        // A working copy registered for this profiling configuration takes precedence over the
        // lookup by type and name.
        ILaunchConfiguration cfg = getConfiguration(conf);
        if (cfg != null) {
            /*
             * Return the launch configuration remembered for the profiling
             * configuration.
             */
            return cfg;
        }
        ILaunchConfigurationType type = null;
        // The profiling configuration type selects the launch configuration type. The launch
        // configuration is then the first one of that type whose name equals conf.getName().
        switch (conf.getType()) {
        case LOCAL:
            type = manager
                    .getLaunchConfigurationType(ProfilingUIConstants.LOCAL_CONFIGURATION_TYPE_ID);
            break;
        case JUNIT:
            type = manager
                    .getLaunchConfigurationType("org.eclipse.jdt.junit.launchconfig");
            break;
        case PDE:
            type = manager
                    .getLaunchConfigurationType("org.eclipse.pde.ui.RuntimeWorkbench");
            break;
        case PDEJUNIT:
            type = manager
                    .getLaunchConfigurationType("org.eclipse.pde.ui.JunitLaunchConfig");
            break;
        case ONLINE:
            type = manager
                    .getLaunchConfigurationType("com.sap.jvm.profiling.ui.launching.OnlineProfilingLaunchConfigurationType");
            break;
        case OFFLINE:
            type = manager
                    .getLaunchConfigurationType("com.sap.jvm.profiling.ui.launching.OfflineAnalysisLaunchConfigurationType");
            break;
        case OSGI:
            type = manager
                    .getLaunchConfigurationType("org.eclipse.pde.ui.EquinoxLauncher");
            break;
        case NW_CLOUD:
            type = manager.getLaunchConfigurationType("com.sap.core.tools.eclipse.server.local.launch");
            break;
        case HANA_CLOUD:
            type = manager.getLaunchConfigurationType("com.sap.jvm.profiling.ui.launching.CloudProfilingLaunchConfigurationType");
        default:
            break;
        }
        String errMsg = null;
        if (type != null) {
            try {
                for (ILaunchConfiguration c : manager
                        .getLaunchConfigurations(type)) {
                    if (c.getName().equals(conf.getName())) {
                        return c;
                    }
                }
            } catch (CoreException e) {
                errMsg = e.getMessage();
            }
        }
        // This line is reached both when the type is unknown and when no launch configuration of
        // that type has the name.
        Trace.warn("The type of the configuration: <" + conf.getDisplayName()
                + "> could not be determined!"
                + (errMsg != null ? " ERR: " + errMsg : ""));
        return null;
    }

    /**
     * Get the profiling method name for a given <code>MethodObject</code>.
     * 
     * @return The profiling method name.
     */
    private String getProfilingMethodName(MethodObject method) {
        // Constructors are reported as <init>, while source methods carry the class name. For a
        // class named Outer$Inner the text after the first '$', Inner, is used; a name without '$'
        // is used whole.
        String name = method.getName();
        if (name.equals("<init>")) {
            int idx = method.getMethodClass().getName().indexOf('$');
            name = idx != -1 ? method.getMethodClass().getName().substring(
                    ++idx) : method.getMethodClass().getName();
        }
        return name;
    }

    /**
     * Get the profiling method signature for a given <code>MethodObject</code>.
     * 
     * @return The profiling signature.
     */
    private String getProfilingSignature(MethodObject method) {
        return SignatureHelper.toInternalSignature("("
                + method.getSignature() + ")" + method.getReturnType());
    }

    /**
     * Try to compare a unresolved internal signature that may refer to a
     * problematic type (originally written as generic type, resolved by the
     * compiler).
     * 
     * @param eclSignature
     *            The signature from the eclipse <code>IMethod</code>.
     * @param prfSignaure
     *            The signature from the profiling <code>MethodObject</code>.
     * @return <code>true</code> if all parameters are equal, otherwise
     *         <code>false</code>.
     */
    private boolean compareUnresolvedSignatureTypes(String eclSignature,
            String prfSignaure) {
        // The profiling signature must start with '(' and contain ')'. Only its parameter part is
        // split at ';'.
        String[] prfTypes = prfSignaure.substring(1,
                prfSignaure.indexOf(')')).split(";");
        // Type arguments are removed bracket by bracket, from the innermost pair outward.
        // "(QList<QString;>;QString;)V" becomes "(QList;QString;)V" and yields the parameter names
        // QList and QString. String.split drops trailing empty strings, so the final ';' adds no
        // element.
        String cmpSignature = eclSignature;
        String prevSignature;
        do {
            prevSignature = cmpSignature;
            cmpSignature = cmpSignature.replaceAll("<[^<>]*>", "");
        } while (!cmpSignature.equals(prevSignature));
        String[] eclTypes = cmpSignature
                .substring(1, cmpSignature.indexOf(')'))
                .split(";");
        // Parameter lists of different length never match.
        if (prfTypes.length == eclTypes.length) {
            for (int i = 0; i < prfTypes.length; i++) {
                String eclType = eclTypes[i].trim().replace('.', '/');
                // A leading Q marks an unresolved source type and is stripped, also after a single
                // '['. Dots become slashes so that a qualified source name can match the internal
                // form.
                eclType = eclType.startsWith("Q") ? eclType.substring(1)
                        : eclType.startsWith("[Q") ? eclType.substring(2)
                                : eclType;
                // A suffix match lets the simple name String match a profiling type such as
                // Ljava/lang/String.
                if (!prfTypes[i].trim().endsWith(eclType)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /*
     * ================ LaunchConfigurationListener implementation
     * ================
     */

    /**
     * Cache a <code>ISourceLookupDirector</code> for a given
     * <code>ILaunchConfiguration</code>.
     */
    private Map<ILaunchConfiguration, AbstractSourceLookupDirector> lookupCache = new HashMap<ILaunchConfiguration, AbstractSourceLookupDirector>();

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationChanged
     * (org.eclipse.debug.core.ILaunchConfiguration)
     */
    public void launchConfigurationChanged(final ILaunchConfiguration cfg) {
        try {
            // If the type cannot be read, nothing is cached for the configuration.
            String typeId = cfg.getType().getIdentifier();
            // Only these four launch configuration types get a director. For any other type,
            // including the JUnit and PDE types mapped in getLaunchConfiguration, showSources does
            // nothing.
            if (typeId
                    .equals("com.sap.jvm.profiling.ui.launching.OnlineProfilingLaunchConfigurationType")
                    || typeId.equals(ProfilingUIConstants.LOCAL_CONFIGURATION_TYPE_ID)
                    || typeId
                            .equals("com.sap.jvm.profiling.ui.launching.OfflineAnalysisLaunchConfigurationType") ||
                    typeId
                    .equals("com.sap.jvm.profiling.ui.launching.CloudProfilingLaunchConfigurationType")) {
                AbstractSourceLookupDirector sourceLocator = new ProfilingSourceLookupDirector();
                sourceLocator
                        .setSourcePathComputer(manager
                                .getSourcePathComputer("org.eclipse.jdt.launching.sourceLookup.javaSourcePathComputer"));

                try {
                    String locatorMemento = cfg.getAttribute(
                            ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO,
                            (String) null);
                    // Without a stored memento the default containers of the configuration are
                    // used; otherwise the containers saved with the configuration are restored.
                    if (locatorMemento == null) {
                        sourceLocator.initializeDefaults(cfg);
                    } else {
                        sourceLocator.initializeFromMemento(locatorMemento,
                                cfg);
                    }
                    // A successful rebuild replaces the cached director. If initialization fails,
                    // the previous director for this configuration stays in the cache.
                    lookupCache.put(cfg, sourceLocator);
                } catch (CoreException e) {
                    Trace.warn(
                            "The source locator for the configuration <"
                                    + cfg.getName()
                                    + "> could not be initialized!", e);
                }
            }
        } catch (CoreException e) {
            /*
             * Catch block intentionally empty!
             */
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.ILaunchConfigurationListener
     * #launchConfigurationAdded(org.eclipse.debug.core.ILaunchConfiguration)
     */
    public void launchConfigurationAdded(ILaunchConfiguration configuration) {
        // Intentionally empty!
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.ILaunchConfigurationListener
     * #launchConfigurationRemoved
     * (org.eclipse.debug.core.ILaunchConfiguration)
     */
    public void launchConfigurationRemoved(ILaunchConfiguration configuration) {
        // If the configuration is used again, the next lookup rebuilds its director.
        lookupCache.remove(configuration);
    }

    /*
     * ======================= Methods specific for the Offline profiling
     * configuration
     * =======================
     */

    /**
     * Maps all <code>ILaunchConfigurationWorkingCopy</code> to
     * <code>Configurations</code>.
     * <p>
     * This is necessary, because the sources of offline profiling
     * configurations are looked up using these working copies.
     */
    private Map<ILaunchConfigurationWorkingCopy, Configuration> offlineConfigurationCache = new HashMap<ILaunchConfigurationWorkingCopy, Configuration>();

    /**
     * Inserts a <code>ILaunchConfigurationWorkingCopy</code> into the cache.
     * 
     * @param copy
     *            The copy to be inserted.
     */
    public void insertCfgWorkingCopy(ILaunchConfigurationWorkingCopy copy) {
        synchronized (offlineConfigurationCache) {
            // A new working copy is stored without a profiling configuration. Because
            // getConfiguration compares by identity, the copy matches no configuration until
            // updateCfgWorkingCopy assigns one.
            offlineConfigurationCache.put(copy, null);
        }
    }

    /**
     * Assigns the profiling configuration to a working copy that is already
     * contained in the cache.
     * 
     * @param copy
     *            The copy to be referred to.
     * @param prfCfg
     *            The profiling configuration that was used for the creation of
     *            the launch configuration copy.
     */
    public void updateCfgWorkingCopy(ILaunchConfiguration copy,
            Configuration prfCfg) {
        synchronized (offlineConfigurationCache) {
            // Only copies inserted earlier are assigned; any other copy is ignored.
            if (offlineConfigurationCache.containsKey(copy)) {
                offlineConfigurationCache.put(
                        (ILaunchConfigurationWorkingCopy) copy, prfCfg);
            }
        }
    }

    /**
     * Get the an <code>ILaunchConfiguration</code> for a given
     * <code>Configuration</code> from the remembered working copies.
     * 
     * @param cfg
     *            The profiling configuration the launch configuration should be
     *            looked up for.
     * @return The related launch configuration or <code>null</code> if no valid
     *         launch configuration could be found.
     */
    private ILaunchConfiguration getConfiguration(Configuration cfg) {
        ILaunchConfigurationWorkingCopy launchCfg = null;
        synchronized (offlineConfigurationCache) {
            for (Map.Entry<ILaunchConfigurationWorkingCopy, Configuration> e : offlineConfigurationCache
                    .entrySet()) {
                // Entries are matched by identity, not by equals(), and the loop does not stop at
                // a match. If several working copies map to one configuration, the last one in the
                // map's iteration order is used.
                if (e.getValue() == cfg) {
                    launchCfg = e.getKey();
                }
            }
        }
        if (launchCfg != null) {
            try {
                // When this attribute is true, the working copy refers to a workspace launch
                // configuration by name. The listed types are searched in order, and the first
                // configuration with that name is returned.
                if (launchCfg
                        .getAttribute(
                                "com.sap.jvm.profiling.ui.widgets.profWorkspaceCfg",
                                false)) {
                    /*
                     * Look up the launch configuration named by the profiling
                     * configuration.
                     */
                    String[] launchTypes = new String[] {
                            ProfilingUIConstants.LOCAL_CONFIGURATION_TYPE_ID,
                            "org.eclipse.jdt.junit.launchconfig",
                            "org.eclipse.pde.ui.RuntimeWorkbench",
                            "org.eclipse.pde.ui.JunitLaunchConfig",
                            "com.sap.jvm.profiling.ui.launching.OnlineProfilingLaunchConfigurationType",
                            "com.sap.jvm.profiling.ui.launching.OfflineAnalysisLaunchConfigurationType" };

                    // The name must not be null, since equals() is called on it.
                    String prfCfgName = ProfilingLaunchConfigurationAccessor
                            .getProfilingConfigurationName(launchCfg);
                    for (String typeID : launchTypes) {
                        ILaunchConfigurationType type = manager
                                .getLaunchConfigurationType(typeID);
                        if (type != null) {
                            for (ILaunchConfiguration lCfg : manager
                                    .getLaunchConfigurations(type)) {
                                if (prfCfgName.equals(lCfg.getName())) {
                                    return lCfg;
                                }
                            }
                        }
                    }
                }
                // If no configuration with that name exists, the working copy itself is used.
                return launchCfg;
            } catch (CoreException e) {
                Trace.error(e.getMessage(), e);
                // A failed lookup also falls back to the working copy.
                return launchCfg;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationListener#configurationCreated
     * (com.sap.jvm.profiling.ui.widgets.configuration.Configuration)
     */
    public void configurationCreated(Configuration configuration) {
        // Method intentionally empty
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationListener#configurationRemoved
     * (com.sap.jvm.profiling.ui.widgets.configuration.Configuration)
     */
    public void configurationRemoved(Configuration configuration) {
        /*
         * If a previously used configuration is about to be deleted, the
         * reference will be removed as well as the source launch configuration!
         */
        synchronized (offlineConfigurationCache) {
            Iterator<Map.Entry<ILaunchConfigurationWorkingCopy, Configuration>> i = offlineConfigurationCache
                    .entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<ILaunchConfigurationWorkingCopy, Configuration> entry = i
                        .next();
                // Entries are matched by identity, and only the first matching entry is handled.
                if (entry.getValue() == configuration) {
                    try {
                        entry.getKey().delete();
                    } catch (CoreException e) {
                        Trace.error(e, "Could not remove configuration");
                    }
                    // The entry is removed even if deleting the working copy failed.
                    i.remove();
                    return;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationListener#configurationRenamed
     * (com.sap.jvm.profiling.ui.widgets.configuration.Configuration)
     */
    public void configurationRenamed(Configuration configuration) {
        // Method intentionally empty
    }
}
