/*
 * Holds a java.security.Permission as its class name, target name and actions strings. The
 * three-argument constructor builds the permission through PermissionFactory at once, rethrowing
 * any failure unchecked. Setters change only the strings, not the stored permission, while
 * toPermission builds a new one on each call.
 */
package com.ixretia.wasp.management.console.web.data;

import com.idoox.debug.Category;
import com.ixretia.security.permutil.PermissionFactory;

import java.io.Serializable;
import java.security.Permission;

import org.idoox.util.RuntimeWrappedException;

public class WrappedPermission implements Serializable {

	private static final Category  cat = Category.getCategory("com.ixretia.wasp.admin.security.WrappedPermission");
	
	public WrappedPermission() { }
	
	/**
	 * Passes null actions.
	 */
	public WrappedPermission( String type, String name) { this(type,name,null); }
	
	public WrappedPermission( String type, String name, String actions) { 
		this.type = type;
		this.name = name;
		this.actions = actions;
		this.permission = toPermission();
	}
	
	/**
	 * Keeps the given permission and takes the type from its runtime class name.
	 */
	public WrappedPermission( Permission permission) {
		this.type = permission.getClass().getName();
		this.name = permission.getName();
		this.actions = permission.getActions();
		this.permission = permission;
	}
	
	public Permission toPermission() {
		try {
			return PermissionFactory.createPermission(type,name,actions);
		} catch (Exception e) {
			throw new RuntimeWrappedException("Unable to construct permission.",e);
		}
	}
	
	public String getType() { return type; }
	public void   setType(String type) { this.type=type; }
	public String getName() { return name; } 
	public void   setName(String name) { this.name=name; }
	public String getActions() { return actions; } 
	public void   setActions(String actions) { this.actions=actions; }
	
	public String toString() { return "WPerm:"+type+","+name+":"+actions+";"; }
	
	/**
	 * Hashes on name alone, which stays consistent with equals because equal objects share a name.
	 */
	public int hashCode() { return name == null ? 0 : name.hashCode(); }
	
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
        if (!(obj instanceof WrappedPermission)) { return false; }
        WrappedPermission that = (WrappedPermission)obj;
		// Each field compares null-safely, so two null values count as equal.
		if ( (actions != null ? !actions.equals(that.actions) : that.actions != null) ) { return false; }
		if ( (name != null ? !name.equals(that.name) : that.name != null) ) { return false; }
		if ( (type != null ? !type.equals(that.type) : that.type != null) ) { return false; }
		return true;
	}
	
	String type, name, actions;
	Permission permission;
}
