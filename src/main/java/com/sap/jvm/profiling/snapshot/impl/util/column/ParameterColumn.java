package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.parameters.BooleanParameter;
import com.sap.jvm.profiling.method.parameters.ByteParameter;
import com.sap.jvm.profiling.method.parameters.CharParameter;
import com.sap.jvm.profiling.method.parameters.ClassParameter;
import com.sap.jvm.profiling.method.parameters.DoubleParameter;
import com.sap.jvm.profiling.method.parameters.FloatParameter;
import com.sap.jvm.profiling.method.parameters.IntParameter;
import com.sap.jvm.profiling.method.parameters.LongParameter;
import com.sap.jvm.profiling.method.parameters.MethodParameter;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.parameters.ParameterType;
import com.sap.jvm.profiling.method.parameters.ShortParameter;
import com.sap.jvm.profiling.method.parameters.StringParameter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class storing a column of parameters. Dispatches most of the calls to the correct type-specific column.
 * 
 */
public class ParameterColumn implements SerializableColumn<Parameter> {

  /**
   * Current version of the serialization format.
   */
  private static final int VERSION = 1;

  /**
   * The type of all serializable parameters in this column.
   */
  private ParameterType type;
  
  /**
   * All error-type parameters are explicitly saved as Parameter objects.
   */
  private Parameter[] parameters;
  
  /**
   * Column for boolean and integral parameter types, stored as long values.
   */
  private LongColumnBase longColumn;
  
  /**
   * Float column.
   */
  private float[] floatColumn;
  
  /**
   * Double column.
   */
  private double[] doubleColumn;

  /**
   * String column.
   */
  private UTF8StringColumn stringColumn;

  /**
   * Class column.
   */
  private ClassColumn classColumn;

  /**
   * Method column.
   */
  private MethodColumn methodColumn;
  
  /**
   * The profiling session.
   */
  private final ProfilingSession session;
  
  /**
   * The number of rows.
   */
  private int size;
  
  
  /**
   * Constructor for the parameter column.
   * @param session the current profiling session
   */
  public ParameterColumn(ProfilingSession session) {
    // type stays null until fromList finds a non-error row. It is still null after an empty or
    // all-error list.
    this.session = session;
    this.type = null;
  }
  
  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn#fromList(java.util.List)
   */
  @Override
  public void fromList(List<Parameter> list) {
    // Splits the rows in two. Everything up to and including the last error-type parameter is kept
    // as objects in parameters, and only the rows after it go into one type-specific column. For
    // example, [int, error, int, int] gives start 2, parameters = [int, error] and an int column
    // of two values. With no error, start stays 0 and every row goes into the typed column.
    this.size = list.size();
    int start = 0;
    
    // Saves all error-type parameters in a side array, so it's not mixed with type-specific columns.
    ArrayList<Parameter> directParameters = new ArrayList<Parameter>();
    // Walking backwards finds the last error first; from there on, every earlier row, error or
    // not, is collected. start is never 0 once set, since it is i+1.
    for (int i = this.size-1; i >= 0; i--) {
      if (list.get(i).isErrorType()) {
        directParameters.add(list.get(i));
        if (start == 0) {
          start = i+1;
        }
      } else {
        if (start != 0) {
          directParameters.add(list.get(i));
        }
      }
    }
    
    // The backward walk collected rows in reverse; this restores list order so that parameters[i]
    // is row i.
    Collections.reverse(directParameters);
    this.parameters = directParameters.toArray(new Parameter[directParameters.size()]);
    // Also true for an empty list (start 0, size 0); then no typed column is created.
    if (start == this.size) {
      // We have only errors
      return;
    }
    
    // Initialize the type-specific column.
    this.type = list.get(start).getType();
    switch (this.type) {
    
      case BOOLEAN: {
        setBooleans(list, start);
        return;
      }
      case BYTE: {
        setBytes(list, start);
        return;
      }
      case SHORT: {
        setShorts(list, start);
        return;
      }
      case CHAR: {
        setChars(list, start);
        return;
      }
      case INT: {
        setInts(list, start);
        return;
      }
      case LONG: {
        setLongs(list, start);
        return;
      }
      case FLOAT: {
        setFloats(list, start);
        return;
      }
      case DOUBLE: {
        setDoubles(list, start);
        return;
      }
      case STRING: {
        setStrings(list, start);
        return;
      }
      case CLASS: {
        setClasses(list, start);
        return;
      }
      case METHOD: {
        setMethods(list, start);
        return;
      }

      default: {
        assert false;
        return;
      }
    }
    
  }

