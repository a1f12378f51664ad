/*
 * Reports whether a MIME type names a video: true only for a non-null value beginning with
 * "video/".
 */
package com.cyvelia.widgetphotoframe.gallery;

public class MimeTypeUtils {

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
