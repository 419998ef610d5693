// Stand-in for the managed server's PStore property serializer: the content type of a property.
package org.idoox.security.pstore;

public class PropertySerializer {
    private final String type;

    public PropertySerializer(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
