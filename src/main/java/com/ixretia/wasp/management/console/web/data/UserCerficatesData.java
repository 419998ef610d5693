/*
 * Pairs an X.509 certificate with a flag telling whether it is trusted.
 */
package com.ixretia.wasp.management.console.web.data;

import java.security.cert.X509Certificate;

public class UserCerficatesData {

	public UserCerficatesData(X509Certificate c, boolean b) {
		certificate=c;
		trusted=b;
	}
	
	public X509Certificate certificate;
	public boolean         trusted;
}
