// Stand-in for the web-bean framework's bean configuration: per bean class, its actions and an
// optional parser class.
package com.ixretia.web.config;

import java.util.Map;

public class WebBeanConfig {
    public static class WebBean {
        private final Action[] actions;
        private final String parser;

        WebBean(Action[] actions, String parser) {
            this.actions = actions;
            this.parser = parser;
        }

        public Action[] getAction() {
            return actions;
        }

        public String getParser() {
            return parser;
        }
    }

    public static class Action {
        private final Map properties;

        Action(Map properties) {
            this.properties = properties;
        }

        public String getType() {
            return (String) properties.get("type");
        }

        Map getProperties() {
            return properties;
        }
    }
}
