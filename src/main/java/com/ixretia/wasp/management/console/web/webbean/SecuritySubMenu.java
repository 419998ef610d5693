/*
 * Builds a security sub menu as a named group of controls, one for each "addControl" action in the
 * bean's configuration. Each control points at a task and carries a parameter naming itself as the
 * active control. On initialization the active name comes from the request parameter when present,
 * the group is rebuilt, and the control with that name is disabled. The active name is kept in the
 * global session through saveState and loadState.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.pstore.Keys;
import com.ixretia.wasp.management.console.web.task.pstore.Users;
import com.ixretia.web.Context;
import com.ixretia.web.config.WebBeanConfig;
import com.ixretia.web.config.WebBeanConfigurator;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.WebBean;
import com.ixretia.web.webbean.WebBeanImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This bean builds and controls security sub menu
 *
 */
public class SecuritySubMenu extends WebBeanImpl implements WebBean {
    private static Category cat = Category.getCategory(SecuritySubMenu.class.getName());
    private String activeControl;

    public static final String nSECURITY_SUBMENU = "SecuritySubMenu";
    public static final String cSECURITY_SUBMENU = "Security Menu";
    public static final String lUSER_STORE = "Database of Identities";
    public static final String lKEY_STORE = "Key Store";
    public static final String lSECURITY = "Security";

    public static final String nUSER_STORE = "UserStore";
    public static final String nKEY_STORE = "KeyStore";
    public static final String nSECURITY_PROVIDERS = "Security";

    public static final String parACTIVE_CONTROL =
        "securitySubMenu.activeControl";
    public final static String tUSER_STORE = Users.ID;
    public final static String tKEY_STORE = Keys.ID;
    /**
     * Shared by all instances and keyed by bean name, holding the task id; the first registration
     * for a name wins and later ones are ignored.
     */
    public final static Map mapping = Collections.synchronizedMap(new HashMap());
    private WebBean menu;

    public SecuritySubMenu(Context context) {
        super(context);
        setParseAble(true);
    }

    /**
     * Requires menu to exist already, because each control is added to it; initializeBean creates
     * the group before calling this. An addControl action that lacks beanName, taskId or label
     * throws, since toString is called on the map values directly.
     */
    public void initWebBeanFromConfig() {
        WebBeanConfig.WebBean wb = getWebBeanConfig();
        if (wb == null)
            return;
        WebBeanConfig.Action[] actions = wb.getAction();
        if (actions == null)
            return;
        for (int i = 0; i < actions.length; i++) {
            WebBeanConfig.Action action = actions[i];
            if (action.getType().equals("addControl")) {
                Map map = WebBeanConfigurator.getWebBeanActionProperties(action);
                Control control = new Control(context);
                String beanName = map.get("beanName").toString();
                String taskId = map.get("taskId").toString();
                control.setName(beanName);
                control.setTargetTaskId(taskId);
                control.setLabel(map.get("label").toString());
                control.setTargetDepth(1);
                // Runs after setName so the comparison with activeControl sees the bean name.
                prepareControl(control);
                control.addParameter(parACTIVE_CONTROL, control.getName());
                menu.addWebBean(control);
                synchronized (mapping) {
                    if (mapping.get(beanName) == null)
                        mapping.put(beanName, taskId);
                }
            }
        }
    }

    protected void initializeBean(Context context, Object object)
        throws InitializationException {
        // Clearing the children first keeps a repeated initialization from adding a second menu
        // group.
        super.childList.clear();
        String aC = context.getParams().getParameter(parACTIVE_CONTROL);
        // With no parameter in the request, the value set earlier, for example by loadState, is
        // kept.
        if (aC != null) {
            activeControl = aC;
        }

        menu = new Group(context);
        menu.setName(nSECURITY_SUBMENU);
        menu.setCaption(cSECURITY_SUBMENU);
        addWebBean(menu);

        initWebBeanFromConfig();

        super.initializeBean(context, object);
    }

    public void saveState() {
        context.getGlobalSession().putValue(parACTIVE_CONTROL, activeControl);
        super.saveState();
    }

    public void loadState() {
        activeControl =
                (String) context.getGlobalSession().getValue(parACTIVE_CONTROL);
        super.loadState();
    }

    /**
     * Disables the control if it is the active one.
     *
     * @param objControl Control
     */
    private void prepareControl(Control objControl) {
        if (objControl != null) {

            // equals is called on the control's name, so a null activeControl disables nothing.
            if ((objControl.getName() != null) &&
                    (objControl.getName().equals(activeControl)))
                objControl.setDisabled(true);
        }
    }



    public String getActiveControl() {
        return activeControl;
    }

    public void setActiveControl(String iControlString) {
        activeControl = iControlString;
        // If the group or a control with the given name is not found, only the name is stored.
        // Controls disabled earlier are not re-enabled here.
        Group m = (Group)getChildByName(nSECURITY_SUBMENU);
        if (m == null)
             return;
        Control control = (Control) m.getChildByName(activeControl);
        if (control == null)
            return;
        control.setDisabled(true);
    }
}
