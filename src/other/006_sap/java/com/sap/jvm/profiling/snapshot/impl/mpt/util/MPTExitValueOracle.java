/*
 * Builds and serves a store that maps a trace id to the return values recorded for it, taken from
 * a method-parameter trace snapshot. get checks that the snapshot has at least one return-value
 * spec, derives a base resource name and asks the resource manager for the oracle stored under
 * that name; create builds a new one. While the store is being built, the Creator handed to the
 * base class reads profiling packets. Exit events write an id-keyed entry plus an index record,
 * and entry events only reserve an index slot. writeData and readData fix the serialized form of
 * each entry: the id, a length, then one tagged record per parameter.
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

public class MPTExitValueOracle extends
    AbstractId2DataOracle<ArrayList<Parameter>> {

  private static final String TEMPORARY_INDEX_FILE = "mpt_index";
  private static final String TEMPORARY_DATA_FILE = "mpt_data";

  /**
   * Shared by all instances; each constructor draws two values, so the temporary index and data
   * file names never collide, e.g. the first instance gets mpt_index1 and mpt_data2 and the next
   * gets mpt_index3 and mpt_data4.
   */
  private static final AtomicLong id = new AtomicLong();

  private final ClassObjectManager clazzManager;
  private final MethodObjectManager methodManager;

  /**
   * Reached only through create; unlike the reader-based constructor it passes
   * ReadingPolicy.SIMPLE_READER to the base class.
   */
  private MPTExitValueOracle(ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    super(name, reporter, TEMPORARY_INDEX_FILE + id.incrementAndGet(),
      TEMPORARY_DATA_FILE + id.incrementAndGet(),
      ReadingPolicy.SIMPLE_READER);
    // Both managers come from the session of the given resource name, not from a reader.
    this.clazzManager = name.getSession().getClassObjectManager();
    this.methodManager = name.getSession().getMethodObjectManager();
  }

  /**
   * Takes its data from an existing ResourceReader instead of building it from scratch.
   */
  public MPTExitValueOracle(ResourceReader reader, ResourceName name,
      ProgressReporter reporter) throws IOException
  {
    super(reader, name, reporter, TEMPORARY_INDEX_FILE + id.incrementAndGet(),
      TEMPORARY_DATA_FILE + id.incrementAndGet());
    this.clazzManager = name.getSession().getClassObjectManager();
    this.methodManager = name.getSession().getMethodObjectManager();
  }

  /**
   * Returns null when the named snapshot is not a method-parameter snapshot or has no return-value
   * spec, so callers must handle a missing oracle.
   */
  public static MPTExitValueOracle get(ResourceName name,
      ProgressReporter reporter) throws IOException
  {
    SnapshotResourceManager manager =
      SnapshotResourceManagerFactory.get(name.getSession());
    Snapshot snapshot = manager.getSnapshot(name);
    if (snapshot instanceof MethodParameterSnapshotBase == false)
      return null;
    MethodParameterSnapshotBase mptSnapshot =
      (MethodParameterSnapshotBase) snapshot;
    boolean hasReturnValues = false;
    // a spec index of -2 denotes a return value
    for (MethodParameterSpec spec : mptSnapshot.getParameterSpecs()) {
      if (spec.getIndex() == -2) {
        hasReturnValues = true;
      }
    }
    if (hasReturnValues == false)
      return null;

    ResourceName snapshotName = snapshot.asResourceName();
    ResourceNameElement[] elements = snapshotName.getElements();
    // The base name keeps the first element and every later one up to and including the first
    // SnapshotEndTag, dropping the rest, e.g. elements [A, B, End, X] give A/B/End.
    ResourceName baseName =
      name.getResourceManager().createResourceName(elements[0]);
    for (int i = 1; i < elements.length; i++) {
      baseName = baseName.addElement(elements[i]);
      if (elements[i] instanceof SnapshotEndTag)
        break;
    }
    ResourceName oracleName =
      baseName.addElement(new Elements.CreateMptExitValueOracle());
    // The cast relies on the resource manager answering a name that ends in
    // CreateMptExitValueOracle with an instance of this class.
    return (MPTExitValueOracle) name.getResourceManager().get(oracleName,
      reporter);
  }

  public static MPTExitValueOracle create(ResourceName name,
      ProgressReporter reporter) throws IOException
  {
    return new MPTExitValueOracle(name, reporter);
  }

  @Override
  protected Creator getCreator(OutputStreamResourceWriter out,
      LongWriteRandomAccessFile index)
  {
    try {
      // prepareForFinish has nothing to do here; all output happens in handleImpl and finishImpl.
      return new Creator(out, index) {
        @Override
        protected void prepareForFinish() {
        }

        @Override
        protected void handleImpl(ProfilingPacket packet) throws IOException {
          if (packet instanceof MethodParameterExitEvent) {
            MethodParameterExitEvent event =
              (MethodParameterExitEvent) packet;
            long currentId = event.getId();
            // Exit events with id -1 are skipped and leave no entry or index record.
            if (currentId == -1)
              return;

            // A first pass counts the return-value specs so the list can be sized exactly; exit
            // events with no return values write nothing at all.
            int nrOfReturnValues = 0;
            MethodParameters params = event.getParameters();
            for (int i = 0; i < params.getNrOfParameters(); i++) {
              if (params.getSpec(i).getIndex() == -2) {
                nrOfReturnValues += 1;
              }
            }
            if (nrOfReturnValues > 0) {
              ArrayList<Parameter> returnValues =
                new ArrayList<Parameter>(nrOfReturnValues);
              for (int i = 0; i < params.getNrOfParameters(); i++) {
                if (params.getSpec(i).getIndex() == -2) {
                  returnValues.add(params.getParameter(i));
                }
              }
              // The value is written before its index record for the same id.
              writeValue(new Entry<ArrayList<Parameter>>(currentId,
                returnValues));
              writeIndex(currentId);
            }
          }
          else if (packet instanceof MethodParameterEntryEvent) {
            MethodParameterEntryEvent event =
              (MethodParameterEntryEvent) packet;
            // The assert only runs with assertions enabled; without it an id of -1 would reach
            // createDummyIndex.
            assert event.getId() != -1;
            // Entry events only reserve an index slot for their id; the real data arrives with the
            // matching exit event.
            createDummyIndex(event.getId());
          }
        }

        @Override
        protected void finishImpl(long currentId) throws IOException {
          // On finish, the id passed in by the base class gets an entry with an empty list.
          writeValue(new Entry<ArrayList<Parameter>>(currentId,
            new ArrayList<Parameter>()));
          writeIndex(currentId);
        }
      };
    }
    catch (Throwable t) {
      // Any Throwable from building the Creator, including a checked IOException, is rethrown
      // unchanged instead of being wrapped.
      throw sneakyThrow(t);
    }
  }

  @Override
  protected void writeData(ResourceWriter writer,
      com.sap.jvm.profiling.snapshot.impl.util.AbstractId2DataOracle.Entry<ArrayList<Parameter>> data)
    throws IOException
  {
    writer.writeInt64(data.getId());
    ArrayList<Parameter> params = data.getValue();
    // Counts 0 to 127 fit in one signed byte. Larger counts write the marker -1 and then a 32-bit
    // count, e.g. 3 values give the byte 3, and 200 values give -1 followed by 200.
    if (params.size() < 128)
      writer.writeInt8(params.size());
    else {
      writer.writeInt8(-1);
      writer.writeInt32(params.size());
    }
    for (Parameter param : params) {
      param.write(writer);
    }
  }

  @Override
  protected Entry<ArrayList<Parameter>> readData(InputStreamResourceReader reader)
    throws IOException
  {
    long currentId = reader.readInt64();
    // Mirrors writeData: a signed byte of -1 means the real count follows as a 32-bit int.
    int len = reader.readInt8();
    if (len == -1)
      len = reader.readInt32();
    Parameter o;
    ArrayList<Parameter> parameters = new ArrayList<Parameter>(len);
    for (int i = 0; i < len; i++) {
      // Each parameter starts with a one-byte ParameterType tag that selects how much payload
      // follows.
      byte tag = reader.readInt8();
      if (tag == ParameterType.BOOLEAN.getTag()) {
        o = new BooleanParameter(reader.readBoolean());
      }
      else if (tag == ParameterType.BYTE.getTag()) {
        o = new ByteParameter(reader.readInt8());
      }
      else if (tag == ParameterType.SHORT.getTag()) {
        o = new ShortParameter(reader.readInt16());
      }
      else if (tag == ParameterType.CHAR.getTag()) {
        o = new CharParameter(reader.readUint16());
      }
      else if (tag == ParameterType.INT.getTag()) {
        o = new IntParameter(reader.readInt32());
      }
      else if (tag == ParameterType.LONG.getTag()) {
        o = new LongParameter(reader.readInt64());
      }
      else if (tag == ParameterType.FLOAT.getTag()) {
        o = new FloatParameter(reader.readFloat());
      }
      else if (tag == ParameterType.DOUBLE.getTag()) {
        o = new DoubleParameter(reader.readDouble());
      }
      else if (tag == ParameterType.STRING.getTag()) {
        // A string is stored as an unsigned 16-bit byte length followed by that many bytes.
        byte[] utf = new byte[reader.readUint16()];
        reader.readBytes(utf);
        o = new StringParameter(utf);
      }
      else if (tag == ParameterType.CLASS.getTag()) {
        // A class is stored as a 32-bit id and resolved through the reader's session, not through
        // the clazzManager field.
        o =
          new ClassParameter(reader.getSession().getClassObjectManager()
            .getClassObject(reader.readInt32()));
      }
      else if (tag == ParameterType.NULL.getTag()) {
        // This tag and the failure-marker tags below carry no payload.
        o = new NullParameter();
      }
      else if (tag == ParameterType.NULL_INVOCATION_DURING_CALL.getTag()) {
        o = new NullInCallParameter();
      }
      else if (tag == ParameterType.INDEX_OUT_OF_BOUNDS.getTag()) {
        o = new IndexOutOfBoundsParameter();
      }
      else if (tag == ParameterType.CLASS_CAST_EXCEPTION.getTag()) {
        o = new ClassCastExceptionParameter();
      }
      else if (tag == ParameterType.ENABLE_FAILED.getTag()) {
        o = new EnableFailedParameter();
      }
      else if (tag == ParameterType.UNKNOWN.getTag()) {
        o = new UnknownParameter();
      }
      else if (tag == ParameterType.METHOD.getTag()) {
        MethodParameter oo;
        // Java evaluates arguments left to right, so the method id is read before the class id,
        // matching their order in the stream.
        oo =
          new MethodParameter(reader.getSession().getMethodObjectManager()
            .getMethodObject(reader.readInt32()), reader.getSession()
            .getClassObjectManager()
            .getClassObject(reader.readInt32()));
        o = oo;
      }
      else {
        assert (tag == ParameterType.EXCEPTION_DURING_CALL.getTag());
        o = new ExceptionInCallParameter();
      }
      parameters.add(o);
    }
    return new Entry<ArrayList<Parameter>>(currentId, parameters);
  }

  @Override
  protected String[] getMessages() {
    // Three progress messages, in the order analyzing, reading, writing.
    return new String[] {
        I18n.___2("Analyzing the return values ... (<%> %)"),
        I18n.___2("Reading the return values ... (<%> %)"),
        I18n.___2("Writing the return values ... (<%> %)")
    };
  }

  // rethrows the given throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    // The cast to the type variable is erased, so no check happens at runtime. Declaring a
    // RuntimeException return type lets callers write throw sneakyThrow(t) and satisfy the
    // compiler.
    throw (T) thrown;
  }

}
