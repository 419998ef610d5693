// Stand-in for the web-bean framework's choice input. With one value and a boolean data type it is
// a checkbox: anything but that value posts false. A bound value that no option holds shows the default,
// as a browser's select can show only its options.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.parser.ParseException;
import com.ixretia.web.webbean.datatype.TypeBoolean;

import java.util.Arrays;
import java.util.Map;

public class SelectOne extends Input {
    private String[] values = new String[0];
    private String[] labels = new String[0];
    private String defaultValue;

    public SelectOne(Context context) {
        super(context);
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        super.initializeBean(context, object);
        if (getValue() == null || getValue().length() == 0
                || defaultValue != null && !Arrays.asList(values).contains(getValue())) {
            setValue(defaultValue);
        }
    }

    public void parseBean(Context context) throws ParseException {
        if (getDataType() instanceof TypeBoolean && values.length == 1) {
            Map posted = context.getParams().getParameterMap();
            posted.put(getId(), values[0].equals(posted.get(getId())) ? values[0] : "false");
        }
        super.parseBean(context);
    }

    protected String describe() {
        StringBuilder options = new StringBuilder(" {");
        for (int i = 0; i < values.length; i++) {
            options.append(i == 0 ? "" : ", ").append(values[i]).append('=').append(i < labels.length ? labels[i] : "");
        }
        return super.describe() + options.append('}');
    }
}
