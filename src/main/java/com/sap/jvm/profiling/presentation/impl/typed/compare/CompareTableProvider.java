/*
 * Builds a comparison table over a source table model. Each source column whose type is Diffable
 * expands into one destination column per sub column type, and every other column maps to one
 * column of its difference type. getDiffColumnSpec derives the column texts, tags, sorts, sums,
 * searches and visibility sets for that layout. createColumnIndizes rebuilds the same
 * destination-to-source mapping, which getEntry uses to read cells from the statistic. Nothing is
 * serialized, because the rows come from the statistic named by getStatisticName.
 */
package com.sap.jvm.profiling.presentation.impl.typed.compare;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableProvider;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProvider;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProvider.SourceTableModelProvider;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProviderData;
import com.sap.jvm.profiling.presentation.typed.entries.DiffEntryUtils;
import com.sap.jvm.profiling.presentation.typed.entries.Diffable;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class CompareTableProvider extends TypedTableProvider<CompareTableProviderData> {
    /**
     * Both mapping arrays are indexed by destination column. srcColumnMapping gives the source
     * column, and subColumnMapping gives 0 for a plain column or i+1 for the i-th sub column of a
     * Diffable one.
     */
    private SourceTableModelProvider srcProvider;
    private int[] srcColumnMapping;
    private int[] subColumnMapping;
    
    public CompareTableProvider(ResourceName name, ProgressReporter reporter) throws IOException {
        // The last element of the name must be a CreateCompareTableProvider, or the cast throws
        // ClassCastException.
        this(name, ((CreateCompareTableProvider) name.getLastElement()).getSourceTableModelProvider(), reporter);
    }

    private CompareTableProvider(ResourceName name, SourceTableModelProvider srcProvider, ProgressReporter reporter) throws IOException {
        // The column layout comes only from model A, which getModel loads through its resource
        // manager.
        this(name, getModel(srcProvider.getTableModelNameA(), reporter), srcProvider);
    }

    public CompareTableProvider(ResourceName name, TypedTableModel model, SourceTableModelProvider srcProvider) {
        // The derived spec is computed in a static helper because it must be ready for the super
        // call, before any field is set.
        super(name, I18n._t(TextType.XTBS, "Comparison"), "profiling/compare_tiny.png", getDiffColumnSpec(model.getSpec()));
        this.srcProvider = srcProvider;
        // This must produce the same mapping that getDiffColumnSpec used for the spec, or getEntry
        // reads the wrong cells.
        createColumnIndizes(model.getSpec());
    }
    
    /**
     * Needed by resource architecture.
     * This deserialize nothing, since the
     * sub stat provides the correct data!
     */
    public CompareTableProvider(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
        // The reader is ignored; the provider is rebuilt from the name alone.
        this(name, reporter);
    }

    /**
     * This writes nothing, as the sub stat will provide the data
     */
    protected void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        ;
    }

    private static TypedTableModel getModel(ResourceName modelName, ProgressReporter reporter) throws IOException {
        // A null model name becomes an IOException instead of a NullPointerException.
        if (modelName == null) {
            throw new IOException("Resource name of table model is null!");
        }
        return (TypedTableModel) modelName.getResourceManager().get(modelName, reporter);
    }
    
    private static TypedColumnSpec getDiffColumnSpec(TypedColumnSpec baseSpec) {
        // Worked example: col0 is plain, col1 is Diffable with three sub types, and col2 is plain.
        // This gives sourceColMapping [0,1,1,1,2], subColMapping [0,1,2,3,0] and destColMapping
        // [0,1,4].
        int nrOfCols = baseSpec.getNrOfColumns();
        
        ArrayList<Integer> sourceColMapping = new ArrayList<Integer>();
        ArrayList<Integer> subColMapping = new ArrayList<Integer>();
        ArrayList<Boolean> isStandardColMapping = new ArrayList<Boolean>();
        ArrayList<Integer> destColMapping = new ArrayList<Integer>(); 
        
        for (int col = 0 ; col < nrOfCols ; col++){
            // The size is recorded before adding, so destColMapping holds the first destination
            // column of each source column.
            destColMapping.add(sourceColMapping.size());
            Class colType = baseSpec.getColumnType(col);
            if (Diffable.class.isAssignableFrom(colType)) {
                Class<? extends ProviderEntry>[] subTypes = DiffEntryUtils.getSubColumnTypes(colType);
                // Only the first nrOfStandardSubColumns sub columns are flagged standard. The rest
                // can end up in a "more details" visibility set.
                int nrOfStandardCols = DiffEntryUtils.getNrOfStandardSubColumns(colType);
                
                for (int i = 0 ; i< subTypes.length ; i++){
                    sourceColMapping.add(col);
                    subColMapping.add(i+1);
                    isStandardColMapping.add(i < nrOfStandardCols);
                }
                
            } else {
                sourceColMapping.add(col);
                subColMapping.add(0);
                isStandardColMapping.add(true);
            }
        }       
        
        int nrOfDestinationCols = sourceColMapping.size();
        
        String[] columnTexts = new String[nrOfDestinationCols];
        String[] columnToolTips = new String[nrOfDestinationCols];
        int[] defaultSortDirection = new int[nrOfDestinationCols];
        Class[] columnTypes = new Class[nrOfDestinationCols];
        String[] columnTags = new String[nrOfDestinationCols];
        boolean[] noPercentageBars = new boolean[nrOfDestinationCols];
        
        for(int destCol = 0 ; destCol < nrOfDestinationCols ; destCol++){
            int sourceCol = sourceColMapping.get(destCol);
            int subCol = subColMapping.get(destCol);
            
            columnTexts[destCol] = baseSpec.getColumnText(sourceCol);
            columnToolTips[destCol] = baseSpec.getColumnToolTip(sourceCol);
            defaultSortDirection[destCol] = baseSpec.getDefaultSortDirection(sourceCol);
            noPercentageBars[destCol] = baseSpec.getNoPercentageBarsFlag(sourceCol);
   
            Class baseType = baseSpec.getColumnType(sourceCol);
            String baseTag = baseSpec.getColumnTag(sourceCol);
            
            // The difference type is computed for every column but used only when subCol is 0.
            Class<? extends ProviderEntry> diffType = DiffEntryUtils.getDifferenceType(baseType);
            
            // A plain column keeps its texts and gets the difference type and the tag suffix
            // "_diff", so a tag "time" becomes "time_diff".
            if(subCol == 0){
                columnTypes[destCol] = diffType; 
                columnTags[destCol] = baseTag+"_diff";
            } else {
                // A sub column gets its own entry type, " (title)" appended to text and tooltip,
                // and the tag baseTag_title.
                Class<? extends ProviderEntry>[] subTypes = DiffEntryUtils.getSubColumnTypes(baseType);
                columnTypes[destCol] = subTypes[subCol-1];
                String subTitle = DiffEntryUtils.getSubColumnTitles(baseType)[subCol-1];
                columnTexts[destCol]+=" ("+subTitle+")";
                columnToolTips[destCol]+=" ("+subTitle+")";
                columnTags[destCol]=baseTag+"_"+subTitle;
            }
        }
        
        int[] compareColumns = null;
        
        int nrOfDefaultSorts = baseSpec.getNrOfDefaultSorts();
        int[] defaultSortOrder = new int[nrOfDefaultSorts];
        
        for(int i=0 ; i<nrOfDefaultSorts; i++){
            // Default sort columns are moved to the first destination column of their source
            // column, which for a Diffable column is its first sub column.
            int destSortCol = destColMapping.get(baseSpec.getDefaultSortColumn(i));
            defaultSortOrder[i] = destSortCol;
        }
        
        int[] searchColumns = baseSpec.getSearchColumns();
        int[] columnsToSearch;
        // A null search column array becomes an empty one.
        if(searchColumns==null){
            columnsToSearch = new int[0];
        } else {
            columnsToSearch = new int[searchColumns.length];
            for(int i=0;i<columnsToSearch.length;i++){
                columnsToSearch[i] = destColMapping.get(searchColumns[i]);
            }
        }
        
        int[] baseColumnsToSum = baseSpec.getColumnsToSum();
        
        int[] columnsToSum = new int[baseColumnsToSum.length];
        for(int i=0 ; i < columnsToSum.length ; i++){
            columnsToSum[i] = destColMapping.get(baseColumnsToSum[i]);
        }
        
        String defaultVisibleSets = baseSpec.getDefaultVisibleSets();
        
        VisibilitySet[] srcVisibilitySets = baseSpec.getColumnVisibilitySets();
        ArrayList<VisibilitySet> destVisibilitySets = new ArrayList<VisibilitySet>();
        
        // This records groups of sub columns already placed by an earlier visibility set, keyed by
        // their first destination column.
        HashSet<Integer> alreadyProcessedSubCols = new HashSet<Integer>();
        
        for(VisibilitySet srcSet : srcVisibilitySets){
            int[] srcColumnIDs = srcSet.getColumns();
            ArrayList<Integer> standardColumns = new ArrayList<Integer>();
            ArrayList<Integer> moreColumns = new ArrayList<Integer>();
            
            for (int srcColId : srcColumnIDs){
                // The first destination column of each source column always goes into the standard
                // set.
                int firstDestColId = destColMapping.get(srcColId);
                standardColumns.add(firstDestColId);
                
                // A subCol of 1 marks the start of a Diffable group.
                if(subColMapping.get(firstDestColId) == 1){
                    // This is the first entry of a set of sub columns!
                    boolean alreadyProcessed = alreadyProcessedSubCols.contains(firstDestColId);
                    alreadyProcessedSubCols.add(firstDestColId);
                    
                    // The loop walks the rest of the same group while subCol is above 1. It stops
                    // at the next group's 1, a plain 0 column, or the end.
                    for (int destCol=firstDestColId+1 ; 
                         (destCol<subColMapping.size() && subColMapping.get(destCol)>1) ; 
                         destCol++){
                        // Example with one standard sub column out of three: the first set showing
                        // the group puts destinations 2 and 3 under "more". Any later set that
                        // shows the same group puts all three in its standard set.
                        if(alreadyProcessed || isStandardColMapping.get(destCol)){
                            standardColumns.add(destCol);
                        } else {
                            moreColumns.add(destCol);
                        }
                    }
                }
            }
            
            VisibilitySet mappedStandardColumns = new VisibilitySet(
                    srcSet.getId(), srcSet.getGroupId(), srcSet.getDisplayName(),
                    srcSet.getIconName(), srcSet.getToolTip(), standardColumns.toArray(new Integer[standardColumns.size()]));
            destVisibilitySets.add(mappedStandardColumns);
            
            // The extra set, with id suffix "_more", is added only when some sub columns were left
            // out of the standard set.
            if(moreColumns.size()>0){
                VisibilitySet mappedMoreColumns = new VisibilitySet(
                        srcSet.getId()+"_more", srcSet.getGroupId(), I18n.__t(TextType.XLNK, "Label|Link|more information about", "{0} (more details)", new Object[]{srcSet.getDisplayName()}),
                        srcSet.getIconName(), I18n._t(TextType.XTOL, "More detailed information about the difference.\nIn most cases this shows the old and the new value."), moreColumns.toArray(new Integer[moreColumns.size()]));
                destVisibilitySets.add(mappedMoreColumns);
            }
            
        }
        
        TypedColumnSpec result = new TypedColumnSpec(columnTexts, columnToolTips, defaultSortDirection, defaultSortOrder, 
                columnTypes, columnTags, columnsToSum, columnsToSearch, compareColumns, noPercentageBars, 
                destVisibilitySets.toArray(new VisibilitySet[destVisibilitySets.size()]), defaultVisibleSets);
        
        return result;
    }

    private void createColumnIndizes(TypedColumnSpec baseSpec) {
        int nrOfCols = baseSpec.getNrOfColumns();
        
        ArrayList<Integer> srcColMappingLst = new ArrayList<Integer>();
        ArrayList<Integer> subColMappingLst = new ArrayList<Integer>();
        
        for (int col = 0 ; col < nrOfCols ; col++){
            Class colType = baseSpec.getColumnType(col);
            if (Diffable.class.isAssignableFrom(colType)) {
                Class<? extends ProviderEntry>[] subTypes = DiffEntryUtils.getSubColumnTypes(colType);
                for (int i = 0 ; i< subTypes.length ; i++){
                    srcColMappingLst.add(col);
                    subColMappingLst.add(i+1);
                }
            } else {
                srcColMappingLst.add(col);
                subColMappingLst.add(0);
            }
        }
        
        int nrOfDestCols = srcColMappingLst.size();
        
        srcColumnMapping = new int[nrOfDestCols];
        subColumnMapping = new int[nrOfDestCols];
        
        for(int col=0;col<nrOfDestCols;col++){
            srcColumnMapping[col] = srcColMappingLst.get(col);
            subColumnMapping[col] = subColMappingLst.get(col);
        }
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {     
        // The column index is a destination column and must be below the number of destination
        // columns.
        int sourceCol = srcColumnMapping[column];
        int subCol = subColumnMapping[column];

        // For a plain column the stored entry is returned as is. Otherwise the stored entry must
        // be a Difference, whose sub entry subCol-1 is returned.
        if(subCol == 0){
            return statistic.getData()[entryId][sourceCol];
        } else {
            Difference diffEntry = (Difference) statistic.getData()[entryId][sourceCol];
            return diffEntry.getSubColumnEntry(subCol-1);
        }
    }

    @Override
    public int getNrOfRows() {
        // With no statistic loaded yet the table reports zero rows.
        if (statistic == null) {
            return 0;
        }
        return statistic.getData().length;
    }

    @Override
    public Snapshot getSnapshot() {
        return null;
    }

    @Override
    protected ResourceName getStatisticName() {
        // The statistic name is this provider's name with its last element replaced by
        // CreateCompareTableProviderData built from the same source provider.
        return getResourceName().stripLastElement().addElement(new CreateCompareTableProviderData(srcProvider));
    }

}
