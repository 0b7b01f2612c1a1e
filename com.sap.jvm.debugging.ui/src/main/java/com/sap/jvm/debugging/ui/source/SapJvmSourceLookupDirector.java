/*
 * Gives debug launches a single participant for finding sources and also acts as their source
 * presentation. getEditorInput turns a found element into an editor input through the JDT editor
 * utility, and getEditorId picks the workbench's default editor for that input's name.
 */
package com.sap.jvm.debugging.ui.source;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.ui.ISourcePresentation;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * Source lookup director of SAP JVM debug launches: looks up the sources of the target's stack
 * frames through {@link SapJvmSourceLookupParticipant}, and names the editor that shows a found
 * source (the debug UI asks the launch's locator for it, as no model presentation is registered).
 */
public class SapJvmSourceLookupDirector extends AbstractSourceLookupDirector implements ISourcePresentation {

	@Override
	public void initializeParticipants() {
		// The director base class calls this while initializing; the single participant handles
		// every lookup.
		addParticipants(new ISourceLookupParticipant[] { new SapJvmSourceLookupParticipant() });
	}

	@Override
	public IEditorInput getEditorInput(Object element) {
		return EditorUtility.getEditorInput(element);
	}

	@Override
	public String getEditorId(IEditorInput input, Object element) {
		// The editor is chosen by the input's name, so an input named Foo.java gets the default
		// editor registered for .java files; if no editor is registered, null is returned and no
		// editor id is given.
		IEditorDescriptor editor = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(input.getName());
		return editor == null ? null : editor.getId();
	}
}
