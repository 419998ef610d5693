package com.ixretia.wasp.management.console.web.util;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.WebBeanImpl;

/**
 * The layout of a console page: the left group (the menu) and the main group, inside the form.
 */
public class Container {

    private final Group leftGroup;
    private final Group mainGroup;

    public Container(Context context, WebBeanImpl form) {
        // Left is added to the form before main, so it comes first among the form's children. Both
        // groups are made once.
        leftGroup = new Group(context);
        leftGroup.setName("left");
        form.addWebBean(leftGroup);
        mainGroup = new Group(context);
        mainGroup.setName("main");
        form.addWebBean(mainGroup);
    }

    public Group getLeftGroup() {
        return leftGroup;
    }

    public Group getMainGroup() {
        return mainGroup;
    }
}
