// Stand-in for the web-bean framework's download: holds the bytes of the stream it is initialized
// with, which the text console writes to a file.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

import java.io.IOException;
import java.io.InputStream;

public class Download extends WebBeanImpl {
    private String fileName;
    private String contentType;
    private byte[] data = new byte[0];

    public Download(Context context) {
        super(context);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public byte[] getData() {
        return data;
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        try {
            data = ((InputStream) object).readAllBytes();
        } catch (IOException e) {
            throw new InitializationException(e);
        }
    }

    protected String describe() {
        return super.describe() + " " + fileName + " (" + contentType + ", " + data.length + " bytes)";
    }
}
