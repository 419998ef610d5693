package com.ixretia.wasp.management.console.web.data;

import java.io.Serializable;

import org.ixretia.wasp.admin.security.SecurityProviderInfo;

/**
 * One security provider of an endpoint: whether it is accepting and initiating there, and whether
 * it has endpoint preferences (showPrefs), kept under the metadata name menuName.
 */
public class SecurityProviderWrapper implements Serializable {

    private SecurityProviderInfo provider;
    private boolean isInitiating;
    private boolean isAccepting;
    private String menuName;
    private boolean showPrefs;

    /**
     * isInitiating comes before isAccepting; swapping the two boolean arguments at a call site
     * still compiles.
     */
    public SecurityProviderWrapper(SecurityProviderInfo provider, boolean isInitiating, boolean isAccepting,
            String menuName, boolean havePreferences) {
        this.provider = provider;
        this.isInitiating = isInitiating;
        this.isAccepting = isAccepting;
        this.menuName = menuName;
        // havePreferences is kept as showPrefs, which has no setter and stays as given. Both role
        // flags can change later.
        this.showPrefs = havePreferences;
    }

    public SecurityProviderInfo getProvider() {
        return provider;
    }

    public boolean getIsAccepting() {
        return isAccepting;
    }

    public void setIsAccepting(boolean isAccepting) {
        this.isAccepting = isAccepting;
    }

    public boolean getIsInitiating() {
        return isInitiating;
    }

    public void setIsInitiating(boolean isInitiating) {
        this.isInitiating = isInitiating;
    }

    public boolean getShowPrefs() {
        return showPrefs;
    }
}
