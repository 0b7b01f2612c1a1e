/*
 * Controller for Mat analysis of a heap dump. Its resource name is the dump controller's name plus
 * one last element. The constructor strips that element and loads the parent controller through
 * the resource manager, which can throw IOException.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.impl.AbstractResourceController;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.hprof.MatController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public class MatControllerImpl extends AbstractResourceController implements
		MatController {
	private final HprofDumpSnapshotController snapshotController;

	public MatControllerImpl(ResourceName name, ProgressReporter reporter)
			throws IOException {
		super(name);
		ResourceManager manager = name.getResourceManager();
		snapshotController = (HprofDumpSnapshotController) manager.get(name
				.stripLastElement(), reporter);
	}

	public TypedModel getModel() {
		// Each call returns a new model, so a title set on one model does not affect the others.
		return new TypedModel() {
			private String title = I18n.___2("Memory Analyzer");

			public void setTitle(String title) {
				this.title = title;
			}

			public String getTitle() {
				return title;
			}

			public String getIconKey() {
				return "profiling/hprof_dump_analysis.png";
			}
		};
	}

	public HprofDumpSnapshotController getSnapshotController() {
		return snapshotController;
	}
}
