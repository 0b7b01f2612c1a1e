package com.sap.jvm.impl.monitor;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import sun.tools.attach.HotSpotVirtualMachine;

/**
 * Allows to manage monitored VMs through the Attach API. Operations are sent
 * to the target VM via the HotSpot attach mechanism.
 */
public final class AttachVM {
	/**
	 * Set lazily by initAttachAPI. The field stays null until the first operation runs.
	 */
	private HotSpotVirtualMachine attachedVm;

	/**
	 * Makes a failed attach sticky. Later operations on this instance fail at once, without
	 * retrying or printing the message again.
	 */
	private boolean attachFailed = false;

	private int pid;

	private Vm vm;

	private Method execCmdMethod;

	/**
	 * Each instance serves one public call and is detached afterwards. pid stays -1 if the VM
	 * state cannot be read.
	 */
	private AttachVM(Vm vm) {
		if (vm == null) {
			throw new IllegalArgumentException();
		}
		this.vm = vm;
		Class[] partypes = new Class[2];
		partypes[0] = String.class;
		partypes[1] = Object[].class;
		this.execCmdMethod = null;
		try {
			execCmdMethod = HotSpotVirtualMachine.class.getDeclaredMethod(
					"executeCommand", partypes);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// The reflective lookup is required; without executeCommand no operation can run.
		if (execCmdMethod == null) {
			throw new NullPointerException();
		}
		// Lets invoke work even when executeCommand is not public.
		execCmdMethod.setAccessible(true);
		this.pid = -1;
		try {
			this.pid = vm.getStateInfo().getPid();
		} catch (InvalidVmException e) {
		}
		this.attachedVm = null;
		this.attachFailed = false;
	}

	private void detach() {
		if (attachedVm != null)
			try {
				attachedVm.detach();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Tells whether a specific operation is supported by the given VM.
	 * 
	 * @param vm
	 *            VM to check.
	 * @param op
	 *            Operation to be checked.
	 * @return <code>true</code> if the VM reports that it supports the
	 *         operation, <code>false</code> otherwise.
	 * @throws InvalidVmException
	 *             if the target VM is invalid.
	 */
	public static boolean supportsOperation(Vm vm, MonitorOperation op)
			throws InvalidVmException {
		AttachVM attachVm = new AttachVM(vm);
		boolean result = false;
		try {
			result = attachVm.supportsOperation(op);
		} finally {
			// Detaching in finally releases the connection even when the operation throws.
			attachVm.detach();
		}
		return result;
	}

	private boolean supportsOperation(MonitorOperation op)
			throws InvalidVmException {
		boolean result = false;
		try {
			// Asks the target whether it knows the operation ID. Only a first line starting with
			// "true" counts as support. Attach, IO and unsupported failures all yield false.
			InputStream is = executeOperation(
					MonitorOperation.HAS_OPERATION, op.getOperationID());
			if (is != null) {
				ArrayList<String> asw = getLinesFromInputStream(is);
				if (asw.size() > 0 && asw.get(0).startsWith("true"))
					result = true;
				is.close();
			}
		} catch (AttachNotSupportedException e) {
		} catch (IOException e) {
		} catch (UnsupportedOperationException e) {
		}
		return result;
	}

	/**
	 * Executes a vendor-specific raw operation in the VM.
	 * 
	 * @param vm
	 *            VM to execute the operation on.
	 * @param op
	 *            Operation to execute.
	 * @param args
	 *            List of arguments for the operation.
	 * @return the result of the operation or <code>null</code> in case of
	 *         error.
	 * @throws InvalidVmException
	 *             if the target VM is invalid.
	 */
	public static byte[] executeRawOperation(Vm vm, MonitorOperation op,
			String... args) throws InvalidVmException {
		AttachVM attachVm = new AttachVM(vm);
		byte[] result = null;
		try {
			result = attachVm.executeRawOperation(op, args);
		} catch (AttachNotSupportedException e) {
			System.err.println(e.getMessage());
		} finally {
			attachVm.detach();
		}
		return result;
	}

	private byte[] executeRawOperation(MonitorOperation operation,
			String... args) throws InvalidVmException, AttachNotSupportedException {
		byte[] result = null;
		try {
			InputStream is = executeOperation(operation, args);
			if (is != null) {
				result = getBytesFromInputStream(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copies the stream to its end in 8192-byte chunks and closes it, so the caller's close is a
	 * second close.
	 */
	private byte[] getBytesFromInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedInputStream stream = new BufferedInputStream(is);
		int len;
		byte[] buffer = new byte[8192];
		
		while ((len = stream.read(buffer)) != -1)
			out.write(buffer, 0, len);
		stream.close();
		return out.toByteArray();
	}
	
	/**
	 * Executes a vendor-specific operation in the VM. The result is converted
	 * to a list of strings, one per line.
	 * 
	 * @param vm
	 *            VM to execute the operation on.
	 * @param op
	 *            Operation to execute.
	 * @param args
	 *            List of arguments for the operation.
	 * @return the result of the operation or <code>null</code> in case of
	 *         error.
	 * @throws InvalidVmException
	 *             if the target VM is invalid.
	 */
	public static ArrayList<String> executeStringOperation(Vm vm,
			MonitorOperation op, String... args) throws InvalidVmException {
		AttachVM attachVm = new AttachVM(vm);
		ArrayList<String> result = null;
		try {
			result = attachVm.executeStringOperation(op, args);
		} catch (AttachNotSupportedException e) {
			System.err.println(e.getMessage());
		} finally {
			attachVm.detach();
		}
		return result;
	}

	private ArrayList<String> executeStringOperation(MonitorOperation operation,
			String... args) throws InvalidVmException, AttachNotSupportedException {
		ArrayList<String> result = null;
		try {
			InputStream is = executeOperation(operation, args);
			if (is != null) {
				result = getLinesFromInputStream(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private InputStream executeOperation(MonitorOperation operation,
			String... args) throws InvalidVmException, IOException, AttachNotSupportedException {
		initAttachAPI();
		assert attachedVm != null;
		assert execCmdMethod != null;
		String operationName = operation.getOperationID();
		// The two elements match the (String, Object[]) signature. Passing args as one element
		// keeps invoke from spreading it into separate arguments.
		Object[] arglist = new Object[2];
		arglist[0] = operationName;
		arglist[1] = args;
		Object retobj = null;
		try {
			retobj = execCmdMethod.invoke(attachedVm, arglist);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// An exception thrown by executeCommand is reported as the operation being
			// unsupported. The other reflection errors are printed and yield null, which callers
			// treat as no result.
			throw new UnsupportedOperationException(operationName
					+ " not supported by monitored VM");
		}
		return (InputStream) retobj;
	}

	private void initAttachAPI() throws InvalidVmException, IOException,
			AttachNotSupportedException {
		if (attachedVm == null && !attachFailed) {
			int trials = 0;
			// Tries at most 10 times with 400 ms pauses, about 4 seconds in total, before
			// attaching anyway. Interrupts during the pause are swallowed.
			while (!vm.attachServerIsStarted() && trials < 10) {
				vm.startAttachServer();
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {};
				trials++;
			}
			String pidString = Integer.toString(pid);
			try {
				// This local vm shadows the field. A result that is not a HotSpotVirtualMachine
				// leaves attachedVm null and counts as a failure.
				VirtualMachine vm = VirtualMachine.attach(pidString);
				if (vm instanceof HotSpotVirtualMachine)
					attachedVm = (HotSpotVirtualMachine)vm;
			} catch (AttachNotSupportedException ex) {
			}
		}
		if (attachedVm == null) {
			// The warning is printed only on the first failure for this instance.
			if (!attachFailed)
				System.err.println("Could not start attach server in VM with pid "
						+ pid + ".\n"
						+ "Maybe target VM version is too old or target VM is"
						+ " not responsive. Some commands won't be available.");
			attachFailed = true;
			throw new AttachNotSupportedException();
		}
	}
	
	private ArrayList<String> getLinesFromInputStream(InputStream is)
			throws IOException {
		ArrayList<String> result = new ArrayList<String>();
		// The reply is decoded as UTF-8. readLine strips the line terminators.
		InputStreamReader isr = new InputStreamReader
				(new BufferedInputStream(is),"UTF-8");
		BufferedReader br = new BufferedReader(isr);
		String thisLine = null;
		while ((thisLine = br.readLine()) != null)
			result.add(thisLine);
		br.close();
		return result;
	}
	
}
