/*
 * Reads an array of property serializers from the bound object through this bean's property name.
 * It turns the array into one PropertySerializerBean child per element, in array order, then hands
 * the object to the base initialization.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.idoox.wasp.config.SecurityModuleConfig;
import com.ixretia.web.Context;
import com.ixretia.web.util.PropertyAccessException;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.WebBeanImpl;

public class PropertySerializerListBean extends WebBeanImpl {

    SecurityModuleConfig.PropertySerializer[] serializers;

    public PropertySerializerListBean(Context context) {
        super(context);
    }

    protected void initializeBean(Context context, Object object)
            throws InitializationException {
        // Clearing children first keeps a re-initialization from duplicating the serializer beans.
        super.childList.clear();
        int i;
        try {
            serializers = (SecurityModuleConfig.PropertySerializer[]) context
                    .getReflectionHelper().readPropertyObject(object,
                            this.getPropertyName());
        } catch (PropertyAccessException pae) {
            throw new InitializationException(pae);
        }
        for (i = 0; i < serializers.length; i++) {
            SecurityModuleConfig.PropertySerializer propertySerializer = serializers[i];
            PropertySerializerBean propertySerializerBean = new PropertySerializerBean(
                    context);
            propertySerializerBean.setPropertySerializer(propertySerializer);
            addWebBean(propertySerializerBean);
        }
        super.initializeBean(context, object);
    }

    /**
     * Returns the array read during the last initialization, or null before the first one.
     */
    public SecurityModuleConfig.PropertySerializer[] getSerializers() {
        return serializers;
    }
}
