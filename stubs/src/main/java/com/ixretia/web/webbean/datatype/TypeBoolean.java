// Stand-in for the web-bean framework's boolean type.
package com.ixretia.web.webbean.datatype;

public class TypeBoolean extends DataType {
    public Object webToObject(String value) {
        return Boolean.valueOf("true".equals(value));
    }
}
