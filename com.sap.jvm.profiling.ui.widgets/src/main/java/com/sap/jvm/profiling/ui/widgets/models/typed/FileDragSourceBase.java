/*
 * Supplies a file for drag and drop. When a file transfer is requested, the subclass creates the
 * file and its absolute path becomes the drag data. After the drag finishes, a background runnable
 * waits ten seconds and then deletes the file. The file field is shared by dragSetData,
 * dragFinished and that runnable.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.FileTransfer;

public abstract class FileDragSourceBase implements DragSourceListener {

  private File file;

  @Override
  public void dragStart(DragSourceEvent event) {
    event.doit = true;

  }

  protected abstract File getFile() throws IOException;

  @Override
  public final void dragSetData(DragSourceEvent event) {
    // Data is supplied only for file transfers; for any other type, event.data is left untouched.
    if (FileTransfer.getInstance().isSupportedType(event.dataType)) {
      try {
        this.file = this.getFile();
        event.data = new String[] { this.file.getAbsolutePath() };
      } catch (IOException e) {
        // On failure the error is traced, and the field still holds the file from any earlier
        // drag.
        Trace.warn("Drag'n'Drop failed", new Object[] { e });
      }
    }

  }

  @Override
  public final void dragFinished(DragSourceEvent event) {
    // The ten-second wait leaves the drop target time to read the file before it is deleted.
    if (this.file != null) {
      ThreadRunner.runAndLog(new Runnable() {

        @Override
        public void run() {
          // delete the file some time after the drop has finished
          if (FileDragSourceBase.this.file != null) {
            try {
              Thread.sleep(10000L);
            } catch (InterruptedException interruptedException) {
              // ignore
            }
            File fileCopy = FileDragSourceBase.this.file;
            if (fileCopy != null) {
              fileCopy.delete();
            }
            FileDragSourceBase.this.file = null;
          }
        }
      });
    }
  }

}
