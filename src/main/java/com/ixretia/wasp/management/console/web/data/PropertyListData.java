/*
 * Turns a map into an array of name/value pairs for display, replacing values of some known keys
 * with masked or shortened text.
 */
package com.ixretia.wasp.management.console.web.data;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public  class  PropertyListData implements Serializable {
	
	public PropertyPair properties[] = null;
	
	
	
	public PropertyPair[] getProperties()
	{return properties;}
	
	public void setProperties( PropertyPair[] attr)
	{properties=attr;}
	
	public void createList(Map list) {
		// A null map leaves properties unchanged.
		if ((list != null) ) {
			Vector v = new Vector();
			for( Iterator i = list.keySet().iterator(); i.hasNext(); ) {
				String name = i.next().toString();
				v.addElement(new PropertyPair(name,list.get(name)));
			}
			// An empty map also leaves properties as it was, null unless set before.
			if (v.size()>0) {
				properties = new PropertyPair[v.size()];
				for( int i=0; i<properties.length; i++) {
					properties[i]=(PropertyPair)v.elementAt(i);
				}
			}
		}
	}
	
	
	/**
	 * Inner non-static class, so each pair keeps a reference to its enclosing list.
	 */
	public class   PropertyPair implements Serializable {
		public String name;
		public Object value;
		
		public PropertyPair(String n, Object o) {
			name=n;
			
			if ("password".equals(name))
				//if "name" is password - the value is masked
				value="*****";
			else if ("X509Certificate".equals(name) && o != null && o instanceof X509Certificate) {
				//display only the subject name from the certificate.
				value = (((X509Certificate)o).getSubjectDN().getName());
			}
			else if ("X509CertificateChain".equals(name) && o != null && o instanceof X509Certificate[]) {
				X509Certificate[] chain = (X509Certificate[])o;
				if (chain.length > 0) {
					// Shows only the first subject, e.g. "[CN=a, ...]".
					value = "[" + chain[0].getSubjectDN().getName() + ", ...]";
				}
				else {
					value = "Invalid Certificate Chain";
				}
			}
			else if ("image".equals(name)) {
				value = "ITM_Image";
			}
			else {
				// Also reached when the key is X509Certificate or X509CertificateChain but the
				// value has another type, so the raw value is kept.
				value = o;
			}
		}
		
		public String getName() {return name;}
		public Object getValue() {return value;}
	}
}
