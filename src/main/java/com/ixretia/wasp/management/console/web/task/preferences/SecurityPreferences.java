/*
 * Declares a secure domain console task whose processPage is empty, so a request to it adds no
 * beans and reads no input.
 */
package com.ixretia.wasp.management.console.web.task.preferences;

import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.web.WebException;

/**
 * Security preferences
 *
 */
public class SecurityPreferences extends SecureDomainConsoleTask {

    public void processPage() throws WebException {
    }    
}
