package com.sap.vmc.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The class <code>TracerFactory</code> manages the collection of all {@link Tracer}s.
 * You can find out the tracer for a particular application-defined component  here.
 *
 */
@Deprecated
public abstract class TracerFactory {


    /**
     * This class can be realized by the administrator to customize the tracer in his environment.
     *
     */
    @Deprecated
    public interface TracerFactoryDelegate {

        /**
         * Returns a {@link Tracer} instance for the given component.
         *
         * @param component the name of the component for which the tracer is determined.
         * @return the tracer for the given <code>component</code> or <code>null</code> if no tracer exists for
         * <code>component</code>.
         */
        public abstract Tracer getTracer(String component);

    }

    /**
     * <code>AbstractTracer</code> serves as base class for
     * {@link Tracer} implementations
     * providing some formating and utility methods. {@link #print(String)} needs to be
     * implemented by subclasses to direct tracing information to a log device like stdout.
     *
     */
    @Deprecated
     @SuppressWarnings("nls")
    public abstract static class AbstractTracer implements Tracer {

       /**
        * Used to create the timestamp.
        */
       private static final DateFormat dateFormat;

       /**
        * Static constant for catching.
        */
       protected static final String CATCHING = "Catching:";

       /**
        * Static constant for throwing.
        */
       protected static final String THROWING = "Throwing:";

       /**
        * Name of the traced component, set by the subclass.
        */
       protected String component;

       /*
        * Instantiation of the SimpleDateFormat after this class has been loaded by the application class loader.
        */
       static {

           // The offset is fixed once at class load and taken from ZONE_OFFSET alone, so daylight
           // saving time is not included. For example, -12600000 ms gives -210 minutes, then hours
           // 3 and minutes 30, so "-03:30". Zero prints as "Z".
           Calendar cal = Calendar.getInstance();
           int offset = cal.get(Calendar.ZONE_OFFSET);
           String timezoneOffset;
           if (offset == 0) {
               timezoneOffset = "Z";
           } else {
               NumberFormat nf = new DecimalFormat("00");
               int offsetMinutes = offset/60000;
               int hours = Math.abs(offsetMinutes/60);
               int minutes = Math.abs(offsetMinutes%60);
               timezoneOffset = (offset<0?"-":"+") + nf.format(hours) + ":" + nf.format(minutes);
           }

           // The offset is quoted into the pattern as a literal, so every timestamp carries the
           // same suffix.
           dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'" + timezoneOffset + "'");

       }

       /**
        * Creates a new <code>AbstractTracer</code>.
        */
       protected AbstractTracer() {
       }

       /**
        * Returns the string representation of <code>date</code>.
        *
        * @param date the date to format
        * @return the string representation of <code>date</code>.
        */
       public static String formatDate(Date date) {
           // Locks the shared instance because SimpleDateFormat keeps mutable state while
           // formatting.
           synchronized (dateFormat) { // since the SimpleDateFormat is not synchronized
               return dateFormat.format(date);
           }
       }


       /**
        * {@inheritDoc}
        */
       public void error(String message, Throwable throwable) {
           // Levels: 1 is error, 2 is normal (printed as Warning), 3 is extensive (printed as
           // Debug).
           trace(1, message, throwable);
       }

       /**
        * {@inheritDoc}
        */
       public void error(String message) {
           trace(1, message);
       }

       /**
        * {@inheritDoc}
        */
       public void trace(int level, String message, Throwable throwable) {
           // Both arguments are required here. The two-argument overload passes a null throwable
           // to getTrace instead.
           if (message == null) {
                throw new NullPointerException("The parameter \"message\" is null");
           }
           if (throwable == null) {
                throw new NullPointerException("The parameter \"throwable\" is null");
           }
           final String trace = getTrace(level, message, throwable);
           if (trace != null) {
               print(trace);
           }
       }

       /**
        * {@inheritDoc}
        */
       public void trace(int level, String message) {
           if (message == null) {
                throw new NullPointerException("The parameter \"message\" is null");
           }
           final String trace = getTrace(level, message, null);
           if (trace != null) {
               print(trace);
           }
       }

       /**
        * {@inheritDoc}
        */
       public void trace(String message, Throwable throwable) {
           // The shorthand overloads, catching and throwing all trace at level 2.
           trace(2, message, throwable);
       }

       /**
        * {@inheritDoc}
        */
       public void trace(String message) {
           trace(2, message);
       }

       /**
        * {@inheritDoc}
        */
       public void catching(Throwable throwable) {
           trace(2, CATCHING, throwable);
       }

       /**
        * {@inheritDoc}
        */
       public void throwing(Throwable throwable) {
           trace(2, THROWING, throwable);
       }

       /**
        * {@inheritDoc}
        */
       public boolean isErrorLogged() {
           return getTraceLevel() >= 1;
       }

       /**
        * {@inheritDoc}
        */
       public boolean isExtensiveLogged() {
           return getTraceLevel() >= 3;
       }

       /**
        * {@inheritDoc}
        */
       public boolean isNormalLogged() {
           return getTraceLevel() >= 2;
       }

