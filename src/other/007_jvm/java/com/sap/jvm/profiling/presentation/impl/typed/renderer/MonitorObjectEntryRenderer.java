/*
 * Renders a monitor object entry as an image chosen by its monitor usage, around the usage text,
 * the package, the class name and an object id. The constructor builds one decorated tree per
 * MonitorObjectUsage value, and every tree wraps the same four text nodes. getRenderer fills those
 * nodes from the entry and returns the tree at the usage value, so a returned tree shows only the
 * most recent entry. The tooltip uses a separate plain string of full class name and id.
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

/** A renderer for monitor object entries. */
public final class MonitorObjectEntryRenderer extends EntryRendererBase {
  /** The tag for the package name. */
  public static final String PACKAGE_TAG = "classObject.package";

  /** The tag for the class name. */
  public static final String CLASS_TAG = "classObject.class";
  
  /**
   * These four text nodes are shared by every tree in images; each getRenderer call overwrites all
   * of them.
   */
  private final TextNode tagText;
  private final TextNode packageText;
  private final TextNode classText;
  
  private final TextNode idText;
  private final RendererNode[] images;

  /**
   * Constructs a monitor object entry renderer.
   *
   * @param viewer            the model viewer
   * @param theme             the theme to use for decorating
   */
  public MonitorObjectEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    tagText = viewer.newTextNode(null);
    packageText = viewer.newTextNode(null);
    classText = viewer.newTextNode(null);
    this.idText = viewer.newTextNode(null);
    
    // One image tree is built per MonitorObjectUsage constant, looked up by index through
    // getMonitorUsage.
    int numStates = MonitorObjectUsage.values().length;
    
    images = new RendererNode[numStates];
    for (int i = 0; i < numStates; ++i) {
        MonitorObjectUsage usage = MonitorObjectUsage.getMonitorUsage(i);
        // The image tag is the usage tag in lower case, and the usage text serves as alternative
        // text.
        String imageTag = "monitorobjectusage.image." + usage.getTag().toLowerCase();
        String altText = usage.getUsageText();
        images[i] = viewer.newMultiChildNode(
            theme.decorate(
              imageTag,
              viewer,
              viewer.newMultiChildNode(
                  tagText,
                  viewer.newSpaceNode(5),
                  viewer.newAlignNode(
                    -1,
                    theme.decorate(
                      PACKAGE_TAG, viewer, packageText)),
                  viewer.newAlignNode(
                    -1,
                    theme.decorate(CLASS_TAG, viewer, classText)),
                  viewer.newSpaceNode(5),
                  this.idText
                  ),
              altText));
    }
  }

  /**
   * Returns the text to display.
   *
   * @param monitorEntry    the monitor object entry
   * @return    the text {@code String} without tags
   */
  private String getDisplayText(MonitorObjectEntry monitorEntry) {
    StringBuilder displayText = new StringBuilder();
    
    // Tooltip text is the full class name followed by the id, for example a name then " [id =
    // 42]", without the usage text.
    displayText.append(monitorEntry.getMonitorObject().getClassObject().getFullName());
    displayText.append(' ');
    displayText.append("[id = ");
    displayText.append(monitorEntry.getMonitorObject().getObjectId());
    displayText.append(']');

    return displayText.toString();
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext) {
    MonitorObjectEntry monitorEntry = (MonitorObjectEntry)entry;
    
    tagText.setText(monitorEntry.getMonitorUsage().getUsageText());
    // The package text carries a trailing dot so it joins the class name that is rendered after
    // it.
    packageText.setText(monitorEntry.getMonitorObject().getClassObject().getPackageName() + ".");
    classText.setText(monitorEntry.getMonitorObject().getClassObject().getName());
    StringBuilder idBuilder = new StringBuilder();
    idBuilder.append("[id = ");
    idBuilder.append(monitorEntry.getMonitorObject().getObjectId());
    idBuilder.append(']');
    this.idText.setText(idBuilder.toString());
    
    // The usage value must match the index used when images was built; the assert only checks that
    // it is in range.
    int value = monitorEntry.getMonitorUsage().getValue();
    
    assert value >= 0 && value < images.length;
    
    return images[value];
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext contextInfo, ColumnContext columnContext) {
    int maxValue = MonitorObjectUsage.values().length - 1;
    
    // Only tagText is set to a long sample string; the package, class and id nodes keep whatever
    // the last getRenderer call wrote.
    this.tagText.setText("blocked on a java.util.concurrent.locks.ReentrantLock [id = 12345678]");
    
    return images[maxValue];
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext) {
    return getDisplayText((MonitorObjectEntry)entry);
  }
}
