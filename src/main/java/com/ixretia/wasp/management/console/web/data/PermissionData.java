/*
 * Copies type, name and actions from another WrappedPermission, adding a public newType field.
 */
package com.ixretia.wasp.management.console.web.data;

public class PermissionData extends WrappedPermission {
	
	public PermissionData() { }
	
	public PermissionData( WrappedPermission p) {
		super(p.getType(),p.getName(),p.getActions());
	}
	
	public String newType;
	
}
