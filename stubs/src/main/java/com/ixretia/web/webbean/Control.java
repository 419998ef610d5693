// Stand-in for the web-bean framework's control (a button or link): what a press sends and where
// it leads. The browser-side checks are kept for the text console to apply.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Control extends WebBeanImpl {
    private String label;
    private String actionName;
    private String targetTaskId;
    private int targetDepth = -1;
    private String targetUrl;
    private boolean disabled;
    private Map parameters = new LinkedHashMap();
    private Map propertyParameters = new LinkedHashMap();
    private Map rowParameters = new LinkedHashMap();
    private List checkers = new ArrayList();

    public Control(Context context) {
        super(context);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionId() {
        return actionName;
    }

    public void setTargetTaskId(String targetTaskId) {
        this.targetTaskId = targetTaskId;
    }

    public String getTargetTaskId() {
        return targetTaskId;
    }

    public void setTargetDepth(int targetDepth) {
        this.targetDepth = targetDepth;
    }

    public int getTargetDepth() {
        return targetDepth;
    }

    public String getTargetURL() {
        return targetUrl;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void addParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public Map getParameters() {
        return parameters;
    }

    /** The parameter's value is read from the list row's object when the control is initialized. */
    public void addPropertyParameter(String name, String propertyPath) {
        propertyParameters.put(name, propertyPath);
    }

    /** A check the browser makes before a press: "required" (with its input) or "confirmAction". */
    public void addJavaScriptChecker(WebBean bean, String check) {
        addJavaScriptChecker(bean, check, null);
    }

    public void addJavaScriptChecker(WebBean bean, String check, String message) {
        checkers.add(new Object[] {bean, check, message});
    }

    public List getCheckers() {
        return checkers;
    }

    public static String createActionScript(String actionId, Map parameters, String targetTaskId,
            int targetDepth, String targetURL, Context context) {
        return "submit(action=" + actionId + ", parameters=" + parameters + ", task=" + targetTaskId
                + ", depth=" + targetDepth + ", url=" + targetURL + ")";
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        super.initializeBean(context, object);
        rowParameters = new LinkedHashMap();
        for (Object name : propertyParameters.keySet()) {
            rowParameters.put(name, readProperty(object, (String) propertyParameters.get(name)));
        }
    }

    /** What a press sends besides the inputs: the action, the parameters and the row's values. */
    public Map getPressParameters() {
        Map sent = new LinkedHashMap();
        if (actionName != null) {
            sent.put("action", actionName);
        }
        sent.putAll(parameters);
        sent.putAll(rowParameters);
        return sent;
    }

    protected String describe() {
        return super.describe() + " <" + label + ">"
                + (targetTaskId != null ? " -> " + targetTaskId : "")
                + (targetDepth >= 0 ? " @" + targetDepth : "") + (disabled ? " [disabled]" : "");
    }
}
