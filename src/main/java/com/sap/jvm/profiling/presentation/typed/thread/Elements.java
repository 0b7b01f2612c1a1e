package com.sap.jvm.profiling.presentation.typed.thread;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceNameId;

import java.io.IOException;

/**
 * Final holder for the path elements of thread dump providers; all members are nested classes.
 */
public final class Elements {
	/**
	 * Path element used to create a statistic provider for the thread dump operation.
	 */
	@ResourceNameElementTag("create thread dump statistic provider for the thread dump operation")
	public static final class CreateThreadDumpStatisticProvider extends GenericResourceNameElement {}


	/**
	 * Path element used to create a thread dump tree provider for the thread dump with a given index
	 */
	@ResourceNameElementTag("create thread dump tree provider for the thread dump with a given index")
	public static final class CreateThreadDumpTreeProvider extends GenericElementWithResourceNameId {

		/**
		 * The id goes to the superclass unchanged; nothing here checks it against the number of
		 * dumps.
		 */
		public CreateThreadDumpTreeProvider(int id) {
			super(id);
		}

		/**
		 * Builds the element from the reader; any IOException goes to the caller.
		 */
		public CreateThreadDumpTreeProvider(ResourceReader resourceReader) throws IOException {
			super(resourceReader);
		}		
	}

	/**
	 * Carries no id, unlike the tree providers below.
	 */
	@ResourceNameElementTag("create thread dump report provider")
	public static final class CreateThreadDumpReportProvider extends GenericResourceNameElement {}


	/**
	 * Path element used to create a thread run tree provider for a thread in a thread dump
	 */
	@ResourceNameElementTag("create thread run tree provider for the thread in the dump with the given index")
	public static final class CreateThreadRunTreeProvider extends GenericElementWithResourceNameId {

		/**
		 * The id is passed on with no range check.
		 */
		public CreateThreadRunTreeProvider(int id) {
			super(id);
		}

		public CreateThreadRunTreeProvider(ResourceReader resourceReader)  throws IOException{
			super(resourceReader);
		}		
	}



}
