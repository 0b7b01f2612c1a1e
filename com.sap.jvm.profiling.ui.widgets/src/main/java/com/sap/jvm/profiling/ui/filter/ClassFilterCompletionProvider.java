package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchJob;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.profiling.ui.text.ContentProposalsController;
import com.sap.jvm.profiling.ui.text.ContentProposalsDialogListener;
import com.sap.jvm.profiling.ui.text.ProfilingProposalsSearchListener;

/**
 * 
 * Class filter completion provider
 */
public class ClassFilterCompletionProvider
    implements FilterCompletionProvider, ContentProposalsDialogListener {

  private final ProfilingTypeSearchJob searchJob;
  
  /**
   * Constructor.
   * 
   * @param session the profiling session
   */
  public ClassFilterCompletionProvider(ProfilingSession session) {
    this.searchJob = new ProfilingTypeSearchJob(session);
  }

  /**
   * Every call registers this provider again, so dialogClosed can cancel the search whatever
   * keyword started it.
   */
  public void findParameterProposals(final String keyword, final String parameter,
                                     final ContentProposalsController proposalsAssist) {

    proposalsAssist.addProposalsDialogListener(this);
    
    // Keywords other than "package" and "loadername" start no search and yield no proposals.
    if ("package".equals(keyword)) {
      this.searchJob.searchForPackages(parameter, new ProfilingProposalsSearchListener(parameter, proposalsAssist));
    } else if ("loadername".equals(keyword)) {
      this.searchJob.searchForClassLoaders(parameter, new ProfilingProposalsSearchListener(parameter, proposalsAssist));
    }
    
  }

  public void findPatternProposals(final String pattern, final ContentProposalsController proposalsAssist) {
  
    proposalsAssist.addProposalsDialogListener(this);
        
    this.searchJob.searchForTypes(pattern, new ProfilingProposalsSearchListener(pattern, proposalsAssist) {

      /**
       * {@inheritDoc}
       */
      @Override
      public void encounteredPackage(ProfilingTypesProvider.Package pack) {
        
        // add the package specified by the pattern if necessary
        String packageName = pack.getPackageName().length() == 0 ? "<default>" : pack.getPackageName();
        // If the package label was already reported, its parents were handled at that time, so the
        // method returns early.
        if (!isLabelIn(packageName)) {
          addResult(new ProfilingTypeSearchListener.SearchResult(packageName, ProfilingIconsPlugin.getImage("types/package.gif"), pack));
        } else {
          // package already reported
          return;
        }
        
        // in case some parent packages have to be inserted
        String name = pack.getPackageName();
        // Walks up the parent packages. For "com.sap.jvm" and pattern "com" this adds "com.sap.*"
        // and then "com.*". An empty package name has no '.', so the loop does not run.
        int idx = 0;

        // cut the package name from the end
        while ((idx = name.lastIndexOf('.')) > -1) {
          name = name.substring(0, idx);
          // must start like pattern, otherwise all subsequent segments are also guaranteed to not do so
          if (!name.startsWith(pattern)) {
            break;
          }
          // add to list if necessary
          if (!isLabelIn(name) && !name.equals("")) {
            // Final copy, because name is reassigned in the loop and the anonymous Package must
            // capture the current value.
            final String packName = name;
            // The label has ".*" appended, while the Package keeps the bare name.
            addResult(new ProfilingTypeSearchListener.SearchResult(name + ".*", ProfilingIconsPlugin.getImage("types/package.gif"), 
                new ProfilingTypesProvider.Package() {
              public String getPackageName() {
                return packName;
              }
            }));
          }
        }
      }
    });
  }

  public boolean enableAutoCompletion() {
    return true;
  }

  public void dialogOpened() {
    // not needed
  }

  public void dialogClosed() {
    // cancel the search job for open dialog
    this.searchJob.cancel();
  }

  public void itemSelected(String value, Object data) {
   // not needed
  }

  public void itemSelectionChanged(String completeProposal, Object data) {
    // not needed
  }
}
