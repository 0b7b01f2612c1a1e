/*
 * Runs a snapshot resource class through reflection by looking up its create method, its write and
 * calculateWriteWork methods and its reading constructor, then sending each ResourceHandler call
 * to one of them. canHandle picks this handler by the last element type of a name. create and read
 * make new resources, while write and calculateWriteWork run on an existing one. All lookups share
 * one hook that makes non-public members callable.
 */
package com.sap.jvm.profiling.snapshot.impl;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.util.AccessibleObjectWrapper;
import com.sap.jvm.profiling.util.CtorWrapper;
import com.sap.jvm.profiling.util.MethodWrapper;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;

public final class SnapshotResourceHandler implements ResourceHandler
  {
    public SnapshotResourceHandler(	ResourceNameElement pElement,
    																Class<? extends SnapshotResource> pResource)
    {
    	this.element = pElement;
    	// Each wrapper is keyed by member name and exact parameter types, so the resource class
    	// must declare these signatures for the calls below to reach it.
    	this.createMethod = new MethodWrapper(pResource, "create", SnapshotResourceHandler.setAccessibleHook, new Class<?>[]{ResourceName.class, ProgressReporter.class});
    	this.writeMethod = new MethodWrapper(pResource, "write", SnapshotResourceHandler.setAccessibleHook, new Class<?>[]{ResourceWriter.class, ProgressReporter.class});
    	this.writeWorkMethod = new MethodWrapper(pResource, "calculateWriteWork", SnapshotResourceHandler.setAccessibleHook, new Class<?>[]{});
    	this.readMethod = new CtorWrapper(	pResource, 
    																			SnapshotResourceHandler.setAccessibleHook, 
    																			new Class<?>[]{ResourceReader.class, ResourceName.class, ProgressReporter.class});	
    }
    
    public boolean canHandle( ResourceName pName )
    {
      return pName.endsWithType(this.element);
    }

    public Resource create( ResourceName pName, ProgressReporter pReporter ) throws IOException 
    {
    	// The null target means create is called without an instance, so the resource class's
    	// create must be static.
    	return (Resource)this.createMethod.invokeWithIOException(null, new Object[]{pName, pReporter});  
    }
        
    public Resource read( ResourceName pName, ResourceReader pReader, ProgressReporter pReporter ) throws IOException
    {
    	// Arguments go in reader, name, reporter order to match the constructor parameter array
    	// built above, not the order of this method's parameters.
    	return (Resource)this.readMethod.newInstanceWithIOException(new Object[]{pReader, pName, pReporter});
    }

    public void write( ResourceName pName, Resource pValue, ResourceWriter pWriter, ProgressReporter pReporter ) throws IOException 
    {
      // pName is not used; the resource writes itself through its own write method.
      this.writeMethod.invokeWithIOException(pValue, new Object[]{pWriter, pReporter});
    }

    public long calculateWriteWork( ResourceName pName, Resource pValue )
    {
      // Reflection returns the long result boxed as a Long, which is unwrapped here.
      return ((Long)this.writeWorkMethod.invoke(pValue, new Object[]{})).longValue();
    }
        
    private final CtorWrapper readMethod;
    private final MethodWrapper createMethod;
    private final MethodWrapper writeMethod;
    private final MethodWrapper writeWorkMethod;
  	private final ResourceNameElement element;
  	/**
  	 * One hook is shared by every handler, and it calls setAccessible(true) only when the member
  	 * is not already accessible.
  	 */
  	private static AccessibleObjectWrapper.SetAccessibleHook setAccessibleHook = new AccessibleObjectWrapper.SetAccessibleHook() {
    	public void setAccessible(AccessibleObject pObj) {
    		if(!pObj.isAccessible()) {
    			pObj.setAccessible(true);
    		}
    	}
    };
  }
