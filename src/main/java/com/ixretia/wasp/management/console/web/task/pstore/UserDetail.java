/*
 * Shows a user's stored properties from the PStore and lets the operator delete one, or open tasks
 * that view, edit or add a property. processPage takes userID from the request or the session and
 * builds a UserStoreProxy over the current server's PStoreService. It runs any pending delete and
 * lays out the user id and a property list with detail, edit and delete controls, plus back and
 * add controls. Finally it loads the user's properties into a PropertyListData that initializes
 * the form. Failing to reach the service or to read the properties ends the page with an error
 * bean.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.data.PropertyListData;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.GroupList;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.Map;

import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.admin.security.UserStoreProxy;

public class UserDetail extends SecureDomainConsoleTask {

	protected static Category cat = Category.getCategory(UserDetail.class.getName());

	public static String ID = "pstore.UserDetail";

	/**
	 * Private because only this page's own delete buttons send it back here.
	 */
	private static final String ACTION_DELETEPROPERTY = "ActionUserDetailDeleteProperty";

	public static final String PARAM_PROPERTYNAME = "propertyName";

	/**
	 * The detail control sends this as "yes"; the edit control omits it, which is the only
	 * difference between the two controls.
	 */
	public static final String PARAM_DISPLAYONLY = "displayOnly";
	public static final String PARAM_VALUE_YES = "yes";
	public static final String PARAM_VALUE_NO = "no";

	public void processPage() throws WebException {
		String userID = request.getParameter("userID");
		// The session copy is updated only when the request carries userID, so a missing parameter
		// never overwrites the stored id; userID is still null when neither source has one.
		if (userID == null) {
			userID = (String) localSession.getValue("userID");
		} else {
			localSession.putValue("userID", userID);
		}
		String action = request.getParameter("action");

		Group mainGroup = container.getMainGroup();
		Users.addPStoreMenu(context, container.getLeftGroup());

		PStoreService sservice = null;
		UserStoreProxy userStore = null;

		try {
			sservice = (PStoreService) dm.getCurrentServer().getApi(PStoreService.class);
			userStore = new UserStoreProxy(sservice);
		} catch (Exception e) {
			ErrorBean errorBean = new ErrorBean(context);
			errorBean.setException(e);
			container.getMainGroup().addWebBean(errorBean);
			form.initialize(context, null);
			return;
		}

		// Without a PStore service the page hands over to the PStore password task.
		if (sservice == null) {
			context.getTaskDispatcher()
					.callNewTask(PStorePassword.ID, context, context.getPage(), null);
			return;
		}

		// The delete runs before the properties are read, so the list shown already lacks the
		// removed property; a failed delete adds an error bean, but the page still renders.
		if (ACTION_DELETEPROPERTY.equals(action)) {
			try {
				userStore.removeUserProperty(userID,
						request.getParameter(PARAM_PROPERTYNAME));
			} catch (Exception e) {
				ErrorBean errorBean = new ErrorBean(context);
				errorBean.setException(e);
				container.getMainGroup().addWebBean(errorBean);
			}
		}

		WebBeanValue value = new WebBeanValue(context);
		value.setName("userName");
		value.setCaption("ITM_UserID");
		value.setValue(userID);
		mainGroup.addWebBean(value);

		GroupList propertyGroupList = new GroupList(context);
		propertyGroupList.setName("propertiesGroupList");
		propertyGroupList.setCaption("ITM_Properties");
		propertyGroupList.setPropertyName("properties");
		mainGroup.addWebBean(propertyGroupList);

		value = new WebBeanValue(context);
		value.setName("propertyName");
		value.setCaption("ITM_PropertyName");
		value.setPropertyName("name");
		// These beans take their values through setPropertyName rather than setValue, keyed to
		// each listed property's name and value.
		propertyGroupList.addPaternWebBean(value);

		value = new WebBeanValue(context);
		value.setName("propertyValue");
		value.setCaption("ITM_PropertyValue");
		value.setPropertyName("value");
		propertyGroupList.addPaternWebBean(value);

		Control control = new Control(context);
		control.setName("detailProperty");
		control.setLabel("ITM_Detail");
		// The row's name property is sent as propertyName next to a fixed userID, so each button
		// addresses one property of this user.
		control.addPropertyParameter("propertyName", "name");
		control.addParameter("userID", userID);
		control.addParameter("displayOnly", "yes");
		control.setTargetTaskId(AddPropertyValue.ID);
		propertyGroupList.addPaternWebBean(control);

		control = new Control(context);
		control.setName("editProperty");
		control.setLabel("ITM_Edit");
		control.addPropertyParameter("propertyName", "name");
		control.addParameter("userID", userID);
		control.setTargetTaskId(AddPropertyValue.ID);
		propertyGroupList.addPaternWebBean(control);

		control = new Control(context);
		control.setName("deleteProperty");
		control.setLabel("ITM_Delete");
		control.setActionName(ACTION_DELETEPROPERTY);
		control.addPropertyParameter("propertyName", "name");
		control.addParameter("userID", userID);
		propertyGroupList.addPaternWebBean(control);

		control = new Control(context);
		control.setName("cancel");
		control.setLabel("ITM_Back");
		// One level below the current session stack depth returns to the task that opened this
		// page.
		control.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
		mainGroup.addWebBean(control);

		control = new Control(context);
		control.setName("addProperty");
		control.setLabel("ITM_PropertyAdd");
		control.addParameter("userID", userID);
		control.setTargetTaskId(AddPropertyName.ID);
		mainGroup.addWebBean(control);

		PropertyListData data = new PropertyListData();
		// With no userID the list stays empty and the form renders with no property rows; a read
		// failure instead ends the page with an error bean and no data.
		if (userID != null) {
			try {
				Map map = userStore.getUserProperties(userID);
				data.createList(map);
			} catch (Exception e) {
				ErrorBean errorBean = new ErrorBean(context);
				errorBean.setException(e);
				container.getMainGroup().addWebBean(errorBean);
				form.initialize(context, null);
				return;
			}
		}

		form.initialize(context, data);
	}
}
