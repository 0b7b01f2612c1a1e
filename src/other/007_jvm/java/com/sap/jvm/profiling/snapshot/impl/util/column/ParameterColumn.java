/*
 * Stores a list of method parameters. The list is split into a leading part kept as plain
 * Parameter objects and a trailing run stored in one typed column. The split point is just after
 * the last error-type parameter, and the type of the first element in the run picks the typed
 * storage. get maps an index to the stored object or to the typed column shifted by the prefix
 * length. write emits every parameter one by one, and read parses them back and rebuilds the split
 * through fromList.
 */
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

public class ParameterColumn implements SerializableColumn<Parameter> {
	private static final int VERSION = 1;
	
	/**
	 * Type of the trailing run. It stays null when every parameter fits in the object prefix.
	 */
	private ParameterType              type;
	/**
	 * Object prefix: everything up to and including the last error-type parameter.
	 */
	private Parameter[]                parameters;
	private LongColumnBase             longColumn;
	private float[]                    floatColumn;
	private double[]                   doubleColumn;
	private UTF8StringColumn           stringColumn;
	private ClassColumn                classColumn;
	private MethodColumn               methodColumn;
	private final ProfilingSession        session;
	private int                        size;
	
	public ParameterColumn(ProfilingSession session) {
		this.session = session;
		type = null;
	}

	@Override
	public void fromList(List<Parameter> list) {
		// The scan runs backwards so that the first error parameter met is the last one in the
		// list. From there on every earlier element is collected, and the reverse restores list
		// order. Example: for [int, error, int, int], start becomes 2, the prefix is [int, error]
		// and the two trailing ints go to the long column. With no error parameter start stays 0,
		// the prefix is empty and the whole list is typed by its first element.
		this.size = list.size();
		int start = 0;
		ArrayList<Parameter> directParameters = new ArrayList<Parameter>();
		for (int i = this.size -1; i >= 0; i--) { // Scan backwards to find the last error parameter, we reverse afterwards
			if (list.get(i).isErrorType()) {
				directParameters.add(list.get(i));
				if (start == 0) {
					start = i + 1;
				}
			} else if (start != 0) {
				directParameters.add(list.get(i));
			}
		}
		Collections.reverse(directParameters);
		
		parameters = directParameters.toArray(new Parameter[directParameters.size()]);
		// Covers an empty list and a list ending in an error parameter; either way nothing is left
		// for a typed column.
		if (start == this.size) {
			return;
		}
		
		type = list.get(start).getType();
		// Every element from start onward is cast to the class for this type, so a mixed trailing
		// run fails with a ClassCastException.
		switch (type) {
		case BOOLEAN:
			setBooleans(list, start);
			break;
		case BYTE:
			setBytes(list, start);
			break;
		case SHORT:
			setShorts(list, start);
			break;
		case CHAR:
			setChars(list, start);
			break;
		case INT:
			setInts(list, start);
			break;
		case LONG:
			setLongs(list, start);
			break;
		case FLOAT:
			setFloats(list, start);
			break;
		case DOUBLE:
			setDoubles(list, start);
			break;
		case STRING:
			setStrings(list, start);
			break;
		case CLASS:
			setClasses(list, start);
			break;
		case METHOD:
			setMethods(list, start);
			break;
		default:
			assert false;
			break;
		}
		
	}

	/**
	 * Integral types share one single-column long table; the array handed in becomes column 0.
	 */
	private void setLongValues(long[] values) {
		this.longColumn = new LongColumnBase(1);
		long[][] toFill = this.longColumn.setNrOfRows(values.length);
		toFill[0]       = values;
		this.longColumn.convertColumnIfPossible(0);
	}
	
	private void setBooleans(List<Parameter> list, int start) {
		long[] values = new long[list.size() - start];
		for (int i = start; i < list.size(); i++) {
			// Booleans are stored as 1 or 0 and read back as true for any non-zero value.
			values[i - start] = ((BooleanParameter) list.get(i)).getValue() ? 1 : 0;
		}
		setLongValues(values);
	}

	private void setBytes(List<Parameter> list, int start) {
		long[] values = new long[list.size() - start];
		for (int i = start; i < list.size(); i++) {
			values[i - start] = ((ByteParameter) list.get(i)).getValue();
		}
		setLongValues(values);
	}

	private void setShorts(List<Parameter> list, int start) {
		long[] values = new long[list.size() - start];
		for (int i = start; i < list.size(); i++) {
			values[i - start] = ((ShortParameter) list.get(i)).getValue();
		}
		setLongValues(values);
	}

	private void setChars(List<Parameter> list, int start) {
		long[] values = new long[list.size() - start];
		for (int i = start; i < list.size(); i++) {
			values[i - start] = ((CharParameter) list.get(i)).getValue();
		}
		setLongValues(values);
	}

	private void setInts(List<Parameter> list, int start) {
		long[] values = new long[list.size() - start];
		for (int i = start; i < list.size(); i++) {
			values[i - start] = ((IntParameter) list.get(i)).getValue();
		}
		setLongValues(values);
	}

