// Stand-in for PictureSelector v2's LocalMedia (that library is only served on another registry):
// one picked item; its path is a file path for a file:// Uri, else the Uri's string (content://...).
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
