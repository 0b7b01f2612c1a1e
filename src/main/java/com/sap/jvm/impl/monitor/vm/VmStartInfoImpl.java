package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.VmStartInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This implementation of {@link VmStartInfo} collects VM specific information
 * which can't be changed during runtime. It contains the VM version, the start
 * arguments and some information about the executed java code like e.g.the
 * currently running java entity like class name or jar filename. All of these
 * information cannot be changed during runtime of a VM.
 * 
 */
public class VmStartInfoImpl implements VmStartInfo, Serializable {
    private static final long serialVersionUID = -431014019137855987L;

    /**
     * This values are read only once, after a vm has been started.
     */
    final private String vmVersion, workingDir, javaArgs,
            vmTag, mainClass, jarFilename;
    final private String[] vmFlags, vmArgs, javaArgsArray;
    final private boolean runWithMonitoringBoard, hasMetaspace;

    public VmStartInfoImpl(DataInputStream ois) throws IOException {
        vmVersion    = ois.readUTF();
        workingDir   = ois.readUTF();
        String tmpVmFlags = ois.readUTF();
        String tmpVmArgs = ois.readUTF();
        javaArgs   = ois.readUTF();
        vmTag      = ois.readUTF();
        String splittableArgs = ois.readUTF();
        String jarMainClass = ois.readUTF();
        runWithMonitoringBoard = ois.readBoolean();
        hasMetaspace = ois.readBoolean();
        
        List<String> ar = new ArrayList<String>();

     // split the VM flags into separate Strings
        if(tmpVmFlags != null){
            StringTokenizer st = new StringTokenizer(tmpVmFlags, "\u0001");
            while (st.hasMoreTokens()) {
                ar.add(st.nextToken());
            }
        }
        vmFlags = ar.toArray(new String[ar.size()]);
        
        ar.clear();
        if(tmpVmArgs != null){
            StringTokenizer st = new StringTokenizer(tmpVmArgs, "\u0001");
            while (st.hasMoreTokens()) {
                ar.add(st.nextToken());
            }
        }
        vmArgs = ar.toArray(new String[ar.size()]);
        
        String toSplit = splittableArgs;
        String splitChar = "\u0001";
        if(splittableArgs.length() == 0){
            toSplit = javaArgs;
            splitChar = " ";
        }
        if(toSplit.length()==0){
            mainClass = null;
            javaArgsArray = new String[]{};
            jarFilename = null;
        }else{
            StringTokenizer st = new StringTokenizer(toSplit, splitChar);
            ar.clear();
            while (st.hasMoreTokens()) {
                ar.add(st.nextToken());
            }
            if(jarMainClass.length()>0){
                mainClass = jarMainClass;
                jarFilename = ar.get(0);
            }else{
                mainClass = ar.get(0);
                jarFilename = null;
            }
            javaArgsArray = new String[ar.size()-1];
            for(int i = 1; i < ar.size(); i++){
                javaArgsArray[i-1] = ar.get(i);
            }
        }   
    }

    /**
     * @see VmStartInfo#getVmVersion()
     *
     * @return --
     */
    public String getVmVersion() {
        return vmVersion;
    }
    
    /**
     * @see VmStartInfo#getWorkingDirectory()
     *
     * @return --
     */
    public String getWorkingDirectory() {
        return workingDir;
    }
    
    /**
     * Users should use {@link #getVmArguments()} if possible. 
     * 
     * @see VmStartInfo#getVmFlags()
     * @deprecated
     * @return --
     */
    @Deprecated
    public String[] getVmFlags() {
        return vmFlags;
    }

    /**
     * @return the vm arguments as passed during the VM start.
     */
    public String[] getVmArguments() {
        return vmArgs;
    }

    
    
    /**
     * @see VmStartInfo#getJavaArguments()
     *
     * @return --
     */
    public String getJavaArguments() {
        if(mainClass == null){
            return javaArgs;
        }else{
            String result = mainClass;
            for(String arg:javaArgsArray){
                result+=" " + arg;
            }
            return result;
        }
    }

    /**
     * @see VmStartInfo#getVmTag()
     * 
     * @return --
     */
    public String getVmTag() {
        return vmTag;
    }
    
    /**
     * @see VmStartInfo#getJavaArgumentsAsArray()
     * 
     * @return --
     */
    public String[] getJavaArgumentsAsArray() {
        return javaArgsArray;
    }
    

    /**
     * @see VmStartInfo#getMainClass()
     *
     * @return --
     */
    public String getMainClass() {
        return mainClass;
    }
    
    /**
     * @see VmStartInfo#getJarFilename()
     *
     * @return --
     */
    public String getJarFilename() {
        return jarFilename;
    }
    
    /**
     * @see VmStartInfo#isRunningWithAMonitoringBoard()
     *
     * @return --
     */
    public boolean isRunningWithAMonitoringBoard() {
        return runWithMonitoringBoard;
    }

    /**
     * @see VmStartInfo#hasMetaspace()
     * 
     * @return --
     */
    public boolean hasMetaspace() {
        return hasMetaspace;
    }
}
