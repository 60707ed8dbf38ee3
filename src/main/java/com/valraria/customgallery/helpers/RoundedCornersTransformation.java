package com.valraria.customgallery.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that rounds the image's corners with the given radius, leaving a
 * transparent margin around it. With preserveAspectRatio the image is scaled, centre-cropped, into
 * the rounded area; without it the image keeps its pixels and the margin cuts into its edges.
 */
public class RoundedCornersTransformation implements Transformation {
    private final int mRadius;
    private final int mMargin;
    private final boolean mPreserveAspectRatio;

    public RoundedCornersTransformation(int radius, int margin, boolean preserveAspectRatio) {
        mRadius = radius;
        mMargin = margin;
        mPreserveAspectRatio = preserveAspectRatio;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        RectF area = new RectF(mMargin, mMargin, width - mMargin, height - mMargin);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (mPreserveAspectRatio) {
            float scale = Math.max(area.width() / width, area.height() / height);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(area.centerX() - width * scale / 2f, area.centerY() - height * scale / 2f);
            shader.setLocalMatrix(matrix);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(area, mRadius, mRadius, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "RoundedCornersTransformation(radius=" + mRadius + ", margin=" + mMargin
                + ", preserveAspectRatio=" + mPreserveAspectRatio + ")";
    }
}
