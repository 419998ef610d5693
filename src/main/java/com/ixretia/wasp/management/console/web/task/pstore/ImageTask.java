package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.security.pstore.ext.ImageProperty;
import com.ixretia.web.Context;
import com.ixretia.web.Task;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Download;
import com.ixretia.web.webbean.Page;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Output the image to display on some console web page.
 */

public class ImageTask implements Task {

    /**
     * Attribute containing an image
     */
    public static final String ATTRIB_IMAGE = "image";
    
    /**
     * Method generates output from some task.
     * @param context Context in which the task is processed.
     * @param page Page to fill.
     * @throws WebException if no image is stored in the session.
     */
    public void process(Context context, Page page) throws WebException {


        Object obj = context.getHttpSession().getAttribute(ATTRIB_IMAGE);

        // The instanceof test alone already rejects null; either case means nothing can be served.
        if (obj == null || !(obj instanceof ImageProperty)) {
            // No image in session
            throw new WebException();
        }

        // Switch the output to raw download mode
        context.setLAF(1);

        // Create new download bean
        page.clear();
        // Anything already on the page is cleared first so the download is the only output of the
        // response.
        Download download = new Download(context);
        download.setFileName("image.jpg");
        // The file name and content type below are fixed, whatever format the stored image bytes
        // really have.
        download.setContentType("image/jpeg");

        page.addWebBean(download);

        // At the end, initialize bean. The next parameter will be stream.
        InputStream inputStream = new ByteArrayInputStream(((ImageProperty)obj).getImage());
        download.initialize(context, inputStream);
    }
}
