// Stand-in for the web-bean framework's password input: an input whose value prints masked.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Secret extends Input {
    public Secret(Context context) {
        super(context);
    }

    protected String shownValue() {
        return getValue() == null ? null : "*".repeat(getValue().length());
    }
}
