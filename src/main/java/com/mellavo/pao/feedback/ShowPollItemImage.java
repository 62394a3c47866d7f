/*
 * Shows a poll option's image in a full-screen, zoomable dialog, loaded through the app's image
 * cache with a default drawable.
 */
package com.mellavo.pao.feedback;

import android.app.Dialog;

import com.mellavo.pao.R;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.util.AppUtils;

import uk.co.senab.photoview.PhotoView;

/**
 * A poll option's image, full screen and zoomable. Back closes it.
 */
public class ShowPollItemImage {

  public static void show(FirebaseActivity activity, String imageUrl) {
    PhotoView photoView = new PhotoView(activity);
    photoView.setZoomable(true);
    AppUtils.applyImageCache(activity, imageUrl, photoView, R.drawable.ic_image_default, false, null);

    // This theme gives the dialog the whole screen with no title bar, so the image is its only
    // content.
    Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    dialog.setContentView(photoView);
    dialog.show();
  }
}
