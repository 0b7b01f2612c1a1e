/*
 * Renders a progress fraction between 0 and 1 as a quality label beside a percentage bar, picking
 * one of seven prebuilt node trees by mapping the fraction onto a ReportQuality band. All trees
 * share the same text and bar nodes and differ only in the theme tag suffix, so each call updates
 * those shared nodes and returns the tree whose decoration matches the band.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.Progress;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public class ProgressRenderer extends EntryRendererBase
{

    public static final String PERCENTAGE_BAR_TAG = "progress.percentage-bar";

    /**
     * With seven qualities this is 1 / 5 = 0.2, the width of each band lying between the two end
     * classes.
     */
    private static double qualityClassWidth;

    static
    {
        // impossible (progress == 0) and optimal (progress == 1) get no band of their own
        qualityClassWidth = 1. / (ReportQuality.values().length - 2);
    }

    private PercentageBarNode percentageNode;

    private final TextNode percentageTextNode;

    private RendererNode[] roots;

    public ProgressRenderer(ModelViewer viewer, RendererThemeImpl theme)
    {
        super(viewer, theme);
        percentageNode = viewer.newPercentageBarNode();

        // quality classes
        percentageNode = viewer.newPercentageBarNode();
        percentageTextNode = viewer.newTextNode(null);
        final int numQualityClasses = ReportQuality.values().length;
        // Filled in the enum's declaration order, which getRenderer relies on when it uses one
        // computed class as an index into both this array and values().
        roots = new RendererNode[numQualityClasses];
        int i = 0;
        for (ReportQuality quality : ReportQuality.values())
        {
            // The decoration tag gets the quality's suffix, e.g. progress.percentage-bar-fine, so
            // a theme can style each band separately.
            roots[i] =
                viewer.newMultiChildNode(percentageTextNode, viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG
                    + "-" + quality.getTag(), viewer, percentageNode));
            i++;
        }
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        Progress progress = (Progress) entry;
        return getRenderer(progress.getProgress());
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
    {
        // Progress 1 selects the optimal class.
        return getRenderer(1);
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        Progress usage = (Progress) entry;
        return getToolTip(usage.getProgress());
    }

    // ---------------------------------- auxiliaries -------------------------------------------------------------

    private RendererNode getRenderer(double progress)
    {
        // Precondition: progress lies in 0 to 1; the check runs only when assertions are enabled.
        assert (0. <= progress && progress <= 1.);

        // Truncating division picks the band: 0.5 / 0.2 = 2.5 becomes 2 and the increment below
        // makes 3, QUALITY_LIMITED; 1.0 gives 5 then 6, QUALITY_OPTIMAL; only exactly 0 stays at
        // QUALITY_IMPOSSIBLE.
        int qualityClass = (int) (progress / qualityClassWidth);
        // any progress above 0 moves past the impossible class
        if (progress > 0.)
        {
            qualityClass++;
        }

        percentageNode.setPercentage(progress, 0, 0);
        percentageTextNode.setText(ReportQuality.values()[qualityClass].getDisplayText());

        return roots[qualityClass];
    }

    @SuppressWarnings("boxing")
    private String getToolTip(double progress)
    {
        return DataFormatter.getPercentage(progress, 0);
    }
}
