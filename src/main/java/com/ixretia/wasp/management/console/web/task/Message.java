package com.ixretia.wasp.management.console.web.task;

import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.WebBeanValue;

/**
 * Confirmation page. The text comes as the "message" parameter of a new task call, or from the
 * local session of the task that redirected here. Back leads to the depth that task left under
 * "returnTargetDepth", else one level up.
 */
public class Message extends ConsoleTask {

    public static String ID = "Message";

    private static final String PARAM_MESSAGE = "message";
    private static final String PARAM_RETURN_TARGET_DEPTH = "returnTargetDepth";

    public void processPage() throws WebException {
        // A request parameter wins over a value left in the local session.
        String message = request.getParameter(PARAM_MESSAGE);
        if (message == null) {
            message = (String) localSession.getValue(PARAM_MESSAGE);
        }
        String depth = (String) localSession.getValue(PARAM_RETURN_TARGET_DEPTH);

        Group main = container.getMainGroup();
        WebBeanValue value = new WebBeanValue(context);
        value.setName("message");
        value.setValue(message);
        main.addWebBean(value);

        Control back = new Control(context);
        back.setName("back");
        back.setLabel("GL_Back");
        // A stored depth must be numeric, or parseInt throws NumberFormatException. Without one,
        // back from depth 3 goes to depth 2.
        back.setTargetDepth(depth != null ? Integer.parseInt(depth)
                : context.getSessionStack().getCurrentDepth() - 1);
        main.addWebBean(back);

        form.initialize(context, null);
    }
}
