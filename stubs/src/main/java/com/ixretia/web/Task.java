// Stand-in for the web-bean framework's task contract: a task builds a page for one request.
package com.ixretia.web;

import com.ixretia.web.webbean.Page;

public interface Task {
    void process(Context context, Page page) throws WebException;
}
