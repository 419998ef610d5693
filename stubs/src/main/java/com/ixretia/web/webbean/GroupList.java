// Stand-in for the web-bean framework's list: one row of pattern-bean copies per element of its
// property (array, Collection, Iterator or Enumeration), a page of rows at a time when multipage.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class GroupList extends WebBeanImpl {
    private List patterns = new ArrayList();
    private boolean multipage;
    private int pageSize = 20;
    private int pageIndex;

    public GroupList(Context context) {
        super(context);
    }

    public void addPaternWebBean(WebBean bean) {
        patterns.add(bean);
    }

    public void setMultipage(boolean multipage) {
        this.multipage = multipage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The request and local-session key of this list's page number. */
    public String getPageParameter() {
        return getName() + ".page";
    }

    public void loadState() {
        Integer saved = (Integer) context.getLocalSession().getValue(getPageParameter());
        pageIndex = saved == null ? 0 : saved.intValue();
    }

    public void saveState() {
        context.getLocalSession().putValue(getPageParameter(), Integer.valueOf(pageIndex));
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        boundObject = object;
        String property = getPropertyName();
        boundValue = property == null || ".".equals(property) ? object : readProperty(object, property);
        List rows = rows(boundValue);
        childList.clear();
        int from = 0;
        int to = rows.size();
        int pages = Math.max(1, (rows.size() + pageSize - 1) / pageSize);
        if (multipage) {
            String asked = context.getParams().getParameter(getPageParameter());
            if (asked != null) {
                pageIndex = Integer.parseInt(asked);
            }
            pageIndex = Math.max(0, Math.min(pageIndex, pages - 1));
            from = pageIndex * pageSize;
            to = Math.min(to, from + pageSize);
        }
        for (int i = from; i < to; i++) {
            Row row = new Row(context, i + 1);
            for (Object pattern : patterns) {
                row.addWebBean(((WebBeanImpl) pattern).copy());
            }
            childList.add(row);
            row.initialize(context, rows.get(i));
        }
        if (multipage && pages > 1) {
            addPageControl(context, "previousPage", "Previous", pageIndex - 1, pageIndex == 0);
            addPageControl(context, "nextPage", "Next (page " + (pageIndex + 1) + " of " + pages + ")",
                    pageIndex + 1, pageIndex == pages - 1);
        }
    }

    private void addPageControl(Context context, String name, String label, int page, boolean disabled)
            throws InitializationException {
        Control control = new Control(context);
        control.setName(name);
        control.setLabel(label);
        control.addParameter(getPageParameter(), String.valueOf(page));
        control.setDisabled(disabled);
        childList.add(control);
        control.initialize(context, null);
    }

    /** The list's elements, in the order the list shows them. */
    protected List rows(Object value) throws InitializationException {
        List rows = new ArrayList();
        if (value instanceof Object[]) {
            rows.addAll(Arrays.asList((Object[]) value));
        } else if (value instanceof Collection) {
            rows.addAll((Collection) value);
        } else if (value instanceof Iterator) {
            ((Iterator) value).forEachRemaining(rows::add);
        } else if (value instanceof Enumeration) {
            rows.addAll(Collections.list((Enumeration) value));
        } else if (value != null) {
            rows.add(value);
        }
        return rows;
    }

    public WebBeanImpl copy() {
        GroupList list = (GroupList) super.copy();
        list.childList.clear();
        return list;
    }

    /** One row of a list. */
    static class Row extends WebBeanImpl {
        private final int number;

        Row(Context context, int number) {
            super(context);
            this.number = number;
        }

        protected String describe() {
            return "#" + number;
        }
    }
}
