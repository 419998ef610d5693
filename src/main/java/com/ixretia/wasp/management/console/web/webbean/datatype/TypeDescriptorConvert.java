package com.ixretia.wasp.management.console.web.webbean.datatype;

import com.ixretia.wasp.dd.DescriptorConverter;
import com.ixretia.web.webbean.datatype.DataType;

/**
 * Shows a permission's name decoded: the name part of an encoded descriptor name, or a plain name
 * as it is.
 */
public class TypeDescriptorConvert extends DataType {

    public String objectToWeb(Object object) {
        if (object == null) {
            return super.objectToWeb(null);
        }
        DescriptorConverter.NameHolder holder = new DescriptorConverter.NameHolder();
        // decodeName fills the holder, and only its name part is shown.
        DescriptorConverter.decodeName(object.toString(), holder);
        return holder.name;
    }
}
