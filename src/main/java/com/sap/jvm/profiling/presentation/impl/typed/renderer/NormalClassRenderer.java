/*
 * Shows a class entry as package text and class text inside one image-decorated tree. For the
 * no-stack and inlined-away placeholders it instead returns a bare text node with no image.
 * getRenderer accepts both NormalClass and NormalClassPers entries, and the tooltip and list
 * helpers handle both types too. Static helpers build texts for other callers; getAsString takes
 * its loader part from NormalClassLoaderRenderer.getAsMultiLine. The group tooltips list full
 * names through getClassNames.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public
class
    NormalClassRenderer
extends
    MultiEntryRendererBase {
    /**
     * Theme keys. The package and class keys are also used by NormalClassLoaderRenderer and by
     * MonitorObjectEntryRenderer's identical strings.
     */
    public static final String IMAGE_TAG = "classObject.image";
    public static final String PACKAGE_TAG = "classObject.package";
    public static final String CLASS_TAG = "classObject.class";

    /**
     * Text nodes shared by every row; each getRenderer call overwrites them before returning.
     */
    private final TextNode packageText;
    private final TextNode classText;
    private final TextNode text;
    private final RendererNode root;


    public
    NormalClassRenderer(final ModelViewer viewer, final RendererThemeImpl theme)
    {
        super(viewer, theme);

        this.setCombinedTexts(I18n.___2("{0} classes"),
                              I18n.___2("{0} other classes"),
                              I18n.___2("{0} skipped classes"));

        this.packageText = viewer.newTextNode(null);
        this.classText = viewer.newTextNode(null);
        this.text = viewer.newTextNode(null);

        // The image decoration wraps a single ordered node holding the package and class, each in
        // an align node with 1, passed with the order array {1, 0}.
        this.root = theme.decorate(
                        IMAGE_TAG,
                        viewer,
                        viewer.newMultiChildNode(
                         // Package, Class
                         viewer.newOrderedMultiChildNode(
                             new int[] {1, 0},
                             new RendererNode[] {
                                 viewer.newAlignNode(
                                     1,
                                     theme.decorate(PACKAGE_TAG, viewer, this.packageText)
                                 ),
                                 viewer.newAlignNode(
                                     1,
                                     theme.decorate(CLASS_TAG, viewer, this.classText)
                                 )
                             }
                         )
                        )
                    );
    }

    public
    RendererNode getRenderer(
        final ProviderEntry entry,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        // A NormalClassPers is used as is; otherwise the entry must be a NormalClass, or the cast
        // throws.
        final NormalClassPers classEntry;
        if (entry instanceof NormalClassPers)
            classEntry = (NormalClassPers)entry;
        else
            classEntry = new NormalClassPers(((NormalClass)entry).getClassObject());

        // Placeholders return the plain text node instead of root, so they carry no image or
        // package/class styling.
        if(classEntry.isNoStack())
        {
            this.text.setText(I18n.___2("<no stack>"));
            return this.text;
        }
        if(classEntry.isInlinedAway())
        {
            this.text.setText(I18n.___2("<inlined away>"));
            return this.text;
        }

        String packageName = classEntry.getPackageName();
        final String className = classEntry.getName();

        // A dot is appended only for a named package: java.lang plus String gives "java.lang." and
        // "String", while a default-package class Foo gives "" and "Foo".
        if(packageName.length() > 0)
        {
            packageName += '.';
        }
        this.packageText.setText(packageName);
        this.classText.setText(className);

        return this.root;
    }

    /**
     * Returns all relevant not presented attributes of clazz as string.
     *
     * @param clazz
     *            Class to represent as string
     * @param indent
     *            Indent for each new line
     * @return String for clazz with all relevant not presented attributes
     */
    public static String getAsString(ClassObject clazz, String indent)
    {
        // Output shape is the indent, "Class:", then the full name on the next line with 4 more
        // spaces. A blank line follows, then "Class loader:" and the loader text indented 4 spaces
        // further.
        final StringBuilder result = new StringBuilder(indent);
        result.append(I18n.___2("Class:\n"));
        result.append(indent).append("    ");
        result.append(clazz.getFullName());

        // The loader is passed on to getAsMultiLine, which calls getName and getId on it, so it
        // must not be null.
        final ClassLoaderObject loader = clazz.getClassLoader();
        result.append("\n\n");
        result.append(indent).append(I18n.___2("Class loader:\n"));
        result.append(NormalClassLoaderRenderer.getAsMultiLine(loader, indent + "    "));

        return result.toString();

    }

    public RendererNode getMaximumVersion(
        final RendererInfo info,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        // Wide samples for sizing; the trailing dot matches the dot that getRenderer adds to real
        // packages.
        this.packageText.setText("a.quiet.extensive.package.name.we.seldom.see.out.there.");
        this.classText.setText("AClassNameOfAn$InnerClassThisIs");
        return this.root;
    }

    @Override
    public RendererNode getMinimumVersion(
        final RendererInfo info,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        // Short samples for the minimum width, in the same package and class split.
        this.packageText.setText("a.small.package.");
        this.classText.setText("ANormalClass.");
        return this.root;
    }

    /**
     * Returns an informational text in case that clazz is a generated method accessor.
     *
     * @param clazz
     *            Class to check
     * @return An informational text for a generated method accessor, null if class is no generated method accessor
     */
    public static String getGeneratedClassText(final ClassObject clazz)
    {
        // Matches three name prefixes of reflection-generated accessor classes. For a match, the
        // code returns the display name of the class's loader.
        final String fullName = clazz.getFullName();
        if (fullName.startsWith("sun.reflect.GeneratedSerializationConstructorAccessor") ||
            fullName.startsWith("sun.reflect.GeneratedConstructorAccessor")||
            fullName.startsWith("sun.reflect.GeneratedMethodAccessor"))
            return clazz.getClassLoader().getDisplayName();
        return null;
    }

    @Override
    public String
    getToolTip(final ProviderEntry entry, final EntryContext context, final ColumnContext columnContext)
    {
        // For a NormalClass, any text from getGeneratedClassText goes on a second line below the
        // full name. Any other entry is cast to NormalClassPers.
        if(entry instanceof NormalClass)
        {
            final ClassObject clazz = ((NormalClass)entry).getClassObject();

            final String info = getGeneratedClassText(clazz);

            return  clazz.getFullName() + (info != null ? "\n" + info : "");
        }

        return ((NormalClassPers)entry).getFullName();
    }

    private String
    getClassNames(
        final Object[] entries,
        final String indent
    )
    {
        // Line i is preceded by the indent repeated i times, so with "   " and three classes the
        // lines start with 0, 3 and 6 spaces. An empty array gives "".
        final StringBuilder result = new StringBuilder();

        for(int i = 0; i < entries.length; ++i)
        {
            for(int j = 0; j < i; ++j)
            {
                result.append(indent);
            }
            String fullName;
            // Entries may mix both entry types; any other type throws ClassCastException.
            if (entries[i] instanceof NormalClassPers)
                fullName =((NormalClassPers)entries[i]).getFullName();
            else
                fullName = ((NormalClass)entries[i]).getClassObject().getFullName();
            result.append(fullName);
            result.append('\n');
        }
        return result.toString();
    }

    @Override
    public String
    getToolTipForOtherChildren(
        final ProviderEntry[] entries,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        return I18n._n("{0} class which is considered irrelevant:\n\n{1}",
                       "{0} classes which are considered irrelevant:\n\n{1}",
                       entries.length,
                       entries.length, this.getClassNames(entries, ""));
    }

    @Override
    public String
    getToolTipForCombinedItems(
        final ProviderEntry[] entries,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        return I18n._n("{0} class", "{0} classes", entries.length, entries.length);
    }

    @Override
    public String
    getToolTipForOtherChildren(
        final ProviderEntry[] entries,
        final EntryContext context,
        final ColumnContext columnContext,
        final boolean expanded
    )
    {
        // Only the collapsed case is expected; with assertions off, an expanded call gets the same
        // text.
        assert !expanded;

        return I18n._n("Show the {0} class which is considered irrelevant:\n\n{1}",
                       "Show the {0} classes which are considered irrelevant:\n\n{1}",
                       entries.length,
                       entries.length, this.getClassNames(entries, ""));
    }

    @Override
    public String
    getToolTipForSkippedChildren(
        final ProviderEntry[] entries,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        return I18n._n("{0} class which is skipped:\n\n{1}",
                       "{0} classes which are skipped:\n\n{1}",
                       entries.length,
                       entries.length,
                       this.getClassNames(entries, "   "));
    }

    @Override
    public String
    getToolTipForSkippedChildren(
        final ProviderEntry[] entries,
        final EntryContext context,
        final ColumnContext columnContext,
        final boolean expanded
    )
    {
        // Unlike the loader renderer, this variant also lists the class names, indented through
        // getClassNames.
        return I18n._n("Show the {0} class which is skipped:\n\n{1}",
                       "Show the {0} classes which are skipped:\n\n{1}",
                       entries.length,
                       entries.length,
                       this.getClassNames(entries, "   "));
    }

    @Override
    protected String getEntryName(ProviderEntry entry, EntryContext context)
    {
        // This class's tooltips list names through getClassNames instead of this method.
        return null;
    }
}
