/*
 * Keeps a working set of method-parameter paths and saves named groups of them as XML in a file in
 * the workspace directory, with time-stamp and CPU-time flags stored on the root element. Each
 * group operation except getGroups(XMLMemento) first calls checkPersistanceVersion, which rereads
 * the file only when the version token in the runtime preference store differs from the one last
 * read. Each write goes through changeGlobalStore, which sets a new token and rewrites the file,
 * so any instance reading the same preference store reloads on its next call. load and save move
 * paths between a named group and the working set, and exportGroups and importGroups copy whole
 * groups to or from a caller-supplied memento. lookUpInGlobalStore resolves the working set
 * against the runtime's method-parameter filter store.
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStore;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.filter.ProfilingMethodParameterGroupStore;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

public class ProfilingMethodParameterGroupStoreImpl implements ProfilingMethodParameterGroupStore<XMLMemento>
{
  /**
   * XML layout: a GROUPS root with the two flags, holding GROUP children, each with a GROUP_NAME
   * and PARAM children carrying PARAM_PATH.
   */
  private static final String GROUPS = "PARAMETER_LISTS",
                              GROUP = "Group",
                              GROUP_NAME = "GroupName",
                              TIME_STAMP = "TimeStamp",
                              CPU_TIME = "CPUTime",
                              PARAM = "Parameter",
                              PARAM_PATH = "ParameterPath",
                              VERSION = "version";
  
  /**
   * Written into exports; importGroups rejects an export whose version attribute differs.
   */
  private static final int VER = 2;
  
  private static final String FILE = "parameter_list.xml";
  
  /**
   * Preference key holding the token that checkPersistanceVersion compares.
   */
  private static final String PREF_VER_KEY = "GROUPS_VERSION";
  
  /**
   * Working set of parameter paths; duplicates collapse and insertion order is not kept.
   */
  private Set<String> store = new HashSet<String>();
  
  private boolean includeTimeStamp, includeCpuTime;
  
  private File persistanceLocation = new File(ProfilingWorkbenchPlugin.getDefault().getWorkspaceDirectory(), FILE);
  
  private String currentVersion;
  
  /**
   * In-memory copy of the persisted file; save, removeGroup and importGroups replace it with a
   * rebuilt root.
   */
  private XMLMemento currentStore;
  
  public ProfilingMethodParameterGroupStoreImpl()
  {
    File old = ProfilingWorkbenchPlugin.getDefault().getStateLocation().append(FILE).toFile();
    // Migrates only when no workspace file exists yet, so an existing one is never overwritten;
    // renaming is tried first, copying is the fallback when rename fails or throws.
    if(old.exists() && ! persistanceLocation.exists())
    {
      Trace.warn("moved the method parameter group store to the workspace location!.");
      try
      {
        if(! old.renameTo(persistanceLocation))
        {
          ProfilingFilterStoreImpl.copy(old, persistanceLocation);
        }
      }
      catch(Throwable t)
      {
        ProfilingFilterStoreImpl.copy(old, persistanceLocation);
      }
    }
  }
  
  private void changeGlobalStore()
  {
    // currentVersion is not updated here, so this instance also rereads the file on its next call,
    // and the token changes even if the write below fails.
    ProfilingRuntime.getPreferenceStore().putValue(PREF_VER_KEY, String.valueOf(System.currentTimeMillis()));
    try
    {
      // The flags come from the fields, which only load sets, so each write keeps the values last
      // loaded, or false before any load.
      currentStore.putString(TIME_STAMP, includeTimeStamp ? "true" : "false");
      currentStore.putString(CPU_TIME, includeCpuTime ? "true" : "false");
      currentStore.save(new FileWriter(persistanceLocation));
    }
    catch(IOException e)
    {
      ProfilingWorkbenchPlugin.getDefault().logError(e.getMessage(), e);
    }
  }
  
  private void checkPersistanceVersion()
  {
    // Reloads on the first call or whenever another write has changed the token.
    if(currentVersion == null || ! currentVersion.equals(ProfilingRuntime.getPreferenceStore().getString(PREF_VER_KEY)))
    {
      currentVersion = ProfilingRuntime.getPreferenceStore().getString(PREF_VER_KEY);
      
      try
      {
        if(persistanceLocation.exists())
        {
          // When the file is missing, currentStore keeps its previous value, which is null on the
          // first call.
          currentStore = XMLMemento.createReadRoot(new FileReader(persistanceLocation));
        }
        if(currentStore == null)
        {
          currentStore = XMLMemento.createWriteRoot(GROUPS);
        }
      }
      catch(Exception e)
      {
        // Clearing the version makes the next call retry the read; an empty root is used only if
        // nothing was loaded before.
        ProfilingWorkbenchPlugin.getDefault().logError(e.getMessage(), e);
        currentVersion = null;
        if(currentStore == null)
        {
          currentStore = XMLMemento.createWriteRoot(GROUPS);
        }
      }
    }
  }
  
  public String[] getGroups()
  {
    checkPersistanceVersion();
    if(currentStore != null)
    {
      // Names come back in document order.
      IMemento[] groups = currentStore.getChildren(GROUP);
      String[] result = new String[groups.length];
      for(int i = 0; i < groups.length; ++i)
      {
        result[i] = groups[i].getString(GROUP_NAME);
      }
      return result;
    }
    return new String[0];
  }
  
  public synchronized boolean renameGroup(String group, String newName)
  {
    checkPersistanceVersion();
    if(currentStore != null)
    {
      // Keyed by name, so if two groups share a name only the later one is found.
      Map<String, IMemento> set = new HashMap<String, IMemento>();
      for(IMemento gr : currentStore.getChildren(GROUP))
      {
        set.put(gr.getString(GROUP_NAME), gr);
      }
      // Returns false when the old name is unknown or the new name is taken; renaming a group to
      // its own name also returns false.
      if(set.containsKey(group) && ! set.containsKey(newName))
      {
        set.get(group).putString(GROUP_NAME, newName);
        changeGlobalStore();
        return true;
      }
    }
    return false;
  }
  
  public synchronized void load(String group)
  {
    checkPersistanceVersion();
    // The working set is cleared first, so an unknown group name leaves it empty while the flags
    // are still read.
    removeAll();
    includeTimeStamp = "true".equals(currentStore.getString(TIME_STAMP));
    includeCpuTime = "true".equals(currentStore.getString(CPU_TIME));
    for(IMemento item : currentStore.getChildren(GROUP))
    {
      if(item.getString(GROUP_NAME).equals(group))
      {
        loadGroup(item);
        return;
      }
    }
  }
  
  public synchronized void save(String group)
  {
    checkPersistanceVersion();
    int rpIdx = -1;
    if(currentStore != null)
    {
      IMemento[] groups = currentStore.getChildren(GROUP);
      for(int i = 0; i < groups.length; ++i)
      {
        if(groups[i].getString(GROUP_NAME).equals(group))
        {
          rpIdx = i;
          break;
        }
      }
      // Replacing an existing group rebuilds the root so the new content keeps the old group's
      // position; an unknown name is appended at the end instead. The rebuilt root loses the flag
      // attributes, which changeGlobalStore writes back.
      if(rpIdx != -1)
      {
        currentStore = XMLMemento.createWriteRoot(GROUPS);
        for(int i = 0; i < groups.length; ++i)
        {
          if(i != rpIdx)
          {
            currentStore.copyChild(groups[i]);
          }
          else
          {
            // copyChild returns the copy, so the name is set on the stored element, not on the
            // serialize() result.
            currentStore.copyChild(serialize()).putString(GROUP_NAME, group);
          }
        }
      }
      else
      {
        currentStore.copyChild(serialize()).putString(GROUP_NAME, group);
      }
    }
    else
    {
      // Reached only when no store was loaded or created.
      currentStore = XMLMemento.createWriteRoot(GROUPS);
      currentStore.copyChild(serialize()).putString(GROUP_NAME, group);
    }
    changeGlobalStore();
  }
  
  public synchronized void removeGroup(String group)
  {
    checkPersistanceVersion();
    if(currentStore != null)
    {
      IMemento[] groups = currentStore.getChildren(GROUP);
      int remIdx = -1;
      for(int i = 0; i < groups.length; ++i)
      {
        if(groups[i].getString(GROUP_NAME).equals(group))
        {
          remIdx = i;
          break;
        }
      }
      // Nothing is written when no group matches; only the first group with that name is removed.
      if(remIdx != -1)
      {
        currentStore = XMLMemento.createWriteRoot(GROUPS);
        for(int i = 0; i < groups.length; ++i)
        {
          if(i != remIdx)
          {
            currentStore.copyChild(groups[i]);
          }
        }
        changeGlobalStore();
      }
      return;
    }
  }
  
  @Override
  public synchronized void exportGroups(XMLMemento exportContext)
  {
    checkPersistanceVersion();
    // Groups are copied as stored under a new GROUPS child tagged with VER.
    XMLMemento export = (XMLMemento) exportContext.createChild(GROUPS);
    export.putInteger(VERSION, VER);
    for(IMemento storeGroup : currentStore.getChildren(GROUP))
    {
      export.copyChild(storeGroup);
    }
  }
  
  @Override
  public String[] getGroups(XMLMemento exportContext)
  {
    // Reads names from the supplied context only and never touches the local store.
    if(exportContext.getChild(GROUPS) == null)
    {
      return new String[0];
    }
    IMemento groupsCtx = exportContext.getChild(GROUPS);
    IMemento[] groups = groupsCtx.getChildren(GROUP);
    String[] result = new String[groups.length];
    for(int i = 0; i < groups.length; ++i)
    {
      result[i] = groups[i].getString(GROUP_NAME);
    }
    return result;
  }
  
  @Override
  public synchronized void importGroups(XMLMemento exportContext)
  {
    if(exportContext.getChild(GROUPS) == null)
    {
      return;
    }
    // A context with no GROUPS child is ignored; a version mismatch throws before the local store
    // is touched.
    if(exportContext.getChild(GROUPS).getInteger(VERSION) != VER)
    {
      throw new IllegalStateException("The version of the to be imported parameter lists store is invalid!");
    }
    checkPersistanceVersion();
    Map<String, IMemento> lookUp = new HashMap<String, IMemento>();
    for(IMemento group : currentStore.getChildren(GROUP))
    {
      lookUp.put(group.getString(GROUP_NAME), group);
    }
    // Merge: imported groups come first in import order and replace local groups of the same name,
    // and remaining local groups follow in HashMap order. Example: local A, B and imported B, C
    // give B (imported), C, A.
    currentStore = XMLMemento.createWriteRoot(GROUPS);
    for(IMemento importGroup : exportContext.getChild(GROUPS).getChildren(GROUP))
    {
      lookUp.remove(importGroup.getString(GROUP_NAME));
      currentStore.copyChild(importGroup);
    }
    for(IMemento localGroup : lookUp.values())
    {
      currentStore.copyChild(localGroup);
    }
    changeGlobalStore();
  }
  
  public void addParameters(ProfilingFilterStoreEntry[] entries)
  {
    // Both addParameters overloads replace the working set rather than adding to it.
    store.clear();
    List<ProfilingFilterStoreEntry> parameters = new ArrayList<ProfilingFilterStoreEntry>();
    getAllMethodParameters(parameters, entries);
    for(ProfilingFilterStoreEntry e : parameters)
    {
      store.add(e.getPath());
    }
  }
  
  public void addParameters(String[] entries)
  {
    store.clear();
    for(String entry : entries)
    {
      store.add(entry);
    }
  }

  /**
   * Collects parameter, definition and filter entries and descends into directories, visiting only
   * their METHOD_PARAMETER children; an entry that matches both checks is added and also
   * descended.
   */
  private void getAllMethodParameters(List<ProfilingFilterStoreEntry> parameters, ProfilingFilterStoreEntry[] entries)
  {
    for(ProfilingFilterStoreEntry e : entries)
    {
      if(e.isMethodParameter() || e.isMethodDefinition() || e.isMethodFilter())
      {
        parameters.add(e);
      }
      if(e.isDirectory())
      {
        getAllMethodParameters(parameters, e.getChildren(ProfilingFilterStoreEntry.EntryType.METHOD_PARAMETER));
      }
    }
  }
  
  public boolean isEmpty()
  {
    return store.isEmpty();
  }
  
  public String[] getMethodParameters()
  {
    // Array order follows the HashSet.
    return store.toArray(new String[store.size()]);
  }
  
  @Override
  public List<RequestedMethodParameter> lookUpInGlobalStore()
  {
    ProfilingFilterStore<?> globalStore = ProfilingRuntime.getRuntime()
            .getFilterStore(ProfilingRuntime.ProfilingFilterStoreType.METHOD_PARAMETERS);
    List<RequestedMethodParameter> result = new ArrayList<RequestedMethodParameter>();
    // Paths not found or not valid in the global store are skipped, so the result can be shorter
    // than the working set.
    for(String path : store)
    {
      ProfilingFilterStoreEntry entry = globalStore.getEntry(path);
      if(entry != null && entry.isValid())
      {
        result.add(entry.asMethodParameter(null));
      }
    }
    return result;
  }
  
  public void removeParameter(String param)
  {
    store.remove(param);
  }
  
  public void removeAll()
  {
    store.clear();
  }

  @Override
  public void loadFromXMLSerializedRepresentation(String xmlSpec)
  {
    store.clear();
    try
    {
      // A null or empty string leaves the working set empty; parse errors are logged and also
      // leave it empty.
      if(xmlSpec != null && xmlSpec.length() > 0)
      {
        XMLMemento root = XMLMemento.createReadRoot(new StringReader(xmlSpec));
        loadGroup(root);
      }
    }
    catch(WorkbenchException e)
    {
      ProfilingWorkbenchPlugin.getDefault().logError(e.getMessage(), e);
    }
  }

  /**
   * Works both on a stored GROUP element and on a root parsed from a string, since both hold PARAM
   * children.
   */
  private void loadGroup(IMemento groupRoot)
  {
    for(IMemento param : groupRoot.getChildren(PARAM))
    {
      store.add(param.getString(PARAM_PATH));
    }
  }

  public String getXMLSerializedRepresentation()
  {
    return xmlToString(serialize());
  }

  /**
   * Builds the XML from the given parameters' names, not from the working set.
   */
  public String getXMLSerializedRepresentation(List<RequestedMethodParameter> params)
  {
    XMLMemento group = XMLMemento.createWriteRoot(GROUP);
    for(RequestedMethodParameter paramSpec : params)
    {
      IMemento param = group.createChild(PARAM);
      param.putString(PARAM_PATH, paramSpec.getName());
    }
    return xmlToString(group);
  }

  private XMLMemento serialize()
  {
    XMLMemento group = XMLMemento.createWriteRoot(GROUP);
    for(String paramPath : store)
    {
      IMemento param = group.createChild(PARAM);
      param.putString(PARAM_PATH, paramPath);
    }
    return group;
  }
  
  /**
   * Returns null when saving fails, after logging the error.
   */
  private String xmlToString(XMLMemento root)
  {
    StringWriter writer = new StringWriter();
    try
    {
      root.save(writer);
    }
    catch (IOException e)
    {
      ProfilingWorkbenchPlugin.getDefault().logError(e.getMessage(), e);
      return null;
    }
    return writer.toString();
  }

  /**
   * Both flags reflect the last load and are false until one happens.
   */
  public boolean includeCpuTime()
  {
    return includeCpuTime;
  }

  public boolean includeTimeStamp()
  {
    return includeTimeStamp;
  }
  
  
}
