// Stand-in for the web-bean framework's request context: the request's parameters, the three
// sessions, the dispatcher, the page being built and the bean id counter.
package com.ixretia.web;

import com.ixretia.web.util.ReflectionHelper;
import com.ixretia.web.webbean.Page;

import java.util.Map;
import java.util.ResourceBundle;

public class Context {
    /** The request's parameters: strings typed in, objects handed on by controls. */
    public static class Params {
        private final Map parameters;

        Params(Map parameters) {
            this.parameters = parameters;
        }

        public String getParameter(String name) {
            Object value = parameters.get(name);
            return value instanceof String ? (String) value : null;
        }

        public Object getParameterAsObject(String name) {
            return parameters.get(name);
        }

        public Map getParameterMap() {
            return parameters;
        }
    }

    private static final ReflectionHelper reflectionHelper = new ReflectionHelper();

    private final TaskDispatcher dispatcher;
    private final Params params;
    private final Page page;
    private int lastId;
    private int laf;

    Context(TaskDispatcher dispatcher, Map parameters) {
        this.dispatcher = dispatcher;
        this.params = new Params(parameters);
        this.page = new Page(this);
    }

    public Params getParams() {
        return params;
    }

    public TaskDispatcher getTaskDispatcher() {
        return dispatcher;
    }

    public SessionStack getSessionStack() {
        return dispatcher.getSessionStack();
    }

    public Page getPage() {
        return page;
    }

    public Session getLocalSession() {
        return dispatcher.getSessionStack().current().session;
    }

    public Session getGlobalSession() {
        return dispatcher.getGlobalSession();
    }

    public Session getHttpSession() {
        return dispatcher.getHttpSession();
    }

    public ResourceBundle getResourceBundle() {
        return dispatcher.getResourceBundle();
    }

    public ReflectionHelper getReflectionHelper() {
        return reflectionHelper;
    }

    /** Restarts the numbering of bean ids. */
    public void resetIdGenerator() {
        lastId = 0;
    }

    public String nextId() {
        return "w" + (++lastId);
    }

    /** 1 switches the output to a raw download. */
    public void setLAF(int laf) {
        this.laf = laf;
    }

    public int getLAF() {
        return laf;
    }
}