  /**
   * Sets all the parameters as long values.
   * @param values the long values of all parameters
   */
  private void setLongValues(long[] values) {
    // The given array becomes row 0 of the new column as is, without a copy.
    this.longColumn = new LongColumnBase(1);
    long[][] toFill = this.longColumn.setNrOfRows(values.length);
    toFill[0] = values;
    this.longColumn.convertColumnIfPossible(0);
  }

  /**
   * Sets the values for boolean parameters.
   * @param list the list containing the values
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setBooleans(List<Parameter> list, int start) {
    long[] values = new long[(list.size()-start)];
    for (int i = start; i < list.size(); i++) {
      // Booleans are stored as 1 or 0; get treats any nonzero value as true.
      values[i-start] = ((BooleanParameter) list.get(i)).getValue() ? 1l : 0l;
    }
    setLongValues(values);
  }

  /**
   * Sets the values for byte parameters.
   * @param list the list containing the values
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setBytes(List<Parameter> list, int start) {
    long[] values = new long[(list.size()-start)];
    for (int i = start; i < list.size(); i++) {
      values[i-start] = ((ByteParameter) list.get(i)).getValue();
    }
    setLongValues(values);
  } 

  /**
   * Sets the values for short parameters.
   * @param list the list containing the values
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setShorts(List<Parameter> list, int start) {
    long[] values = new long[(list.size()-start)];
    for (int i = start; i < list.size(); i++) {
      values[i-start] = ((ShortParameter ) list.get(i)).getValue();
    }
    setLongValues(values);
  } 

  /**
   * Sets the values for char parameters.
   * @param list the list containing the values
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setChars(List<Parameter> list, int start) {
    long[] values = new long[(list.size()-start)];
    for (int i = start; i < list.size(); i++) {
      values[i-start] = ((CharParameter ) list.get(i)).getValue();
    }
    setLongValues(values);
  }
  
  /**
   * Sets the values for int parameters.
   * @param list the list containing the values
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setInts(List<Parameter> list, int start) {
    long[] values = new long[(list.size()-start)];
    for (int i = start; i < list.size(); i++) {
      values[i-start] = ((IntParameter) list.get(i)).getValue();
    }
    setLongValues(values);
  }

  /**
   * Sets the values for long parameters.
   * @param list the list containing the values
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setLongs(List<Parameter> list, int start) {
    long[] values = new long[(list.size()-start)];
    for (int i = start; i < list.size(); i++) {
      values[i-start] = ((LongParameter ) list.get(i)).getValue();
    }
    setLongValues(values);
  }
  
  /**
   * Sets the values for float parameters.
   * @param list the list containing the values
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setFloats(List<Parameter> list, int start) {
    this.floatColumn = new float[(list.size()-start)];
    for (int i = start; i < list.size(); i++) {
      this.floatColumn[i - start] = ((FloatParameter ) list.get(i)).getValue();
    }
  }
  
  /**
   * Sets the value for double parameters.
   * @param list the list containing the values
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setDoubles(List<Parameter> list, int start) {
    this.doubleColumn = new double[(list.size()-start)];
    for (int i = start; i < list.size(); i++) {
      this.doubleColumn[i - start] = ((DoubleParameter ) list.get(i)).getValue();
    }
  }

  /**
   * Sets the values for all string parameters into this column.
   * @param list the list containing all string parameters.
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setStrings(final List<Parameter> list, final int start) {
    this.stringColumn = new UTF8StringColumn();
    this.stringColumn.fromList(new AbstractList<UTF8String>() {

      /* (non-Javadoc)
       * @see java.util.AbstractList#get(int)
       */
      @Override
      public UTF8String get(int index) {
        // The view shifts indices by start, so index 0 here is list[start].
        return UTF8Creator.create(((StringParameter) list.get(index+start)).getUTF());
      }