       /**
        * Generates a string representation of trace information as the calling thread and
        * the given <code>level</code> <code>message</code> and <code>throwable</code> information.
        *
        * @param level the trace level.
        * @param message the trace message.
        * @param throwable the exception which should also be tracerd.
        * @return the string representation of <code>message</code> which contains information like
        * timestamp, current trace level and so on.
        */
       protected String getTrace(int level, String message, Throwable throwable) {

           // Nothing is built or printed for a level of zero or less, or for a level above the
           // current trace level; null is returned instead.
           if (level > 0 && getTraceLevel() >= level) {
               final String timestamp = formatDate(new Date());
               String levelStr = null;
               switch (level) {
                   case 1:
                       levelStr = "\tError";
                       break;
                   case 2:
                       levelStr = "\tWarning";
                       break;
                   case 3:
                       levelStr = "\tDebug";
                       break;
               }
               StringBuffer line = new StringBuffer();
               line.append(timestamp).append(levelStr);
               line.append("\t").append(component);
               line.append("\t").append(message);
               if (throwable != null) {
                    line.append("\t--> ");
                    final StringWriter stringWriter = new StringWriter();
                    // The full stack trace is appended after "-->", so one entry can span several
                    // lines.
                    throwable.printStackTrace(new PrintWriter(stringWriter));
                    line.append(stringWriter.toString());
               }
               return line.toString();
           }
           return null;
       }


       /**
        * Returns the currently used trace level. This trace level determines whether a
        * <code>trace</code> information is printed that is:
        * <p>
        * <code>info</code> &lt;= {@link #getTraceLevel()}
        * </p>
        *
        * @return the currently set trace level: 1 (error), 2 (normal) or 3 (extensive).
        */
       protected abstract int getTraceLevel();

       /**
        * Used to print the given <code>line</code> to some target stream. Subclasses have to
        * determine were to send the trace information like <code>System.out</code>
        * or <code>System.err</code>.
        *
        * @param line the line to log.
        */
       protected abstract void print(String line);

    }

    /**
     * The name of the generic tracer-implementation.
     */
    private final static String GENERIC_IMPLEMENTATION = "com.sap.vmc.core.impl.generic.trace.TracerFactory$TracerFactoryDelegateImpl";

    /**
     * The name of the CVM tracer-implementation.
     */
    private final static String CVM_IMPLEMENTATION = "com.sap.vmc.core.impl.cvm.trace.TracerFactory$TracerFactoryDelegateImpl";

    /**
     * The name of the VMContainer environment tracer-implementation.
     */
    private final static String CONTAINER_IMPLEMENTATION = "com.sap.vmc.core.impl.vmcontainer.trace.TracerFactory$TracerFactoryDelegateImpl";

    /**
     * The system property that defines the default trace level used at VM-Container initialization
     */
    protected final static String TRACE_LEVEL_PROPERTY = "JKERNEL_TRACE_LEVEL";

    /**
     * The delegate for the getTracer method
     */
    protected static TracerFactoryDelegate delegate;

    /**
     * Determine if the VM is running in an isolated
     * VM-Container environment. By definition, if the VM is running in an isolated
     * VM-Container environment. then the trace service is provided by the container,
     * otherwise ... (CVM, GENERIC)
     *
     */
    static {

        /**
         * The <code>TracerFactory</code> implementation
         */
        String implementation = GENERIC_IMPLEMENTATION;

        // Chooses the delegate. The generic implementation is the default. If the native container
        // type is DW or DWJ, the container implementation is used; any other reported type selects
        // CVM. Each of the caught failures keeps the generic default.
        try {
            final String clazzName = "com.sap.vmc.core.impl.cvm.natives.InfoNatives";
            final String methodName = "getVmContainerType0";
            final Class<?>[] argTypes = new Class[0];
            final Object[] args = new Object[0];

            final Class<?> clazz = Class.forName(clazzName);
            final Method method = clazz.getMethod(methodName, argTypes);
            final Object result = method.invoke(null, args);
            final int type = ((Integer) result).intValue();
            if (type == SystemInfo.TYPE_DW || type == SystemInfo.TYPE_DWJ) {
                implementation = CONTAINER_IMPLEMENTATION;
            } else {
                implementation = CVM_IMPLEMENTATION;
            }

        } catch (final UnsatisfiedLinkError e) {
            /**
             * UnsatisfiedLinkError is expected to be thrown in case of
             * being in the non-isolated case
             */
        } catch (final ClassNotFoundException e) {
            /**
             * ClassNotFoundException is expected to be thrown in case of
             * being in the non-isolated case
             */
        } catch (final NoSuchMethodException e1) {
            /**
             * NoSuchMethodException is expected to be thrown in case of
             * being in the non-isolated case
             */
        } catch (final IllegalAccessException e) {
            /**
             * IllegalAccessException is expected to be thrown in case of
             * being in the non-isolated case
             */
        } catch (final InvocationTargetException e) {
            /**
             * InvocationTargetException is expected to be thrown in case of
             * being in the non-isolated case
             */
        }

        // If loading or instantiating fails, only the stack trace is printed and delegate stays
        // null. getTracer then throws NullPointerException until setTracerFactory installs one.
        try {
            final Class<?> implClass = Class.forName(implementation);
            delegate = (TracerFactoryDelegate) implClass.newInstance();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the tracerFactory which is used for the VM instance (e.g. une a customized tracer
     * instead of the default trace output tool).
     *
     * @param factory the TracerFactory to use.
     */
    protected static void setTracerFactory(TracerFactoryDelegate factory) {
        // Replaces the delegate for all later getTracer calls. null is not rejected here.
        delegate = factory;
    }

    /**
     * Returns the tracer to specific component.
     *
     * @param component the component name
     * @return the tracer to specific component.
     */
    public static Tracer getTracer(String component) {
        return delegate.getTracer(component);
    }

    /**
     * Returns the tracer to specific class. The class name will be used as component name.
     *
     * @param component the component to trace
     * @return the tracer to specific component.
     */
    public static Tracer getTracer(Class<?> component) {
        // The fully qualified class name serves as the component name.
        return delegate.getTracer(component.getName());
    }
}
