/*
 * Describes the called open file statistic controller of the I/O trace as a resource name element
 * that holds one resource name, the name of an open file filter element. Built from a parent name,
 * it appends a fresh open file filter element to that parent; read from a stream, it takes the
 * name as written. Equality and hashing follow that stored name.
 */
package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.elements.CreateOpenFileFilter;

import java.io.IOException;

public final class CreateCalledOpenFileStatisticController
    implements ResourceNameElement
{

    private final static String TAG = "create called open file statistic controller for the io trace";

    public String getTag() {
        return TAG;
    }

    /**
     * Set once in either constructor and the only state that is written and compared.
     */
    private final ResourceName openFileFilterName;

    public CreateCalledOpenFileStatisticController(final ResourceName parent)
    {
        this.openFileFilterName = this.getOpenFileFilterName(parent);
    }

    public CreateCalledOpenFileStatisticController(final ResourceReader rr) throws IOException
    {
        this.openFileFilterName = rr.readResourceName();
    }

    public ResourceName getOpenFileFilterName()
    {
        return this.openFileFilterName;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof CreateCalledOpenFileStatisticController))
        {
            return false;
        }
        final CreateCalledOpenFileStatisticController other = (CreateCalledOpenFileStatisticController)obj;
        return this.openFileFilterName.equals(other.openFileFilterName);
    }

    @Override
    public int hashCode()
    {
        // Multiplies the fixed text hash by 37 and adds the name hash, so controllers with equal
        // filter names hash alike.
        return 37 * this.toString().hashCode() + this.openFileFilterName.hashCode();
    }

    @Override
    public String toString()
    {
        return "a called open file statistic controller for the I/O trace";
    }

    public void write(final ResourceWriter resourceWriter) throws IOException
    {
        this.openFileFilterName.write(resourceWriter);
    }

    private ResourceName getOpenFileFilterName(final ResourceName parent)
    {
        return parent.addElement(new CreateOpenFileFilter());
    }
}
