// Stand-in for the web-bean framework's sessions: one class serves the local (per stack level),
// the global and the HTTP session.
package com.ixretia.web;

import java.util.HashMap;
import java.util.Map;

public class Session {
    private final String id;
    private final Map values = new HashMap();

    public Session(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void putValue(String name, Object value) {
        values.put(name, value);
    }

    public void removeValue(String name) {
        values.remove(name);
    }

    public Object getAttribute(String name) {
        return getValue(name);
    }

    public void setAttribute(String name, Object value) {
        putValue(name, value);
    }
}
