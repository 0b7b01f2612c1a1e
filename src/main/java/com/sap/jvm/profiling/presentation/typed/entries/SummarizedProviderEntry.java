package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Provider Entry summarizing several other entries
 */
public class SummarizedProviderEntry implements ProviderEntry
{
  private final ProviderEntry entry;
  private final long count;

  /**
   * Creates a Group Summary Entry
   * @param entry Entry that represent the group
   * @param count Number of group elements
   */
  public SummarizedProviderEntry(ProviderEntry entry, long count)
  {
    this.entry = entry;
    this.count = count;
  }

  /**
   * Returns the wrapped entry.
   * @return The wrapped entry
   */
  public ProviderEntry getEntry()
  {
    return this.entry;
  }

  /**
   * Returns the number of elements.
   * @return The number of elements
   */
  public long getCount()
  {
    return this.count;
  }

  /**
   * Orders purely by the wrapped entries and ignores count, so groups with equal representatives
   * compare equal whatever their size. other must also be a SummarizedProviderEntry.
   */
  @Override
  public int compareTo(ProviderEntry other, EntryContext context)
  {
    return this.entry.compareTo(((SummarizedProviderEntry) other).entry, context);
  }
}
