/*
 * Renders a method entry either as a JRuby file-and-method line or, failing that, through the
 * inherited method rendering. That inherited path is fed by the location and receiver hooks
 * overridden here. The JRuby node tree is built once in the constructor and its text nodes are
 * rewritten on each call. As a result, the returned node reflects only the latest entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.JRubyOrJavaMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Base class for JRuby or Java method renderers
 */
public abstract class JRubyOrJavaMethodRendererBase extends MethodRendererBase {

  public static final String JRUBY_DIRECTORY_TAG = "MethodObj.jruby.directory";
  public static final String JRUBY_FILE_TAG = "MethodObj.jruby.file";
  public static final String JRUBY_METHOD_TAG = "MethodObj.jruby.file";

  /**
   * Text nodes reused across calls. getRenderer updates only fileNode and methodNode, so
   * directoryNode keeps the text it was created with.
   */
  private final TextNode directoryNode;
  private final TextNode fileNode;
  private final TextNode methodNode;
  private final RendererNode jrubyNode;

  /**
   * Constructor
   *
   * @param viewer
   *          model viewer
   * @param imageTag
   *          image tag
   * @param theme
   *          theme implementation
   */
  public JRubyOrJavaMethodRendererBase(ModelViewer viewer, String imageTag, RendererThemeImpl theme) {
    super(viewer, imageTag, theme);
    this.directoryNode = viewer.newTextNode(null);
    this.fileNode = viewer.newTextNode(null);
    this.methodNode = viewer.newTextNode(null);
    // The outer image-tag decoration wraps the whole row. Inside are the directory text, the file
    // text, a spacer of 10 and the method text, in that order.
    this.jrubyNode = theme.decorate(imageTag, viewer,
        viewer.newMultiChildNode(theme.decorate(JRUBY_DIRECTORY_TAG, viewer, directoryNode), theme.decorate(JRUBY_FILE_TAG, viewer, fileNode), viewer.newSpaceNode(10), theme.decorate(JRUBY_FILE_TAG, viewer, methodNode)));
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    JRubyOrJavaMethod method = ((JRubyOrJavaMethod) entry);
    // The JRuby form is used only when a JRuby method name exists and the location's line number
    // is exactly 0. Any other line number, even with a JRuby name, falls through to the inherited
    // rendering.
    if ((method.getJRubyMethodName() != null) && (method.getLocation().getLineNumber() == 0)) {
      fileNode.setText(method.getJRubyFileName());
      methodNode.setText(method.getJRubyMethodName());
      return jrubyNode;
    }
    return super.getRenderer(entry, context, columnContext);
  }

  @Override
  protected MethodLocation getLocation(ProviderEntry entry) {
    // Hook for the inherited rendering path, which supplies the entry's own location.
    JRubyOrJavaMethod method = ((JRubyOrJavaMethod) entry);
    return method.getLocation();
  }

  @Override
  protected ClassObject getReceiver(ProviderEntry entry) {
    // No receiver class is ever supplied for these entries.
    return null;
  }

}
