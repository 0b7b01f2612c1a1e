/*
 * Builds the context entry, tool tip and description for thread-annotation filters, picking one of
 * four decorated roots by the element's annotation key. All four roots are decorated around a
 * single shared text node. Each createRendererNode call sets that node's text and returns the root
 * for the key, and the text change is seen through whichever root is shown. Empty annotation
 * values are replaced by a default no-value text before formatting.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.AbstractFilterByThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.HashMap;

/**
 * A creator for the context of selected thread annotations.
 * 
 *
 */
public final class AnnotationSelectionContextCreator implements ElementContextCreator
  {
    private static final String                   USER_TAG                    = "context.selectedUsers";

    private static final String                   APPLICATION_TAG             = "context.selectedApplication";

    private static final String                   SESSION_TAG                 = "context.selectedSession";

    private static final String                   REQUEST_TAG                 = "context.selectedRequest";

    private static final int                      MAX_RENDER_ANNOTATION       = 4;

    private static final int                      MAX_ANNOTATION_NAME         = 15;

    private static final int                      MAX_TOOL_TIP_ANNOTATION     = 20;

    /**
     * Shared by all four roots; its text is overwritten on every createRendererNode call.
     */
    private final TextNode                        annotationNode;

    private final RendererNode                    userRoot;

    private final RendererNode                    applicationRoot;

    private final RendererNode                    sessionRoot;

    private final RendererNode                    requestRoot;

    /**
     * Maps the annotation key strings "user", "application", "session" and "request" to their
     * roots.
     */
    private final HashMap<String, RendererNode>   rendererTypes;

    /**
     * Constructor.
     * 
     * @param viewer
     *          the viewer
     * @param theme
     *          the renderer theme
     */
    public AnnotationSelectionContextCreator(ModelViewer viewer, RendererTheme theme)
      {
        this.annotationNode = viewer.newTextNode();
        // Each tag yields its own decorated root, but all of them wrap the same annotationNode.
        this.userRoot = theme.decorate(USER_TAG, viewer, annotationNode);
        this.applicationRoot = theme.decorate(APPLICATION_TAG, viewer, annotationNode);
        this.sessionRoot = theme.decorate(SESSION_TAG, viewer, annotationNode);
        this.requestRoot = theme.decorate(REQUEST_TAG, viewer, annotationNode);
        this.rendererTypes = new HashMap<>();
        this.rendererTypes.put("user", this.userRoot);
        this.rendererTypes.put("application", this.applicationRoot);
        this.rendererTypes.put("session", this.sessionRoot);
        this.rendererTypes.put("request", this.requestRoot);
      }

    @Override
    public RendererNode createRendererNode(final ResourceNameElement element)
      {
        final AbstractFilterByThreadAnnotation impl = (AbstractFilterByThreadAnnotation) element;
        this.annotationNode.setText(Utils.getRenderText(toString(impl.getKey(), impl.getAnnotations()),
            MAX_RENDER_ANNOTATION, MAX_ANNOTATION_NAME));
        // HashMap.get returns null for a key other than the four registered in the constructor,
        // even though the text node has already been updated.
        return this.rendererTypes.get(impl.getKey());
      }

    @Override
    public String createToolTip(final ResourceNameElement element)
      {
        final AbstractFilterByThreadAnnotation impl = (AbstractFilterByThreadAnnotation) element;
        return Utils.getToolTipText(toString(impl.getKey(), impl.getAnnotations()), MAX_TOOL_TIP_ANNOTATION);
      }

    @Override
    public Class[] getSupportedElements()
      {
        // Three filter types are handled; the other methods cast each of them to
        // AbstractFilterByThreadAnnotation.
        return new Class[] { ThreadElements.FilterByThreadAnnotation.class,
            ThreadElements.FilterByBlockedThreadAnnotation.class, ThreadElements.FilterByBlockingThreadAnnotation.class };
      }

    /**
     * Copies the values into a new array of the same length, substituting the context's default
     * no-value text for each empty string; for values {"x", ""} the result is {"x", <default
     * text>}. A null entry would throw NullPointerException at length().
     */
    private static String[] toString(String key, String[] value)
      {
        String[] result = new String[value.length];
        // Built once for the key with an empty second argument; only its default no-value text is
        // used.
        ThreadAnnotationContext context = new ThreadAnnotationContext(key, "");

        for (int i = 0; i < result.length; i++)
          {
            if (value[i].length() == 0)
              {
                // replace empty string
                result[i] = context.getDefaultNoValueText();
              }
            else
              {
                result[i] = value[i];
              }
          }

        return result;
      }

    @Override
    public String createContextDescription(final ResourceNameElement element)
      {
        final AbstractFilterByThreadAnnotation impl = (AbstractFilterByThreadAnnotation) element;
        // Same text as the renderer node, but returned without touching annotationNode.
        return Utils.getRenderText(toString(impl.getKey(), impl.getAnnotations()), MAX_RENDER_ANNOTATION,
            MAX_ANNOTATION_NAME);
      }
  }
