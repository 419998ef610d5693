// Stand-in for the managed server's configuration property: a name and a value.
package com.idoox.wasp.config;

import java.io.Serializable;

public class Property implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
