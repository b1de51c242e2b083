/*
 * Picture helpers: getRoundedShape crops a bitmap to a circle, and getPhotoUri turns a camera
 * app's answer into a URI, writing a thumbnail to app storage when no URI came back.
 */
package com.dordator.dineserve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers shared by the screens that show pictures.
 */
public class Utilities {

    /**
     * Returns the picture cut to a circle: a square as wide as the shorter side, with the picture
     * centred in it and everything outside the circle left transparent.
     */
    public static Bitmap getRoundedShape(Bitmap source) {
        // A 200 by 100 picture gives a 100 by 100 square and is drawn at (-50, 0), so its middle
        // part is kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Anti-aliasing softens the circle's edge, and the picture takes on that edge's partial
        // alpha.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Only the pixels inside the circle just drawn take the picture.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return target;
    }

    /**
     * The picture a camera app returned: its data URI, or, when the app only hands back the small
     * bitmap in the "data" extra, that bitmap saved in the app's files. Null when it can't be
     * saved.
     */
    public static Uri getPhotoUri(Context context, Intent data) {
        if (data.getData() != null) {
            return data.getData();
        }
        Bitmap picture = (Bitmap) data.getExtras().get("data");
        // A random name keeps each saved picture in its own file.
        File file = new File(context.getFilesDir(), UUIDGenerator.generateUUIDString() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write gives null rather than a URI to a broken file.
            return null;
        }
        return Uri.fromFile(file);
    }
}
