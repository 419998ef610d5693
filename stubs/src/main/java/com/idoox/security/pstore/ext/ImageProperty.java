// Stand-in for the managed server's PStore image property value: the image's bytes.
package com.idoox.security.pstore.ext;

import java.io.Serializable;

public class ImageProperty implements Serializable {
    private final byte[] image;

    public ImageProperty(byte[] image) {
        this.image = image.clone();
    }

    public byte[] getImage() {
        return image.clone();
    }
}
