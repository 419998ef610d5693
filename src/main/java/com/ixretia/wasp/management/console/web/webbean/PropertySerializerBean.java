/*
 * Renders the editing form for one property serializer of the security module configuration: its
 * name, its provider class, and a list of name/value properties with per-row remove buttons. It
 * also adds buttons to add a property or serializer and to remove the whole serializer. The
 * serializer must be set with setPropertySerializer before initialization, because the action
 * buttons carry its name and the fields are bound to it rather than to the object passed in.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.idoox.wasp.config.SecurityModuleConfig;
import com.ixretia.wasp.management.console.web.task.preferences.PStoreInitParams;
import com.ixretia.web.Context;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.GroupList;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.Input;
import com.ixretia.web.webbean.WebBeanImpl;

public class PropertySerializerBean extends WebBeanImpl {

    /**
     * Serializer shown by this bean and the data source for all child fields.
     */
    SecurityModuleConfig.PropertySerializer serializer;

    public static final String ACTION_DELETE_SER_PROPERTY = "ACTION_DELETE_SER_PROPERTY";

    public static final String ACTION_ADD_SER_PROPERTY = "ACTION_ADD_SER_PROPERTY";

    public PropertySerializerBean(Context context) {
        super(context);
    }

    public void setPropertySerializer(
            SecurityModuleConfig.PropertySerializer serializer) {
        this.serializer = serializer;
    }

    protected void initializeBean(Context context, Object object)
            throws InitializationException {
        // Children are cleared first so that repeated initialization rebuilds the form instead of
        // appending a second copy.
        super.childList.clear();
        Group serializerGroup = new Group(context);
        addWebBean(serializerGroup);
        serializerGroup.setName("serializerGroup");
        serializerGroup.setCaption("Property Serializer Params");

        Input serializerNameI = new Input(context);
        serializerNameI.setName("serializerName");
        serializerNameI.setPropertyName("serializerName");
        serializerNameI.setCaption("Serializer Name");
        serializerGroup.addWebBean(serializerNameI);

        Input providerClassI = new Input(context);
        providerClassI.setName("providerClass");
        providerClassI.setPropertyName("providerClass");
        providerClassI.setCaption("Provider Class");
        serializerGroup.addWebBean(providerClassI);

        // One row per serializer property; the name and value inputs bind to each property's name
        // and value.
        GroupList properties = new GroupList(context);
        properties.setName("properties");
        properties.setPropertyName("properties");
        serializerGroup.addWebBean(properties);

        Input pname = new Input(context);
        pname.setCaption("Property");
        pname.setPropertyName("name");
        pname.setName("name");
        properties.addPaternWebBean(pname);

        Input value = new Input(context);
        value.setCaption("Value");
        value.setPropertyName("value");
        value.setName("value");
        properties.addPaternWebBean(value);

        // Removes one property: the row's name is sent as propertyName and the serializer's name
        // as serializerName, so the handler receives both.
        Control del = new Control(context);
        del.setName("del");
        del.setActionName(ACTION_DELETE_SER_PROPERTY);
        del.addPropertyParameter("propertyName", "name");
        del.addParameter("serializerName", serializer.getSerializerName());
        del.setCaption("Remove");
        del.setLabel("PROP_Remove");
        properties.addPaternWebBean(del);

        Control add = new Control(context);
        add.setActionName(ACTION_ADD_SER_PROPERTY);
        // With no serializer name yet, the button is labeled for adding a serializer; with a name,
        // it is labeled for adding a property.
        if ((serializer == null) || (serializer.getSerializerName() == null)
                || (serializer.getSerializerName().length() == 0)) {
            add.setLabel("PROP_Add_serializer");
        } else {
            add.setLabel("PROP_Add_property");
        }
        add.addParameter("serializerName", serializer.getSerializerName());
        add.setName("addPropertyButton");
        // Both the provider class and serializer name inputs must be filled on the client before
        // the add action is posted.
        add.addJavaScriptChecker(providerClassI, "required");
        add.addJavaScriptChecker(serializerNameI, "required");
        serializerGroup.addWebBean(add);

        Control removeSerializer = new Control(context);
        removeSerializer.setActionName(PStoreInitParams.ACTION_DELETE_SERIALIZER);
        removeSerializer.setLabel("PROP_Remove_Serializer");
        removeSerializer
                .addParameter("serializerName", serializer.getSerializerName());
        removeSerializer.setName("removeSerializer");
        serializerGroup.addWebBean(removeSerializer);

        // Binding to the serializer, not to the given object, resolves serializerName,
        // providerClass and properties against the serializer itself.
        super.initializeBean(context, serializer);
    }
}
