package sun.management.snmp.util;

import com.sun.jmx.snmp.SnmpOid;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * This abstract class implements a cache for tables made up of
 * a sequence of <code>List</code>.
 * <p>It implements the methods of the <code>SnmpTableCache</code> class by
 * mapping them into <code>List</code> operations.
 * <p>It adds two methods: <code>getIndex</code> and <code>getData</code>.
 * Concrete subclasses of <code>SnmpListTableCache</code> will have to implement <code>getIndex</code>.
 * <p>The <code>getIndex</code> method computes the index of an element in a
 * given list, and should be able to generate the same index for the same element.
 * <p>For instance, if you had a stack of postcards (all different) then a
 * suitable index method would be:
 * <pre>
 *          public SnmpOid getIndex(Object userData, List&lt;?&gt; l, int i, Object o) {
 *              final Postcard postcard = (Postcard) o;
 *              return new SnmpOid(postcard.getPostCardId());
 *          }
 * </pre>
 **/
public abstract class SnmpListTableCache extends SnmpTableCache {

    /**
     * Compute the index of the given data, at the given rank, in the
     * given rawdatas list.
     * This index should be computed in such a way that consecutive
     * calls of the method with different values of 'rank' will
     * generate different indexes.
     *
     * @param userData  A user object passed to <code>updateEntryValues</code>
     * @param rawDatas  The list from which the row index & raw data are to be extracted.
     * @param rank The object's rank in the list. 0 <= rank < rawDatas.size()
     * @param o The object for which an index is required.
     *
     * @return An index for the object, or null to skip the object.
     **/
    abstract protected SnmpOid getIndex(Object userData, List<?> rawDatas, int rank, Object o);

    /**
     * Compute the raw data associated with the index.
     * This method defaults to the identity function, and can be
     * redefined to map the object o to something else.
     *
     * @param userData  A user object passed to <code>updateEntryValues</code>
     * @param rawDatas  The table from which the row index & raw data are to be extracted.
     * @param rank The object's rank in the list. 0 <= rank < rawDatas.size()
     * @param o The object for which the raw data is required.
     *
     * @return The raw data (defaults to <code>o</code>).
     **/
    protected Object getData(Object userData, List<?> rawDatas, int rank, Object o) {
        return o;
    }

    /**
     * Update the cache keys & values.
     * A new cache will be constructed from the response.
     *
     * @param userData  A user object passed to <code>updateEntryValues</code>
     * @param rawDatas The list from which the row index & raw data are to be extracted
     * @return The new cache object, or null if the list is null or empty.
     **/
    @Override
    protected SnmpCachedData updateCachedDatas(Object userData, List<?> rawDatas) {
        // A null list counts as empty, and both give back null instead of an empty cache.
        final int nrElmts = (rawDatas==null)?0:rawDatas.size();
        if (nrElmts == 0) return null;

        // The time is read once before the scan, so every row in this cache shares one timestamp.
        final long time = System.currentTimeMillis();

        final Iterator<?> i = rawDatas.iterator();
        int rank = 0;
        // Rows are kept sorted by OID under the comparator of SnmpCachedData, whatever the list
        // order.
        final  TreeMap<SnmpOid,Object> response =
            new TreeMap<SnmpOid,Object>(SnmpCachedData.oidComparator);
        while(i.hasNext()) {
            final Object o = i.next();
            final SnmpOid index = getIndex(userData,rawDatas,rank,o);
            // getData runs even for elements whose index is null; its result is then dropped.
            final Object value  = getData(userData,rawDatas,rank,o);
            // A null index skips the element. A repeated index replaces the earlier row, so the
            // last element with that index wins.
            if (index != null) response.put(index,value);
            // The rank counts skipped elements too, so it always equals the element's position in
            // the list.
            rank++;
        }

        return new SnmpCachedData(time,response);
    }
}
