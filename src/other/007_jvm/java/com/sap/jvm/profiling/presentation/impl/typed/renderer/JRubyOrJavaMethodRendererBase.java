package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.JRubyOrJavaMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Renders a entry holding either a Java or a jRuby method. In case of jRuby methods the
 * file name and method name are displayed.
 */
public abstract class JRubyOrJavaMethodRendererBase extends MethodRendererBase {

    /**
     * Resource tag for images and colors specifying JRuby directory information.
     */
    public static final String JRUBY_DIRECTORY_TAG = "MethodObj.jruby.directory";
    
    /**
     * Resource tag for images and colors specifying JRuby file information.
     */
    public static final String JRUBY_FILE_TAG = "MethodObj.jruby.file";
    
    /**
     * Resource tag for images and colors specifying JRuby method information.
     */
    public static final String JRUBY_METHOD_TAG = "MethodObj.jruby.file";
    

    /**
     * The text node for jRuby's directory information
     */
    private final TextNode directoryNode;
    

    /**
     * The text node for jRuby's file information
     */
    private final TextNode fileNode;
    
    /**
     * The text note for the jRuby's method information
     */
    private final TextNode methodNode;
    
    /**
     * The composite node combining the directory, file and method information
     */
    private final RendererNode jrubyNode;

    /**
     * Creates and initializes the renderer.
     * 
     * @param modelViewer the model viewer.
     * @param methodTag the tag for the image and colors of the method.
     * @param resourceManager the resource manager.
     * @param listener the model listener.
     */
    public JRubyOrJavaMethodRendererBase(ModelViewer modelViewer, String methodTag,
            RendererThemeImpl resourceManager, TypedModelListener listener) {
        // The JRuby nodes are built once and reused. The composite holds directory, file, a
        // 10-wide space, then method. The whole composite is decorated with methodTag, so JRuby
        // rows get the same method styling as Java rows.
        super(modelViewer, methodTag, resourceManager, listener);
        this.directoryNode=modelViewer.newTextNode();
        this.fileNode=modelViewer.newTextNode();
        this.methodNode=modelViewer.newTextNode();
        this.jrubyNode=resourceManager.decorate(methodTag, modelViewer, modelViewer.newMultiChildNode(
                new RendererNode[]{resourceManager.decorate(JRUBY_DIRECTORY_TAG, modelViewer, this.directoryNode),
                        resourceManager.decorate(JRUBY_FILE_TAG, modelViewer, this.fileNode),
                        modelViewer.newSpaceNode(10),
                        resourceManager.decorate(JRUBY_METHOD_TAG, modelViewer, this.methodNode)}));
    }

    @Override
    public RendererNode getRenderer(ProviderEntry entry,
            EntryContext renderContext) {
        // getLocation() is dereferenced for every entry, so it must not return null, even for
        // JRuby methods.
        JRubyOrJavaMethod method=(JRubyOrJavaMethod) entry;
        // a jRuby entry is displayed only if there is a jRuby method name and no line number is set.
        if (method.getJRubyMethodName()!=null && method.getLocation().getLineNumber()==0) {
            // These nodes are shared, so the returned jrubyNode reflects only the latest entry
            // rendered.
            this.fileNode.setText(method.getJRubyFileName());
            this.methodNode.setText(method.getJRubyMethodName());
            return this.jrubyNode;
        } else {
            // Entries with a line number other than 0, or with no JRuby method name, take the Java
            // rendering of the base class.
            return super.getRenderer(entry, renderContext);
        }
    }
    
    @Override
    protected MethodLocation getLocation(ProviderEntry entry) {
        // Supplies the location that the base class renders on the Java branch.
        JRubyOrJavaMethod method=(JRubyOrJavaMethod) entry;
        return method.getLocation();
    }
    
    @Override
    protected ClassObject getReceiver(ProviderEntry entry) {
        // the receiver is not rendered.
        return null;
    }
}
