// Stand-in for the managed server's deployed package descriptor: its context, target namespace and name.
package org.ixretia.wasp.admin;

import java.io.Serializable;

public class Package implements Serializable {
    public String context;
    public String targetNamespace;
    public String name;

    public Package(String context, String targetNamespace, String name) {
        this.context = context;
        this.targetNamespace = targetNamespace;
        this.name = name;
    }
}
