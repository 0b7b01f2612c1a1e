package com.sap.jvm.inspector.impl.jvmmon;

import com.sap.jvm.inspector.jvmmon.JvmmondUtils;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.jvmmon.MonitoringListener;
import com.sap.jvm.inspector.jvmmon.MonitoringManager;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This example shows how to connect to a JVM running the JvmMon agent.
 */
public class DebuggingByFileSocketProxy implements MonitoringListener {

    /**
     * Example main.
     */
    public static void main(String[] args) throws Exception {
        // The main thread only sleeps, so the listener does all the work as VMs appear.
        MonitoringManager mon = new MonitoringManager(1000);
        mon.addListener(new DebuggingByFileSocketProxy());
        mon.addLocal();
        // The very long sleep keeps the process alive so vmChanges keeps being delivered.
        Thread.sleep(100000000000L);
    }

    @Override
    public void vmChanges(MonitoredVm[] newInfos, MonitoredVm[] changedInfos, MonitoredVm[] deletedInfos) {
        for(MonitoredVm info : newInfos) {
            String name = info.getBoard().getString("JAVA_MAINCLASS", "UNKNOWN MAIN CLASS");
            System.out.println(name);

            // Try debugging ourself as an example, everything else would block as long as the connection is open.
            if (name.contains("JvmMon")) {
                try {
                    // requesting a debugging connection
                    SocketAdapter socket = info.getDebuggingConnection(true);
                    // accept blocks the thread delivering vmChanges until a client connects on
                    // port 8000.
                    ServerSocket ss = new ServerSocket(8000, 50, InetAddress.getLoopbackAddress());
                    Socket cs = ss.accept();
                    // Turns off Nagle batching so small debugger packets are not held back.
                    cs.setTcpNoDelay(true);

                    // Joins the agent connection and the accepted client, each side's input
                    // feeding the other's output.
                    JvmmondUtils.connect(socket.getInputStream(), socket.getOutputStream(), cs.getInputStream(), cs.getOutputStream());
                    System.out.println("Connected!");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
