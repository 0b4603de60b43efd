// Stand-in for ImageSelector (com.donkingliang.imageselector, not served): takes a photo through the
// camera app or picks images through the system gallery, copies them into the cache and returns
// their paths under "select_result" ("is_camera_image" tells which).
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_ONLY_TAKE_PHOTO = "only_take_photo";
    public static final String EXTRA_CROP = "crop";
    public static final String EXTRA_SINGLE = "single";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final String STATE_PHOTO = "photo";

    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(STATE_PHOTO);
            return;
        }
        try {
            if (getIntent().getBooleanExtra(EXTRA_ONLY_TAKE_PHOTO, false)) {
                takePhoto();
            } else {
                // The system picker replaces the library's own image grid with its folders and
                // preview, so the builder's useCamera and canPreview options change nothing here.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra(EXTRA_SINGLE, false));
                startActivityForResult(pick, REQUEST_GALLERY);
            }
        } catch (IOException | ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO, photoPath);
    }

    private void takePhoto() throws IOException {
        File photo = newFile();
        photoPath = photo.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".imageselector.provider", photo);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(capture, REQUEST_CAMERA);
    }

    private File newFile() throws IOException {
        File dir = new File(getCacheDir(), "imageselector");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        boolean camera = requestCode == REQUEST_CAMERA;
        try {
            if (resultCode == RESULT_OK && camera) {
                if (photoPath != null && new File(photoPath).length() > 0) {
                    paths.add(photoPath);
                }
            } else if (resultCode == RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        paths.add(copy(clip.getItemAt(i).getUri()));
                    }
                } else if (data.getData() != null) {
                    paths.add(copy(data.getData()));
                }
            }
            if (paths.size() == 1 && getIntent().getBooleanExtra(EXTRA_CROP, false)) {
                paths.set(0, cropSquare(paths.get(0)));
            }
        } catch (IOException e) {
            paths.clear();
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths);
            result.putExtra(ImageSelector.IS_CAMERA_IMAGE, camera);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private String copy(Uri uri) throws IOException {
        File out = newFile();
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
        }
        return out.getAbsolutePath();
    }

    /**
     * The centred square is cut automatically, whereas the real library opens its own clip screen
     * where the user moves and scales the image before cropping.
     */
    private String cropSquare(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        File out = newFile();
        try (OutputStream output = new FileOutputStream(out)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
        new File(path).delete();
        return out.getAbsolutePath();
    }
}
