/*
 * Serves network snapshot controller resources. A name ending in the create-controller element is
 * resolved by stripping that element, then scanning the network snapshot store of the name's
 * controller for a snapshot whose own resource name matches, and wrapping that snapshot in a new
 * controller. Nothing is persisted: write does nothing, reports zero work, and read ignores its
 * stream and rebuilds the controller through create.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.net.NetworkModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;

import java.io.IOException;

/**
 * A resource handler that manages {@link
 * com.sap.jvm.profiling.controller.model.net.NetworkSnapshotController}s.
 */
public final class NetSnapshotControllerResourceHandler implements ResourceHandler {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public long calculateWriteWork(final ResourceName resourceName, final Resource resource)	{
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canHandle(final ResourceName resourceName) {
		return resourceName.endsWithType(new Elements.CreateNetworkSnapshotController());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Resource create(final ResourceName resourceName, final ProgressReporter progressReporter) 
		throws IOException {
		// The cast assumes every name reaching this handler is a ResourceNameImpl; any other
		// implementation throws ClassCastException here.
		final ControllerImpl controller = ((ResourceNameImpl)resourceName).getController();
		final NetworkModel networkModel = controller.getModelController().getNetworkModel();
		final SnapshotStore<NetworkSnapshot> snapshotStore = networkModel.getSnapshotStore();
		// Dropping the trailing create-controller element leaves the snapshot's own name, e.g.
		// snapshot name plus CreateNetworkSnapshotController becomes the snapshot name.
		final ResourceName snapshotResourceName = resourceName.stripLastElement();
		NetworkSnapshotControllerImpl snapshotController = null;
		for (int i = 0; i < snapshotStore.size(); i++) {
			final NetworkSnapshot networkSnapshot = snapshotStore.get(i);
			final ResourceName currentSnapshotResourceName = networkSnapshot.asResourceName();
			if (currentSnapshotResourceName.equals(snapshotResourceName)) {
				snapshotController = new NetworkSnapshotControllerImpl(networkSnapshot);
				break;
			}
		}
		// Null when no stored snapshot has a matching name.
		return snapshotController;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Resource read(final ResourceName resourceName, final ResourceReader stream, 
		final ProgressReporter progressReporter)
		throws IOException {
		return create(resourceName, progressReporter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(final ResourceName resourceName, final Resource resource, final ResourceWriter stream,
		final ProgressReporter progressReporter) throws IOException {
		// Nothing to do
	}
}
