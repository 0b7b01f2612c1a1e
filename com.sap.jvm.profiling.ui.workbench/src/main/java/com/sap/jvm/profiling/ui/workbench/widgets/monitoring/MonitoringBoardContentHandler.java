/*
 * Drives the monitoring-board details dialog. It keeps the index of the shown board from a
 * GeneralTimeSeries, wraps that board and pushes it into a MonitoringBoardViewer. It also builds a
 * toolbar with a search box, back and forward buttons, a board-number spinner and a timestamp
 * label. The constructor starts at the first board of the index range for the given from/to times.
 * createContents must run before any navigation, because update() uses the dialog, viewer, label
 * and actions it creates. Every navigation path goes through update(int), which reloads the board
 * and timestamp and then refreshes the viewer and toolbar.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.monitoring;

import com.sap.jvm.inspector.board.BoardWrapper;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.util.GeneralTimeSeries;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.common.SearchBox;
import com.sap.jvm.profiling.ui.widgets.dialogs.MonitoringBoardDialog;
import com.sap.jvm.profiling.ui.widgets.dialogs.MonitoringBoardDialogContentHandler;
import com.sap.jvm.profiling.ui.workbench.util.ToolbarLabelItem;
import com.sap.jvm.util.pair.IntPair;

import java.util.TimeZone;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

public class MonitoringBoardContentHandler implements MonitoringBoardDialogContentHandler {
	/**
	 * Index of the shown board in the time series; navigation changes it only through update(int).
	 */
	private int currentBoardId;
	/**
	 * Null when the board at currentBoardId fails to parse; update() then sets an error message
	 * and the viewer shows an empty table.
	 */
	private BoardWrapper currentBoard;
    private long currentTs;
    private final GeneralTimeSeries generalTimeSeries;
    /**
     * Inclusive first and second board indices for the dialog's from/to times; back and forward
     * stay inside them, while next, previous and the spinner range over all boards.
     */
    private IntPair indexRange;
    
	private MonitoringBoardViewer viewer;
	
	private Action back;
    private Action foreward;
    
	private MonitoringBoardDialog dialog;
	private Spinner boardNumberSpinner;
    /**
     * True while a key other than an arrow or page key is down, so typing digits into the spinner
     * does not jump to a board on each selection event; the typed number is applied on Enter or
     * Tab instead.
     */
    private boolean ignoreSelectEvent;
    private SearchBox searchBox;
    private ToolbarLabelItem timeStampLabel;
	private IToolBarManager toolbar;
	
	/**
	 * A parse failure here leaves currentBoard null, while the timestamp is still read so the
	 * label can show the board's time.
	 */
	public MonitoringBoardContentHandler(long from, long to, Snapshot snapshot, GeneralTimeSeries generalTimeSeries){
		this.generalTimeSeries = generalTimeSeries;
        indexRange = generalTimeSeries.getIndicesOfRange(from, to);
        this.currentBoardId = indexRange.getFirst();
        try {
			 currentBoard = new BoardWrapper(generalTimeSeries.getBoard(currentBoardId));
		} catch (MonitorBoardFormatException e) {
			// board stays unavailable
		}
        currentTs = generalTimeSeries.getBoardTimeStamp(this.currentBoardId);
	}

	@Override
	public void createContents(IToolBarManager toolBar, Composite cmp, MonitoringBoardDialog dlg) {
		// Order matters: the viewer must exist before the search box callbacks use it, and
		// fillToolBar must run before update(), which needs the actions and the timestamp label.
		this.dialog = dlg;
        dlg.getShell().setText(I18n._ts(I18n.TextType.XGRP, "Monitoring Details"));
        dlg.setTitleImage(ProfilingIconsPlugin.getImage("profiling/monitoring_board_wiz.png"));
        dlg.setTitle(I18n._ts(I18n.TextType.XGRP, "Properties of selected monitoring board"));
        dlg.setMessage(I18n._s("Detailed view of the properties of the selected monitoring boards."));
        this.viewer = new MonitoringBoardViewer(cmp);
        // The box only filters, so previous and next do nothing, and the pattern is always
        // reported as found.
        this.searchBox = new SearchBox(new SearchBox.Searchable(){

			@Override
			public void searchTextChanged(String text) {
				viewer.setSearchString(text);
			}

			@Override
			public void searchPrev(String text) {
			}

			@Override
			public void searchNext(String text, boolean forceNext) {
			}

			@Override
			public boolean isPatternFound() {
				return true;
			}

			@Override
			public Control getControl() {
				return viewer.getControl();
			}});
        fillToolBar(toolBar);
        update();
	}

	@Override
	public void initSize() {
		// nothing to do
	}

	@Override
	public void copyToClipBoard() {
		viewer.copyToClipBoard();
	}

	/**
	 * Steps back only within indexRange; at its first index nothing happens.
	 */
	@Override
	public void goPreviousSelected() {
        if (this.currentBoardId > indexRange.getFirst()) {
            update(this.currentBoardId - 1);
        }
	}

	@Override
	public void goNextSelected() {
        if (this.currentBoardId < indexRange.getSecond()) {
            update(this.currentBoardId + 1);
        }
	}

	/**
	 * Steps over all boards; with 10 boards it stops at index 9, even outside the selected range.
	 */
	@Override
	public void next() {
        if (this.currentBoardId < this.generalTimeSeries.getNrOfBoards() - 1) {
        	update(this.currentBoardId + 1);
        }
	}

	@Override
	public void previous() {
		if (this.currentBoardId > 0) {
            update(this.currentBoardId - 1);
        }
	}

	/**
	 * Clamps the typed index into 0..boards-1 and writes it back to the spinner; for example, with
	 * 10 boards an input of 15 becomes 9. The board is reloaded only when the index actually
	 * changes.
	 */
	private void handleBoardNumberInput() {
        int inputBoardId = this.boardNumberSpinner.getSelection();
        inputBoardId = Math.max(inputBoardId, 0);
        inputBoardId = Math.min(inputBoardId, this.generalTimeSeries.getNrOfBoards() - 1);
        // Write the corrected value back into the text field.
        this.boardNumberSpinner.setSelection(inputBoardId);

        if (this.currentBoardId != inputBoardId) {
            update(inputBoardId);
        }
    }
	
	/**
	 * A board that fails to parse sets currentBoard to null, so the previous board's data is not
	 * shown under the new index and timestamp.
	 */
	private void update(int boardId) {
        this.currentBoardId = boardId;
        try {
			this.currentBoard = new BoardWrapper(generalTimeSeries.getBoard(this.currentBoardId));
		} catch (MonitorBoardFormatException e) {
			this.currentBoard = null;
		}
        this.currentTs = generalTimeSeries.getBoardTimeStamp(this.currentBoardId);
        update();
    }

	/**
	 * Refreshes the viewer, the timestamp label and the toolbar from the current fields; a null
	 * board also sets an error message, and a negative index gets the message without a number.
	 */
	private void update() {
		if(this.currentBoard == null) {
			if(this.currentBoardId>=0) {
				dialog.setMessage(I18n._ts(I18n.TextType.XMSG, "No detailed information available for monitoring board {0}.", new Object[]{this.currentBoardId}), IMessageProvider.ERROR);
			} else {
				dialog.setMessage(I18n._ts(I18n.TextType.XMSG, "No detailed information available.", new Object[]{this.currentBoardId}), IMessageProvider.ERROR);
			}
		}
		viewer.setData(currentBoard);
		// Formats the timestamp in the time zone of the session that the series belongs to.
		TimeZone tz = this.generalTimeSeries.getResourceName().getSession().getTimeZone();
		timeStampLabel.setText(DataFormatter.getTimeStampLong(this.currentTs, tz));
		updateToolbar();
	}
	
	/**
	 * Adds toolbar items in this order: search box, back, forward, separator, board-number
	 * spinner, timestamp label. The spinner is created only when the toolbar builds its controls,
	 * which is why updateToolbar checks it for null.
	 */
	private void fillToolBar(IToolBarManager toolBar) {
		this.toolbar = toolBar;
        searchBox.createSearchBox(toolBar);
        back = new Action(I18n._s("Go to the previous monitoring board in the selection")) {
            @Override
            public void run() {
            	goPreviousSelected();
            }
        };
        back.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/back.gif"));
        toolBar.add(back);
        foreward = new Action(I18n._s("Go to the next monitoring board in the selection")) {
            @Override
            public void run() {
            	goNextSelected();
            }
        };
        
        foreward.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/forward.gif"));
        toolBar.add(foreward);
        
        toolBar.add(new Separator());
        
        toolBar.add(new ControlContribution(getClass().getName() + ".boardNumber") {

            protected Control createControl(Composite parent) {
                Composite area = new Composite(parent, SWT.NONE);

                GridLayout areaLayout = new GridLayout();
                areaLayout.horizontalSpacing = 0;
                areaLayout.verticalSpacing = 0;
                areaLayout.marginHeight = 0;
                area.setLayout(areaLayout);

                boardNumberSpinner = new Spinner(area, SWT.BORDER);
                // The spinner covers every board index, and a page step moves by 100 boards.
                boardNumberSpinner.setMaximum(generalTimeSeries.getNrOfBoards() - 1);
                boardNumberSpinner.setMinimum(0);
                boardNumberSpinner.setSelection(indexRange.getFirst());
                boardNumberSpinner.setPageIncrement(100);
                boardNumberSpinner.setToolTipText(I18n._s("Enter the index of the monitoring board"));

                // Fixes the spinner's width and height hints to its preferred size so the toolbar
                // does not stretch it.
                Point perferredSize = boardNumberSpinner.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                GridData gridData1 = new GridData(GridData.FILL, GridData.CENTER, true, true);
                gridData1.widthHint = perferredSize.x;
                gridData1.heightHint = perferredSize.y;
                boardNumberSpinner.setLayoutData(gridData1);
                boardNumberSpinner.setSelection(currentBoardId);

                boardNumberSpinner.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        if (!ignoreSelectEvent) {
                            handleBoardNumberInput();
                        }
                    }
                });

                boardNumberSpinner.addKeyListener(new KeyListener() {
                    public void keyReleased(KeyEvent e) {
                        ignoreSelectEvent = false;
                    }

                    public void keyPressed(KeyEvent e) {
                        int code = e.keyCode;
                        // Only arrow and page keys select a board right away; other keys ignore the next selection event.
                        if ((code != SWT.ARROW_DOWN) && (code != SWT.ARROW_UP) && (code != SWT.PAGE_DOWN) && (code != SWT.PAGE_UP)) {
                            ignoreSelectEvent = true;
                        } else {
                            ignoreSelectEvent = false;
                        }
                    }
                });

                // Enter applies the number and sets doit to false so the key is not handled
                // further as a traversal; Tab applies the number and lets the focus move on.
                boardNumberSpinner.addTraverseListener(new TraverseListener() {
                    public void keyTraversed(TraverseEvent e) {
                        // Update the selection if a ENTER is pressed.
                        if (e.detail == SWT.TRAVERSE_RETURN) {
                            handleBoardNumberInput();
                            e.doit = false;
                        }
                        // Update the selection if the focus is moved away with TAB.
                        if ((e.detail == SWT.TRAVERSE_TAB_NEXT) || (e.detail == SWT.TRAVERSE_TAB_PREVIOUS)) {
                            handleBoardNumberInput();
                        }
                    }
                });

                return area;
            }
        });
        timeStampLabel = new ToolbarLabelItem(null, "", 5);
        toolBar.add(timeStampLabel);
	}

	
	/**
	 * Enables back and forward according to indexRange, and moves the spinner only when it shows a
	 * different index. update(true) makes the toolbar refresh its items after the enablement and
	 * label text have changed.
	 */
	private void updateToolbar() {
        back.setEnabled(this.currentBoardId > indexRange.getFirst());
        foreward.setEnabled(this.currentBoardId < indexRange.getSecond());
        if ((boardNumberSpinner != null) && (boardNumberSpinner.getSelection() != this.currentBoardId)) {
            boardNumberSpinner.setSelection(this.currentBoardId);
        }

        this.toolbar.update(true);
    }
	
	@Override
	public void dispose() {
		// Nothing to do
	}

}
