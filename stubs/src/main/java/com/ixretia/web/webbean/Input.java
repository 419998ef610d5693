// Stand-in for the web-bean framework's text input: shows the bound value (or a given one) and
// writes the posted value back through its data type.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.parser.ParseException;
import com.ixretia.web.webbean.datatype.DataType;
import com.ixretia.web.webbean.datatype.TypeString;

import java.util.LinkedHashMap;
import java.util.Map;

public class Input extends WebBeanImpl {
    private String value;
    private boolean required;
    private Map events = new LinkedHashMap();

    public Input(Context context) {
        super(context);
    }

    public DataType getDataType() {
        return super.getDataType() == null ? new TypeString() : super.getDataType();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    public void addEvent(String event, String script) {
        events.put(event, script);
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        super.initializeBean(context, object);
        if (getPropertyName() != null) {
            value = getDataType().objectToWeb(boundValue);
        }
    }

    public void parseBean(Context context) throws ParseException {
        String posted = context.getParams().getParameter(getId());
        if (posted != null) {
            value = posted;
            writeBack(getDataType().webToObject(posted));
        }
    }

    protected String shownValue() {
        return value;
    }

    protected String describe() {
        return super.describe() + (required ? " *" : "") + " = " + (shownValue() == null ? "" : shownValue());
    }
}
