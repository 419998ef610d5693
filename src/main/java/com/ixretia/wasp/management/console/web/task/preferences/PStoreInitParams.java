/*
 * Serves a console page for editing the PStore init parameters of the current server's security
 * module config: its name/value properties and its list of property serializers, each with its own
 * properties. The config and its PStore params are kept in the HTTP session, so edits from add and
 * delete actions build up across requests until a save hands the whole config back to the admin
 * service. Each request rebuilds the page beans, binds the form to the params, applies the action
 * named by the "action" request parameter, then binds the form again to show the result. New blank
 * rows go at the front of a list, and entries without a name are dropped from the list being
 * extended and on save.
 */
package com.ixretia.wasp.management.console.web.task.preferences;

import com.idoox.wasp.config.Property;
import com.idoox.wasp.config.SecurityModuleConfig;
import com.ixretia.wasp.management.console.web.task.Message;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.util.DomainManager;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.wasp.management.console.web.webbean.PropertySerializerBean;
import com.ixretia.wasp.management.console.web.webbean.PropertySerializerListBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.GroupList;
import com.ixretia.web.webbean.Input;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixretia.wasp.mgmt.AdminService;

/**
 * PStore initialization parameters preferences
 *
 */
public class PStoreInitParams extends SecureDomainConsoleTask {

    public static String ID = "preferences.PStoreInitParams";

    /**
     * Session attribute keys. The two objects are stored and reloaded together, and nothing here
     * removes them after a save, so a later visit in the same session keeps editing the stored
     * copies.
     */
    public static final String PSTORE_INIT_PARAMS_OBJECT = "PSTORE_INIT_PARAMS_OBJECT";
    public static final String SECURITY_PREFS_OBJECT = "SECURITY_PREFS";

    /**
     * Action names carried by the page controls and compared with the "action" request parameter.
     */
    public static final String ACTION_DELETE_PROPERTY = "ACTION_DELETE_PROPERTY";
    public static final String ACTION_ADD_PROPERTY = "ACTION_ADD_PROPERTY";
    public static final String ACTION_SAVE = "ACTION_SAVE";
    public static final String ACTION_ADD_SERIALIZER = " ACTION_ADD_SERIALIZER";
    public static final String ACTION_DELETE_SERIALIZER = "ACTION_DELETE_SERIALIZER";

