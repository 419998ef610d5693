/*
 * Displays a class name without its package, the text after the last dot: java.io.FilePermission
 * becomes FilePermission, and a name without dots stays whole.
 */
package com.ixretia.wasp.management.console.web.webbean.datatype;

import com.ixretia.web.webbean.datatype.DataType;

/**
 * Shows a permission's class name without its package.
 */
public class TypePermisionType extends DataType {

    public String objectToWeb(Object object) {
        if (object == null) {
            return super.objectToWeb(null);
        }
        String className = object.toString();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
