package com.lorsalin.takingtaxi.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the gallery or the camera for a picture; the result comes back to the activity's
 * onActivityResult under the given request code.
 */
public class ImageUtil {
    /** Opens the gallery to pick one picture. */
    public static void selectPicFromLocal(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the camera; the photo is written to &lt;external storage&gt;/dache/&lt;imgName&gt;, handed
     * over as a content URI of the manifest's FileProvider.
     */
    public static void selectPicFromCamera(Activity activity, String imgName, int requestCode) {
        File dir = new File(Environment.getExternalStorageDirectory(), "dache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, imgName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
