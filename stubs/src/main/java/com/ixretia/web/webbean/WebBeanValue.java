// Stand-in for the web-bean framework's value bean: a given text, or the bound property's value
// (binding overrides a text given before it; a text given after binding wins).
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.datatype.DataType;

public class WebBeanValue extends WebBeanImpl {
    private String value;

    public WebBeanValue(Context context) {
        super(context);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        super.initializeBean(context, object);
        if (getPropertyName() != null) {
            value = (getDataType() == null ? new DataType() : getDataType()).objectToWeb(boundValue);
        }
    }

    protected String describe() {
        return super.describe() + ": " + getValue();
    }
}
