// Stand-in for the web-bean framework's image: shows its src, which the text console can open.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Image extends WebBeanImpl {
    private String src;

    public Image(Context context) {
        super(context);
    }

    public void setSrc(String src) {
        this.src = src;
    }

    protected String describe() {
        return super.describe() + " src=" + src;
    }
}
