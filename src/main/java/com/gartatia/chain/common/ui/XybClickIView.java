package com.gartatia.chain.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.gartatia.chain.common.entity.ImageEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Image page for an ImageEntity, stretched to fill the page.
 */
public class XybClickIView extends ImageView {

    public XybClickIView(Context context) {
        super(context);
        // FIT_XY stretches the image to the view without keeping its aspect ratio.
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * localBitmap true shows the bitmap already held by the entity; false loads its image url,
     * which needs the image loader to have been set up.
     */
    public void display(ImageEntity entity, boolean localBitmap) {
        if (localBitmap) {
            setImageBitmap(entity.getBitmap());
        } else if (!TextUtils.isEmpty(entity.getImageUrl()) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(entity.getImageUrl(), this);
        }
    }
}