      /* (non-Javadoc)
       * @see java.util.AbstractCollection#size()
       */
      @Override
      public int size() {
        return list.size()-start;
      }
    });
  }

  /**
   * Sets the values for all classes into this column.
   * @param list the list containing all classes.
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setClasses(final List<Parameter> list, final int start) {
    this.classColumn = new ClassColumn(this.session);
    this.classColumn.fromList(new AbstractList<ClassObject>() {

      /* (non-Javadoc)
       * @see java.util.AbstractList#get(int)
       */
      @Override
      public ClassObject get(int index) {
        return ((ClassParameter) list.get(index+start)).getValue();
      }

      /* (non-Javadoc)
       * @see java.util.AbstractCollection#size()
       */
      @Override
      public int size() {
        return list.size()-start;
      }
    });
  }
  
  /**
   * Sets the values for all methods into this column.
   * @param list the list containing all methods.
   * @param start from where we should start including. We set to 0, if we have no errors saved as objects.
   */
  private void setMethods(final List<Parameter> list, final int start) {
    this.methodColumn = new MethodColumn(this.session);
    this.methodColumn.fromList(new AbstractList<MethodObject>() {

      /* (non-Javadoc)
       * @see java.util.AbstractList#get(int)
       */
      @Override
      public MethodObject get(int index) {
        return ((MethodParameter) list.get(index+start)).getMethod();
      }

      /* (non-Javadoc)
       * @see java.util.AbstractCollection#size()
       */
      @Override
      public int size() {
        return list.size()-start;
      }
    });
    // Method rows also fill classColumn with the receiver classes, row for row with methodColumn.
    this.classColumn = new ClassColumn(this.session);
    this.classColumn.fromList(new AbstractList<ClassObject>() {

      /* (non-Javadoc)
       * @see java.util.AbstractList#get(int)
       */
      @Override
      public ClassObject get(int index) {
        return ((MethodParameter) list.get(index+start)).getReceiverClass();
      }

      /* (non-Javadoc)
       * @see java.util.AbstractCollection#size()
       */
      @Override
      public int size() {
        return list.size()-start;
      }
    });
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.util.column.Column#get(int)
   */
  @Override
  public Parameter get(int index) {
    
    // Indices below parameters.length come from the stored objects; all others are shifted down by
    // that length into the typed column. Branch order matters: methodColumn must be tested before
    // classColumn, because a METHOD column sets both.
    if (index < this.parameters.length) {
      return this.parameters[index];
    } else if (this.longColumn != null) {
      // The narrowing casts undo the widening done by the setters; for example, a byte -5 stored
      // as long -5 comes back as (byte) -5.
      long raw = this.longColumn.getValue(0, index - this.parameters.length);
      switch (this.type) {
        case BOOLEAN: {
          return new BooleanParameter(raw != 0l);
        }
        case BYTE: {
          return new ByteParameter((byte) raw);
        }
        case SHORT: {
          return new ShortParameter((short) raw);
        }
        case CHAR: {
          return new CharParameter((char) raw);
        }
        case INT: {
          return new IntParameter((int) raw);
        }
        case LONG: {
          return new LongParameter(raw);
        }
      }
    } else if (this.stringColumn != null) {
      assert(this.type == ParameterType.STRING);
      return new StringParameter(this.stringColumn.get(index - this.parameters.length).getBytes());
    } else if (this.methodColumn != null) {
      assert(this.type == ParameterType.METHOD);
      return new MethodParameter(this.methodColumn.get(index- this.parameters.length), 
          this.classColumn.get(index-this.parameters.length));
    } else if (this.classColumn != null){
      assert(this.type == ParameterType.CLASS);
      return new ClassParameter(this.classColumn.get(index - this.parameters.length));
    } else if (this.floatColumn != null) {
      assert(this.type == ParameterType.FLOAT);
      return new FloatParameter(this.floatColumn[index - this.parameters.length]);
    }

    assert(doubleColumn != null);
    assert(this.type == ParameterType.DOUBLE);
    return new DoubleParameter(this.doubleColumn[index - this.parameters.length]);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn#read(com.sap.jvm.profiling.resource.ResourceReader, com.sap.jvm.profiling.resource.ProgressReporter)
   */
  @Override
  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    // The stream holds a flat list of parameters. The split into stored objects and a typed column
    // is rebuilt by fromList, not stored. Progress is reported once per parameter.
    final Parameter[] params = new Parameter[reader.readInt32()];
    for (int i = 0; i < params.length; i++) {
      reporter.reportNextOrThrow();
      params[i] = Parameter.read(reader);
    }
    
    fromList(new AbstractList<Parameter>() {

      /* (non-Javadoc)
       * @see java.util.AbstractList#get(int)
       */
      @Override
      public Parameter get(int index) {
        return params[index];
      }

      /* (non-Javadoc)
       * @see java.util.AbstractCollection#size()
       */
      @Override
      public int size() {
        return params.length;
      }
    });
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.util.column.Column#size()
   */
  @Override
  public int size() {
    return size;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn#write(com.sap.jvm.profiling.resource.ResourceWriter, com.sap.jvm.profiling.resource.ProgressReporter)
   */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION );

    // Every row is written as a full parameter object, errors and typed rows alike, giving the
    // flat layout that read expects.
    writer.writeInt32(this.size);
    for (int i = 0; i < this.size; i++) {
      reporter.reportNextOrThrow();
      get(i).write(writer);
    }
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn#getWork(int)
   */
  @Override
  public long getWork(int dummy) {
    // The argument is ignored; the work is one unit per row, matching one reportNextOrThrow per
    // row in read and write.
    return size;
  }

}
