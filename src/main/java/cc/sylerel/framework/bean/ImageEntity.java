/*
 * Pairs a loaded Bitmap with the ImageView meant to display it; both start null and are set
 * independently, and nothing here links one to the other.
 */
package cc.sylerel.framework.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 支付渠道图标与其 ImageView
 */
public class ImageEntity {
    private Bitmap bitmap;
    private ImageView imageView;

    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public ImageView getImageView() { return imageView; }
    public void setImageView(ImageView imageView) { this.imageView = imageView; }
}
