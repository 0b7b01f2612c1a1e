/*
 * Holds one Parameter value per specification of a MethodParametersDefinition. Values are filled
 * in order through addParameter, then looked up by position or by spec, and serialized with write.
 * The slot array is sized from the definition's spec count, and nextIndex counts how many slots
 * are filled; the lookup methods assert that every slot is filled. The definition maps a spec to
 * its slot, while equality and hashing combine the method with the slot contents.
 */
package com.sap.jvm.profiling.impl.method.parameters;

import com.sap.jvm.profiling.impl.core.type.MethodObjectImpl;
import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;
import com.sap.jvm.profiling.method.event.MethodParametersDefinition;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implementation for parameters to be written out.
 */
public final class MethodParametersImpl implements MethodParameters {
	
	private final MethodParametersDefinition definition;
	/**
	 * Number of slots filled so far, which is also the slot the next addParameter writes to; write
	 * emits it as well.
	 */
	private int nextIndex;
	private final Parameter[] parameters;
	private final MethodObjectImpl method; 
	/**
	 * Creates a new empty MethodParameters definition object.
	 * @param definition the definition used to stream the values.
	 * @param method the method for this parameter.
	 */
	public MethodParametersImpl(MethodParametersDefinition definition, MethodObjectImpl method) {
		this.definition = definition;
		// One slot per spec in the definition; each slot stays null until addParameter or
		// replaceReturnValues fills it.
		this.parameters = new Parameter[definition.getNrOfSpecs()];
		this.method = method;
	}
	
	/**
	 * Copy constructor.
	 * @param toCopy the other MethodParameters object.
	 */
	public MethodParametersImpl(MethodParametersImpl toCopy) {
		this.definition = toCopy.definition;
		// The copy gets its own array, so filling or patching slots in one object does not change
		// the other, but the Parameter objects themselves are shared.
		this.parameters = toCopy.parameters.clone();
		this.method = toCopy.method;
		this.nextIndex = toCopy.nextIndex;
	}
	
	/**
	 * Add a parameter for this MethodParameters object.
	 * @param toAdd the parameter to add.
	 * @return true if all parameters are set, false otherwise.
	 */
	public boolean addParameter(Parameter toAdd) {
		// Slots are filled strictly in order. With three specs, the third call returns true, and a
		// fourth call throws ArrayIndexOutOfBoundsException.
		this.parameters[this.nextIndex] = toAdd;
		this.nextIndex++;
		return this.nextIndex == this.parameters.length;
	}

	public boolean containsSpec(MethodParameterSpec spec) {
		return containsSpec((MethodParameterSpecImpl) spec);
	}
	
	public boolean containsSpec(MethodParameterSpecImpl spec) {
		// A negative index from the definition means the spec is not part of it.
		return this.definition.getIndex(spec) >= 0;
	}
	public int getNrOfParameters() {
		return this.parameters.length;
	}

	public Parameter getParameter(int index) {
		assert(nextIndex == this.parameters.length);
		return this.parameters[index];
	}
	
	/**
	 * Walks the definition's specs in order and writes the i-th given value into the i-th slot
	 * whose spec reports getIndex() == -2, skipping every other slot. For example, specs with
	 * indexes 0, -2, 1, -2 and two values put them into slots 1 and 3; nextIndex is left
	 * unchanged.
	 */
	public void replaceReturnValues(ArrayList<Parameter> returnValues) {
		int patchOffset = 0;

		for(int i = 0; i < returnValues.size(); i++) {
			while(definition.getSpec(patchOffset).getIndex() != -2) {
				patchOffset++;
			}
			parameters[patchOffset] = returnValues.get(i);
			patchOffset++;
		}
	}
	
	public Parameter getParameter(MethodParameterSpec spec) {
		return getParameter((MethodParameterSpecImpl) spec);
	}

	public Parameter getParameter(MethodParameterSpecImpl spec) {
		assert(nextIndex == this.parameters.length);
		// The definition maps the spec to its slot; a spec it does not know yields null rather
		// than an exception.
		int index = this.definition.getIndex(spec);
		if (index >= 0) {
			return this.parameters[index];
		} else {
			return null;
		}
	}

	public MethodParameterSpec getSpec(int index) {
		return this.definition.getSpec(index);
	}

	public MethodObjectImpl getMethod() {
		return this.method;
	}
	
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof MethodParametersImpl)) {
			return false;
		}
		MethodParametersImpl tmp = (MethodParametersImpl) obj;
		// Equality ignores the definition and nextIndex: only the method and the slot values, in
		// order, are compared.
		if (!tmp.getMethod().equals(this.method)) {
			return false;
		}
		Parameter[] tmpParams = tmp.parameters;
		if (tmpParams.length != this.parameters.length) {
			return false;
		}
		for (int i = 0; i < this.parameters.length; i++) {
			if (!tmpParams[i].equals(this.parameters[i])) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		int hash = this.method.hashCode();
		// Hashes the same two parts that equals compares, the method and the slot array contents.
		hash = hash ^ Arrays.hashCode(this.parameters);
		return hash;
	}
	
	public String toString() {
		// Produces the method text followed by each slot, each preceded by a comma, for example
		// "m,a,b"; a null slot prints as "null".
		StringBuilder tmp = new StringBuilder(this.method.toString());
		for (int i = 0; i < this.parameters.length; i++) {
			tmp.append(",");
			tmp.append(this.parameters[i]);
		}
		return tmp.toString();
	}

	public int getDefinitionIndex() {
		return this.definition.getDefinitionIndex();
	}

	/**
	 * The layout is the definition index narrowed to int16, the fill count, the method index and
	 * the slot count as int32, then each parameter's own encoding. Every slot therefore needs to
	 * be filled before writing.
	 */
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt16((short) getDefinitionIndex());
		writer.writeInt32(this.nextIndex);
		writer.writeInt32(this.method.getIndex());
		writer.writeInt32(this.parameters.length);
		for (int i = 0; i < this.parameters.length; i++) {
			this.parameters[i].write(writer);
		}
	}
}
