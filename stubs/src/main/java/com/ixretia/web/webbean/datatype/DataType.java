// Stand-in for the web-bean framework's data type: turns an object into the text a page shows and a
// posted text back into an object; the null values stand for "nothing".
package com.ixretia.web.webbean.datatype;

public class DataType {
    protected String nullWebValue = "";
    protected Object nullObjectValue;

    public void setNullWebValue(String nullWebValue) {
        this.nullWebValue = nullWebValue;
    }

    public void setNullObjectValue(Object nullObjectValue) {
        this.nullObjectValue = nullObjectValue;
    }

    public String objectToWeb(Object object) {
        return object == null || object.equals(nullObjectValue) ? nullWebValue : object.toString();
    }

    public Object webToObject(String value) {
        return value == null || value.equals(nullWebValue) ? nullObjectValue : value;
    }
}