    public void processPage() throws WebException {
        // The left security menu is added before anything can fail, so it also appears on the
        // error pages returned below.
        Security.initializeLeftMenu(context, container.getLeftGroup());
        AdminService adminService = null;
        try {
            // The secure flag for the API lookup comes from the DomainManager's current server.
            // Any exception is shown in an ErrorBean, the form is bound to nothing, and the method
            // returns before any page beans are built.
            adminService = (AdminService) dm.getCurrentServer().
                    getApi(AdminService.class, DomainManager.getInstance(context).getCurrentServer().isSecure());
        } catch (Exception e) {
            ErrorBean error = new ErrorBean(context);
            error.setException(e);
            context.resetIdGenerator();
            container.getMainGroup().addWebBean(error);
            form.initialize(context, null);
            return;
        }

        // This is null when no action is sent, for example on a first visit. In that case no
        // branch below runs and the page only shows the bound params.
        String action = request.getParameter("action");

        SecurityModuleConfig.PStoreInitParams pstoreParams =
                (SecurityModuleConfig.PStoreInitParams) httpSession.getAttribute(PSTORE_INIT_PARAMS_OBJECT);
        Object securityPrefs = httpSession.getAttribute(SECURITY_PREFS_OBJECT);

        // When the session holds none yet, the security module config is taken from the admin
        // service and kept in the session together with its PStore init params.
        if (securityPrefs == null || pstoreParams == null) {
            // A missing value for either attribute reloads both, so a session that holds only one
            // of them is replaced instead of being mixed with a fresh config.
            securityPrefs = adminService.getSecurityModuleConfig();
            pstoreParams = ((SecurityModuleConfig) securityPrefs).getPStoreInitParams();
            httpSession.setAttribute(SECURITY_PREFS_OBJECT, securityPrefs);
            // A config without PStore init params ends the request with an error. Every action
            // branch below would otherwise dereference pstoreParams.
            if (pstoreParams == null) {

                ErrorBean error = new ErrorBean(context);
                error.setErrorMessage("Access pstoreParams is NULL!");
                context.resetIdGenerator();
                container.getMainGroup().addWebBean(error);
                form.initialize(context, null);
                return;
            }
            httpSession.setAttribute(PSTORE_INIT_PARAMS_OBJECT, pstoreParams);

        }
        Group main = container.getMainGroup();

        // Shows the params' propertySerializers. The serializer-property actions handled below
        // pick the serializer to change by the "serializerName" request parameter.
        PropertySerializerListBean serlist = new PropertySerializerListBean(context);
        serlist.setPropertyName("propertySerializers");
        main.addWebBean(serlist);

        // The pattern beans added next describe each row of the params' properties list: name,
        // value and a Remove control.
        GroupList properties = new GroupList(context);
        properties.setName("properties");
        properties.setCaption("Properties");
        properties.setPropertyName("properties");
        main.addWebBean(properties);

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

        Control del = new Control(context);
        del.setName("del");
        del.setActionName(ACTION_DELETE_PROPERTY);
        // Passes the row's name as the "name" request parameter. The delete-property branch reads
        // that parameter to choose which entries to drop.
        del.addPropertyParameter("name", "name");
        del.setCaption("Remove");
        del.setLabel("PROP_Remove");
        properties.addPaternWebBean(del);

        Control add = new Control(context);
        add.setActionName(ACTION_ADD_PROPERTY);
        add.setLabel("PROP_Add_property");
        add.setName("addPropertyButton");
        main.addWebBean(add);

        Control addSerializer = new Control(context);
        addSerializer.setActionName(ACTION_ADD_SERIALIZER);
        addSerializer.setLabel("PROP_Add_serializer");
        addSerializer.setName("addSerializer");
        main.addWebBean(addSerializer);

        Control save = new Control(context);
        save.setActionName(ACTION_SAVE);
        save.setLabel("PROP_Save_settings");
        save.setName("save");
        main.addWebBean(save);

        // The form is bound before any action runs. Every branch below binds it again after
        // changing the arrays, so the page reflects the edit.
        form.initialize(context, pstoreParams);


        if (PropertySerializerBean.ACTION_ADD_SER_PROPERTY.equals(action)) {
            form.parse(context);
            String serializerName = request.getParameter("serializerName");

            // Only the first serializer whose name equals serializerName is changed. With no match
            // the params stay as they are, and only the form is bound again.
            SecurityModuleConfig.PropertySerializer[] tmpSerializers = pstoreParams.getPropertySerializers();

            SecurityModuleConfig.PropertySerializer serializer = null;

            for (int i = 0; i < tmpSerializers.length; i++) {
                SecurityModuleConfig.PropertySerializer ser = tmpSerializers[i];
                if (ser.getSerializerName() != null && ser.getSerializerName().equals(serializerName)) {
                    serializer = ser;
                    break;
                }
            }
            if (serializer != null) {
                Property[] newlist;
                if (serializer.getProperties() != null) {
                    Property[] list = serializer.getProperties();
                    List newList = new ArrayList();

                    for (int i = 0; i < list.length; i++) {
                        Property property = list[i];
                        // Unnamed rows are dropped first, so only the blank row created below
                        // stays unnamed. For example, names a, empty, b become a, b and then
                        // blank, a, b.
                        if (property.getName() != null && !property.getName().equals("")) {
                            newList.add(property);
                        }
                    }

                    serializer.setProperties((Property[]) newList.toArray(new Property[0]));

                    // Index 0 is kept free for the new blank row, and the kept properties move up
                    // one place.
                    newlist = new Property[serializer.getProperties().length + 1];
                    System.arraycopy(serializer.getProperties(), 0,
                            newlist, 1, serializer.getProperties().length);
                } else {
                    // A serializer with no property array gets a list that holds only the blank
                    // row.
                    newlist = new Property[1];
                }

                newlist[0] = serializer.newProperty();
                newlist[0].setName("");
                newlist[0].setValue("");
                serializer.setProperties(newlist);
            }

            form.initialize(context, pstoreParams);
        }

        // This branch does not parse the form first, so values typed on the page since the last
        // parse are not applied to the params here.
        if (PropertySerializerBean.ACTION_DELETE_SER_PROPERTY.equals(action)) {
            String serializerName = request.getParameter("serializerName");
            String propertyName = request.getParameter("propertyName");

            SecurityModuleConfig.PropertySerializer[] tmpSerializers = pstoreParams.getPropertySerializers();

            SecurityModuleConfig.PropertySerializer serializer = null;

            for (int i = 0; i < tmpSerializers.length; i++) {
                SecurityModuleConfig.PropertySerializer ser = tmpSerializers[i];
                if (ser.getSerializerName() != null && ser.getSerializerName().equals(serializerName)) {
                    serializer = ser;
                    break;
                }
            }

            Property[] list = serializer.getProperties();
            List newList = new ArrayList();

            for (int i = 0; i < list.length; i++) {
                Property property = list[i];
                // Every property with the requested name is dropped, duplicates included, and so
                // is any property whose name is null.
                if (property.getName() != null && !property.getName().equals(propertyName)) {
                    newList.add(property);
                }
            }

            serializer.setProperties((Property[]) newList.toArray(new Property[0]));

            form.initialize(context, pstoreParams);
        }

        if (ACTION_ADD_SERIALIZER.equals(action)) {
            form.parse(context);

            SecurityModuleConfig.PropertySerializer[] list = pstoreParams.getPropertySerializers();
            List newList = new ArrayList();

            // Serializers with a null or empty name are discarded before a blank one is put at
            // index 0, so repeated adds leave only one blank entry. For example, x and an empty
            // entry become blank, x.
            for (int i = 0; i < list.length; i++) {
                SecurityModuleConfig.PropertySerializer property = list[i];
                if (property.getSerializerName() != null && !property.getSerializerName().equals("")) {
                    newList.add(property);
                }
            }

            pstoreParams.setPropertySerializers((SecurityModuleConfig.PropertySerializer[]) newList.toArray(new SecurityModuleConfig.PropertySerializer[0]));

            SecurityModuleConfig.PropertySerializer[] newlist = new SecurityModuleConfig.PropertySerializer[pstoreParams.getPropertySerializers().length + 1];
            System.arraycopy(pstoreParams.getPropertySerializers(), 0,
                    newlist, 1, pstoreParams.getPropertySerializers().length);

            newlist[0] = pstoreParams.newPropertySerializer();
            newlist[0].setSerializerName("");
            newlist[0].setProviderClass("");

            pstoreParams.setPropertySerializers(newlist);

            form.initialize(context, pstoreParams);
        }

        // This keeps a serializer only if its name is not null, is not empty, and differs from
        // serializerName. Blank entries are removed along with the match.
        if (ACTION_DELETE_SERIALIZER.equals(action)) {
            String name = request.getParameter("serializerName");

            SecurityModuleConfig.PropertySerializer[] list = pstoreParams.getPropertySerializers();
            List newList = new ArrayList();

            for (int i = 0; i < list.length; i++) {
                SecurityModuleConfig.PropertySerializer ser = list[i];
                if (ser.getSerializerName() != null && ser.getSerializerName().length() > 0
                        && !ser.getSerializerName().equals(name)) {
                    newList.add(ser);
                }
            }

            pstoreParams.setPropertySerializers((SecurityModuleConfig.PropertySerializer[]) newList.toArray(new SecurityModuleConfig.PropertySerializer[0]));

            form.initialize(context, pstoreParams);
        }

        if (ACTION_ADD_PROPERTY.equals(action)) {
            form.parse(context);
            // The same filter-then-prepend steps as for serializer properties, applied here to the
            // top-level properties.
            Property[] list = pstoreParams.getProperties();
            List newList = new ArrayList();

            for (int i = 0; i < list.length; i++) {
                Property property = list[i];
                if (property.getName() != null && !property.getName().equals("")) {
                    newList.add(property);
                }
            }

            pstoreParams.setProperties((Property[]) newList.toArray(new Property[0]));

            Property[] newlist = new Property[pstoreParams.getProperties().length + 1];
            System.arraycopy(pstoreParams.getProperties(), 0, newlist, 1, pstoreParams.getProperties().length);
            newlist[0] = pstoreParams.newProperty();
            newlist[0].setName("");
            newlist[0].setValue("");
            pstoreParams.setProperties(newlist);

            form.initialize(context, pstoreParams);
        }

        if (ACTION_DELETE_PROPERTY.equals(action)) {
            // If no name is sent, equals(null) is false for every name. Then only properties with
            // a null name are removed.
            String name = request.getParameter("name");
            Property[] list = pstoreParams.getProperties();
            List newList = new ArrayList();

            for (int i = 0; i < list.length; i++) {
                Property property = list[i];
                if (property.getName() != null && !property.getName().equals(name)) {
                    newList.add(property);
                }
            }

            pstoreParams.setProperties((Property[]) newList.toArray(new Property[0]));

            form.initialize(context, pstoreParams);
        }

        if (ACTION_SAVE.equals(action)) {
            // After parsing, rows still without a name count as unused. They are removed from the
            // properties, the serializers and the properties of each remaining serializer before
            // the config is handed back.
            form.parse(context);

            Property[] list = pstoreParams.getProperties();
            List newList = new ArrayList();

            for (int i = 0; i < list.length; i++) {
                Property property = list[i];
                if (property.getName() != null && !property.getName().equals("")) {
                    newList.add(property);
                }
            }

            pstoreParams.setProperties((Property[]) newList.toArray(new Property[0]));

            SecurityModuleConfig.PropertySerializer[] serializers = pstoreParams.getPropertySerializers();
            if (serializers != null) {
                newList = new ArrayList();

                for (int i = 0; i < serializers.length; i++) {
                    SecurityModuleConfig.PropertySerializer serializer = serializers[i];
                    if (serializer.getSerializerName() != null && !serializer.getSerializerName().equals("")) {
                        newList.add(serializer);
                    }
                }

                pstoreParams.setPropertySerializers((SecurityModuleConfig.PropertySerializer[]) newList.toArray(new SecurityModuleConfig.PropertySerializer[0]));
            }

            // The list is read again after filtering, so the property clean-up only walks the
            // serializers that were kept.
            serializers = pstoreParams.getPropertySerializers();

            if (serializers != null) {
                for (int i = 0; i < serializers.length; i++) {
                    SecurityModuleConfig.PropertySerializer serializer = serializers[i];
                    Property[] serializerProperties = serializer.getProperties();

                    List newSerializerPropList = new ArrayList();

                    // A serializer whose property array is null keeps it null.
                    if (serializerProperties != null) {
                        for (int j = 0; j < serializerProperties.length; j++) {
                            Property property = serializerProperties[j];
                            if (property.getName() != null && !property.getName().equals("")) {
                                newSerializerPropList.add(property);
                            }
                        }


                        serializer.setProperties((Property[]) newSerializerPropList.toArray(new Property[0]));
                    }
                }
            }

            // The config is handed back to the admin service, then the confirmation is dispatched
            // as a new Message task that gets the text through the "message" key. The form is bound
            // again before returning.
            adminService.setSecurityModuleConfig((SecurityModuleConfig) securityPrefs);
            Map map = new HashMap();
            map.put("message", "PStore Init Parameters was successfully saved.");
            context.getTaskDispatcher().callNewTask(Message.ID, context, context.getPage(), map);

            form.initialize(context, pstoreParams);
            return;
        }
    }    
}
