/*
 * Shows a monitor object entry as a single row made of usage text, package, class and object id,
 * wrapped in an image chosen by the entry's usage. The constructor builds one node tree for each
 * MonitorObjectUsage constant, and all of these trees share the same four text nodes. getRenderer
 * writes the entry's values into those nodes and returns the tree at the index given by the usage
 * value. Because the text nodes are shared, a returned tree shows whatever the most recent call
 * wrote into them.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.MonitorObjectEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final
class
    MonitorObjectEntryRenderer
extends
    EntryRendererBase
{
    /**
     * These two keys hold the same strings as NormalClassRenderer's package and class tags, so the
     * theme styles package and class text the same way in both renderers.
     */
    public static final String PACKAGE_TAG = "classObject.package";
    public static final String CLASS_TAG = "classObject.class";

    /**
     * Indexed by usage position, with one entry per MonitorObjectUsage constant; getRenderer
     * indexes it with getUsage().getValue(), so values must match these positions.
     */
    private final RendererNode[] images;
    /**
     * Shared by every tree in images, so each tree must be filled just before it is returned.
     */
    private final TextNode tagText, packageText, classText, idText;


    public
    MonitorObjectEntryRenderer(final ModelViewer viewer, final RendererThemeImpl theme)
    {
        super(viewer, theme);

        this.tagText = viewer.newTextNode(null);
        this.packageText = viewer.newTextNode(null);
        this.classText = viewer.newTextNode(null);
        this.idText = viewer.newTextNode(null);
        int numStates = MonitorObjectUsage.values().length;
        this.images = new RendererNode[numStates];
        // Assumes getMonitorUsage(i) returns the constant at position i, so that images[i] gets
        // decorated for that constant.
        for(int i = 0; i < numStates; ++i) {
            final MonitorObjectUsage usage = MonitorObjectUsage.getMonitorUsage(i);

            // The tag is lowercased to form the theme key, so a tag "ABC" gives the key
            // "monitorobjectusage.image.abc".
            final String imageTag = "monitorobjectusage.image." + usage.getTag().toLowerCase();
            final String altText = usage.getUsageText();

                    // Row layout is: a 4-unit space, the usage text, a 5-unit space, package and
                    // class (each in an align node with -1), another 5-unit space, then the id.
                    // The usage text is also passed as the last argument of the outer decorate
                    // call.
                    this.images[i] = viewer.newMultiChildNode(
                      theme.decorate(imageTag,
                                     viewer,
                                     viewer.newMultiChildNode(
                                      viewer.newSpaceNode(4),
                                      this.tagText,
                                      viewer.newSpaceNode(5),
                                      viewer.newAlignNode(
                                       -1,
                                       theme.decorate(PACKAGE_TAG,
                                                      viewer,
                                                      this.packageText)
                                      ),
                                      viewer.newAlignNode(
                                       -1,
                                       theme.decorate(CLASS_TAG,
                                                      viewer,
                                                      this.classText)
                                      ),
                                      viewer.newSpaceNode(5),
                                      this.idText
                                     ),
                                     altText
                      )
                     );
        }
    }

    /**
     * Builds the full class name, a space, then the id in brackets; an object id 42 of class a.B
     * gives "a.B [id = 42]".
     */
    private String
    getDisplayText(
        final MonitorObjectEntry monitorEntry
    )
    {
        final StringBuilder displayText = new StringBuilder();
        displayText.append(monitorEntry.getMonitorObject().getClassObject().getFullName());
        displayText.append(' ');
        displayText.append("[id = ");
        displayText.append(monitorEntry.getMonitorObject().getObjectId());
        displayText.append(']');
        return displayText.toString();
    }


    public RendererNode
    getRenderer(
        final ProviderEntry entry,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        // Throws ClassCastException if the entry is not a MonitorObjectEntry.
        final MonitorObjectEntry monitorEntry = (MonitorObjectEntry)entry;
        this.tagText.setText(monitorEntry.getMonitorUsage().getUsageText());
        this.packageText.setText(monitorEntry.getMonitorObject().getClassObject().getPackageName() + '.');
        this.classText.setText(monitorEntry.getMonitorObject().getClassObject().getName());
        // Gives the same "[id = N]" suffix that getDisplayText produces for the tooltip.
        final StringBuilder idBuilder = new StringBuilder();
        idBuilder.append("[id = ");
        idBuilder.append(monitorEntry.getMonitorObject().getObjectId());
        idBuilder.append(']');
        this.idText.setText(idBuilder.toString());

        int value = monitorEntry.getMonitorUsage().getValue();
        // The check runs only with assertions enabled; without them, an out-of-range value throws
        // ArrayIndexOutOfBoundsException on the next line.
        assert value >= 0 && value < this.images.length;
        return this.images[value];
    }

    public RendererNode
    getMaximumVersion(final RendererInfo info, final EntryContext context, final ColumnContext columnContext)
    {
        // Uses the tree of the last usage constant as the sample for maximum width.
        int maxValue = MonitorObjectUsage.values().length - 1;

        // Only the usage text gets the long sample; package, class and id keep whatever the last
        // call to getRenderer left in them.
        this.tagText.setText("blocked on a java.util.concurrent.locks.ReentrantLock [id = 12345678]");

        return this.images[maxValue];
    }

    @Override
    public String
    getToolTip(final ProviderEntry entry, final EntryContext context, final ColumnContext columnContext)
    {
        return this.getDisplayText((MonitorObjectEntry) entry);
    }
}
