package com.sap.jvm.profiling.controller.util;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.SnapshotStore;

/**
 * Helper class to suggest a unique snapshot name.
 */
public class SnapshotNameSuggestor {
	private final String name;
	private final String baseName;
	
	/**
	 * Instantiates a new SnapshotNameSuggestor.
	 * @param requestedName user-supplied name of the snapshot
	 * @param defaultName default name
	 * @param model model on which the snapshot shall be stored
	 */
	public SnapshotNameSuggestor(String requestedName, String defaultName, Model<?> model) {
		String rname = requestedName;
		String rbase = requestedName;
		int i = rbase.length();
		// Strips trailing digits, so "Run 3" becomes "Run " and is trimmed to "Run" below. An
		// empty or all-digit name such as "123" falls back to defaultName.
		while ((i > 0) && Character.isDigit(rbase.charAt(i - 1))) {
			i--;
			rbase = rbase.substring(0, i);
		}
		if (i == 0) {
			rbase = defaultName;
		}
		rbase = rbase.trim();
		rname = rbase;
		SnapshotStore<?> store = model.getSnapshotStore();
		// If the base name is already taken, the suffixes " 2", " 3", ... are tried until a name
		// is free. For example, "Run" and "Run 2" taken gives "Run 3". Later entries are still
		// checked, but rname is already unique by then.
		for (i = 0; i < store.size(); i++) {
			if (store.get(i).getName().equals(rname)) {
				int n = 2;
				while (true) {
					rname = rbase + " " + n;
					boolean unique = true;
					for (int k = 0; k < store.size(); k++) {
						if (store.get(k).getName().equals(rname)) {
							unique = false;
							break;
						}
					}
					if (unique) {
						break;
					}
					n++;
				}
			}
		}
		this.name = rname;
		this.baseName = rbase;
	}
	
	/**
	 * @return the suggested name
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * @return the base name without any number
	 */
	public String getBaseName() {
		return this.baseName;
	}
}
