/*
 * Shows a dialog with an automatically scrolling image pager, a dot row that marks the page, and a
 * close button. The constructor stores the context and entity list, and onCreate inflates the
 * layout, finds the pager and dots, and then calls setup. setup loads each entity's bitmap from
 * local files and installs a BannerAdapter. Tapping a page dismisses the dialog unless the user is
 * logged out and the tapped entry needs login.
 */
package com.gartatia.chain.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartatia.chain.R;
import com.gartatia.chain.base.banner.BannerAdapter;
import com.gartatia.chain.base.callback.ResponseCallback;
import com.gartatia.chain.common.entity.ImageEntity;
import com.gartatia.chain.common.ui.InfiniteViewPager;
import com.gartatia.chain.common.ui.XybDotGroup;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.Base64Utils;
import com.gartatia.chain.common.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class PopupDialog extends PriorityDialog implements View.OnClickListener {

    /**
     * A null or empty list makes setup do nothing, so the pager gets no adapter and the dots keep
     * their layout state.
     */
    private ArrayList<ImageEntity> entities;

    /**
     * This count includes null entries, so a null entity still gets a page and a dot.
     */
    private int count;

    /**
     * Set by the constructor; setup() reads context.getFilesDir() for each non-null entity.
     */
    private Context context;
    private XybDotGroup dotGroup;
    private InfiniteViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xyb_layout_dialog_popup_invite);
        findViewById(R.id.iv_close).setOnClickListener(this);
        pager = (InfiniteViewPager) findViewById(R.id.popup_view_pager);
        dotGroup = (XybDotGroup) findViewById(R.id.popup_dot_group);
        setup();
    }

    /**
     * setup is public and checks each view for null. If it is called before onCreate, pager and
     * dotGroup are still null, so it only loads bitmaps and sets count, and onCreate's own call
     * then loads the bitmaps a second time.
     */
    public void setup() {
        if (this.entities != null && this.entities.size() > 0) {
            for (ImageEntity entity : entities) {
                if (entity != null) {
                    // The bitmap file is looked up in the app's files directory under the Base64
                    // form of the entity's image URL.
                    entity.setBitmap(BitmapUtils.loadBitmap(context.getFilesDir().getAbsolutePath() + File.separator + Base64Utils.encode(entity
                            .getImageUrl())));
                }
            }
            count = entities.size();
            if (dotGroup != null) {
                dotGroup.setDotCount(count);
                dotGroup.setCurrentDot(0);
                // With a single page there is nothing to switch between, so the dot row is removed
                // from the layout.
                if (count <= 1) {
                    dotGroup.setVisibility(View.GONE);
                }
            }
            if (pager != null) {
                pager.setAdapter(new BannerAdapter(entities, context, null,
                    new ResponseCallback() {
                        @Override
                        public void onResult(Object tag) {
                            // The dialog is dismissed when the tag is null, when the user is
                            // logged in, or when the entry does not need login. For example, a
                            // logged-out tap on an entry whose isNeedLogin is true leaves the
                            // dialog open.
                            ImageEntity entity = (ImageEntity) tag;
                            if (entity == null) {
                                dismiss();
                            } else {
                                if (AppUtils.isLoggedIn()) {
                                    dismiss();
                                } else {
                                    if (!entity.isNeedLogin()) {
                                        dismiss();
                                    }
                                }
                            }
                        }
                    }, true, 40, 0, 40, 0));
                pager.setCurrentItem(0);

                pager.setOnPageChangeListener(pageChangeListener);
                pager.startAutoScroll(3000);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The priority is never set here, so it stays 0 and PriorityDialog.show skips the shared
     * registry unless setPriority is first given a positive value.
     */
    protected PopupDialog(Context context, ArrayList<ImageEntity> entities) {
        // themeResId 0 makes Dialog use the default dialog theme.
        super(context, 0);
        this.context = context;
        this.entities = entities;
    }
}
