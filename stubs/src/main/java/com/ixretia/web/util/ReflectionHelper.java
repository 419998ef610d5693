// Stand-in for the web-bean framework's reflection helper: reads and writes dot-separated property
// paths, each step a getter (getX/isX) or else a public field; "." is the object itself.
package com.ixretia.web.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectionHelper {

    public Object readPropertyObject(Object bean, String path) throws PropertyAccessException {
        Object value = bean;
        if (path == null || ".".equals(path)) {
            return value;
        }
        for (String step : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = readStep(value, step);
        }
        return value;
    }

    public void writePropertyObject(Object bean, String path, Object value) throws PropertyAccessException {
        int dot = path.lastIndexOf('.');
        Object owner = dot < 0 ? bean : readPropertyObject(bean, path.substring(0, dot));
        String step = path.substring(dot + 1);
        if (owner == null) {
            return;
        }
        try {
            String setter = "set" + Character.toUpperCase(step.charAt(0)) + step.substring(1);
            for (Method m : owner.getClass().getMethods()) {
                if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                    m.invoke(owner, value);
                    return;
                }
            }
            Field field = owner.getClass().getField(step);
            field.set(owner, value);
        } catch (Exception e) {
            throw new PropertyAccessException("Cannot write property " + path + " of " + owner.getClass().getName(), e);
        }
    }

    private Object readStep(Object bean, String step) throws PropertyAccessException {
        String suffix = Character.toUpperCase(step.charAt(0)) + step.substring(1);
        try {
            for (String getter : new String[] {"get" + suffix, "is" + suffix}) {
                Method m = accessibleMethod(bean.getClass(), getter);
                if (m != null) {
                    return m.invoke(bean);
                }
            }
            return bean.getClass().getField(step).get(bean);
        } catch (Exception e) {
            throw new PropertyAccessException("Cannot read property " + step + " of " + bean.getClass().getName(), e);
        }
    }

    /** A public no-argument method as declared by a public type of an exported package. */
    private static Method accessibleMethod(Class type, String name) {
        List<Class> types = new ArrayList<Class>();
        for (Class c = type; c != null; c = c.getSuperclass()) {
            types.add(c);
        }
        for (int i = 0; i < types.size(); i++) {
            for (Class itf : types.get(i).getInterfaces()) {
                if (!types.contains(itf)) {
                    types.add(itf);
                }
            }
        }
        for (Class c : types) {
            if (Modifier.isPublic(c.getModifiers()) && c.getModule().isExported(c.getPackageName())) {
                try {
                    return c.getMethod(name);
                } catch (NoSuchMethodException e) {
                    // try the next type
                }
            }
        }
        return null;
    }
}
