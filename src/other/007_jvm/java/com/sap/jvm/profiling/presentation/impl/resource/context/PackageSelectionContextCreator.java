/*
 * Describes a package selection used as called or calling roots, with or without sub-packages, by
 * converting its packages to strings through Utils.toString and passing them to Utils for a short
 * label, a tool tip and a context description. All three methods cast to PackagesWithInlineBase,
 * so each of the four classes in getSupportedElements has to be one. The label and the description
 * share the same call and limits. The text node is decorated once, and each createRendererNode
 * call overwrites its text and returns the same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.UseSubPackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseSubPackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.util.PackagesWithInlineBase;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class PackageSelectionContextCreator implements ElementContextCreator {
    private static final String TAG = "context.selectedPackages";

    /**
     * The label and the description get 3 packages with names limited to 15; the tool tip gets 20
     * packages.
     */
    private static final int MAX_RENDER_PACKAGES = 3;
    private static final int MAX_PACKAGE_NAME = 15;
    private static final int MAX_TOOL_TIP_PACKAGES = 20;

    private TextNode packageNode;
    private RendererNode root;

    public PackageSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        this.packageNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.packageNode);
    }

    @Override
    public RendererNode createRendererNode(ResourceNameElement element) {
        PackagesWithInlineBase impl = (PackagesWithInlineBase)element;

        this.packageNode.setText(Utils.getRenderText(Utils.toString(impl.getPackages(), ""), MAX_RENDER_PACKAGES, MAX_PACKAGE_NAME));

        return this.root;
    }

    @Override
    public String createToolTip(ResourceNameElement element) {
        PackagesWithInlineBase impl = (PackagesWithInlineBase)element;

        return Utils.getToolTipText(Utils.toString(impl.getPackages(), ""), MAX_TOOL_TIP_PACKAGES);
    }

    @Override
    public Class[] getSupportedElements() {
        return new Class[] { UsePackagesAsCalledRoots.class, UsePackagesAsCallingRoots.class, UseSubPackagesAsCalledRoots.class, UseSubPackagesAsCallingRoots.class };
    }

    @Override
    public String createContextDescription(ResourceNameElement element) {
        PackagesWithInlineBase impl = (PackagesWithInlineBase)element;

        return Utils.getRenderText(Utils.toString(impl.getPackages(), ""), MAX_RENDER_PACKAGES, MAX_PACKAGE_NAME);
    }
}
