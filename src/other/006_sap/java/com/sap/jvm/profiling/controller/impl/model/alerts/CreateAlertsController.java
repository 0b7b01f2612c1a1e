/*
 * Identifies an alerts controller inside a resource name, for either a configuration or a
 * snapshot, and writes itself to and reads itself from the resource streams. Identity rests on the
 * ID string alone, since equals and hashCode use nothing else. The snapshot flag is carried
 * alongside it.
 */
package com.sap.jvm.profiling.controller.impl.model.alerts;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.io.IOException;

public class CreateAlertsController implements ResourceNameElement {
	
	private static final String TAG = "create alerts controller";
	private boolean isSnpControler;
	private String ID;
	
	public CreateAlertsController(String cfgID) {
		this.isSnpControler = false;
		// toString returns fixed text, so the ID is that text followed by "_CFG_" and the
		// configuration ID.
		this.ID = this.toString() + "_CFG_" + cfgID;
	}
	
	public CreateAlertsController(Snapshot snp) throws IOException {
		this.isSnpControler = true;
		// Snapshot IDs use "_SNP_" instead, so a configuration and a snapshot with the same number
		// still get different IDs.
		this.ID = this.toString() + "_SNP_" + snp.getId();
	}
	
	public CreateAlertsController(ResourceReader reader) throws IOException {
		// The fields are read in the same order write emits them, the ID string first and then the
		// flag; changing either side alone breaks round-tripping.
		this.ID = reader.readString();
		this.isSnpControler = reader.readBoolean();
	}
	
	
	public void write(ResourceWriter writer) throws IOException {
		writer.writeString(ID);
		writer.writeBoolean(isSnpControler);
	}
	
	public boolean isSnapshotAssociated() {
		return this.isSnpControler;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CreateAlertsController)) {
			return false;
		}
		CreateAlertsController other = (CreateAlertsController) obj;
		// Two controllers with equal IDs count as equal even if their snapshot flags differ.
		return other.ID.equals(this.ID);
	}
	
	@Override
	public int hashCode() {
		return this.ID.hashCode();
	}

	@Override
	public String toString() {
		return "a alerts controller";
	}

	public String getTag() {
		return TAG;
	}
}
