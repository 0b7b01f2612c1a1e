package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.internal.util.diag.DiagBufReader;
import com.sap.jvm.monitor.vm.VmStartInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Implementation of the VmStartInfo interface
 */
public class VmStartInfoImpl implements VmStartInfo, Serializable {

    /**
     * Serial version UID
     */
	private static final long serialVersionUID = -431014019137855987L;

	private final String vmVersion;
    private final String workingDir;
    private final String[] vmFlags;
    private final String[] vmArgs;
    private final String javaArgs;
    private final String vmTag;
    private final String mainClass;
    private final String[] javaArgsArray;
    private final String jarFilename;
    private final boolean runWithMonitoringBoard;
    private final boolean hasMetaspace;

    /**
     * Constructor of a VmStartInfo
     * 
     * @param reader
     *            extracts the following values from the reader: <br/>
     *            vmVersion <br/>
     *            working directory <br/>
     *            vmFlags <br/>
     *            vmArgs <br/>
     *            javaArgs <br/>
     *            vmTag <br/>
     *            splittable java arguments <br/>
     *            jar main class <br/>
     *            runWithMonitoringBoard <br/>
     *            hasMetaspace
     * @throws IOException
     *             if an i/o error occurs
     */
    VmStartInfoImpl(final DiagBufReader reader) throws IOException {
        reader.readNodeStart("VmStartInfo");
        vmVersion = reader.readString();
        workingDir = reader.readString();
        final String tmpVmFlags = reader.readString();
        final String tmpVmArgs = reader.readString();
        javaArgs = reader.readString();
        String vmTagTemp;
        try {
            vmTagTemp = reader.readString();
        } catch (final IOException e) {
            vmTagTemp = "";
        }
        vmTag = vmTagTemp;
        
        String splittableArgs;
        try {
            splittableArgs = reader.readString();
        } catch (final IOException e) {
            splittableArgs = "";
        }
        String jarMainClass;
        try {
            jarMainClass = reader.readString();
        } catch (final IOException e) {
            jarMainClass = "";
        }
        
        boolean _runWithMonitoringBoard;
        try {
            _runWithMonitoringBoard = reader.readBoolean();
        } catch (final IOException e) {
            _runWithMonitoringBoard = false;
        }
        runWithMonitoringBoard = _runWithMonitoringBoard;
        
        boolean _hasMetaspace;
        try {
        	_hasMetaspace = reader.readBoolean();
        } catch (IOException e) {
        	_hasMetaspace = false;
        }
        hasMetaspace = _hasMetaspace;

        reader.readNodeEnd("VmStartInfo");

        ArrayList<String> ar = new ArrayList<String>();

        if (! "".equals(tmpVmFlags)) {
                StringTokenizer st = new StringTokenizer(tmpVmFlags, "\u0001");
            while (st.hasMoreTokens()) {
                ar.add(st.nextToken());
            }
        }
        vmFlags = ar.toArray(new String[ar.size()]);
        ar.clear();

        if (! "".equals(tmpVmArgs)) {
                StringTokenizer st = new StringTokenizer(tmpVmArgs, "\u0001");
            while (st.hasMoreTokens()) {
                ar.add(st.nextToken());
            }
        }
        vmArgs = ar.toArray(new String[ar.size()]);

        String toSplit = splittableArgs;
        String splitChar = "\u0001";
        
        if (splittableArgs.length() == 0) {
        	toSplit = javaArgs;
        	splitChar = " ";
        }
        
        if (toSplit.length() == 0) {
            mainClass = null;
            javaArgsArray = new String[0];
            jarFilename = null;
            return;
        }
        
        StringTokenizer st = new StringTokenizer(toSplit, splitChar);
        ar.clear();
        while (st.hasMoreTokens()) {
            ar.add(st.nextToken());
        }
        if (jarMainClass.length() > 0) {
            mainClass = jarMainClass;
            jarFilename = ar.get(0);
        } else {
            mainClass = ar.get(0);
            jarFilename = null;
        }
        javaArgsArray = new String[ar.size() - 1];
        for (int i = 1; i < ar.size(); i++) {
            javaArgsArray[i - 1] = ar.get(i);
        }
    }
    
    /**
     * Constructor
     * @param stream the stream
     * @throws IOException for IO errors
     */
    public VmStartInfoImpl(final DataInputStream stream) throws IOException {
        vmVersion = stream.readUTF();
        workingDir = stream.readUTF();
        final String tmpVmFlags = stream.readUTF();
        final String tmpVmArgs = stream.readUTF();
        javaArgs = stream.readUTF();
        vmTag = stream.available() >= 1 ? stream.readUTF() : "";
        final String splittableArgs = stream.available() >= 1 ? stream.readUTF() : "";
        final String jarMainClass = stream.available() >= 1 ? stream.readUTF() : "";
        runWithMonitoringBoard = stream.available() >= 1 ? stream.readBoolean() : false;
        hasMetaspace = stream.available() >= 1 ? stream.readBoolean() : false;

        ArrayList<String> ar = new ArrayList<String>();

        if (tmpVmFlags != null) {
                StringTokenizer st = new StringTokenizer(tmpVmFlags, "\u0001");
            while (st.hasMoreTokens()) {
                ar.add(st.nextToken());
            }
        }
        vmFlags = ar.toArray(new String[ar.size()]);
        ar.clear();

        if (tmpVmArgs != null) {
                StringTokenizer st = new StringTokenizer(tmpVmArgs, "\u0001");
            while (st.hasMoreTokens()) {
                ar.add(st.nextToken());
            }
        }
        vmArgs = ar.toArray(new String[ar.size()]);

        String toSplit = splittableArgs;
        String splitChar = "\u0001";
        
        if (splittableArgs.length() == 0) {
            toSplit = javaArgs;
            splitChar = " ";
        }
        
        if (toSplit.length() == 0) {
            mainClass = null;
            javaArgsArray = new String[0];
            jarFilename = null;
            return;
        }
        
        StringTokenizer st = new StringTokenizer(toSplit, splitChar);
        ar.clear();
        while (st.hasMoreTokens()) {
            ar.add(st.nextToken());
        }
        if (jarMainClass.length() > 0) {
            mainClass = jarMainClass;
            jarFilename = ar.get(0);
        } else {
            mainClass = ar.get(0);
            jarFilename = null;
        }
        javaArgsArray = new String[ar.size() - 1];
        for (int i = 1; i < ar.size(); i++) {
            javaArgsArray[i - 1] = ar.get(i);
        }
    }	

    @Override
    public String getVmVersion() {
        return vmVersion;
    }

    @Override
    public String getWorkingDirectory() {
        return workingDir;
    }

    @Override
    public String[] getVmFlags() {
        return vmFlags;
    }

    @Override
    public String[] getVmArguments() {
        return vmArgs;
    }

    @Override
    public String getJavaArguments() {
        if (mainClass == null) {
            return javaArgs;
        } else {
            String result = mainClass;
            for (final String arg : javaArgsArray) {
                result += (" " + arg);
            }
            return result;
        }
    }

    @Override
    public String getVmTag() {
        return vmTag;
    }

    @Override
    public String[] getJavaArgumentsAsArray() {
        return javaArgsArray;
    }

    @Override
    public String getMainClass() {
        return mainClass;
    }

    @Override
    public String getJarFilename() {
        return jarFilename;
    }

    @Override
    public boolean isRunningWithAMonitoringBoard() {
        return runWithMonitoringBoard;
    }
    
    @Override
	public boolean hasMetaspace() {
		return hasMetaspace;
	}

}
