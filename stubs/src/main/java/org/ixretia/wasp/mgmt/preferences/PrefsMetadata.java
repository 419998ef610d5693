// Stand-in for the managed server's preferences metadata: the name of a preferences kind.
package org.ixretia.wasp.mgmt.preferences;

import java.io.Serializable;

public class PrefsMetadata implements Serializable {
    public String name;

    public PrefsMetadata(String name) {
        this.name = name;
    }
}