	private void setLongs(List<Parameter> list, int start) {
		long[] values = new long[list.size() - start];
		for (int i = start; i < list.size(); i++) {
			values[i - start] = ((LongParameter) list.get(i)).getValue();
		}
		setLongValues(values);
	}

	private void setFloats(List<Parameter> list, int start) {
		this.floatColumn = new float[list.size() - start];
		for (int i = start; i < list.size(); i++) {
			this.floatColumn[i - start] = ((FloatParameter) list.get(i)).getValue();
		}
	}

	private void setDoubles(List<Parameter> list, int start) {
		this.doubleColumn = new double[list.size() - start];
		for (int i = start; i < list.size(); i++) {
			this.doubleColumn[i - start] = ((DoubleParameter) list.get(i)).getValue();
		}
	}

	private void setStrings(final List<Parameter> list, final int start) {
		this.stringColumn = new UTF8StringColumn();
		// The anonymous list is a view over the tail, so index 0 maps to list element start and
		// its size is the tail length.
		this.stringColumn.fromList(new AbstractList<UTF8String>() {

			@Override
			public UTF8String get(int index) {
				return UTF8Creator.create(((StringParameter) list.get(index + start)).getUTF());
			}

			@Override
			public int size() {
				return list.size() - start;
			}
			
		});
	}

	private void setClasses(final List<Parameter> list, final int start) {
		this.classColumn = new ClassColumn(session);
		this.classColumn.fromList(new AbstractList<ClassObject>() {

			@Override
			public ClassObject get(int index) {
				return ((ClassParameter) list.get(index + start)).getValue();
			}

			@Override
			public int size() {
				return list.size() - start;
			}
			
		});
	}

	/**
	 * Method parameters need two parallel columns, the method and its receiver class, filled over
	 * the same tail so their rows line up.
	 */
	private void setMethods(final List<Parameter> list, final int start) {
		this.methodColumn = new MethodColumn(session);
		this.methodColumn.fromList(new AbstractList<MethodObject>() {

			@Override
			public MethodObject get(int index) {
				return ((MethodParameter) list.get(index + start)).getMethod();
			}

			@Override
			public int size() {
				return list.size() - start;
			}
			
		});
		this.classColumn = new ClassColumn(session);
		this.classColumn.fromList(new AbstractList<ClassObject>() {

			@Override
			public ClassObject get(int index) {
				return ((MethodParameter) list.get(index + start)).getReceiverClass();
			}

			@Override
			public int size() {
				return list.size() - start;
			}
			
		});
	}

	@Override
	public Parameter get(int index) {
		// Indexes below the prefix length return the stored object itself; higher indexes are
		// shifted down by that length into the typed storage.
		if (index < parameters.length) {
			return parameters[index];
		}
		
		if (this.longColumn != null) {
			long raw = this.longColumn.getValue(0, index - parameters.length);
			switch (type) {
			case BOOLEAN:
				return new BooleanParameter(raw != 0);
			case BYTE:
				return new ByteParameter((byte) raw);
			case SHORT:
				return new ShortParameter((short) raw);
			case CHAR:
				return new CharParameter((char) raw);
			case INT:
				return new IntParameter((int) raw);
			case LONG:
				return new LongParameter(raw);
			default:
				break;
			}
		} else if (this.stringColumn != null) {
			assert type == ParameterType.STRING;
			return new StringParameter(stringColumn.get(index - parameters.length).getBytes());
		} else if (this.methodColumn != null) {
			assert type == ParameterType.METHOD;
			return new MethodParameter(this.methodColumn.get(index - parameters.length),
									   this.classColumn.get(index - parameters.length));
		} else if (this.classColumn != null) {
			assert type == ParameterType.CLASS;
			return new ClassParameter(this.classColumn.get(index - parameters.length));
		} else if (this.floatColumn != null) {
			assert type == ParameterType.FLOAT;
			return new FloatParameter(this.floatColumn[index - parameters.length]);
		}
		assert this.doubleColumn != null;
		assert type == ParameterType.DOUBLE;
		return new DoubleParameter(this.doubleColumn[index - parameters.length]);
	}

	@Override
	public void read(ResourceReader in, ProgressReporter reporter) throws IOException {
		in.readVersion(VERSION);
		// The stream holds a count followed by each parameter in full, not the columns, so the
		// split is computed again by fromList after reading.
		final Parameter[] params = new Parameter[in.readInt32()];
		for (int i = 0; i < params.length; i++) {
			// Progress is reported once per parameter, which matches the size that getWork
			// returns.
			reporter.reportNextOrThrow();
			params[i] = Parameter.read(in);
		}
		fromList(new AbstractList<Parameter>() {

			@Override
			public Parameter get(int index) {
				return params[index];
			}

			@Override
			public int size() {
				return params.length;
			}
			
		});
	}

	@Override
	public int size() {
		return this.size;
	}

	@Override
	public void write(ResourceWriter out, ProgressReporter reporter) throws IOException {
		out.writeVersion(VERSION);
		out.writeInt32(this.size);
		for (int i = 0; i < this.size; i++) {
			reporter.reportNextOrThrow();
			get(i).write(out);
		}
	}

	@Override
	public long getWork(@SuppressWarnings("unused") int dummy) {
		return this.size;
	}

}
