// Stand-in for the web-bean framework's parse failure.
package com.ixretia.web.parser;

import com.ixretia.web.WebException;

public class ParseException extends WebException {
    public ParseException(String message) {
        super(message);
    }
}
