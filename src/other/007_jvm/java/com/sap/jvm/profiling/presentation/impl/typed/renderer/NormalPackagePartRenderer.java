/*
 * Renders one part of a package name and builds the tooltips for grouped rows of packages. It
 * extends MultiEntryRendererBase and overrides its tooltip hooks for other, skipped and combined
 * children, each with a singular and a plural message form passed to I18n._n. The cell shows
 * getDisplayName. The single-entry tooltip uses getEntryName, which returns getLongDisplayName,
 * and the group tooltips list names from getEntryNames. One text node, placed after a space node
 * and decorated under the packagePart tag, is rewritten by each render call and returned as the
 * same root.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

final public class NormalPackagePartRenderer extends MultiEntryRendererBase {
    public static final String TAG = "packagePart"; //$NON-NLS-1$

    private final TextNode text;
    private final RendererNode root;
 
    public NormalPackagePartRenderer(ModelViewer modelViewer, RendererThemeImpl theme) {
        super();

        setCombinedTexts(I18n.___2("{0} packages"), 
                         I18n.___2("{0} other packages"), 
                         I18n.___2("{0} skipped packages"),
                         modelViewer);
        
        this.text = modelViewer.newTextNode(null);
        // The space node of size 5 comes before the text inside the multi-child node, and the
        // whole pair is decorated, so the spacing is part of every returned root.
        this.root = theme.decorate(TAG, modelViewer, modelViewer.newMultiChildNode(modelViewer.newSpaceNode(5), text));
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Fixed long sample, wider than the minimum sample below; no real entry is read.
        text.setText("averyverylongpackagenamewewillneversee"); //$NON-NLS-1$
        return root;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        text.setText("ashortpackagename"); //$NON-NLS-1$
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalPackagePart entryCasted = (NormalPackagePart) entry;
        text.setText(entryCasted.getDisplayName());
        return root;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        // The single-entry tooltip shows the long display name, not the shorter text in the cell.
        return getEntryName(entry, context);
    }

    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] children,
                                             EntryContext context,
                                             ColumnContext columnContext) {
        // Lists the children's names under the count. The empty second argument to getEntryNames
        // differs from the three spaces used for skipped children. For three children the plural
        // form applies, with {0} = 3.
        return I18n._n("{0} package which is considered irrelevant:\n\n{1}", //$NON-NLS-1$
                  "{0} packages which are considered irrelevant:\n\n{1}", //$NON-NLS-1$
                  children.length,
                  children.length,
                  getEntryNames(children, "", context)); //$NON-NLS-1$
    }

    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] children,
                                             EntryContext context,
                                             ColumnContext columnContext) {
        // Count only, with no names; two children give "2 packages".
        return I18n._n("{0} package", "{0} packages", children.length, children.length); //$NON-NLS-1$ //$NON-NLS-2$

    }

    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] children,
                                             EntryContext context,
                                             ColumnContext columnContext,
                                             boolean expanded) {
        // Callers must pass expanded as false. The assert checks this only when assertions are
        // enabled; otherwise the flag is ignored.
        assert !expanded;
        return I18n._n("Show the {0} package which is considered irrelevant.", "Show the {0} packages which are considered irrelevant.", children.length, children.length); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String getToolTipForSkippedChildren(ProviderEntry[] children,
                                               EntryContext context,
                                               ColumnContext columnContext) {
        // Same shape as the other-children text, except that getEntryNames gets three spaces as
        // its second argument.
        return I18n._n("{0} package which is skipped:\n\n{1}", "{0} packages which are skipped:\n\n{1}", children.length, children.length, getEntryNames(children, "   ", context)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    public String getToolTipForSkippedChildren(ProviderEntry[] children,
                                               EntryContext context,
                                               ColumnContext columnContext,
                                               boolean expanded) {
        // The same rule on expanded holds here: it must be false, and it is checked only when
        // assertions are enabled.
        assert !expanded;
        return I18n._n("Show the {0} package which is skipped.", "Show the {0} packages which are skipped.", children.length, children.length); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected String getEntryName(ProviderEntry entry, EntryContext context) {
        return ((NormalPackagePart) entry).getLongDisplayName(); 
    }

}
