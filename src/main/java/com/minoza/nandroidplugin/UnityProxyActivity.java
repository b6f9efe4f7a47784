package com.minoza.nandroidplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Started by openGallery, openCamera and openImageCrop. Takes a photo ("IsPhoto" true) or lets the user pick an
 * image, copies it to a file in the cache directory, crops it to a centred square at "CropFilePath" when one is
 * given, and answers through NAndroidPlugin.ImageFireCallback with that file's path: 0 on success, 1 when the
 * user cancels, 2 on failure.
 */
public class UnityProxyActivity extends Activity
{
    private static final int REQUEST_IMAGE = 1;

    private boolean isPhoto;
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        isPhoto = getIntent().getBooleanExtra("IsPhoto", false);
        imageFile = new File(getCacheDir(), isPhoto ? "profile_photo.jpg" : "profile_image");
        // Recreated while the camera or the picker is open: the result still comes to onActivityResult.
        if (savedInstanceState != null)
            return;

        try
        {
            Intent intent;
            if (isPhoto)
            {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            else
            {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
            startActivityForResult(intent, REQUEST_IMAGE);
        }
        catch (Exception e)
        {
            Util.LogW("[UnityProxyActivity] start Exception: " + e);
            answer(2, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK)
        {
            answer(1, "");
            return;
        }

        try
        {
            if (!isPhoto)
            {
                try (InputStream in = getContentResolver().openInputStream(data.getData()))
                {
                    Files.copy(in, imageFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }

            String path = imageFile.getPath();
            String cropFilePath = getIntent().getStringExtra("CropFilePath");
            if (cropFilePath != null && !cropFilePath.isEmpty())
            {
                Bitmap image = BitmapFactory.decodeFile(path);
                int size = Math.min(image.getWidth(), image.getHeight());
                Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - size) / 2, (image.getHeight() - size) / 2, size, size);
                try (OutputStream out = new FileOutputStream(cropFilePath))
                {
                    square.compress(cropFilePath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                }
                path = cropFilePath;
            }
            answer(0, path);
        }
        catch (Exception e)
        {
            Util.LogW("[UnityProxyActivity] result Exception: " + e);
            answer(2, "");
        }
    }

    private void answer(int errorCode, String path)
    {
        NAndroidPlugin.ImageFireCallback(errorCode, path);
        finish();
    }
}
