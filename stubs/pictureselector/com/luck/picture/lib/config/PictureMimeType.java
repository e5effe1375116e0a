// Stand-in for PictureSelector v2's PictureMimeType (that library is only served on another
// registry): the "images" media kind, which the stand-in picker maps to the MIME type image/*.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
