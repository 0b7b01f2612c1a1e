/*
 * Requests a blocked-called statistic keyed by one thread annotation slot in the synchronization
 * trace. The slot is the only state: it is fixed at construction, written as a single int32 with
 * no version before it, and decides both equality and hash.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

public final class CreateBlockedCalledThreadAnnotationStatisticProvider implements ResourceNameElement, AnnotationAssociated
{
	private static final String	TAG	= "create blocked called thread annotation statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * The constructors check no range, so any int, including negative values, is kept as given.
	 */
	private final int	annotationSlot;
	
	public CreateBlockedCalledThreadAnnotationStatisticProvider(int annotationSlot)
	{
		this.annotationSlot = annotationSlot;
	}

	public CreateBlockedCalledThreadAnnotationStatisticProvider(ResourceReader input) throws IOException
	{
		// Reads the one int32 that write emits, so the two must keep the same format.
		annotationSlot = input.readInt32();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof CreateBlockedCalledThreadAnnotationStatisticProvider) && ((CreateBlockedCalledThreadAnnotationStatisticProvider)obj).annotationSlot == annotationSlot;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// The slot itself serves as the hash, so equal instances hash alike; slot 3 gives hash 3.
		return annotationSlot;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// The text leaves out the slot, so providers for slots 1 and 2 print the same text
		// although they are not equal.
		return "blocked called thread annotation statistic provider for the synchronization trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	@Override
	public void write(ResourceWriter output) throws IOException
	{
		output.writeInt32(annotationSlot);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.snapshot.util.AnnotationAssociated#getAnnotationSlot()
	 */
	@Override
	public int getAnnotationSlot()
	{
		return annotationSlot;
	}
}
