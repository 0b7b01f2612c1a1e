package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

/**
 * Creates a statistic provider for the thread annotation of a particular slot of blocked threads in a synchronization trace.
 */
public final class CreateBlockedThreadAnnotationStatisticProvider implements ResourceNameElement, AnnotationAssociated {
	
	private static final String TAG = "create blocked thread annotation statistic provider";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * The only state. It decides equality and the hash, and it is the whole serialized form.
	 */
	private final int annotationSlot;
	
	/**
	 * Constructs a new {@link CreateBlockedThreadAnnotationStatisticProvider} given the annotation slot number it is associated with.
	 * 
	 * @param annotationSlot the annotation slot this provider is associated with.
	 */
	public CreateBlockedThreadAnnotationStatisticProvider( int annotationSlot ) {
		this.annotationSlot = annotationSlot;
	}
	
	/**
	 * Reads a {@link CreateBlockedThreadAnnotationStatisticProvider} from a resource.
	 * 
	 * @param reader the reader to read the {@link CreateBlockedThreadAnnotationStatisticProvider} from.
	 * @throws IOException if reading from the resource failed.
	 */
	public CreateBlockedThreadAnnotationStatisticProvider( ResourceReader reader ) throws IOException {
		// Reads exactly one 32-bit int, the counterpart of write.
		this.annotationSlot = reader.readInt32();
	}

	@Override
	public boolean equals( Object other ) {
		// Two providers are equal only when they have the same slot number.
		return other instanceof CreateBlockedThreadAnnotationStatisticProvider && ( ( CreateBlockedThreadAnnotationStatisticProvider ) other ).annotationSlot == annotationSlot;
	}
	
	@Override
	public int hashCode() {
		// The slot itself is the hash, so slot 3 hashes to 3. Equal slots therefore always hash
		// alike.
		return annotationSlot;
	}
	
	@Override
	public String toString() {
		// The slot is not part of this text, so providers for different slots print the same.
		return "blocked thread annotation statistic provider for the synchronization trace";
	}

	public void write( ResourceWriter writer ) throws IOException {
		// Must mirror the reader constructor: one 32-bit int and nothing else.
		writer.writeInt32( annotationSlot );
	}

	public int getAnnotationSlot() {
		return annotationSlot;
	}
}
