package com.gartatia.chain.base.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.chain.base.callback.ResponseCallback;
import com.gartatia.chain.common.entity.ImageEntity;
import com.gartatia.chain.common.ui.XybClickIView;

import java.util.List;

/**
 * 轮播Adapter: one image page per ImageEntity, or per default drawable when there are no images.
 * A tap on a page hands its entity (null for a default drawable) to the callback.
 */
public class BannerAdapter extends PagerAdapter {

    private final List<ImageEntity> images;
    private final Context context;
    private final List<Integer> defaultImages;
    private final ResponseCallback callback;
    private final boolean localBitmap;
    private final int paddingLeft, paddingTop, paddingRight, paddingBottom;

    /**
     * localBitmap: the entities already hold their bitmaps (see XybClickIView.display). The
     * paddings are in dp.
     */
    public BannerAdapter(List<ImageEntity> images, Context context, List<Integer> defaultImages, ResponseCallback callback,
                         boolean localBitmap, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.images = images;
        this.context = context;
        this.defaultImages = defaultImages;
        this.callback = callback;
        this.localBitmap = localBitmap;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    private boolean hasImages() {
        return images != null && images.size() > 0;
    }

    @Override
    public int getCount() {
        if (hasImages()) {
            return images.size();
        }
        // With no images, the default drawables are paged instead. With neither list, the pager
        // has no pages.
        return defaultImages != null ? defaultImages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        XybClickIView page = new XybClickIView(context);
        // Paddings in dp become pixels: 8 dp at density 2.0 is 16 px. The cast truncates, so 1 dp
        // at density 1.5 gives 1 px.
        float density = context.getResources().getDisplayMetrics().density;
        page.setPadding((int) (paddingLeft * density), (int) (paddingTop * density),
                (int) (paddingRight * density), (int) (paddingBottom * density));
        // entity is null when the defaults are shown, and a tap then passes null. A null entry in
        // images leaves its page blank.
        final ImageEntity entity = hasImages() ? images.get(position) : null;
        if (entity != null) {
            page.display(entity, localBitmap);
        } else if (!hasImages()) {
            page.setImageResource(defaultImages.get(position));
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(entity);
                }
            }
        });
        // The page view is itself the key object returned to the pager, matched in
        // isViewFromObject and removed in destroyItem.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
