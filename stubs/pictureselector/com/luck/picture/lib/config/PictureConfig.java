// Stand-in for PictureSelector v2's PictureConfig (that library is only served on another
// registry): the selection mode and request code the app uses, as compile-time ints.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
