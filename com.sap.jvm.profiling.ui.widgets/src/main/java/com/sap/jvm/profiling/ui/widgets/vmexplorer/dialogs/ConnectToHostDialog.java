package com.sap.jvm.profiling.ui.widgets.vmexplorer.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.ConnectionHelper;

import java.awt.Toolkit;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal dialog that asks for a host name and port; callers use the static openConnectDialog
 * methods and get null on cancel.
 */
public class ConnectToHostDialog extends WorkbenchTitleAreaDialog {

	private String                  initial;
	private String                  hostName;
	private int                     port;
	private Text                    txtHost;
	private Text                    txtPort;
	private String                  header;
	private String                  title;
	private String                  standardMessageText;
	private String                  invalidPortNumber;
	private String                  invalidHostName;
	/**
	 * Port shown in the port field when the caller gives none.
	 */
	private static int              DEF_PORT = 1099;

	/**
	 * Open the Dialog using two default values, currently "Remote Connection" for the header and "Connect" as the title,
	 * and the default port.
	 * 
	 * @param shell The shell where in which the dialog is shown.
	 * @param initialHostName The host name that is shown in the text field on opening the dialogue.
	 * @return The entered host and port, or null if the dialog was cancelled.
	 */
	
	public static ConnectionHelper.HostSpec openConnectDialog(Shell shell, String initialHostName) {
		return openConnectDialog(shell, initialHostName, DEF_PORT);
	}

	public static ConnectionHelper.HostSpec openConnectDialog(String header, String title, Shell shell,
			String initialHostName, int port) {
		ConnectToHostDialog dlg = new ConnectToHostDialog(header, title, shell, initialHostName, port);
		int returnCode = dlg.open();
		// Any return code other than CANCEL counts as OK.
		if (returnCode == Window.CANCEL) {
			return null;
		}
		// hostName and port are read after the dialog closed; okPressed set them just before
		// closing.
		return new ConnectionHelper.HostSpec(dlg.hostName, dlg.port);
	}
	/**
	 * Open the Dialog using two default values, currently "Remote Connection" for the header and "Connect" as the title.
	 * 
	 * @param shell The shell where in which the dialog is shown.
	 * @param initialHostName The host name that is shown in the text field on opening the dialogue.
	 * @param port The port number that is shown in the text field on opening the dialogue.
	 * @return The entered host and port, or null if the dialog was cancelled.
	 */
	public static ConnectionHelper.HostSpec openConnectDialog(Shell shell, String initialHostName, int port) {
		
		ConnectToHostDialog dlg = new ConnectToHostDialog(shell, initialHostName, port);
		int returnCode = dlg.open();
		if (returnCode == Window.CANCEL) {
			return null;
		}
		return new ConnectionHelper.HostSpec(dlg.hostName, dlg.port);
	}


	/**
	 * Create the dialog with the given header and title.
	 * 
	 * @param header The header shown in the title area.
	 * @param title The title of the dialog shell.
	 * @param parentShell The shell where in which the dialog is shown.
	 * @param initial The host name that is shown in the text field on opening the dialogue.
	 * @param port The port number that is shown in the text field on opening the dialogue.
	 */
	private ConnectToHostDialog(String header, String title, Shell parentShell, String initial, int port) {
		super(parentShell);
		this.header = header;
		this.title = title; 
		this.initial = initial;
		this.port = port;
		standardMessageText = I18n._ts(I18n.TextType.XMSG, "Specify the hostname and the port number in order to connect");
		invalidPortNumber = I18n._ts(I18n.TextType.XGRP,"Invalid port number. Please define a value between 1 and 65536 ");
		invalidHostName = I18n._ts(I18n.TextType.XGRP, "You have to specifiy a hostname");

		setHelpAvailable(false);
		setTitleAreaColor(new RGB(255,255,255));
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
	}
	
