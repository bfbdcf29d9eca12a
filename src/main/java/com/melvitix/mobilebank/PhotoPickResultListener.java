/*
 * Result listener for the photo picker. A chosen path is passed as the photoPath extra to
 * ClipPictureActivity, which is started for result with code 20141104. onActivityResult only shows
 * a long toast saying the image could not be opened, whatever codes it receives.
 */
package com.melvitix.mobilebank;

import android.content.Intent;
import android.widget.Toast;

class PhotoPickResultListener implements com.melvitix.util.ActivityResultCallback {
    final PhotoPermissionClickListener parent;

    PhotoPickResultListener(PhotoPermissionClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Toast.makeText(parent.jsInterface.activity, "打开图片失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResult(String photoPath) {
        Intent clipIntent = new Intent(parent.jsInterface.activity, ClipPictureActivity.class);
        clipIntent.putExtra("photoPath", photoPath);
        parent.jsInterface.activity.startActivityForResult(clipIntent, 20141104);
    }
}
