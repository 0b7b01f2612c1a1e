/*
 * Represents a resource name as an ordered list of elements bound to a controller and its
 * profiling session. Names behave as values: addElement, addNonNullElement and stripLastElement
 * leave the receiver's list unchanged and return a copy made by the private copy constructor. A
 * name can be read from a ResourceReader as a 16-bit element count followed by the elements, and
 * write emits the same layout, passing each element to a resource manager. Equality and hashing
 * depend only on the elements, not on the controller or session.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ResourceNameImpl implements ResourceName{

    /**
     * The element constructor guarantees at least one entry, but the reader constructor gives an
     * empty list when the stored count is zero; getLastElement and the startsWith methods read
     * positions that exist only in a non-empty list.
     */
    private final ArrayList<ResourceNameElement> elements;
    
    private final ControllerImpl controller;
    
    private final ProfilingSession session;
    
    public ResourceNameImpl(ControllerImpl controller, ResourceNameElement element){
        if(element == null){
            throw new IllegalArgumentException("The parameter \"element\" is null.");
        }
        
        this.controller = controller;
        // The session is cached once here, so getSession and getResourceManager keep using the
        // session the controller had at construction time.
        this.session = controller.getProfilingSession();
        this.elements = new ArrayList<ResourceNameElement>();
        this.elements.add(element);
    }
    
    public ResourceNameImpl(ControllerImpl controller, ResourceReader reader) throws IOException{
        this.controller = controller;
        this.session = controller.getProfilingSession();
        // Layout mirrors write: a 16-bit count, then that many elements, each decoded by the
        // session's resource manager from the same reader.
        int nrOfElements = reader.readInt16();
        this.elements = new ArrayList<ResourceNameElement>();
        for(int i = 0; i < nrOfElements; i++){
            ResourceNameElement element = this.session.getResourceManager().readResourceNameElement(reader);
            assert element != null;
            this.elements.add(element);
        }
    }
    
    private ResourceNameImpl(ResourceNameImpl toCopy){
        // Copies the list so the new name can grow or shrink without touching the source; the
        // element objects themselves are shared.
        this.elements = new ArrayList<ResourceNameElement>(toCopy.elements);
        this.controller = toCopy.controller;
        this.session = toCopy.session;
    }
    
    public int getNrOfElements() {
        return this.elements.size();
    }

    
    public ResourceNameElement[] getElements() {
        // A fresh array is returned on each call, so callers may change it without affecting this
        // name.
        ResourceNameElement[] retValue = new ResourceNameElement[this.elements.size()];
        retValue = this.elements.toArray(retValue);
        return retValue;
    }

    
    public Iterator<ResourceNameElement> iterator() {
        return this.elements.iterator();
    }

    
    public ResourceName addElement(ResourceNameElement element) {
        if(element == null){
            throw new IllegalArgumentException("The parameter \"element\" is null.");
        }
        // Adding c to a;b returns a new name a;b;c while this one stays a;b.
        ResourceNameImpl result = new ResourceNameImpl(this);
        result.elements.add(element);
        return result;
    }
    
    public ResourceName addNonNullElement(ResourceNameElement element){
        if(element == null){
            // A null element yields this same instance rather than a copy.
            return this;
        }
        
        return this.addElement(element);
    }

    
    public ResourceNameElement getLastElement() {
        assert !this.elements.isEmpty();
        return this.elements.get(this.elements.size()-1);
    }

    
    public ResourceName stripLastElement() {
        assert !this.elements.isEmpty();
        // A one-element name has no parent, so null is returned instead of an empty name.
        if(this.elements.size() == 1){
            return null;
        }
        ResourceNameImpl result = new ResourceNameImpl(this);
        // The copy has the same size as this list, so this index removes the copy's last element.
        result.elements.remove(this.elements.size()-1);
        return result;
    }

    
    public boolean endsWith(ResourceNameElement element) {
        if(element == null){
            throw new IllegalArgumentException("The parameter \"element\" is null.");
        }
        
        ResourceNameElement lastElement = this.getLastElement();
        assert lastElement != null;
        return lastElement.equals(element);
    }

    
    public boolean endsWithType(ResourceNameElement element) {
        ResourceNameElement lastElement = this.getLastElement();
        assert lastElement != null;
        // Only tags are compared, so a different element of the same kind still counts as a match.
        return element.getTag().equals(lastElement.getTag());
    }

    
    public boolean startsWith(ResourceNameElement element) {
        if(element == null){
            throw new IllegalArgumentException("The parameter \"element\" is null.");
        }
        
        return this.elements.get(0).equals(element);
    }
    
    public boolean startsWith(Class<? extends ResourceNameElement> elementType){
        // isAssignableFrom makes an element of a subclass of the given type match as well.
        return elementType.isAssignableFrom(this.elements.get(0).getClass());
    }

    
    public boolean startsWith(ResourceName name) {
        // A longer name can never be a prefix; one of equal length matches only if every element
        // is equal, so a name starts with itself.
        if(name.getNrOfElements() > this.getNrOfElements()){
            return false;
        }
        
        ResourceNameElement[] otherElements = name.getElements();
        for(int i = 0; i < otherElements.length; i++){
            if(!this.elements.get(i).equals(otherElements[i])){
                return false;
            }
        }
        
        return true;
    }

    /**
     * Returns the first position holding an instance of the type or a subclass, or -1; lastIndexOf
     * scans the same way from the end.
     */
    public int indexOf(Class<? extends ResourceNameElement> elementType){
        for(int i = 0; i < this.elements.size(); i++){
            if(elementType.isAssignableFrom(this.elements.get(i).getClass())){
                return i;
            }
        }
        
        return -1;
    }
    
    public int lastIndexOf(Class<? extends ResourceNameElement> elementType){
        for(int i = this.elements.size() - 1; i >= 0; i--){
            if(elementType.isAssignableFrom(this.elements.get(i).getClass())){
                return i;
            }
        }
        
        return -1;
    }
    
    
    public ProfilingSession getSession() {
        return this.session;
    }

    
    public ResourceManager getResourceManager() {
        return this.session.getResourceManager();
    }

    @Override
    public int hashCode() {
        // XOR of the element hashes over a seed of 0xFF, so order does not matter: hashes 1 and 2
        // give 0xFF^1^2 = 252 for both a;b and b;a, which stays consistent with the
        // order-sensitive equals.
        int retValue = 0xFF;
        
        for(ResourceNameElement current : this.elements){
            retValue ^= current.hashCode();
        }
        
        return retValue;
    }

    @Override
    public boolean equals(Object obj) {
        // Only another ResourceNameImpl can be equal; controller and session are not compared.
        if(obj != null && obj instanceof ResourceNameImpl){
            return this.equalsInternal((ResourceNameImpl)obj);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for(ResourceNameElement current : this.elements){
            // A separator is added once the builder holds text, so elements a, b, c give a;b;c.
            if(builder.length() > 0){
                builder.append(";");
            }
            builder.append(current.toString());
        }
        return builder.toString();
    }

    public void write(ResourceWriter writer) throws IOException {
        // Elements are encoded through the writer's session, after the element count is written as
        // a 16-bit value.
        ResourceManager resourceManager = writer.getSession().getResourceManager();
        writer.writeInt16((short)this.getNrOfElements());
        Iterator<ResourceNameElement> it = this.elements.iterator();
        while(it.hasNext()){
            ResourceNameElement element = it.next();
            resourceManager.writeResourceNameElement(element, writer);
        }
    }
    
    public ControllerImpl getController(){
        return this.controller;
    }
    
    private boolean equalsInternal(ResourceNameImpl name){
        if(name.elements.size() != this.elements.size()){
            return false;
        }
        
        for(int i = 0; i < this.elements.size(); i++){
            if(!this.elements.get(i).equals(name.elements.get(i))){
                return false;
            }
        }
        return true;
    }   
    
}
