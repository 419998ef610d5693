// Stand-in for the managed server's security module config (the "security preferences"): its PStore
// init params, which hold init properties and property serializers.
package com.idoox.wasp.config;

import java.io.Serializable;

public class SecurityModuleConfig implements Serializable {
    private final PStoreInitParams pstoreInitParams = new PStoreInitParams();

    public PStoreInitParams getPStoreInitParams() {
        return pstoreInitParams;
    }

    public static class PropertySerializer implements Serializable {
        private String serializerName;
        private String providerClass;
        private Property[] properties = new Property[0];

        public String getSerializerName() {
            return serializerName;
        }

        public void setSerializerName(String serializerName) {
            this.serializerName = serializerName;
        }

        public String getProviderClass() {
            return providerClass;
        }

        public void setProviderClass(String providerClass) {
            this.providerClass = providerClass;
        }

        public Property[] getProperties() {
            return properties;
        }

        public void setProperties(Property[] properties) {
            this.properties = properties;
        }

        public Property newProperty() {
            return new Property();
        }
    }

    public static class PStoreInitParams implements Serializable {
        private Property[] properties = new Property[0];
        private PropertySerializer[] propertySerializers = new PropertySerializer[0];

        public Property[] getProperties() {
            return properties;
        }

        public void setProperties(Property[] properties) {
            this.properties = properties;
        }

        public PropertySerializer[] getPropertySerializers() {
            return propertySerializers;
        }

        public void setPropertySerializers(PropertySerializer[] propertySerializers) {
            this.propertySerializers = propertySerializers;
        }

        public Property newProperty() {
            return new Property();
        }

        public PropertySerializer newPropertySerializer() {
            return new PropertySerializer();
        }
    }
}
