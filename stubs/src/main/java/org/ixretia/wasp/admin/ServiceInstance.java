// Stand-in for the managed server's service instance descriptor: its context, target namespace and name.
package org.ixretia.wasp.admin;

import java.io.Serializable;

public class ServiceInstance implements Serializable {
    public String context;
    public String targetNamespace;
    public String name;

    public ServiceInstance(String context, String targetNamespace, String name) {
        this.context = context;
        this.targetNamespace = targetNamespace;
        this.name = name;
    }
}
