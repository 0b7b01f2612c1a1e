/*
 * Top-level creation context for a snapshot: it contributes no renderer node and no description,
 * both null, and only a tooltip naming the snapshot.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.CreationContext;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Root context
 *
 */

public final class RootContext
    implements CreationContext
{
    private final Snapshot snapshot;

    public RootContext(Snapshot snapshot)
    {
        this.snapshot = snapshot;
    }


    public RendererNode getRendererNode() { return null; }

    public String getToolTip()
    {
        // A null snapshot gives an empty tooltip instead of the formatted name line.
        return snapshot != null
            ? I18n.___3("Snapshot:\n    {0}\n",
                       snapshot.getName())
            : "";
    }

    public String getContextDescription() { return null; }

}
