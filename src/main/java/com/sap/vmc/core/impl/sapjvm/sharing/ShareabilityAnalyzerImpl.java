/*
 * Satisfies the ShareabilityAnalyzer contract, but asking it for a class's flags always fails with
 * an InternalError instead of returning flags.
 */
package com.sap.vmc.core.impl.sapjvm.sharing;

import com.sap.vmc.core.sharing.ShareabilityAnalyzer;

@Deprecated
public class ShareabilityAnalyzerImpl extends ShareabilityAnalyzer
{
	@Override
	protected int getShareabilityFlags(Class<?> cls)
	{
		throw new InternalError("Sharing is no longer supported by SAP JVM");
	}
}
