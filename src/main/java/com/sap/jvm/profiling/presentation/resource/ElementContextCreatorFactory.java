/*
 * Factory building an element context creator from a model viewer and a renderer theme.
 */
package com.sap.jvm.profiling.presentation.resource;

import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.viewer.ModelViewer;

public interface ElementContextCreatorFactory {

	ElementContextCreator create(ModelViewer viewer, RendererTheme theme);

}
