package com.sap.jvm.profiling.controller.impl.model.compare;

import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;

/**
 * {@link ResourceNameElement} which references the two table resource controllers whose
 * {@link TypedTableModel TypedTableModels} are compared.
 */
public class CreateCompareTableController implements ResourceNameElement {

    private static final String TAG = "create compare controller for typed tables";
    /**
     * Source A is kept by resource name and source B by its ids. The base title, icon key and name
     * path are copied from B at creation, so B can still be described when it cannot be loaded.
     */
    private int resourceControllerIdA;
    private int resourceControllerIdB;
    private String controllerIdA;
    private String controllerIdB;
    private ResourceName resourceControllerNameA;
    private String baseName;
    private String baseIconKey;
    private String[] baseNamePath;

    /**
     * Creates an empty element. To be used for deserialization.
     */
    public CreateCompareTableController() {
        this.resourceControllerIdA = 0;
        this.resourceControllerIdB = 0;
        this.controllerIdA = null;
        this.controllerIdB = null;
        this.resourceControllerNameA = null;
        this.baseName = null;
        this.baseIconKey = null;
        this.baseNamePath = null;
    }

    /**
     * Creates an element for the given {@link TableResourceController TableResourceControllers}.  
     * All data is retrieved from the given <code>controllerA</code> and 
     * <code>controllerB</code>.
     * 
     * @param controllerA 
     * @param controllerB
     */
    public CreateCompareTableController(TableResourceController controllerA, TableResourceController controllerB) {
        this.resourceControllerIdA = controllerA.getId();
        this.resourceControllerIdB = controllerB.getId();
        this.controllerIdA = controllerA.getController().getId();
        this.controllerIdB = controllerB.getController().getId();
        this.resourceControllerNameA = controllerA.getResourceName();
        this.baseName = controllerB.getModel().getTitle();
        this.baseIconKey = controllerB.getModel().getIconKey();
        this.baseNamePath = CreateCompareTableController.getNamePath(controllerB);
    }

    /**
     * Creates an element with the data which is read from the given <code>reader</code>.
     * The serialization of the data must be done with method {@link #write(ResourceWriter)}.
     * 
     * @param reader to read the serialized data from.
     * @throws IOException
     */
    public CreateCompareTableController(ResourceReader reader) throws IOException {
        // The read order must match write() exactly, field by field.
        this.resourceControllerIdA = reader.readInt32();
        this.resourceControllerIdB = reader.readInt32();
        this.controllerIdA = reader.readString();
        this.controllerIdB = reader.readString();
        this.resourceControllerNameA = reader.readResourceName();
        this.baseName = reader.readString();
        this.baseIconKey = reader.readString();
        // The name path is stored as a length followed by that many strings.
        int pathLength = reader.readInt32();
        this.baseNamePath = new String[pathLength];
        for (int i = 0; i < pathLength; i++) {
            this.baseNamePath[i] = reader.readString();
        }
    }

    /**
     * Returns the first compare source data as {@link TypedTableModel TypedTableModel}.
     * @return the first compare source data.
     */
    public TypedTableModel getTableModelA() {
        // The cast assumes source A is a TableResourceController.
        TableResourceController tableResourceController = (TableResourceController) this.getTableResourceControllerA();
        if (tableResourceController == null) {
            return null;
        }
        return tableResourceController.getModel();
    }

    /**
     * Returns the second compare source data as {@link TypedTableModel TypedTableModel}.
     * @return the second compare source data.
     */
    public TypedTableModel getTableModelB() {
        TableResourceController tableResourceController = (TableResourceController) this.getTableResourceControllerB();
        if (tableResourceController == null) {
            return null;
        }
        return tableResourceController.getModel();
    }

    /**
     * Returns the first {@link ResourceController} of the compare source data or <code>null</code> if the controller cannot be loaded. 
     * @return the first compare source controller
     */
    public ResourceController<?> getTableResourceControllerA() {
        try {
            // Each lookup uses its own reporter, which is finished once the controller has been
            // obtained.
            ProgressReporter reporter = new ProgressReporter();
            ResourceController<?> result = (ResourceController<?>) this.resourceControllerNameA.getResourceManager().get(
                this.resourceControllerNameA, reporter);
            reporter.finish();
            return result;
        } catch (IOException e) {
            Trace.error(e, "Error while reading first table controller of comparison.");
            return null;
        }
    }

