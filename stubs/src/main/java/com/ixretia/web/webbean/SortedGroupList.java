// Stand-in for the web-bean framework's sorted list: rows ordered by the default sorting field.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortedGroupList extends GroupList {
    private String defaultSortingField;

    public SortedGroupList(Context context) {
        super(context);
    }

    public void setDefaultSortingField(String defaultSortingField) {
        this.defaultSortingField = defaultSortingField;
    }

    protected List rows(Object value) throws InitializationException {
        List rows = super.rows(value);
        if (defaultSortingField == null) {
            return rows;
        }
        List keyed = new ArrayList();
        for (Object row : rows) {
            Object key = readProperty(row, defaultSortingField);
            keyed.add(new Object[] {key instanceof Comparable ? key : String.valueOf(key), row});
        }
        Collections.sort(keyed, (a, b) -> ((Comparable) ((Object[]) a)[0]).compareTo(((Object[]) b)[0]));
        List sorted = new ArrayList();
        for (Object pair : keyed) {
            sorted.add(((Object[]) pair)[1]);
        }
        return sorted;
    }
}
