// Stand-in for the managed server's service endpoint descriptor: its path, equal by path.
package org.ixretia.wasp.admin;

import java.io.Serializable;
import java.util.Objects;

public class ServiceEndpoint implements Serializable {
    public String path;

    public ServiceEndpoint(String path) {
        this.path = path;
    }

    public boolean equals(Object o) {
        return o instanceof ServiceEndpoint && Objects.equals(path, ((ServiceEndpoint) o).path);
    }

    public int hashCode() {
        return Objects.hashCode(path);
    }
}
