/*
 * Wraps a source of two table model identities as a resource name element that can be written to a
 * resource stream and read back from one. One constructor takes a live provider. The other reads a
 * resource name and a string, in that order, and builds an anonymous provider around them. The
 * write method emits the same two values in the same order. Equality and hashing look only at the
 * second model's uid.
 */
package com.sap.jvm.profiling.presentation.typed.compare;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCompareTableProvider implements ResourceNameElement {

	private static final String TAG = "create compare table provider";
	
	SourceTableModelProvider srcProvider;
	
	public CreateCompareTableProvider(SourceTableModelProvider srcProvider) {
		this.srcProvider = srcProvider;
	}
	
	public CreateCompareTableProvider(ResourceReader reader) throws IOException {
		final ResourceName tableModelNameA = reader.readResourceName();
		// After reading, the second name is always null, because write persists only the first
		// name and the uid.
		final ResourceName tableModelNameB = null;
		final String tableModelUidB = reader.readString();
		
		srcProvider = new SourceTableModelProvider() {
			
			@Override
			public ResourceName getTableModelNameA() {
				return tableModelNameA;
			}
			
			@Override
			public ResourceName getTableModelNameB() {
				return tableModelNameB;
			}
			
			@Override
			public String getTableModelUidB() {
				return tableModelUidB;
			}
		};
	}
	
	public static interface SourceTableModelProvider {
		
		ResourceName getTableModelNameA();
		ResourceName getTableModelNameB();
		String getTableModelUidB();
	}
	
	public SourceTableModelProvider getSourceTableModelProvider() {
		return srcProvider;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CreateCompareTableProvider))
			return false;

		CreateCompareTableProvider other = (CreateCompareTableProvider) obj;
		
		// Only the uid of the second model decides equality. The other side's uid must be
		// non-null, because equals is called on it.
		return other.srcProvider.getTableModelUidB().equals(this.srcProvider.getTableModelUidB());
	}
	
	@Override
	public int hashCode() {
		// Like equals, this depends only on the uid, so equal objects get equal hashes; the
		// constant string part adds the same amount to every instance.
		return 59 * toString().hashCode() + srcProvider.getTableModelUidB().hashCode();
	}

	@Override
	public String toString() {
		return "a compare table provider";
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// The order here, first name then uid string, must match the order the reader constructor
		// consumes.
		srcProvider.getTableModelNameA().write(writer);
		writer.writeString(srcProvider.getTableModelUidB());
	}
	
	@Override
	public String getTag() {
		return TAG;
	}

}
