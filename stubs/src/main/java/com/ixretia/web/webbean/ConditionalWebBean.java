// Stand-in for the web-bean framework's conditional bean: per object, the true or the false bean by
// a boolean property.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class ConditionalWebBean extends WebBeanImpl {
    private String conditionProperty;
    private WebBean trueWebBean;
    private WebBean falseWebBean;

    public ConditionalWebBean(Context context) {
        super(context);
    }

    public void setConditionProperty(String conditionProperty) {
        this.conditionProperty = conditionProperty;
    }

    public void setTrueWebBean(WebBean trueWebBean) {
        this.trueWebBean = trueWebBean;
    }

    public void setFalseWebBean(WebBean falseWebBean) {
        this.falseWebBean = falseWebBean;
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        childList.clear();
        WebBean chosen = Boolean.TRUE.equals(readProperty(object, conditionProperty)) ? trueWebBean : falseWebBean;
        if (chosen != null) {
            childList.add(chosen);
        }
        super.initializeBean(context, object);
    }

    public WebBeanImpl copy() {
        ConditionalWebBean bean = (ConditionalWebBean) super.copy();
        bean.childList.clear();
        bean.trueWebBean = trueWebBean == null ? null : ((WebBeanImpl) trueWebBean).copy();
        bean.falseWebBean = falseWebBean == null ? null : ((WebBeanImpl) falseWebBean).copy();
        return bean;
    }

    protected String describe() {
        return getCaption() == null ? null : super.describe();
    }
}
