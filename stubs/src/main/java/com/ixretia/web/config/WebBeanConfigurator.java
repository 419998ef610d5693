// Stand-in for the web-bean framework's configurator: reads the console's webbeans.properties
// (CLASS.parser=PARSER_CLASS, CLASS.action.N.PROPERTY=VALUE, actions in the order of N).
package com.ixretia.web.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class WebBeanConfigurator {
    private static final Map<String, WebBeanConfig.WebBean> beans = load();

    public static WebBeanConfig.WebBean getWebBean(Class beanClass) {
        return beans.get(beanClass.getName());
    }

    public static Map getWebBeanActionProperties(WebBeanConfig.Action action) {
        return action.getProperties();
    }

    private static Map<String, WebBeanConfig.WebBean> load() {
        Properties config = new Properties();
        try (InputStream in = WebBeanConfigurator.class.getResourceAsStream("/webbeans.properties")) {
            if (in != null) {
                config.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Web-bean config cannot be read", e);
        }
        Map<String, String> parsers = new HashMap<String, String>();
        Map<String, TreeMap<Integer, Map>> actions = new HashMap<String, TreeMap<Integer, Map>>();
        for (String key : config.stringPropertyNames()) {
            int at = key.indexOf(".action.");
            if (key.endsWith(".parser")) {
                parsers.put(key.substring(0, key.length() - 7), config.getProperty(key));
            } else if (at > 0) {
                String[] rest = key.substring(at + 8).split("\\.", 2);
                actions.computeIfAbsent(key.substring(0, at), k -> new TreeMap<Integer, Map>())
                        .computeIfAbsent(Integer.valueOf(rest[0]), k -> new HashMap())
                        .put(rest[1], config.getProperty(key));
            }
        }
        Map<String, WebBeanConfig.WebBean> result = new HashMap<String, WebBeanConfig.WebBean>();
        for (String bean : parsers.keySet()) {
            actions.putIfAbsent(bean, new TreeMap<Integer, Map>());
        }
        for (String bean : actions.keySet()) {
            List<WebBeanConfig.Action> list = new ArrayList<WebBeanConfig.Action>();
            for (Map properties : actions.get(bean).values()) {
                list.add(new WebBeanConfig.Action(properties));
            }
            result.put(bean, new WebBeanConfig.WebBean(list.toArray(new WebBeanConfig.Action[0]), parsers.get(bean)));
        }
        return result;
    }
}
