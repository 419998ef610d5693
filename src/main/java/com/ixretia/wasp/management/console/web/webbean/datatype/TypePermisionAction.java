/*
 * Displays a Permission as its actions string, e.g. "read,write" for a file permission; any other
 * value goes to the default conversion unchanged.
 */
package com.ixretia.wasp.management.console.web.webbean.datatype;

import com.ixretia.web.webbean.datatype.DataType;

import java.security.Permission;

/**
 * Shows a permission's actions.
 */
public class TypePermisionAction extends DataType {

    public String objectToWeb(Object object) {
        return super.objectToWeb(object instanceof Permission ? ((Permission) object).getActions() : object);
    }
}