    /**
     * Returns the second {@link ResourceController} of the compare source data or <code>null</code> if the controller cannot be loaded. 
     * @return the second compare source controller or <code>null</code> if it cannot be loaded
     */
    public ResourceController<?> getTableResourceControllerB() {
        try {
            String newControllerID = this.controllerIdB;
            // When both sources came from the same controller, B is looked up under the current
            // controller id of A rather than the stored id.
            if(this.controllerIdA.equals(this.controllerIdB)){
                ResourceController<?> controllerA = this.getTableResourceControllerA();
                if (controllerA == null) {
                    return null;
                }
                newControllerID = controllerA.getController().getId();
            }
            return (ResourceController<?>) ControllerFactory.getResource(newControllerID, this.resourceControllerIdB);
        } catch (IOException e) {
            Trace.error(e, "Error while reading second table controller of comparison.");
            return null;
        }
    }

    /**
     * Returns the second compare source data as UID.
     * @return the second compare source data UID.
     */
    public String getTableModelUidB() {
        // Joins the controller id and resource controller id of B; for example, "x" and 7 give
        // "x:7".
        return this.controllerIdB + ":" + this.resourceControllerIdB;
    }

    /**
     * Returns the description of the base view of the comparison.
     * 
     * @return A string description of the base view of the comparison.
     */
    public String getBaseViewName() {
        return this.baseName;
    }
    
    /**
     * Returns the path of names of the controllers of the base view. The path
     * contains the names of all controllers starting from the root down to the base model
     * controller.
     * 
     * @return the path of names of the base view.
     */
    public String[] getBaseNamePath() {
        return this.baseNamePath;
    }

    /**
     * Returns an icon key for the base view of the comparison.
     * 
     * @return an icon key for the base view of the comparison.
     */
    public String getBaseViewIconKey() {
        return this.baseIconKey;
    }

    /**
     * Equality depends only on the ids of source B. Two elements with the same B but a different A
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CreateCompareTableController)) {
            return false;
        }

        CreateCompareTableController other = (CreateCompareTableController) obj;
        return (other.resourceControllerIdB == this.resourceControllerIdB && other.controllerIdB
            .equals(this.controllerIdB));
    }

    @Override
    public int hashCode() {
        // toString is constant, so the hash depends only on B's ids, which keeps it consistent
        // with equals.
        int result = this.toString().hashCode();
        result = (result * 59) + this.resourceControllerIdB;
        result = (result * 59) + this.controllerIdB.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "a compare controller for typed tables";
    }

    /**
     * Field order must match the ResourceReader constructor. baseNamePath must be non-null here.
     */
    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt32(this.resourceControllerIdA);
        writer.writeInt32(this.resourceControllerIdB);
        writer.writeString(this.controllerIdA);
        writer.writeString(this.controllerIdB);
        resourceControllerNameA.write(writer);
        writer.writeString(this.baseName);
        writer.writeString(this.baseIconKey);
        writer.writeInt32(baseNamePath.length);
        for (int i = 0; i < baseNamePath.length; i++) {
            writer.writeString(this.baseNamePath[i]);
        }
    }

    /**
     * Compute the path to the given controller.
     */
    private static String[] getNamePath(ResourceController<?> controller) {
        // Names are collected from the controller up to the root. If a parent cannot be read, the
        // path silently ends at that level.
        ArrayList<String> pathToRoot = new ArrayList<String>();
        ResourceController<?> current = controller;
        while (current != null) {
            pathToRoot.add(getDisplayName(current));
            try {
                current = current.getParent();
            } catch (IOException e) {
                current = null;
            }
        }
        int size = pathToRoot.size();
        String[] result = new String[size];
        // Reverses the list so the root comes first; for example, [C, P, R] becomes [R, P, C].
        for (int i = 0; i < size; i++) {
            result[size - (i + 1)] = pathToRoot.get(i);
        }
        return result;
    }

    private static String getDisplayName(ResourceController<?> controller) {
        return controller.getModel().getTitle();
    }


    @Override
    public String getTag() {
        return TAG;
    }
}
