/*
 * Describes a running-type filter as a comma-separated label and as a tooltip with one "includes
 * ..." line per selected type. Both methods put the element's running types into a HashSet, so
 * duplicates collapse. The output order follows the fixed order of the checks, not the order of
 * the input array. The label is written into one shared text node made in the constructor.
 * createContextDescription goes through createRendererNode, so asking for a description also
 * rewrites the label.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.tbs.elements.FilterByRunningType;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Creates context for selected running types described by
 * {@link FilterByRunningType}
 *
 */

public class RunningTypeSelectionContextCreator
    implements ElementContextCreator
{
    private static final String TAG = "context.selectedRunningTypes";
    /**
     * Shared text node; each createRendererNode call overwrites its text, and the returned root
     * shows whichever filter was rendered last.
     */
    private TextNode idNode;
    private RendererNode root;

    public RunningTypeSelectionContextCreator(ModelViewer viewer,
                                              RendererTheme theme)
    {
        idNode = viewer.newTextNode();
        root =  theme.decorate(TAG, viewer, idNode);
    }

    public RendererNode createRendererNode(ResourceNameElement element
                                           )
    {
        // The cast fails for any element other than FilterByRunningType, the only class
        // getSupportedElements lists.
        FilterByRunningType impl = (FilterByRunningType) element;
        StringBuilder result = new StringBuilder();
        // A set gives constant-time membership checks and ignores repeated entries in the array.
        HashSet<RunningType> selected
            = new HashSet<RunningType>(Arrays.asList(impl.getRunningTypes()));
        // Each selected type appends its label plus ", ", leaving a trailing separator that is cut
        // off below. A selected value that none of these checks names adds nothing.
        if (selected.contains(RunningType.COMPILED))
        {
            result.append(I18n.___2("compiled")).append(", ");
        }
        if (selected.contains(RunningType.INTERPRETED))
        {
            result.append(I18n.___2("interpreted")).append(", ");
        }
        if (selected.contains(RunningType.NATIVE))
        {
            result.append(I18n.___2("native")).append(", ");
        }
        if (selected.contains(RunningType.COMPILED_NON_NATIVE))
        {
            result.append(I18n.___2("compiled non-native")).append(", ");
        }
        if (selected.contains(RunningType.INLINED_NON_NATIVE))
        {
            result.append(I18n.___2("inlined non-native")).append(", ");
        }
        if (selected.contains(RunningType.INTERPRETED_NON_NATIVE))
        {
            result.append(I18n.___2("interpreted non-native")).append(", ");
        }
        if (selected.contains(RunningType.COMPILED_NATIVE))
        {
            result.append(I18n.___2("compiled native")).append(", ");
        }
        if (selected.contains(RunningType.INLINED_NATIVE))
        {
            result.append(I18n.___2("inlined native")).append(", ");
        }
        if (selected.contains(RunningType.INTERPRETED_NATIVE))
        {
            result.append(I18n.___2("interpreted native")).append(", ");
        }
        if (selected.contains(RunningType.COMPILED_NON_NATIVE_TIER1))
        {
            result.append(I18n.___2("compiled non-native tier 1")).append(", ");
        }
        if (selected.contains(RunningType.INLINED_NON_NATIVE_TIER1))
        {
            result.append(I18n.___2("inlined non-native tier 1")).append(", ");
        }
        if (selected.contains(RunningType.COMPILED_NATIVE_TIER1))
        {
            result.append(I18n.___2("compiled native tier 1")).append(", ");
        }
        if (selected.contains(RunningType.INLINED_NATIVE_TIER1))
        {
            result.append(I18n.___2("inlined native tier 1")).append(", ");
        }
        if (selected.contains(RunningType.OTHER))
        {
            result.append(I18n.__("other running type", "other")).append(", ");
        }
        // Dropping the last two characters removes the final ", ". Selected {NATIVE, COMPILED}
        // builds "compiled, native, " and ends as "compiled, native". The cut relies on at least
        // one checked type being selected, since otherwise the string is empty and has no
        // separator to remove.
        String text = result.toString();
        idNode.setText(text.substring(0, text.length() - 2));
        return root;
    }

    /**
     * Builds one line per selected type, in the same fixed order as the label, each ending in a
     * newline, the last one included. With no matching type the tooltip is an empty string.
     */
    public String createToolTip(ResourceNameElement element
                                )
    {
        FilterByRunningType impl = (FilterByRunningType) element;
        StringBuilder result = new StringBuilder();
        HashSet<RunningType> selected
            = new HashSet<RunningType>(Arrays.asList(impl.getRunningTypes()));
        if (selected.contains(RunningType.COMPILED))
        {
            result.append(I18n.___2("includes compiled methods"));
            result.append('\n');
        }
        if (selected.contains(RunningType.INTERPRETED))
        {
            result.append(I18n.___2("includes interpreted methods"));
            result.append('\n');
        }
        if (selected.contains(RunningType.NATIVE))
        {
            result.append(I18n.___2("includes native methods"));
            result.append('\n');
        }
        if (selected.contains(RunningType.COMPILED_NON_NATIVE))
        {
            // Compiled-only variants say "compiled but not inlined", which keeps them apart from
            // the separate inlined checks.
            result.append(I18n.___2("includes compiled but not inlined " +
                                   "non-native methods"));
            result.append('\n');
        }
        if (selected.contains(RunningType.INLINED_NON_NATIVE))
        {
            result.append(I18n.___2("includes inlined non-native methods"));
            result.append('\n');
        }
        if (selected.contains(RunningType.INTERPRETED_NON_NATIVE))
        {
            result.append(I18n.___2("includes interpreted " +
                                   "non-native methods"));
            result.append('\n');
        }
        if (selected.contains(RunningType.COMPILED_NATIVE))
        {
            result.append(I18n.___2("includes compiled but not inlined " +
                                   "native methods"));
            result.append('\n');
        }
        if (selected.contains(RunningType.INLINED_NATIVE))
        {
            result.append(I18n.___2("includes inlined native methods"));
            result.append('\n');
        }
        if (selected.contains(RunningType.INTERPRETED_NATIVE))
        {
            result.append(I18n.___2("includes interpreted " +
                                   "native methods"));
            result.append('\n');
        }
        // Tier 1 variants repeat the compiled and inlined wording with a tier 1 suffix; no
        // interpreted tier 1 case is checked.
        if (selected.contains(RunningType.COMPILED_NON_NATIVE_TIER1))
        {
            result.append(I18n.___2("includes compiled but not inlined " +
                                   "non-native methods in tier 1"));
            result.append('\n');
        }
        if (selected.contains(RunningType.INLINED_NON_NATIVE_TIER1))
        {
            result.append(I18n.___2("includes inlined non-native methods in" +
                                   " tier 1"));
            result.append('\n');
        }
        if (selected.contains(RunningType.COMPILED_NATIVE_TIER1))
        {
            result.append(I18n.___2("includes compiled but not inlined " +
                                   "native methods in tier 1"));
            result.append('\n');
        }
        if (selected.contains(RunningType.INLINED_NATIVE_TIER1))
        {
            result.append(I18n.___2("includes inlined native methods tier 1"));
            result.append('\n');
        }
        if (selected.contains(RunningType.OTHER))
        {
            result.append(I18n.___2("includes other methods"));
            result.append('\n');
        }
        return result.toString();
    }

    public Class[] getSupportedElements()
    {
        return new Class[]
        { FilterByRunningType.class };
    }

    /**
     * Reuses createRendererNode, so this overwrites the shared label node before turning the
     * returned root into a string with asString.
     */
    public String createContextDescription(ResourceNameElement element)
    {
        return createRendererNode(element).asString();
    }

}
