/*
 * Builds a console page that lists the attribute names a user store supports and lets the
 * administrator pick one for a user. processPage keeps the user ID in the local session, obtains
 * the PStoreService from the current server and wraps it in a UserStoreProxy. It then lays out a
 * repeating row pattern and a back control, and fills the form with the names returned by
 * getPropertyNames. A failure to reach the service or read the names shows an ErrorBean instead
 * and stops.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.GroupList;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.Iterator;
import java.util.Vector;

import org.idoox.security.pstore.BadPasswordException;
import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.admin.security.UserStoreProxy;

public class AddPropertyName extends SecureDomainConsoleTask {

	/* these Strings hold task id */
	public static String ID = "pstore.AddPropertyName";

	

    public void processPage() throws WebException {
		String userID    = request.getParameter("userID");
		
		// A request without userID, such as a return from a later task, reuses the ID remembered
		// in the session; a request that carries one stores it for those later requests.
		if (userID == null) {
			userID = (String)localSession.getValue("userID");
		} else {
			localSession.putValue("userID", userID);
		}
		
		Group mainGroup = container.getMainGroup();

		GroupList propertyGroupList = new GroupList(context);
		
		PStoreService sservice = null;

		/* add pstore menu */
		Users.addPStoreMenu (context, container.getLeftGroup ());

    	try {
			sservice = (PStoreService) dm.getCurrentServer().getApi(PStoreService.class);
    	} catch (Exception ex) {
           /* prepare error bean */
            ErrorBean error = new ErrorBean(context);
            error.setException(ex);
            container.getMainGroup().addWebBean (error);
            form.initialize(context, null);
            return;
		}
            
		UserStoreProxy userStore = new UserStoreProxy(sservice);
		
		/* if no user store is available redirect to provide the pstore password */
		if (sservice == null) {
			context.getTaskDispatcher().callNewTask(PStorePassword.ID, context, context.getPage(), null);                 
			return;                  
		}
			
		propertyGroupList.setName("property");
		propertyGroupList.setCaption("ITM_Property");
		// The same "." path is set on the list, the name input and the select control's
		// propertyName parameter.
		propertyGroupList.setPropertyName(".");
		mainGroup.addWebBean(propertyGroupList);
		
		WebBeanValue propertyNameInput = new WebBeanValue(context);
		propertyNameInput.setName("propertyName");
		propertyNameInput.setCaption("ITM_PropertyName");
		propertyNameInput.setPropertyName(".");
		propertyGroupList.addPaternWebBean(propertyNameInput);
		
		Control control = new Control(context);
		control.setName("addProperty");
		control.setLabel("ITM_Select");
		// Each row's select control passes the user ID and that row's property name on to
		// AddPropertyValue.
		control.addParameter("userID", userID);
		control.addPropertyParameter("propertyName", ".");
		control.setTargetTaskId(AddPropertyValue.ID);
		propertyGroupList.addPaternWebBean(control);       
		
		control = new Control(context);
		control.setName("cancel");
		control.setLabel("ITM_Back");
		/* set the targeted number of tasks for backward redirection */
		int stepBack = 1;
		// Going back one step from depth 3 targets depth 2, the task that opened this page.
		int targetDepth = context.getSessionStack().getCurrentDepth()-stepBack;
		control.setTargetDepth(targetDepth);
		control.addParameter("userID", userID);
		mainGroup.addWebBean(control);
		
		Object[] propertyArray = null;

		try {
			propertyArray = getPropertyNames(userStore);
		}
		catch(Exception ex) {
           /* prepare error bean */
            ErrorBean error = new ErrorBean(context);
            error.setException(ex);
            container.getMainGroup().addWebBean (error);
            form.initialize(context, null);
            return;
		}
						
		// The names array is the form data, one entry per supported attribute.
		form.initialize(context, propertyArray);     
    }

	/**
	 * Copies the iterator's items in order into an array; an empty iterator gives an empty array
	 * and an empty list.
	 */
	private Object[] getPropertyNames(UserStoreProxy userStore) throws BadPasswordException {		
		Iterator propertyValuesIterator = userStore.getSupportedAttributes();
		/* add to Vector as Object */
        Vector v = new Vector();
        while(propertyValuesIterator.hasNext()) {
            v.addElement(propertyValuesIterator.next());
        }
		return v.toArray();
		
	}

	protected static Category cat = Category.getCategory(AddPropertyName.class.getName());
}
