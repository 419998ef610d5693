package com.ixretia.wasp.management.console.web.task;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.util.Container;
import com.ixretia.web.Context;
import com.ixretia.web.Session;
import com.ixretia.web.Task;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Form;
import com.ixretia.web.webbean.Page;

/**
 * Base of the console's tasks: a fresh instance serves one request. process() sets the request's
 * context, parameters and sessions, puts a new form with its left and main groups on the page and
 * lets the task build its page in processPage().
 */
public abstract class ConsoleTask implements Task {

    protected static Category cat = Category.getCategory(ConsoleTask.class.getName());

    protected Context context;
    protected Context.Params request;
    protected Form form;
    protected Container container;
    protected Session localSession;
    protected Session httpSession;

    public void process(Context context, Page page) throws WebException {
        // All of these fields are set per call, so one instance must not serve two requests at
        // once.
        this.context = context;
        request = context.getParams();
        localSession = context.getLocalSession();
        httpSession = context.getHttpSession();
        form = new Form(context);
        page.addWebBean(form);
        // The container must exist before processPage(), because subclasses reach the main group
        // through it. It adds the left and main groups to the form.
        container = new Container(context, form);
        processPage();
    }

    /**
     * Builds the page of this request.
     */
    public abstract void processPage() throws WebException;
}
