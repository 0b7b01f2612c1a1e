/*
 * Holds one or more JVM field descriptors; merging builds a set union, and the naming and array
 * helpers read only the first descriptor.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.util.SignatureHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class Type {
	private final String[] types;
	
	public Type(String type) {
		types=new String[]{type};
	}
	
	private Type(String ...types) {
		this.types=types;
	}
	
	/**
	 * Duplicates collapse, so "I" merged with "I" stays a single "I"; a type with two or more
	 * descriptors is neither void nor primitive.
	 */
	public Type merge(Type other){
		HashSet<String> resultTypes=new HashSet<>();
		resultTypes.addAll(Arrays.asList(types));
		resultTypes.addAll(Arrays.asList(other.types));
		return new Type(resultTypes.toArray(new String[resultTypes.size()]));
	}
	
	public Type getArrayElementType(){
		assert(types[0].startsWith("["));
		return new Type(types[0].substring(1));
	}
	
	public String[] getTypes() {
		return types;
	}

	public boolean isVoid(){
		return types.length==1 && types[0].equals("V");
	}
	
	public boolean isPrimitive(){
		return types.length==1 && !types[0].startsWith("[") && !types[0].startsWith("L");
	}
	
	public String toString(){
		return toExternalName(types[0]);
	}
	
	public String getArrayElements(){
		return toExternalName(types[0].substring(1));
	}
	
	public String getArrayBaseType(){
		return toExternalName(types[0].substring(getArrayDimension()));
	}
	
	/**
	 * Leading brackets count, so "[[I" gives 2 and getArrayBaseType gives the external form of
	 * "I".
	 */
	public int getArrayDimension(){
		return types[0].lastIndexOf('[')+1;
	}
	
	/**
	 * Source literal for a primitive's zero value, and null for references, arrays and any other
	 * descriptor such as "V".
	 */
	public String getDefaultValueString(){
		switch(types[0].charAt(0)){
			case 'B': return "(byte) 0";
			case 'C': return "(char) 0";
			case 'D': return "0.0";
			case 'F': return "0.0f";
			case 'I': return "0";
			case 'J': return "0L";
			case 'L':
			case '[': return null;
			case 'S': return "(short) 0";
			case 'Z': return "false";
			default:
				return null;
		}
	}

	private static String toExternalName(String internalName) {
		return SignatureHelper.fromFieldDescriptor(internalName);
	}
	
	/**
	 * Descriptor arrays are compared element by element in order.
	 */
	public boolean equals(Object obj){
		if(obj instanceof Type){
			Type other=(Type) obj;
			return Arrays.equals(types,other.types);
		}else{
			return false;
		}
	}
	
	public int hashCode(){
		return Arrays.hashCode(types);
	}
	
	/**
	 * Splits a run of field descriptors: "I[JLjava/lang/String;" gives "I", "[J" and
	 * "Ljava/lang/String;". A '[' only advances the index, so the array prefix stays in the next
	 * descriptor, and an empty input gives an empty array.
	 */
	public static Type[] createTypes(String signature){
		List<Type> result=new ArrayList<>();
		String current=signature;
		int index=0;
		while(current.length()>0){
			int end;
			switch(current.charAt(index)){
				case 'L':
					end=current.indexOf(';')+1;
					break;
				case '[':
					index++;
					continue;
				default:
					end=index+1;
			}
			result.add(new Type(current.substring(0, end)));
			current=current.substring(end);
			index=0;
		}
		return result.toArray(new Type[result.size()]);
	}
}
