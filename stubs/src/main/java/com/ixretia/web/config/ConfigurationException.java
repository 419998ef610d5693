// Stand-in for the web-bean framework's configuration failure.
package com.ixretia.web.config;

import com.ixretia.web.WebException;

public class ConfigurationException extends WebException {
    public ConfigurationException(String message) {
        super(message);
    }
}
