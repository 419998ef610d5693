// Stand-in for the web-bean framework's dispatcher: finds a task in the console's task registry,
// runs a fresh instance per request and carries out the navigation a task asks for.
package com.ixretia.web;

import com.ixretia.web.webbean.Page;
import com.ixretia.web.webbean.WebBeanValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class TaskDispatcher {
    private static final int CALL = 1, REDIRECT = 2, RETURN = 3;
    private static final int MAX_HOPS = 20;
    private static int sessions;

    private final Properties registry = new Properties();
    private final SessionStack stack = new SessionStack();
    private final Session globalSession = new Session("global");
    private final Session httpSession;
    private final ResourceBundle bundle = ResourceBundle.getBundle("messages");

    private int navigation;
    private String nextTaskId;
    private int levels;
    private Map nextMap;

    public TaskDispatcher() {
        synchronized (TaskDispatcher.class) {
            httpSession = new Session("http-" + (++sessions));
        }
        try (InputStream in = TaskDispatcher.class.getResourceAsStream("/tasks.properties")) {
            registry.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Task registry cannot be read", e);
        }
    }

    public SessionStack getSessionStack() {
        return stack;
    }

    public Session getGlobalSession() {
        return globalSession;
    }

    public Session getHttpSession() {
        return httpSession;
    }

    public ResourceBundle getResourceBundle() {
        return bundle;
    }

    /** After the current task returns, taskId runs on a new level with the map in its local session. */
    public void callNewTask(String taskId, Context context, Page page, Map map) {
        navigate(CALL, taskId, 0, map);
    }

    /** After the current task returns, taskId runs at the same level. */
    public void redirectToTask(String taskId, Context context, Page page) {
        navigate(REDIRECT, taskId, 0, null);
    }

    /**
     * After the current task returns, the stack goes back that many levels and that task runs again;
     * with no level that far below, the request ends on the current task's page.
     */
    public void returnFromTask(int levels, Context context, Page page, Map map) {
        navigate(RETURN, null, levels, map);
    }

    private void navigate(int kind, String taskId, int levels, Map map) {
        navigation = kind;
        nextTaskId = taskId;
        this.levels = levels;
        nextMap = map;
    }

    /** Opens taskId at depth (levels at and above it are dropped) and runs it. */
    public Page open(String taskId, int depth, Map params) {
        stack.open(taskId, depth);
        return run(params);
    }

    /** Goes back to depth and runs that level's task again. */
    public Page back(int depth, Map params) {
        stack.back(depth);
        return run(params);
    }

    /** Runs the current level's task, then follows the navigation each task asks for. */
    public Page run(Map params) {
        Map current = new HashMap(params);
        for (int hop = 0;; hop++) {
            navigation = 0;
            Context context = new Context(this, current);
            try {
                if (hop > MAX_HOPS) {
                    throw new WebException("Too many task redirections");
                }
                newTask(stack.current().taskId).process(context, context.getPage());
            } catch (Exception e) {
                return errorPage(context, e);
            }
            if (navigation == 0) {
                return context.getPage();
            }
            current = new HashMap(context.getParams().getParameterMap());
            Map map = nextMap == null ? new HashMap() : nextMap;
            if (navigation == CALL) {
                current.putAll(map);
                stack.open(nextTaskId, stack.getCurrentDepth() + 1);
            } else if (navigation == REDIRECT) {
                stack.current().taskId = nextTaskId;
            } else if (levels > stack.getCurrentDepth()) {
                // No calling level below (a task opened at level 0): the request ends on this page.
                return context.getPage();
            } else {
                stack.back(stack.getCurrentDepth() - levels);
            }
            for (Object key : map.keySet()) {
                stack.current().session.putValue((String) key, map.get(key));
            }
        }
    }

    /** Runs a linked task once beside the stack, as a browser fetches an image. */
    public Page fetch(String taskId, Map params) {
        Context context = new Context(this, new HashMap(params));
        try {
            newTask(taskId).process(context, context.getPage());
            return context.getPage();
        } catch (Exception e) {
            return errorPage(context, e);
        }
    }

    private Task newTask(String taskId) throws Exception {
        String className = registry.getProperty(taskId);
        if (className == null) {
            throw new WebException("Unknown task: " + taskId);
        }
        return (Task) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private Page errorPage(Context context, Exception e) {
        Page page = context.getPage();
        page.clear();
        WebBeanValue value = new WebBeanValue(context);
        value.setName("error");
        value.setCaption("Error");
        value.setValue(e.getClass().getName() + ": " + e.getMessage());
        page.addWebBean(value);
        return page;
    }
}