	/**
	 * Create the dialog using two default values, currently "Remote Connection" for the header and "Connect" as the title.
	 * 
	 * @param parentShell The shell where in which the dialog is shown.
	 * @param initial The host name that is shown in the text field on opening the dialogue.
	 * @param port The port number that is shown in the text field on opening the dialogue.
	 */
	private ConnectToHostDialog(Shell parentShell, String initial, int port) {
	
		this(I18n._ts(I18n.TextType.XGRP, "Remote Connection"), I18n._ts(I18n.TextType.XGRP, "Connect"), parentShell, initial, port);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setMinimumSize(250, 70);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite control = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		setTitle(header);
		setTitleImage(ProfilingIconsPlugin.getImage("decorators/view_rename_wiz.gif")); //$NON-NLS-1$
		setMessage(standardMessageText);
		
		// Two columns: the first row holds both labels and the second both fields, so each label
		// sits above its field.
		control.setLayout(new GridLayout(2, false));
		Label lbl = new Label(control, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lbl.setText(I18n._ts(I18n.TextType.XFLD, "Host:"));
		lbl = new Label(control, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lbl.setText(I18n._ts(I18n.TextType.XFLD, "Port:"));
		
		txtHost = new Text(control, SWT.BORDER);
		// Text is filled before any listener is added, because the listeners call getButton, which
		// returns null until the button bar exists. Initial must not be null, since SWT rejects a
		// null text.
		txtHost.setText(initial);
		txtHost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		txtPort = new Text(control, SWT.BORDER);
		txtPort.setText(String.valueOf(port));
		
		GridData portFormater = new GridData(SWT.FILL, SWT.FILL, false, false);
		// Keeps the port column narrow while the host column takes the spare width.
		portFormater.widthHint = 40;
		
		txtPort.setLayoutData(portFormater);
		
		// Runs before the change is applied; e.text is only the inserted text, so any non-digit
		// vetoes the edit. On a deletion e.text is empty, the loop is skipped and OK is
		// re-enabled.
		txtPort.addListener(SWT.Verify, new Listener() {
			  public void handleEvent(Event e) {
				  String string = e.text;
				  char [] chars = new char [string.length()];
				  string.getChars(0, chars.length, chars, 0);
				  for (int i=0; i<chars.length; i++) {
					  if (!('0' <= chars[i] && chars[i] <= '9')) {
						  e.doit = false;
						  Toolkit.getDefaultToolkit().beep();
						  getButton(Window.OK).setEnabled(false);
						  return;
					  }else if (txtPort.getText().trim().length() > 0 && Integer.parseInt(txtPort.getText().trim()) > 65536){
						  e.doit = false;
						  setMessage(invalidPortNumber);
						  Toolkit.getDefaultToolkit().beep();
						  getButton(Window.OK).setEnabled(false);
						  return;
						  
					  }
				  }
				  getButton(Window.OK).setEnabled(true);
				  setMessage(standardMessageText);
			  }
		});
		
		// Runs after the change, so it has the final say over the OK button: empty or above 65536
		// disables it.
		txtPort.addListener(SWT.Modify, new Listener() {
			  public void handleEvent(Event e) {
				  if (txtPort.getText().trim().length() == 0 || Integer.parseInt(txtPort.getText().trim()) > 65536){
					  setMessage(invalidPortNumber);
					  e.doit = false;
					  Toolkit.getDefaultToolkit().beep();
					  getButton(Window.OK).setEnabled(false);
				  }else{
					  getButton(Window.OK).setEnabled(true);
					  setMessage(standardMessageText);
				  }
			  }
		});
		
		// Each field's listener sets the OK state from its own field only, so okPressed checks
		// both fields again.
		txtHost.addListener(SWT.Modify, new Listener() {
			  public void handleEvent(Event e) {
				  if (txtHost.getText().trim().length() == 0){
					  getButton(Window.OK).setEnabled(false);
					  setMessage(invalidHostName);
				  }else{
					  getButton(Window.OK).setEnabled(true);
					  setMessage(standardMessageText);
				  }
			  }
		});
		
		txtHost.setFocus();
		
		return control;
	}

	/**
	 * Method which is used for verifying the user's input.
	 * @param hostName The entered host name.
	 * @param port The entered port number.
	 * @return A string with an error message, empty if the input is valid.
	 */
	private String checkFields(String hostName, String port) {
		String message = "";
		
		if(hostName.length() == 0){
			message = invalidHostName;
			return message;
		}
		if(port.trim().length() == 0){
			message = invalidPortNumber;
			return message;
		}
		return "";
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#dialogContentsCreated()
	 */
	
	@Override
	protected void dialogContentsCreated() {
		// OK starts disabled and is enabled only by an edit, so the initial values cannot be
		// confirmed without typing.
		getButton(Window.OK).setEnabled(false);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	
	@Override
	protected void okPressed() {
		// On an error the dialog stays open and shows the message.
		String message = checkFields(txtHost.getText(), txtPort.getText());
		if(message.length() > 0){
			getButton(Window.OK).setEnabled(false);
			setMessage(message);
		}else{
			hostName = txtHost.getText();
			// The values are stored only after the checks pass; super.okPressed then closes with
			// OK.
			port = Integer.parseInt(txtPort.getText().trim());
			super.okPressed();
		}
	}
}
