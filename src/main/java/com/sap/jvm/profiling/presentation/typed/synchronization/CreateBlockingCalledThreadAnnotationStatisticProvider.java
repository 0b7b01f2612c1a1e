package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

/**
 * Creates a statistic provider for the thread annotation of a particular slot of blocking called threads in a synchronization trace.
 */
public final class CreateBlockingCalledThreadAnnotationStatisticProvider implements ResourceNameElement, AnnotationAssociated {
	
	private static final String TAG = "create blocking called thread annotation statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * The only state. It decides equality and the hash, and it is exactly what gets serialized.
	 */
	private final int annotationSlot;
	
	/**
	 * Constructs a new {@link CreateBlockingCalledThreadAnnotationStatisticProvider} given the annotation slot number it is associated with.
	 * 
	 * @param annotationSlot the annotation slot this provider is associated with.
	 */
	public CreateBlockingCalledThreadAnnotationStatisticProvider( int annotationSlot ) {
		this.annotationSlot = annotationSlot;
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledThreadAnnotationStatisticProvider} from a resource.
	 * 
	 * @param reader the reader to read the {@link CreateBlockingCalledThreadAnnotationStatisticProvider} from.
	 * @throws IOException if reading from the resource failed.
	 */
	public CreateBlockingCalledThreadAnnotationStatisticProvider( ResourceReader reader ) throws IOException {
		// Consumes exactly one 32-bit int, matching what write produces.
		this.annotationSlot = reader.readInt32();
	}
	
	@Override
	public boolean equals( Object other ) {
		// The same class is required and the slot numbers must match. Providers for different
		// slots are never equal.
		return other instanceof CreateBlockingCalledThreadAnnotationStatisticProvider
			&& ( ( CreateBlockingCalledThreadAnnotationStatisticProvider ) other ).annotationSlot == annotationSlot;
	}
	
	@Override
	public int hashCode() {
		// The slot is returned directly as the hash, so slot 5 hashes to 5 and equal slots always
		// collide.
		return annotationSlot;
	}
	
	@Override
	public String toString() {
		// The slot does not appear in this text, so providers for different slots print
		// identically.
		return "blocking called thread annotation statistic provider for the synchronization trace";
	}
	
	public void write( ResourceWriter writer ) throws IOException {
		// Must stay the exact mirror of the reader constructor: a single 32-bit int.
		writer.writeInt32( annotationSlot );
	}
	
	public int getAnnotationSlot() {
		return annotationSlot;
	}
}
