/*
 * Shows why applying a method parameter failed. The method signature appears in a read-only viewer
 * with the modified type highlighted in dark red. Below it, a two-column table gives each listed
 * modifier a status-icon cell and a text cell. An error not tied to a modifier replaces the
 * modifier rows with one error row. Otherwise modifiers are listed up to and including the first
 * one with an error, followed by that error's row.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.note.ViewTextArea;
import com.sap.jvm.tracing.Trace;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MethodParameterApplyErrorsPage extends FlatStylePage
{
	/**
	 * Dark red for error text and frames, and a faint red tint for error backgrounds and the
	 * highlighted type.
	 */
	private Color clErrBorder = new Color(getDisplay(), 150, 0, 0);
	private Color clErrBack = new Color(getDisplay(), 255, 250, 250);

	private ViewTextArea typeViewer;
	private Grid modifiersTable;

	public MethodParameterApplyErrorsPage(Composite parent)
	{
		super(parent);
		typeViewer = createViewTextArea(I18n._s("Modified Type"), true);
		modifiersTable = createGridContent(I18n._s("Applied Modifiers"), 2);
	}

	public void viewApplyErrors(RequestedMethodParameter param, List<MethodParameterApplyErrorEvent> items)
	{
		typeViewer.setText(param.getMethod());
		typeViewer.setStyleRange(getModifiedType(param.getIndex(), param.getMethod()));

		// The table is rebuilt on every call, while the type viewer is overwritten.
		modifiersTable.removeAll();

		boolean errorFound = false;

		for(MethodParameterApplyErrorEvent err : items)
		{
			// An event with modifier index -1 concerns the parameter as a whole: only the first
			// such message is shown, spanning both columns, and no modifiers are listed.
			if(err.getModifierIndex() == -1)
			{
				createErrorLine(err.getMessage(), modifiersTable.addGridCell(true, 2), true);
				errorFound = true;
				break;
			}
		}

		if( !errorFound)
		{
			int i = -1;
			for(String mod : param.getModifiers())
			{
				i++;
				Composite header = modifiersTable.addGridCell();
				String error = null;

				// Only the first error whose index equals this modifier's position is used.
				for(MethodParameterApplyErrorEvent err : items)
				{
					if(err.getModifierIndex() == i)
					{
						error = err.getMessage();
						break;
					}
				}

				Label lblFactor = new Label(header, SWT.NONE);
				lblFactor.setBackground(header.getBackground());
				lblFactor.setImage(ProfilingIconsPlugin.getImage(error == null ? "navigation/ok.gif" : "types/param_apply_error.gif"));
				lblFactor.setToolTipText(error == null ? I18n._s("Valid modifier") : I18n._s("Invalid Modifier"));

				ViewTextArea viewer = modifiersTable.createViewTextAreaCell(true);
				viewer.setCaret(null);
				viewer.setEditable(false);
				viewer.setText(mod);

				// Listing stops after the first failing modifier, so later modifiers are not
				// shown.
				if(error != null)
				{
					createErrorLine(error, modifiersTable.addGridCell(true, 2), false);
					break;
				}
			}

			// A blank full-width row closes the table.
			Label space = new Label(modifiersTable.addGridCell(true, 2), SWT.NONE);
			space.setBackground(space.getParent().getBackground());
			space.setText("");
		}

		refresh();
	}

	private void createErrorLine(String error, Composite parent, boolean withIcon)
	{
		// A dark red parent with a 1-pixel FillLayout margin around a light child draws a thin red
		// frame; this replaces the layout the cell content had.
		parent.setBackground(clErrBorder);

		final FillLayout LAYOUT = new FillLayout();
		LAYOUT.marginWidth = 1;
		LAYOUT.marginHeight = 1;
		parent.setLayout(LAYOUT);


		Composite border = new Composite(parent, SWT.NONE);
		border.setBackground(clErrBack);

		// With the icon, a RowLayout places the icon before the message; without it, the message
		// fills the frame.
		if(withIcon)
		{
			border.setLayout(new RowLayout());

			Label lblError = new Label(border, SWT.NONE);
			lblError.setImage(ProfilingIconsPlugin.getImage("types/param_apply_error.gif"));
			lblError.setBackground(clErrBack);
		}
		else
		{
			border.setLayout(new FillLayout());
		}

		Label lblError = new Label(border, SWT.WRAP);
		lblError.setAlignment(SWT.CENTER);
		lblError.setBackground(clErrBack);
		lblError.setForeground(clErrBorder);
		lblError.setText(error);
	}

	/**
	 * Returns the range to highlight for position idx in a signature shaped as
	 * type.name(params)return, or null when parsing fails. Index 0 means the declaring type: for
	 * a.B.m(int,x.Y)x.Y the last dot before '(' is at 3, giving range (0,3) for a.B.
	 */
	private StyleRange getModifiedType(int idx, String method)
	{
		try
		{
			if(idx == 0)
			{
				String type = method.substring(0, method.indexOf('('));
				return new StyleRange(0, type.lastIndexOf('.'), clErrBorder, clErrBack, SWT.BOLD);
			}
			else
			{
				// For idx 1 and up, offset skips idx-1 commas past '(' and the length runs to the
				// next comma or ')'. For example, idx 2 gives offset 10 and length 13-10=3, which
				// is x.Y.
				int offset = method.indexOf('(') + 1;
				for(int i = 1; i < idx; i++)
				{
					offset = method.indexOf(',', offset) + 1;
				}

				int length = method.indexOf(',', offset) == -1 ? method.indexOf(')', offset) - offset : method.indexOf(',', offset) - offset;

				return new StyleRange(offset, length, clErrBorder, clErrBack, SWT.BOLD);
			}
		}
		catch(Exception exp)
		{
			Trace.error("Cannot find the modified type in the method definition", new Object[]{exp});
		}
		return null;
	}
}
