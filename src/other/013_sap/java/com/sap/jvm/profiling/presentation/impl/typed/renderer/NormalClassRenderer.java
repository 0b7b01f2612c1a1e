/*
 * Renders class entries as a decorated package part plus class-name part, or as a plain text
 * marker for entries with no stack or inlined-away code, and builds tooltip text for single,
 * combined, irrelevant and skipped classes. A NormalClass is wrapped into a NormalClassPers, so
 * one code path reads the names. The constructor builds the node tree once. getRenderer and the
 * min/max sample methods overwrite the shared text nodes and return the same root, so a returned
 * node reflects only the latest call. Static helpers format a class and its loader as indented
 * text, and give a loader line for generated reflection accessors.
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

public class NormalClassRenderer extends MultiEntryRendererBase
{

    final public static String IMAGE_TAG = "classObject.image";
    final public static String PACKAGE_TAG = "classObject.package";
    final public static String CLASS_TAG = "classObject.class";

    final private RendererNode root;
    final private TextNode packageText;
    final private TextNode classText;
    /**
     * Plain text node returned instead of root for the "<no stack>" and "<inlined away>" markers.
     */
    final private TextNode text;

    public NormalClassRenderer(ModelViewer viewer, RendererThemeImpl theme)
    {
        super(viewer, theme);
        setCombinedTexts(I18n.___2("{0} classes"), I18n.___2("{0} other classes"), I18n.___2("{0} skipped classes"));
        packageText = viewer.newTextNode(null);
        classText = viewer.newTextNode(null);
        text = viewer.newTextNode(null);
        root = theme.decorate(IMAGE_TAG, viewer, viewer.newMultiChildNode(viewer.newOrderedMultiChildNode(new int[] {1,0}, new RendererNode[]{viewer.newAlignNode(1, theme.decorate(PACKAGE_TAG, viewer, packageText)), viewer.newAlignNode(1, theme.decorate(CLASS_TAG, viewer, classText))})));
    }

    @Override
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        // A NormalClass is wrapped into a new NormalClassPers from its class object, so the checks
        // below work on both entry kinds.
        NormalClassPers classEntry = entry instanceof NormalClassPers ? (NormalClassPers) entry : new NormalClassPers(((NormalClass) entry).getClassObject());
        if (classEntry.isNoStack())
        {
            text.setText(I18n.___2("<no stack>"));
            return text;
        }

        if (classEntry.isInlinedAway())
        {
            text.setText(I18n.___2("<inlined away>"));
            return text;
        }

        String packageName = classEntry.getPackageName();
        String className = classEntry.getName();

        // A trailing dot is added only to a non-empty package, so "java.util" and "List" show as
        // "java.util." + "List", while a class with no package shows its bare name.
        if (packageName.length() > 0)
        {
            packageName += ".";
        }

        packageText.setText(packageName);
        classText.setText(className);
        return root;
    }

    /**
     * Builds an indented block: the header "Class:", then the full name indented four more spaces,
     * a blank line, the header "Class loader:" and the loader text from NormalClassLoaderRenderer
     * at the deeper indent.
     */
    public static String getAsString(ClassObject clazz, String indent)
    {
        StringBuilder result = new StringBuilder(indent);
        result.append(I18n.___2("Class:\n"));
        result.append(indent);
        result.append("    ");
        result.append(clazz.getFullName());
        ClassLoaderObject loader = clazz.getClassLoader();
        result.append("\n\n");
        result.append(indent);
        result.append(I18n.___2("Class loader:\n"));
        result.append(NormalClassLoaderRenderer.getAsMultiLine(loader, indent + "    "));
        return result.toString();
    }

    @Override
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
    {
        packageText.setText("a.quiet.extensive.package.name.we.seldom.see.out.there.");
        classText.setText("AClassNameOfAn$InnerClassThisIs");
        return root;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
    {
        packageText.setText("a.small.package.");
        classText.setText("ANormalClass.");
        return root;
    }

    /* hardcoded knowledge of generated accessors */
    public static String getGeneratedClassText(ClassObject clazz)
    {
        String fullName = clazz.getFullName();
        if (fullName.startsWith("sun.reflect.GeneratedSerializationConstructorAccessor")
            || fullName.startsWith("sun.reflect.GeneratedConstructorAccessor")
            || fullName.startsWith("sun.reflect.GeneratedMethodAccessor"))
        {
            return clazz.getClassLoader().getDisplayName();
        }
        return null;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        if (entry instanceof NormalClass)
        {
            ClassObject clazz = ((NormalClass) entry).getClassObject();
            
            String info = getGeneratedClassText(clazz);
            return clazz.getFullName() + ((info != null) ? "\n" + info : ""); 
        }
        
        // Anything that is not a NormalClass is cast to NormalClassPers.
        return ((NormalClassPers) entry).getFullName();
    }

    /**
     * Each entry goes on its own line after the indent repeated once per earlier entry. With
     * indent "   " the first name has no indent, the second 3 spaces and the third 6; with "" all
     * lines start flush left.
     */
    private String getClassNames(Object[] entries, String indent)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < entries.length; i++)
        {
            for (int j = 0; j < i; j++)
            {
                result.append(indent);
            }
            String fullName = entries[i] instanceof NormalClassPers ? ((NormalClassPers) entries[i]).getFullName() : ((NormalClass) entries[i]).getClassObject().getFullName();
            result.append(fullName);
            result.append('\n');
        }
        return result.toString();
    }

    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext)
    {
        // _n gets the singular and plural pattern, the count that picks the form, then the format
        // arguments: the count for {0} and the newline-separated names for {1}.
        return I18n._n("{0} class which is considered irrelevant:\n\n{1}", "{0} classes which are considered irrelevant:\n\n{1}", entries.length, entries.length, getClassNames(entries, ""));
    }

    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext)
    {
        return I18n._n("{0} class", "{0} classes", entries.length, entries.length);
    }

    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean expanded)
    {
        // This overload is expected only for the collapsed state; the assert checks that when
        // assertions are enabled, and otherwise the flag is ignored.
        assert (!expanded);
        return I18n._n("Show the {0} class which is considered irrelevant:\n\n{1}", "Show the {0} classes which are considered irrelevant:\n\n{1}", entries.length, entries.length, getClassNames(entries, ""));
    }

    @Override
    public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext)
    {
        return I18n._n("{0} class which is skipped:\n\n{1}", "{0} classes which are skipped:\n\n{1}", entries.length, entries.length, getClassNames(entries, "   "));
    }

    @Override
    public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean expanded)
    {
        // The expanded flag does not change the text; both skipped-children overloads list the
        // names with the same staircase indent.
        return I18n._n("Show the {0} class which is skipped:\n\n{1}", "Show the {0} classes which are skipped:\n\n{1}", entries.length, entries.length, getClassNames(entries, "   "));
    }

    @Override
    protected String getEntryName(ProviderEntry entry, EntryContext context)
    {
        // Returns null for every entry.
        return null;
    }
}
