/*
 * Serves the hierarchical component view of network data as a tree of self-and-total nodes keyed
 * by FilterEntity. Rows are tree nodes rather than integer ids: column 0 shows the node's key, and
 * later columns come from ProviderUtils' self-and-total columns shifted down by one. getTreeName
 * reads the method filters stored in the last element of the provider's resource name and puts
 * them into the snapshot-side element that names the tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.net.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.net.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public final class CalledFilterTreeProvider 
 extends NetworkValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity,NetworkOperations>, CalledFilterTree> 
{
    public CalledFilterTreeProvider( ResourceName name ) 
    {
        // false is passed as the spec flag here, while the flat components table passes true.
        super( name, I18n._t(I18n.TextType.XTBS,"Components (Hierarchical)"), 
               "views/filter_statistic.gif", 
               ProviderUtils.getSelfAndTotalSpec( name, false,
                          I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
                                  "this component") )
               .prepend( I18n._t(I18n.TextType.XCOL,"Component"), 
                         I18n._t(I18n.TextType.XTOL,"The name of the component"),
                         269,
                         NormalFilterEntity.class, "component_name" ) );
    }

    @Override
    protected ResourceName getTreeName() {
        // The last element must be a CreateCalledFilterTreeProvider, or the cast throws
        // ClassCastException.
        Elements.CreateCalledFilterTreeProvider provider =
                (Elements.CreateCalledFilterTreeProvider)getResourceName().getLastElement();
        MethodFilter[] filters = provider.getFilters();
        
        // The imported Elements is the presentation one, so the snapshot-side tree element is
        // written with its full package.
        return getResourceName().stripLastElement()
                    .addElement( new com.sap.jvm.profiling.snapshot.net.Elements.CreateCalledFilterTree( filters ) );
    }    
    
    @Override
    public ProviderEntry getEntry( Object node, int column ) 
    {
        if( column == 0 ) {
            return new NormalFilterEntity( toNode( node ).getKey() );
        }
        
        // The tree field is cast to ValueTreeBase for this ProviderUtils overload; for example,
        // column 2 becomes helper column 1.
        return ProviderUtils.getEntry( toNode( node ), column-1, (ValueTreeBase<?>)tree, this );
    }
}
