/*
 * Resource name element that identifies an alerts controller either by a configuration id or by a
 * snapshot, and can be written to and read back from a resource stream. Equality and hashing use
 * only the ID string.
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

	public CreateAlertsController(String cfgID){
		isSnpControler = false;
		// ID joins the toString() text, a kind marker and the source id. The marker keeps a
		// configuration id and a snapshot id with the same value apart, and a null cfgID becomes
		// the text "null".
		ID = toString()+"_CFG_"+cfgID;
	}

	public CreateAlertsController(Snapshot snp) throws IOException {
		isSnpControler = true;
		ID = toString()+"_SNP_"+snp.getId();
	}

	public CreateAlertsController(ResourceReader reader) throws IOException {
		ID = reader.readString();
		// Fields are read in the same order that write emits them: the ID string first, then the
		// flag.
		isSnpControler = reader.readBoolean();
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeString(ID);
		writer.writeBoolean(isSnpControler);
	}

	public boolean isSnapshotAssociated() {
		return isSnpControler;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CreateAlertsController))
			return false;
		CreateAlertsController other = (CreateAlertsController) obj;
		// The flag is not compared; for IDs built by the first two constructors it already follows
		// from the marker inside ID.
		return other.ID.equals(ID);
	}
	
	@Override
	public int hashCode() {
		return ID.hashCode();
	}


	@Override
	public String toString() {
		return "a alerts controller";
	}

	@Override
	public String getTag() {
		return TAG;
	}

}
