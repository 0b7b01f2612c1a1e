/*
 * Lets the user type a time zone id and checks it against the JVM's available ids after every
 * edit. The constructor caches all ids from TimeZone.getAvailableIDs in a set. The modify listener
 * updates the id field, enables OK only for an exact match, and otherwise shows an error listing
 * close ids found by prefix matching. okPressed copies the text into the id field, and getTimeZone
 * returns it once open has returned.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to enter a new time zone id.
 * For an invalid id, similar valid ids are suggested.
 */
public class TimeZoneDialog extends WorkbenchTitleAreaDialog
{
	/**
	 * Current id text; the modify listener and okPressed both keep it in step with the field.
	 * After Cancel, getTimeZone therefore still returns the last typed text, or the constructor
	 * value if nothing was edited.
	 */
	private String  id;
	private Text txtId;
	/**
	 * All valid ids; the validity check is an exact, case-sensitive lookup in this set.
	 */
	private HashSet<String> ids;

	/**
	 * Creates a dialog to edit the time zone id.
	 * 
	 * @param parentShell The shell within the dialog is opened
	 * @param name the default value of the id (may be edited by the user!)
	 */
	public TimeZoneDialog(Shell parentShell, String name)
	{
		super(parentShell);
		this.id = name;
		this.ids = new HashSet<String>(Arrays.asList(TimeZone.getAvailableIDs()));
		setHelpAvailable(false);
		setTitleAreaColor(new RGB(255,255,255));
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(I18n._s("Time Zone Selection"));
		newShell.setMinimumSize(250,70);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite control = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(I18n._s("Enter a time zone"));
		setTitleImage(ProfilingIconsPlugin.getImage("profiling/heap_dump.png"));
		setMessage(I18n._s("Specify the id of the time zone..."));

		control.setLayout(new GridLayout(2, false));

		Label lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		lblName = new Label(control, SWT.NONE);
		lblName.setText(I18n._s("Time Zone Id:"));
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		txtId = new Text(control, SWT.BORDER);
		// Set before the listener is added, so the starting value is not validated and OK stays
		// enabled until the first edit.
		txtId.setText(id);
		txtId.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		txtId.selectAll();

		// validate the id on each change and suggest similar ids
		txtId.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				id=txtId.getText();
				boolean isValid = ids.contains(id);
				// Button id 0 is the JFace OK button id, so OK is disabled while the text is not a
				// known id.
				TimeZoneDialog.this.getButton(0).setEnabled(isValid);
				
				HashSet<String> possibles = new HashSet<String>();
				if (!isValid)
				{
					// Empty text gets a plain prompt and skips the suggestion search.
					if (id.length()==0)
					{
						setErrorMessage(I18n._s("Enter a valid time zone id!"));
						return;
					}
					// shorten the prefix until some ids match
					String prefix = id.toLowerCase();
					// Each pass collects the ids starting with the prefix, ignoring case, then
					// drops the last character. The loop stops once something matched or the
					// prefix is empty. For example, "europe/berln" matches nothing, but
					// "europe/berl" then matches Europe/Berlin, giving one suggestion.
					while (possibles.isEmpty() && prefix.length()>0)
					{
						for (String candidate : ids)
							if (candidate.toLowerCase().startsWith(prefix)) possibles.add(candidate);
						prefix = prefix.substring(0, prefix.length()-1);
					}
					String[] sorted = possibles.toArray(new String[possibles.size()]);
					Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
					String msg;
					// Up to five matches are listed in full. With more, five are sampled at
					// indices 0, len/4, 2*len/4, 3*len/4 and len-1; for eight matches that is 0,
					// 2, 4, 6 and 7.
					int len = sorted.length;
					// Zero matches means even the first typed character starts no id, since the
					// loop only ends empty-handed when the prefix is used up.
					if (len==0) msg = I18n._s("{0} is not a valid time zone id!", id)+"\n";
					else if (len==1) msg = I18n._s("Did you meant {0}", sorted[0]);
					else if (len==2) msg = I18n._s("Did you meant {0} or {1}?", sorted[0], sorted[1]);
					else if (len==3) msg = I18n._s("Did you meant {0}, {1},\n or {2}?", sorted[0], sorted[1], sorted[2]);
					else if (len==4) msg = I18n._s("Did you meant {0}, {1},\n {2} or {3}?", sorted[0], sorted[1], sorted[2],sorted[3]);
					else if (len==5) msg = I18n._s("Did you meant {0}, {1},\n{2}, {3} or {4}?", sorted[0], sorted[1], sorted[2],sorted[3],sorted[4]);
					else msg = I18n._s("Did you meant {0}, {1},\n{2}, {3}, {4}, ...?", sorted[0], sorted[len/4], sorted[2*len/4],sorted[3*len/4],sorted[len-1]);
					setErrorMessage(msg);
				}
				else
				{
					// A valid id clears any earlier error message.
					setErrorMessage(null);
				}
			}
		});

		lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		return control;
	}

	@Override
	protected void okPressed()
	{
		// Takes the final text as the result even if the listener never fired, which is the case
		// when the starting value was accepted without editing.
		if (txtId.getText() != null)
			id = txtId.getText();
		super.okPressed();
	}

	public String getTimeZone()
	{
		return id;
	}


}
