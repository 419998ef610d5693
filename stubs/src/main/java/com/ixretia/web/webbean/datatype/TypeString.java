// Stand-in for the web-bean framework's string type: an empty text means null.
package com.ixretia.web.webbean.datatype;

public class TypeString extends DataType {
    public Object webToObject(String value) {
        return value == null || value.length() == 0 ? nullObjectValue : super.webToObject(value);
    }
}
