/*
 * Adapts a JDI Field to the FieldHandle interface. Name, type and modifier queries pass straight
 * through to the field. Reading and writing go through the JDI object held by an ObjectHandleImpl,
 * and ValueHelper converts between JDI values and value handles in both directions.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.exceptions.AssignmentException;
import com.sap.jvm.debugging.types.FieldHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

public class FieldHandleImpl implements FieldHandle {
    private final Field field;

    public FieldHandleImpl(final Field field) {
        this.field = field;
    }

    @Override
    public String getName() {
        return field.name();
    }

    @Override
    public ValueHandle getValue(final ObjectHandle object) {
        // The handle must be an ObjectHandleImpl; any other ObjectHandle implementation fails here
        // with a ClassCastException.
        final ObjectHandleImpl o = (ObjectHandleImpl) object;
        return ValueHelper.convert(o.object().getValue(field));
    }

    @Override
    public void setValue(final ObjectHandle object, final ValueHandle value, final boolean throwException) {
        final ObjectHandleImpl o = (ObjectHandleImpl) object;
        try {
            // The value handle is converted into a value of the field's own VM before it is
            // assigned.
            o.object().setValue(field, ValueHelper.convert(field.virtualMachine(), value));
        } catch (final InvalidTypeException e) {
            // An incompatible type throws AssignmentException only when throwException is set, and
            // is traced at debug level otherwise; a null value has no type and is reported as
            // java.lang.Object.
            if (throwException) {
                final String valueType = value == null ? "java.lang.Object" : value.getTypeName();
                throw new AssignmentException(field.typeName(), valueType, e);
            } else {
                final Tracer tracer = TracerFactory.get(field.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
                tracer.debug("Invalid type while setting field '%s'", e, getName());
            }
        } catch (final ClassNotLoadedException e) {
            // A class that is not loaded is only traced, whatever throwException says, so the
            // caller gets no signal that the assignment did not happen.
            final Tracer tracer = TracerFactory.get(field.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
            tracer.debug("Class not loaded while setting field '%s'", e, getName());
        }
    }

    @Override
    public boolean isStatic() {
        return field.isStatic();
    }

    @Override
    public boolean isFinal() {
        return field.isFinal();
    }

    @Override
    public String getTypeName() {
        return field.typeName();
    }

    @Override
    public boolean isPublic() {
        return field.isPublic();
    }

    @Override
    public boolean isProtected() {
        return field.isProtected();
    }

    @Override
    public boolean isPackagePrivate() {
        return field.isPackagePrivate();
    }

    @Override
    public boolean isPrivate() {
        return field.isPrivate();
    }
}
