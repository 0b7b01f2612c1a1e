/*
 * Supplies, for one line graph annotation and renderer, the icon to draw and a string key that
 * groups annotations sharing an icon.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public interface LineGraphAnnotationsImageFactory {

  Image provideImage(LineGraphAnnotation anno, Renderer renderer);

  String provideImageKey(LineGraphAnnotation anno, Renderer renderer);

}
