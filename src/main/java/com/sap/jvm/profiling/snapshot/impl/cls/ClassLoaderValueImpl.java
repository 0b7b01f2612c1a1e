/*
 * Accumulates, for one class loader, counts of classes, objects and bytes, both in total and split
 * per class generation. A value is seeded from one ClsValue, and further values for the same
 * loader are folded in by getSum, which changes and returns this instance. Totals live in plain
 * fields, while per-generation figures sit in an array indexed by generation id, holding the
 * nested counter type or null for generations never seen. The write method and the reading
 * constructor form a versioned binary format whose field order must stay in step.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClassLoaderValue;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class collects data according to a classloaders classes. 
 * It is implemented iteratively - means an object with the same classloader is added by {@link #getSum(ClassLoaderValue)} and an updated object is maintained.
 * 
 */
public class ClassLoaderValueImpl implements ClassLoaderValue {
    
    /**
     * Generation of the seed value; null when built from a null ClsValue, and then written as id
     * 0.
     */
    private final ClassGeneration generation;
    
    private static final int VERSION = 0;
    
    private long nrOfClasses;
    private long nrOfObjects;
    private long nrOfBytes;
    private ClassObject initialObj;
    private ClassLoaderObject theClassloader;
    /**
     * Distinct class names already folded in through getSum; it is not serialized, so a value read
     * back starts with an empty set.
     */
    private Map<String,String> classes; //thats needed to calculate the number of classes only
    /**
     * One slot per ClassGeneration constant, indexed by getId(); a null slot means no data for
     * that generation and reads as zero in the per-generation getters.
     */
    private InstancesClassesAndBytesInGenerations[] instancesAndBytes;
    
    /**
     * Creates an instance out of a given {@link ClsValue}.
     * 	
     */
	public ClassLoaderValueImpl(ClsValue obj) {
	    classes= new HashMap<String,String>();
	    // A null ClsValue gives an empty value: no initial class, loader or generation, all counts
	    // zero, and no generation slot filled.
	    initialObj = obj != null ? obj.getDelegate() : null;
	    theClassloader = obj != null ? obj.getDelegate().getClassLoader() : null;
	    nrOfClasses = obj != null ? 1 : 0;
	    nrOfBytes = obj != null ? obj.getSizeOfObjects() : 0;
	    generation = obj != null ? obj.getGeneration() : null;
	    instancesAndBytes = new InstancesClassesAndBytesInGenerations[ClassGeneration.values().length];
	    nrOfObjects = obj != null ? obj.getNrOfObjetcs() : 0;
	    if(generation != null){
	        instancesAndBytes[generation.getId()] = new InstancesClassesAndBytesInGenerations(this.generation, nrOfClasses, nrOfBytes,nrOfObjects);
	    }
    }
	
	/**
	 * Reads an instance from the given reader.
	 */
	public ClassLoaderValueImpl(ResourceReader reader) throws IOException {
	    classes= new HashMap<String,String>();
	    // Fields are read in exactly the order write emits them, and only version 0 is accepted.
	    // initialObj stays null here, so such a value passed to getSum is counted under the name
	    // unknown.
	    reader.readVersion(VERSION, VERSION);
	    theClassloader = reader.readClassLoaderObject();
	    nrOfClasses = reader.readInt64();
        nrOfBytes = reader.readInt64();
        nrOfObjects = reader.readInt64();
        generation = ClassGeneration.getDataType( reader.readInt16() );
        instancesAndBytes = new InstancesClassesAndBytesInGenerations[ClassGeneration.values().length];
        // Only filled slots were written, so each entry is placed by the generation id stored
        // inside it rather than by loop position.
        int countOfGens = reader.readInt32();
        for(int i =0; i<countOfGens; i++){
            InstancesClassesAndBytesInGenerations temp = new InstancesClassesAndBytesInGenerations(reader);
            instancesAndBytes[temp.getGeneration().getId()] = temp;
        }
	}
	
	public static ClassLoaderValue create(ClsValue obj) {
	    return new ClassLoaderValueImpl(obj);
    }
    
    /**
     * Writes the generated statistic.
     */
    public void write(ResourceWriter writer) throws IOException
    {
    	//Actual version
    	writer.writeVersion(VERSION);
    	writer.writeClassLoaderObject(theClassloader);
    	writer.writeInt64(nrOfClasses);
    	writer.writeInt64(nrOfBytes);
    	writer.writeInt64(nrOfObjects);
    	writer.writeInt16((short) (generation != null ? generation.getId() : 0));
    	// The slot count goes out before the slots so the reader knows how many entries follow;
    	// slots are written in ascending id order.
    	int countOfGens =0;
    	for(int i=0; i<ClassGeneration.values().length; i++){
    	    if(instancesAndBytes[i] != null){
    	        countOfGens++;
    	    }
    	}
    	writer.writeInt32(countOfGens);
    	for(int i=0; i<ClassGeneration.values().length; i++){
            if(instancesAndBytes[i] != null){
                instancesAndBytes[i].write(writer);
            }
        }
    }

