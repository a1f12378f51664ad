// Stands in for the edmodo image cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper, not served):
// hands the calls on to the served fork's view, com.canhub.cropper.CropImageView, which is final and so held, not extended.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {

    private final com.canhub.cropper.CropImageView view;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new com.canhub.cropper.CropImageView(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        view.setMultiTouchEnabled(multiTouchEnabled);
    }

    public void setImageUriAsync(Uri uri) {
        view.setImageUriAsync(uri);
    }

    public void rotateImage(int degrees) {
        view.rotateImage(degrees);
    }

    public Bitmap getCroppedImage() {
        return view.getCroppedImage();
    }
}
