/*
 * Supplies documents for disassembly editor inputs, built from the text the owning editor returns
 * when the document is created. Any other input gets no document and no annotation model. Saving
 * does nothing, and every element reports itself read-only, unmodifiable and never needing a save.
 */
package com.sap.jvm.debugging.ui.editors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/**
 * Provides simple input in Source Views (bytecode and decompilation).
 */
public class DisassembleDocumentProvider extends AbstractDocumentProvider {

  /**
   * The editor whose content becomes the document text; it is read each time a document is
   * created.
   */
  private DisassembleSourceEditor editor;

  /**
   * Constructor.
   * @param editor the editor for the document provider
   */
  public DisassembleDocumentProvider(DisassembleSourceEditor editor) {
    this.editor = editor;
  }

  @Override
  protected IDocument createDocument(Object element) throws CoreException {
    if (element instanceof DisassembleEditorInput) {
      // The document holds the content as it was at creation time.
      return new Document(this.editor.getContent());
    }
    return null;
  }

  @Override
  protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
    if (element instanceof DisassembleEditorInput) {
      // An empty model, paired with each disassembly document.
      return new AnnotationModel();
    }
    return null;
  }

  @Override
  protected void doSaveDocument(IProgressMonitor monitor, Object element,
      IDocument document, boolean overwrite) throws CoreException {
    // do nothing, readonly view
    return;
  }

  @Override
  protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
    // No runnable context is supplied, since saving does nothing.
    return null;
  }

  @Override
  public boolean isReadOnly(Object element) {
    return true;
  }

  @Override
  public boolean isModifiable(Object element) {
    return false;
  }
  
  @Override
  public boolean mustSaveDocument(Object element) {
     return false;
  }
}
