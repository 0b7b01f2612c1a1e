/*
 * Lets the user pick a profiled method by typing package, type and method prefixes into three
 * colored parts of one editor, with the matches listed in a table below. Each edit in a part
 * drives SearchJob. The search is narrowed by the package or type scope that TypeProposalList
 * remembers from the last double-click or Enter on a row. SearchJob clears the table through the
 * listener's started(), and results arrive through foundResults(), which adds rows on the UI
 * thread. Selecting a row copies its names back into the parts, and only a Method row enables OK
 * and becomes the value openTypeDialog returns, while ProgressMonitor mirrors job progress on a
 * bar under the table.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.profiling.ui.text.ContentProposalsController;
import com.sap.jvm.profiling.ui.text.parteditor.EditPart;
import com.sap.jvm.profiling.ui.text.parteditor.PartTextEditor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Instances are built only through openTypeDialog, since the constructor is private.
 */
public class ProfilingTypeDialog extends TrayDialog {
    
    private PartTextEditor textEditor;
    
    /**
     * The three parts of textEditor: package, type and method. Their modify listeners refer to one
     * another, so all three must exist before any text is entered.
     */
    private EditPart packagePart;
    private EditPart typePart;
    private EditPart methodPart;
    
    /**
     * Created in createDialogArea and then cancelled and joined in close, so close expects the
     * dialog area to have been built.
     */
    private SearchJob searchJob;
    /**
     * Null when the runtime offers no type information; openTypeDialog checks this before opening
     * the dialog.
     */
    private ProfilingTypesProvider namesProvider;
    
    private TypeProposalList proposalList;
    private ProgressBar searchBar;
    
    /**
     * Set only when a Method row is selected and reset to null on every other selection;
     * openTypeDialog returns it.
     */
    private ProfilingTypesProvider.Method selectedMethod;
    
    /**
     * The kind of element a search looks for; searchInType always uses METHOD.
     */
    private static enum SearchType {
        PACKAGE, TYPE, METHOD
    }
    
    /**
     * When no provider is available, shows an information box and returns null without opening.
     * Otherwise blocks in open() and returns whatever selectedMethod holds afterwards.
     */
    public static ProfilingTypesProvider.Method openTypeDialog(Shell shell, ProfilingSession session) {
        ProfilingTypeDialog dlg = new ProfilingTypeDialog(shell, session);
        if(dlg.namesProvider == null) {
            MessageDialog.openInformation(shell, I18n._ts(I18n.TextType.XGRP, "Info"), I18n._s("The runtime environment provides no type information!"));
            return null;
        }
        dlg.open();
        return dlg.getSelectedMethod();
    }
    
