// Stand-in for the web-bean framework's upload input: the posted value is a file path, and parsing
// takes a temporary copy of that file.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class InputFile extends Input {
    private File file;

    public InputFile(Context context) {
        super(context);
    }

    public File getFile() {
        return file;
    }

    public void deleteFile() {
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    public void parseBean(Context context) throws ParseException {
        String path = context.getParams().getParameter(getId());
        if (path == null || path.length() == 0) {
            return;
        }
        try {
            file = File.createTempFile("upload", ".tmp");
            file.deleteOnExit();
            Files.copy(new File(path).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            setValue(path);
        } catch (IOException e) {
            file = null;
            throw new ParseException("Cannot upload " + path + ": " + e.getMessage());
        }
    }
}
