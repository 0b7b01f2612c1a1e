/*
 * Builds and reads an on-disk index from profiling event ids to the return values captured for
 * each call, stored as lists of parameters. The static get method returns an oracle only when the
 * snapshot is a method-parameter snapshot with at least one spec at index -2, which marks a return
 * value; it resolves the oracle through the resource manager under a name derived from the
 * snapshot, while create builds a fresh one. During creation the Creator consumes packets: exit
 * events contribute their index -2 parameters, entry events reserve a placeholder id, and
 * finishImpl writes an empty list for an id. writeData and readData define one record format and
 * must stay in step.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.MethodObjectManager;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.parameters.BooleanParameter;
import com.sap.jvm.profiling.method.parameters.ByteParameter;
import com.sap.jvm.profiling.method.parameters.CharParameter;
import com.sap.jvm.profiling.method.parameters.ClassCastExceptionParameter;
import com.sap.jvm.profiling.method.parameters.ClassParameter;
import com.sap.jvm.profiling.method.parameters.DoubleParameter;
import com.sap.jvm.profiling.method.parameters.EnableFailedParameter;
import com.sap.jvm.profiling.method.parameters.ExceptionInCallParameter;
import com.sap.jvm.profiling.method.parameters.FloatParameter;
import com.sap.jvm.profiling.method.parameters.IndexOutOfBoundsParameter;
import com.sap.jvm.profiling.method.parameters.IntParameter;
import com.sap.jvm.profiling.method.parameters.LongParameter;
import com.sap.jvm.profiling.method.parameters.MethodParameter;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.method.parameters.NullInCallParameter;
import com.sap.jvm.profiling.method.parameters.NullParameter;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.parameters.ParameterType;
import com.sap.jvm.profiling.method.parameters.ShortParameter;
import com.sap.jvm.profiling.method.parameters.StringParameter;
import com.sap.jvm.profiling.method.parameters.UnknownParameter;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.InputStreamResourceReader;
import com.sap.jvm.profiling.resource.OutputStreamResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.util.AbstractId2DataOracle;
import com.sap.jvm.profiling.snapshot.impl.util.LongWriteRandomAccessFile;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshotBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class MPTExitValueOracle extends AbstractId2DataOracle<ArrayList<Parameter>> {
	
	private static final String TEMPORARY_INDEX_FILE = "mpt_index";
	private static final String TEMPORARY_DATA_FILE = "mpt_data";

	/**
	 * Shared counter for temporary file suffixes; each constructor draws twice, so the index and
	 * data names of one instance get different numbers, and no two instances share one.
	 */
	private static final AtomicLong id = new AtomicLong();
	
	private final ClassObjectManager clazzManager;
	private final MethodObjectManager methodManager;
	
	/**
	 * Reached only through create; unlike the public constructor it takes no reader and passes the
	 * SIMPLE_READER policy to the base class.
	 */
	private MPTExitValueOracle(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, TEMPORARY_INDEX_FILE + id.incrementAndGet(), 
								   TEMPORARY_DATA_FILE + id.incrementAndGet(), 
								   ReadingPolicy.SIMPLE_READER);
		// Both managers come from the session of the name and are used by readData to turn stored
		// class and method ids back into objects.
		this.clazzManager = name.getSession().getClassObjectManager();
		this.methodManager = name.getSession().getMethodObjectManager();
	}
	
	public MPTExitValueOracle(ResourceReader reader, ResourceName name, ProgressReporter reporter) 
		throws IOException {
		super(reader, name, reporter, TEMPORARY_INDEX_FILE + id.incrementAndGet(), 
				   TEMPORARY_DATA_FILE + id.incrementAndGet());
		this.clazzManager = name.getSession().getClassObjectManager();
		this.methodManager = name.getSession().getMethodObjectManager();
	}
	
	/**
	 * Returns null when the snapshot is not a method-parameter snapshot or has no return-value
	 * spec; otherwise it asks the resource manager for a name built from the snapshot's elements
	 * and casts the result.
	 */
	public static MPTExitValueOracle get(ResourceName name, ProgressReporter reporter) 
		throws IOException {
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());
		final Snapshot snapshot = manager.getSnapshot(name);
		if(!(snapshot instanceof MethodParameterSnapshotBase)) {
			return null;
		}
		final MethodParameterSnapshotBase mptSnapshot = 
			(MethodParameterSnapshotBase) snapshot;
		boolean hasReturnValues = false;
		// One spec at index -2 is enough to mark the snapshot as holding return values.
		for (MethodParameterSpec spec : mptSnapshot.getParameterSpecs()) {
			if(spec.getIndex() == -2) {
				hasReturnValues = true;
			}
		}
		if(!hasReturnValues) {
			return null;
		}
		ResourceName snapshotName = snapshot.asResourceName();
		ResourceNameElement[] elements = snapshotName.getElements();
		// The name keeps elements up to and including the first SnapshotEndTag and then adds the
		// oracle element; for example, elements [S, T, End, X] give S, T, End and then
		// CreateMptExitValueOracle, and X is dropped.
		ResourceName baseName = name.getResourceManager().createResourceName(elements[0]);
		for(int i = 1; i < elements.length; i++) {
			baseName = baseName.addElement(elements[i]);
			if(elements[i] instanceof SnapshotEndTag) {
				break;
			}
		}
		baseName = baseName.addElement(new Elements.CreateMptExitValueOracle());
		return (MPTExitValueOracle) name.getResourceManager().get(baseName, reporter);
	}
	
	public static MPTExitValueOracle create(ResourceName name, ProgressReporter reporter) throws IOException {
		return new MPTExitValueOracle(name, reporter);
	}

	@Override
	protected Creator getCreator(OutputStreamResourceWriter out, LongWriteRandomAccessFile index) {
		try {
			return new Creator(out,index) {
				
				@Override
				protected void prepareForFinish() {
				}
				
				// Stores an empty list under the given id, followed by its index entry, so a
				// lookup of that id finds a record without return values.
				@Override
				protected void finishImpl(long id) throws IOException {
					writeValue(new Entry<ArrayList<Parameter>>(id, new ArrayList<Parameter>()));
					writeIndex(id);
				}

				@Override
				protected void handleImpl(ProfilingPacket packet)
						throws IOException {
					if(packet instanceof MethodParameterExitEvent) {
						MethodParameterExitEvent event = (MethodParameterExitEvent) packet;
						long id = event.getId();
						// Exit events with id -1 carry no usable call id and are ignored.
						if(id == -1) {
							return;
						}
						// Counting first lets the list be sized exactly, and an exit with no index
						// -2 parameters writes nothing here; for example, specs with indexes [0,
						// -2, 1] give one return value, the parameter at position 1.
						int nrOfReturnValues=  0;
						MethodParameters params = event.getParameters();
						for (int i = 0; i < params.getNrOfParameters(); i++) {
							if(params.getSpec(i).getIndex() == -2) {
								nrOfReturnValues++;
							}					
						}
						if(nrOfReturnValues > 0) {
							ArrayList<Parameter> returnValues = 
								new ArrayList<Parameter>(nrOfReturnValues);
							for (int i = 0; i < params.getNrOfParameters(); i++) {
								if(params.getSpec(i).getIndex() == -2) {
									returnValues.add(params.getParameter(i));
								}					
							}
							// The value is written before its index entry, the same order
							// finishImpl uses.
							writeValue(new Entry<ArrayList<Parameter>>(id, returnValues));
							writeIndex(id);
						}	
					} else if(packet instanceof MethodParameterEntryEvent) {
						MethodParameterEntryEvent event = (MethodParameterEntryEvent) packet;
						assert(event.getId() != -1);
						// Entry events only reserve an index slot through createDummyIndex; their
						// parameters are not stored by this oracle.
						createDummyIndex(event.getId());
					}
				}
			};
		} catch (Throwable thrown) {
			// The Creator constructor may throw checked exceptions that getCreator cannot declare;
			// rethrow passes them on unchanged, and the throw keyword tells the compiler no return
			// value is needed.
			throw rethrow(thrown);
		}
	}

	@Override
	protected void writeData(ResourceWriter writer,
			Entry<ArrayList<Parameter>> data) throws IOException {
		// Record layout: an 8-byte id, then a count, then each parameter's own encoding, which
		// readData decodes in the same order.
		writer.writeInt64(data.getId());
		ArrayList<Parameter> params = data.getValue();
		// Counts below 128 fit in one signed byte; larger counts write -1 as a marker and then a
		// 4-byte count. For example, 5 is the single byte 5, and 300 becomes -1 followed by 300.
		if(params.size() < 128) {
			writer.writeInt8(params.size());
		} else {
			writer.writeInt8(-1);
			writer.writeInt32(params.size());
		}
		for(Parameter param : params) {
			param.write(writer);
		}
	}

	@Override
	protected Entry<ArrayList<Parameter>> readData(
			InputStreamResourceReader reader) throws IOException {
		long id = reader.readInt64();
		int len = reader.readInt8();
		// A first byte of -1 means the real count follows as a 32-bit int, mirroring writeData.
		if(len == -1) {
			len = reader.readInt32();
		}
		ArrayList<Parameter> parameters = new ArrayList<Parameter>(len);
		for(int i = 0; i < len; i++) {
			Parameter parameter;
			// Each parameter starts with a one-byte type tag, which decides how many more bytes
			// are read and which parameter class is built.
			byte tag = reader.readInt8();
			if(tag == ParameterType.BOOLEAN.getTag()) {
				parameter = new BooleanParameter(reader.readBoolean());
			} else if(tag == ParameterType.BYTE.getTag()) {
				parameter = new ByteParameter(reader.readInt8());
			} else if(tag == ParameterType.SHORT.getTag()) {
				parameter = new ShortParameter(reader.readInt16());
			} else if(tag == ParameterType.CHAR.getTag()) {
				parameter = new CharParameter(reader.readUint16());
			} else if(tag == ParameterType.INT.getTag()) {
				parameter = new IntParameter(reader.readInt32());
			} else if(tag == ParameterType.LONG.getTag()) {
				parameter = new LongParameter(reader.readInt64());
			} else if(tag == ParameterType.FLOAT.getTag()) {
				parameter = new FloatParameter(reader.readFloat());
			} else if(tag == ParameterType.DOUBLE.getTag()) {
				parameter = new DoubleParameter(reader.readDouble());
			} else if(tag == ParameterType.STRING.getTag()) {
				// Strings are stored as a 16-bit unsigned length followed by that many raw bytes.
				byte[] utf = new byte[(int)reader.readUint16()];
				reader.readBytes(utf);
				parameter = new StringParameter(utf);
			} else if(tag == ParameterType.CLASS.getTag()) {
				// Classes are stored as a 32-bit id and resolved through the session's class
				// manager.
				parameter = new ClassParameter(clazzManager.getClassObject(reader.readInt32()));
				
			} else if(tag == ParameterType.NULL.getTag()) {
				parameter = new NullParameter();
			} else if(tag == ParameterType.NULL_INVOCATION_DURING_CALL.getTag()) {
				parameter = new NullInCallParameter();
			} else if(tag == ParameterType.INDEX_OUT_OF_BOUNDS.getTag()) {
				parameter = new IndexOutOfBoundsParameter();
			} else if(tag == ParameterType.CLASS_CAST_EXCEPTION.getTag()) {
				parameter = new ClassCastExceptionParameter();
			} else if(tag == ParameterType.ENABLE_FAILED.getTag()) {
				parameter = new EnableFailedParameter();
			} else if(tag == ParameterType.UNKNOWN.getTag()) {
				parameter = new UnknownParameter();
			} else if(tag == ParameterType.METHOD.getTag()) {
				// The method id is read before the class id; swapping the two reads would resolve
				// the wrong objects.
				parameter = new MethodParameter(methodManager.getMethodObject(reader.readInt32()), 
						clazzManager.getClassObject(reader.readInt32()));
			} else {
				// Any tag not matched above becomes an ExceptionInCallParameter; the assert checks
				// the tag only when assertions are enabled.
				assert(tag == ParameterType.EXCEPTION_DURING_CALL.getTag());
				parameter = new ExceptionInCallParameter();
			}
			parameters.add(parameter);
		}
		return new Entry<ArrayList<Parameter>>(id, parameters);
	}

	@Override
	protected String[] getMessages() {
		// Three progress texts for the analyzing, reading and writing phases, in that order, each
		// keeping its percent placeholders.
		return new String[] { 
				I18n.___2("Analyzing the return values ... (<%> %)"),
				I18n.___2("Reading the return values ... (<%> %)"),
				I18n.___2("Writing the return values ... (<%> %)")
		};
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