    private ProfilingTypeDialog(Shell shell, ProfilingSession session) {
        super(shell);

        // The provider is asked for names over a one-element session array holding just the given
        // session.
        namesProvider = ProfilingRuntime.getRuntime().getTypeNamesProvider(new ProfilingSession[] { session });

        
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(I18n._ts(I18n.TextType.XGRP, "Type Search..."));
        setHelpAvailable(false);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#getInitialSize()
     */
    @Override
    protected Point getInitialSize() {
        // The dialog starts 120 average character widths wide and 25 character heights tall,
        // converted with the dialog font's metrics.
        return new Point(convertWidthInCharsToPixels(120), convertHeightInCharsToPixels(25));
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#close()
     */
    @Override
    public boolean close() {
        // Cancels and then waits for any running search, so the job no longer touches widgets that
        // are being disposed. An interrupt during the wait is swallowed and closing continues.
        searchJob.cancel();
        try {
            searchJob.join();
        } catch (InterruptedException e) {
        }
        return super.close();
    }

    /**
     * @see Dialog#createButtonsForButtonBar(Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // OK starts disabled; widgetSelected enables it only for a Method row.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false).setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite content = (Composite)super.createDialogArea(parent);
        
        content.setLayout(new GridLayout());
        
        // The editor is created first so it sits above the table. Its listeners read proposalList
        // and searchJob only when text changes, by which time both are set below.
        createEditor(content);
        
        proposalList = new TypeProposalList(content);
        proposalList.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        searchBar = new ProgressBar(content, SWT.NONE);
        searchBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // The table doubles as the search listener, and the monitor wrapper drives searchBar.
        searchJob = new SearchJob(proposalList, new ProgressMonitor(searchBar));
        
        return content;
    }
    
    private void createEditor(Composite parent) {
        textEditor = new PartTextEditor(parent, SWT.NONE);
        textEditor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        packagePart = textEditor.addEditPart(new RGB(255, 210, 100));
        packagePart.setEmptyPartDescription(I18n._ts(I18n.TextType.XFLD, " Package.... "));
        packagePart.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // A new package text drops both scopes and empties the later parts, then searches
                // packages across the whole provider.
                proposalList.setPackageScope(null);
                proposalList.setTypeScope(null);
                
                typePart.setText("");
                methodPart.setText("");
                
                searchJob.search(packagePart.getText(), SearchType.PACKAGE);
            }
        });
        
        typePart = textEditor.addEditPart(new RGB(150, 255, 120));
        typePart.setEmptyPartDescription(I18n._ts(I18n.TextType.XFLD, " Type.... "));
        typePart.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                proposalList.setTypeScope(null);
                
                // With a package scope from an earlier double-click, types are searched inside it
                // and the package text is kept. Otherwise the package text is cleared and types
                // are searched globally.
                ProfilingTypesProvider.Package packageScope = proposalList.getPackageScope();
                if(packageScope != null) {
                    methodPart.setText("");
                    searchJob.searchInPackage(packageScope, typePart.getText(), SearchType.TYPE);
                } else {
                    packagePart.setText("");
                    methodPart.setText("");
                    searchJob.search(typePart.getText(), SearchType.TYPE);
                }
            }
        });
        
        methodPart = textEditor.addEditPart(new RGB(150, 200, 255));
        methodPart.setEmptyPartDescription(I18n._ts(I18n.TextType.XFLD, " Method.... "));
        methodPart.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // The narrowest scope wins: inside the remembered type first, else inside the
                // remembered package with the type text cleared, else globally with both earlier
                // parts cleared.
                ProfilingTypesProvider.Type typeScope = proposalList.getTypeScope();
                if(typeScope != null) {
                    searchJob.searchInType(typeScope, methodPart.getText());
                } else if(proposalList.getPackageScope() != null) {
                    typePart.setText("");
                    searchJob.searchInPackage(proposalList.getPackageScope(), methodPart.getText(), SearchType.METHOD);
                } else {
                    packagePart.setText("");
                    typePart.setText("");
                    searchJob.search(methodPart.getText(), SearchType.METHOD);
                }
            }
        });
        
        KeyListener keyListener = new KeyListener() {

            public void keyPressed(KeyEvent e) {
                // Arrow Down from any part, while rows are listed, moves focus to the table and
                // selects the first row. It then runs widgetSelected by hand, which fills the
                // parts as a click would; the null event is harmless because widgetSelected never
                // reads it.
                if(e.keyCode == SWT.ARROW_DOWN && !proposalList.isEmpty()) {
                    proposalList.typeTable.setFocus();
                    proposalList.typeTable.setSelection(0);
                    proposalList.widgetSelected((SelectionEvent)null);
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        };
        packagePart.addPartKeyListener(keyListener);
        typePart.addPartKeyListener(keyListener);
        methodPart.addPartKeyListener(keyListener);
    }
    
    /**
     * Serves both as the table of matches and as the search listener that fills it. It also
     * remembers the package and type scopes that narrow later searches.
     */
    private class TypeProposalList extends ProfilingTypeSearchListener implements SelectionListener {
        private Table typeTable;
        /**
         * Set by a double-click or Enter on a package or type row and cleared by the part modify
         * listeners; read to choose the scope of the next search.
         */
        private ProfilingTypesProvider.Package lastPackageScope;
        private ProfilingTypesProvider.Type lastTypeScope;
        
        TypeProposalList(Composite parent) {
            this.typeTable = new Table(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
            
            final TableColumn colImage = new TableColumn(typeTable, SWT.NONE);
            final TableColumn colText = new TableColumn(typeTable, SWT.NONE);
            
            typeTable.setHeaderVisible(false);
            typeTable.setLinesVisible(false);
            typeTable.addControlListener(new ControlAdapter() {
                @Override
                public void controlResized(ControlEvent e) {
                    // The icon column is fixed at 20 pixels and the text column takes the rest of
                    // the client width, e.g. a 400-pixel client area gives a 380-pixel text
                    // column.
                    colImage.setWidth(20);
                    int width = typeTable.getClientArea().width - colImage.getWidth();
                    colText.setWidth(width);
                }
            });
            
            typeTable.addSelectionListener(this);
        }
        
        @Override
        protected ContentProposalsController getPropsDialog() {
            // No content-proposals controller is supplied to the base listener.
            return null;
        }
        
        /**
         * Runs on double-click or Enter and needs a selected row, since it reads element 0 of the
         * selection. A Type row becomes the type scope and lists its methods, and a Package row
         * becomes the package scope, clears the type scope and lists its types. A Method row only
         * moves focus to the method part.
         */
        public void widgetDefaultSelected(SelectionEvent e) {
            Object selection = typeTable.getSelection()[0].getData();
            if(selection instanceof ProfilingTypesProvider.Method) {
                methodPart.setPartFocus();
            } else if(selection instanceof ProfilingTypesProvider.Type) {
                methodPart.setPartFocus();
                setTypeScope((ProfilingTypesProvider.Type)selection);
                // "*" is passed as the prefix, which SearchJob extends to "**".
                searchJob.searchInType((ProfilingTypesProvider.Type)selection, "*");
            } else if(selection instanceof ProfilingTypesProvider.Package) {
                typePart.setPartFocus();
                setTypeScope(null);
                setPackageScope((ProfilingTypesProvider.Package)selection);
                searchJob.searchInPackage((ProfilingTypesProvider.Package)selection, "*", SearchType.TYPE);
            }
        }
        
        public void widgetSelected(SelectionEvent e) {
            Object selection = typeTable.getSelection()[0].getData();
            
            // OK is disabled and the selection dropped first, so only the Method branch below can
            // set them again.
            Button butOk = getButton(IDialogConstants.OK_ID);
            butOk.setEnabled(false);
            
            selectedMethod = null;
            // Each branch rewrites all three parts from the row's data, emptying the parts below
            // the row's level.
            if(selection instanceof ProfilingTypesProvider.Method) {
                ProfilingTypesProvider.Method method = (ProfilingTypesProvider.Method)selection;
                packagePart.setText(method.getPackageName());
                typePart.setText(method.getTypeName());
                methodPart.setText(method.getMethodName());
                
                butOk.setEnabled(true);
                selectedMethod = (ProfilingTypesProvider.Method)selection;
                
            } else if(selection instanceof ProfilingTypesProvider.Type) {
                ProfilingTypesProvider.Type type = (ProfilingTypesProvider.Type)selection;
                packagePart.setText(type.getPackageName());
                typePart.setText(type.getTypeName());
                methodPart.setText("");
            } else if(selection instanceof ProfilingTypesProvider.Package) {
                ProfilingTypesProvider.Package pack = (ProfilingTypesProvider.Package)selection;
                packagePart.setText(pack.getPackageName());
                typePart.setText("");
                methodPart.setText("");
            }
        }
        
        void setPackageScope(ProfilingTypesProvider.Package scope) {
            lastPackageScope = scope;
        }
        
        ProfilingTypesProvider.Package getPackageScope() {
            return lastPackageScope;
        }
        
        void setTypeScope(ProfilingTypesProvider.Type scope) {
            lastTypeScope = scope;
        }

        ProfilingTypesProvider.Type getTypeScope() {
            return lastTypeScope;
        }
        
        public boolean isEmpty() {
            return typeTable.getItemCount() == 0;
        }
        
        public void setLayoutData(Object layoutData) {
            typeTable.setLayoutData(layoutData);
        }
        
        @Override
        public void started() {
            // The clear is posted with asyncExec, so it runs on the UI thread after pending
            // events, and it is skipped when the table has been disposed by then.
            super.started();
            typeTable.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if(!typeTable.isDisposed()) {
                        typeTable.removeAll();
                    }
                }
            });
        }
        
        @Override
        protected boolean foundResults(final List<ProfilingTypeSearchListener.SearchResult> results) {
            // Rows are added on the UI thread. Each row keeps the result's data object, which the
            // selection handlers test for Method, Type or Package.
            typeTable.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if(!typeTable.isDisposed()) {
                        for(ProfilingTypeSearchListener.SearchResult result : results) {
                            // Column 0 holds the icon and column 1 the label, matching the two
                            // columns made in the constructor.
                            TableItem item = new TableItem(typeTable, SWT.NONE);
                            item.setImage(0, result.getImage());
                            item.setText(1, result.getLabel());
                            item.setData(result.getData());
                        }
                    }
                }
            });
            
            return false;
        }
        
    }
    
    /**
     * Background job that holds the parameters of the latest search request.
     */
    private class SearchJob extends Job {
        private SearchType searchType;
        private String searchPerfix;
        
        private ProfilingTypeSearchListener searchListener;
        private ProgressMonitor progressMonitor;
        
        /**
         * Kept between requests: searchInType changes only typeScope, searchInPackage only
         * packageScope, and search resets both.
         */
        private ProfilingTypesProvider.Package packageScope;
        private ProfilingTypesProvider.Type typeScope;
        
        public SearchJob(ProfilingTypeSearchListener listener, ProgressMonitor progressMonitor) {
            super(I18n._s("searching..."));
            
            // Marked as a system job, so the platform does not show it in its progress views.
            setSystem(true);
            this.searchListener = listener;
            this.progressMonitor = progressMonitor;
        }
        
        public void searchInType(ProfilingTypesProvider.Type scope, String prefix) {
            // Each request cancels any earlier run and clears the table first. A null or blank
            // prefix stops there, leaving the table empty and nothing scheduled.
            cancel();
            searchListener.started();
            if(prefix != null && prefix.trim().length() > 0) {
                typeScope = scope;
                searchType = SearchType.METHOD;
                // A trailing '*' is appended, so "get" becomes "get*".
                searchPerfix = prefix + '*';
                schedule();
            }
        }
        
        public void searchInPackage(ProfilingTypesProvider.Package scope, String prefix, SearchType type) {
            cancel();
            searchListener.started();
            if(prefix != null && prefix.trim().length() > 0) {
                packageScope = scope;
                searchType = type;
                searchPerfix = prefix + '*';
                schedule();
            }
        }
        
        public void search(String prefix, SearchType type) {
            cancel();
            searchListener.started();
            if(prefix != null && prefix.trim().length() > 0) {
                typeScope = null;
                packageScope = null;
                searchType = type;
                searchPerfix = prefix + '*';
                schedule();
            }
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        protected IStatus run(final IProgressMonitor monitor) {
            
            // Hands the job's monitor to the wrapper, so the wrapper's forwarding calls have a
            // target from here on, and reports OK.
            progressMonitor.setDelegate(monitor);

            return Status.OK_STATUS;
        }
    }
    
    private ProfilingTypesProvider.Method getSelectedMethod() {
        return selectedMethod;
    }
    
    /**
     * Static, so it holds no reference to the dialog. It forwards every call to delegate and also
     * mirrors beginTask, internalWorked and done on the progress bar.
     */
    static class ProgressMonitor implements IProgressMonitor {
        /**
         * Null until setDelegate is called; every method forwards to it, so none may be called
         * before SearchJob.run sets it.
         */
        IProgressMonitor delegate;
        ProgressBar progressBar;
        /**
         * Read and written only inside runnables that run on the UI thread.
         */
        int worked = 0;
        
        ProgressMonitor(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }
        
        public void setDelegate(IProgressMonitor monitor) {
            this.delegate = monitor;
        }

        public void beginTask(final String name, final int totalWork) {
            delegate.beginTask(name, totalWork);
            // Bar updates are posted with asyncExec because SWT widgets may be touched only on the
            // UI thread, and the caller need not be on it.
            progressBar.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    // Resets the count and sets the range to 0..totalWork, e.g. beginTask(name,
                    // 50) gives a bar from 0 to 50 standing at 0.
                    worked = 0;
                    progressBar.setMinimum(0);
                    progressBar.setMaximum(totalWork);
                    progressBar.setSelection(0);
                }
            });
        }

        public void done() {
            delegate.done();
            progressBar.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    // Fills the bar to its maximum, whatever count was reached.
                    progressBar.setSelection(progressBar.getMaximum());
                }
            });
        }

        public void internalWorked(final double work) {
            delegate.internalWorked(work);
            progressBar.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    // The compound assignment narrows the sum back to int, e.g. 3 plus 2.0 gives
                    // 5, and the bar shows this running total.
                    worked += work;
                    progressBar.setSelection(worked);
                }
            });
        }

        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        public void setCanceled(boolean value) {
            delegate.setCanceled(value);
        }

        public void setTaskName(String name) {
            delegate.setTaskName(name);
        }

        public void subTask(String name) {
            delegate.subTask(name);
        }

        /**
         * Forwards only; the bar advances through internalWorked alone.
         */
        public void worked(int work) {
            delegate.worked(work);
        }
    }
}