    /**
     * Folds toAdd into this value and returns this, not a copy; toAdd must be a
     * ClassLoaderValueImpl with a non-null generation. The total class count rises only when
     * toAdd's class name is new to the set, while an existing generation slot counts one more
     * class on every call. Example: seeded with 1 class, adding class A (10 bytes, 2 objects) in
     * an empty generation gives 2 classes, a new slot of 1 class, 10 bytes, 2 objects, and totals
     * up by 10 and 2; adding A again keeps the total at 2 but makes the slot's count 2.
     */
    public ClassLoaderValue getSum(ClassLoaderValue toAdd) {
    	ClassObject objectUsedForInstanceCreation = ((ClassLoaderValueImpl)toAdd).getInitialObjectUsedForInstanceCreation();
    	String className = objectUsedForInstanceCreation != null ? objectUsedForInstanceCreation.getFullName() : "unknown";
    	if(classes.put(className, className) == null){
            nrOfClasses++;
        }
        if(this.instancesAndBytes[toAdd.getGeneration().getId()] == null){
            instancesAndBytes[toAdd.getGeneration().getId()] = new InstancesClassesAndBytesInGenerations(toAdd.getGeneration(), 1, toAdd.getSizeOfObjects(), toAdd.getNrOfObjetcs());
        }else{
            instancesAndBytes[toAdd.getGeneration().getId()].add(toAdd);
        }
        nrOfBytes+=toAdd.getSizeOfObjects();
        nrOfObjects+=toAdd.getNrOfObjetcs();
    	return this;
    }
    
    public long getClasses() {
        return nrOfClasses;
    }

    public ClassLoaderObject getClassLoader() {
        return theClassloader;

    }

    public long getSizeOfObjects() {
        return nrOfBytes;
    }

    /**
     * Returns 0 for a generation with no slot; the other per-generation getters below use the same
     * fallback.
     */
    public long getNrOfClasses(ClassGeneration gen) {
        InstancesClassesAndBytesInGenerations val = this.instancesAndBytes[gen.getId()];
        if(val == null){
            return 0;
        }
        return val.getNrOfClasses();
    }

    public long getSizeOfObjects(ClassGeneration gen) {
        InstancesClassesAndBytesInGenerations val = this.instancesAndBytes[gen.getId()];
        if(val == null){
            return 0;
        }
        return val.getSizeInBytes();
    }

    public ClassGeneration getGeneration() {
        return this.generation;
    }

    public long getNrOfObjetcs(ClassGeneration gen) {
        InstancesClassesAndBytesInGenerations val = this.instancesAndBytes[gen.getId()];
        if(val == null){
            return 0;
        }
        return val.getNrOfObjetcs();
    }

    public long getNrOfObjetcs() {
        return nrOfObjects;
    }
    
    /**Returns the class object this value was created from.*/
    private ClassObject getInitialObjectUsedForInstanceCreation(){
        return this.initialObj;
    }
    
    /**
     * Per-generation counters for one class loader; they grow through add and are serialized as
     * their own versioned record.
     */
    public class InstancesClassesAndBytesInGenerations {
        private final ClassGeneration generation;
        private long classCount;
        private long objectCount;
        private long sizeInBytes;
        private static final int VERSION = 0;
        
        //not written down - not needed
        int i=0;

        InstancesClassesAndBytesInGenerations(ClassGeneration gen, long nrOfClasses, long sizeInBytes, long nrOfObjects){
            this.i=0;
            this.generation = gen;
            this.classCount = nrOfClasses;
            this.sizeInBytes = sizeInBytes;
            this.objectCount = nrOfObjects;
        }
        
        public void add(ClassLoaderValue toAdd){
            this.sizeInBytes += toAdd.getSizeOfObjects();
            this.classCount++;
            this.objectCount += toAdd.getNrOfObjetcs();
        }
        
        public void write(ResourceWriter writer) throws IOException{
            
            // Order is version, generation id, bytes, classes, objects, which the reading
            // constructor below mirrors; bytes come before classes here, unlike the first
            // constructor's parameter order.
            writer.writeVersion(VERSION);
            writer.writeInt16((short) generation.getId());
            writer.writeInt64(sizeInBytes);
            writer.writeInt64(classCount);
            writer.writeInt64(objectCount);
            
        }
        
        InstancesClassesAndBytesInGenerations(ResourceReader reader) throws IOException{
            reader.readVersion( VERSION, VERSION );
            this.generation = ClassGeneration.getDataType( reader.readInt16() );
            this.sizeInBytes = reader.readInt64();
            this.classCount = reader.readInt64();
            this.objectCount = reader.readInt64();
        }
        
        ClassGeneration getGeneration(){
            return this.generation;
        }
        
        long getSizeInBytes(){
            return this.sizeInBytes;
        }
        
        long getNrOfClasses(){
            return this.classCount;
        }
        
        long getNrOfObjetcs(){
            return this.objectCount;
        }
    }

}
