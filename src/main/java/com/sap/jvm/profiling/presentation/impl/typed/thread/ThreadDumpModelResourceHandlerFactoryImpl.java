/*
 * Registers the thread dump presentation providers through the inherited add method, pairing each
 * Elements creation request with the implementation class it maps to.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.thread.Elements;

public final class ThreadDumpModelResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {

	/**
	 * All registration happens in this constructor, so every new instance adds the same four
	 * pairs.
	 */
	public ThreadDumpModelResourceHandlerFactoryImpl() {
		add(new Elements.CreateThreadDumpStatisticProvider(), ThreadDumpStatisticProvider.class);
		add(new Elements.CreateThreadDumpTreeProvider(0), ThreadDumpTreeProvider.class);
		add(new Elements.CreateThreadDumpReportProvider(), ThreadDumpReportProviderImpl.class);
		add(new Elements.CreateThreadRunTreeProvider(0), ThreadRunTreeProvider.class);
	}

}
