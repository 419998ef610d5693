/*
 * Builds the security view of one binding: a wrapper per security provider that records whether it
 * is the initiating provider, whether it accepts, and whether endpoint preference metadata exists
 * for it, plus a list of selectable provider names. The constructor asks the admin service found
 * through the context for endpoint preference metadata before wrapping providers. The accessors
 * then read or change the flags held in those wrappers, so the provider set is shared state
 * between the constructor and every later call.
 */
package com.ixretia.wasp.management.console.web.data;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.serverpreferences.ServerPreferencesMainTask;
import com.ixretia.web.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.ixretia.wasp.admin.security.SecurityProviderInfo;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServiceSecurity;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

public class BindingSecurityWrapper implements Serializable
{
    static Category cat = Category.getCategory(BindingSecurityWrapper.class.getName());
    
    /**
     * A HashSet has no defined iteration order, so arrays built from it come out in no fixed
     * order.
     */
    Set securityProviders; // Set<SecurityProviderWrapper>
    /**
     * Holds NONE_PROVIDER first, then each provider name in the order of the providers array.
     */
    ArrayList allProviderNames; // ArrayList<String>
    boolean defaultSettings;
    boolean authorizationRequired;
    /**
     * Sentinel name put at index 0 of allProviderNames so a choice of no provider can be offered.
     */
    public static String NONE_PROVIDER = "<none>";
    
    public boolean havePreferences;
    
    public BindingSecurityWrapper(SecurityProviderInfo[] providers,
                                  String[] acceptingProvidersNames,
                                  String initiatingProviderName,
                                  boolean authorizationRequired,
                                  Context c
            
    ) {
        AdminService adminService = null;
        PrefsMetadata[] metadatas = null;
        
        // Any failure here, including the cast if the service is not a ServiceSecurity, leaves an
        // empty metadata array, so no provider gets preferences.
        try {
        	adminService = ServerPreferencesMainTask.getAdminService(c);
        	metadatas = ((ServiceSecurity)adminService).getEndpointPrefsMetadata();
        } catch (Exception e) { metadatas = new PrefsMetadata[0]; }
        
        this.authorizationRequired = authorizationRequired;
        
        securityProviders = new HashSet();
        allProviderNames = new ArrayList();
        
        allProviderNames.add(NONE_PROVIDER);
        for (int i = 0; i < providers.length; i++) {
            SecurityProviderInfo prov = providers[i];
            
            boolean isInitiating = false;
            // A null initiatingProviderName matches nothing, so no provider starts as initiating.
            if (prov.providerName.equals(initiatingProviderName)) {
                isInitiating = true;
                 
            }
            
            boolean isAccepting = false;
            // A null array of accepting names means no provider is accepting.
            if (acceptingProvidersNames != null) {
                for (int j = 0; j < acceptingProvidersNames.length; j++) {
                    String acceptingName = acceptingProvidersNames[j];
                    if (prov.providerName.equals(acceptingName)) {
                        isAccepting = true;
                        break;
                    }
                }
            }
            
            String menuName = null;
            boolean havePreferences = false;
            // Matches metadata named "endpoint_sprovider_" plus the provider name, e.g. provider
            // "ssl" matches "endpoint_sprovider_ssl"; the loop does not stop, so the last match
            // wins, and menuName stays null when nothing matches.
            for( int j=0; j<metadatas.length; j++)
            {
            	PrefsMetadata metadata = metadatas[ j];
            	if( metadata.name.equals( "endpoint_sprovider_" + prov.providerName))
            	{
            		menuName = metadata.name;
            		havePreferences = true;
            	}
            }
            allProviderNames.add( prov.providerName);
            securityProviders.add(new SecurityProviderWrapper(prov,isInitiating, isAccepting, menuName, havePreferences));
        }
    }
    
    public Set getSecurityProviders() {
        return securityProviders;
    }
    public void setSecurityProviders(Set set) {
        securityProviders = set;
    }
    
    public String toString() {
        return "Wrapper["+securityProviders+"]";
    }
    
    /**
     * Collects accepting names in set iteration order; the result is empty when none accept.
     */
    public String[] getAcceptingSecurityProviders() {
        ArrayList list = new ArrayList();
        for (Iterator iter = securityProviders.iterator(); iter.hasNext();) {
            SecurityProviderWrapper wrapper = (SecurityProviderWrapper) iter.next();
            if (wrapper.getIsAccepting())
                list.add(wrapper.getProvider().providerName);
        }
        
        return (String[])list.toArray(new String[]{});
    }
    
    public void setDefault(boolean b) {
        defaultSettings = b;
    }
    public boolean isDefault() {
        return defaultSettings;
    }
    
    public void setAuthorizationRequired(boolean b) {
        authorizationRequired = b;
    }
    public boolean getAuthorizationRequired() {
        return authorizationRequired;
    }
    
    /**
     * Returns the first initiating wrapper's name met in set order, or null when none is marked.
     */
    public String getInitiatingProviderName() {
        for (Iterator iter = securityProviders.iterator(); iter.hasNext();) {
            SecurityProviderWrapper wrapper = (SecurityProviderWrapper) iter.next();
            if (wrapper.getIsInitiating())
                return wrapper.getProvider().providerName;
        }
        return null;
    }
    /**
     * Clears the flag on every wrapper before marking those whose name equals the argument, so a
     * null or unknown name leaves no provider initiating.
     */
    public void setInitiatingProviderName(String name) {
        for (Iterator iter = securityProviders.iterator(); iter.hasNext();) {
            SecurityProviderWrapper wrapper = (SecurityProviderWrapper) iter.next();
            wrapper.setIsInitiating(false);
            if (wrapper.getProvider().providerName.equals(name)) {
                wrapper.setIsInitiating(true);
            }
        }
        
    }
    
    /**
     * Builds a new array on each call.
     */
    public String[] getAllProviderNames() {
        return (String[])allProviderNames.toArray(new String[]{}); 
    }
    
    
    
}
