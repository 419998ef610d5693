package com.ixretia.wasp.management.console.web.webbean.datatype;

import com.ixretia.web.Context;

import org.ixretia.wasp.admin.ServiceEndpoint;

/**
 * Shows a service endpoint as the URL of its WSDL.
 */
public class TypeWsdlUrl extends TypeUrl {

    public TypeWsdlUrl(Context context) {
        super(context);
    }

    public String objectToWeb(Object object) {
        return object instanceof ServiceEndpoint ? super.objectToWeb(object) + "/wsdl" : super.objectToWeb(object);
    }
}
