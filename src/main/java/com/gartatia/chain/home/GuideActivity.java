/*
 * Onboarding pager shown by the launch screen when the stored version code differs from the app's.
 * initPages loads the drawables ic_splash_page_1, ic_splash_page_2 and so on into a ViewPager
 * until a name does not resolve. PageChangeListener and the single-page check show the enter
 * button on the last page. Either button calls finishGuide, which stores the current version code
 * (the value the launch screen compares) and opens MainActivity.
 */
package com.gartatia.chain.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.common.entity.ImageEntity;
import com.gartatia.chain.common.ui.XybClickIView;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {
    private ArrayList<View> pages;
    private ViewPager pager;
    private Button skipButton;
    private TextView enterButton;
    /**
     * One full-size params object is shared by every page view.
     */
    private LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is caught and dropped, leaving the screen as far as it got.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.xyb_activity_welcome);

            skipButton = (Button) findViewById(R.id.skip_button);
            skipButton.setOnClickListener(this);
            // Both buttons start hidden. Only the last-page logic makes the enter button visible.
            skipButton.setVisibility(View.GONE);
            enterButton = (TextView) findViewById(R.id.enter_button);
            enterButton.setOnClickListener(this);
            enterButton.setVisibility(View.GONE);
            initPages();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_button:
                finishGuide();
                break;
            case R.id.enter_button:
                finishGuide();
                break;
        }
    }

    private void finishGuide() {
        // Storing the version code is what stops the launch screen from showing the guide again
        // until the version code changes.
        AppUtils.putPreference(this, "s version code",
                AppInfo.getVersionCode());
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initPages() {
        pager = (ViewPager) findViewById(R.id.welcome_viewpager);
        pages = new ArrayList<>();

        // 网络请求图片
        List<ImageEntity> imageList = null;
        if (null != imageList && imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                XybClickIView imageView = new XybClickIView(this);
                imageView.display(imageList.get(i), false);
                imageView.setLayoutParams(pageParams);
                pages.add(imageView);
            }
        } else {
            // 应用本地资源图片
            int pageIndex = 1;
            // If ic_splash_page_1 to ic_splash_page_3 exist and ic_splash_page_4 does not,
            // getResourceId returns 0 for the fourth name, and the loop ends with three pages.
            while (true) {
                String resourceName = "ic_splash_page_" + pageIndex;
                int resourceId = ResourceUtils.getResourceId(resourceName, "drawable", this.getPackageName());
                if (0 == resourceId)
                    break;
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(pageParams);
                imageView.setImageResource(resourceId);
                pages.add(imageView);
                pageIndex += 1;
            }
        }

        pager.setAdapter(new GuidePagerAdapter(pages));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new PageChangeListener(pages.size()));

        // onPageSelected is not called for the initial item 0, so a single page gets its enter
        // button here.
        if (pages.size() == 1) {
            skipButton.setVisibility(View.GONE);
            enterButton.setVisibility(View.VISIBLE);
        }
    }

    class GuidePagerAdapter extends PagerAdapter {
        /**
         * The adapter holds the same view list as the activity, and each position always maps to
         * the same View instance.
         */
        private ArrayList<View> pages;

        public GuidePagerAdapter(ArrayList<View> pages) {
            super();
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches a key to its view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the exact instance that instantiateItem added, so a later instantiateItem
            // can add it back.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int pageCount = 0;

        public PageChangeListener(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * 如果是最后一页，显示enterButton
         */
        // 这里的页面真实的页面值，假如4个页面。下标从0开始。第3个页面的下标为2；
        @Override
        public void onPageSelected(int position) {
            // For pageCount 4, position 3 shows the enter button and positions 0 to 2 hide it. The
            // skip button stays hidden in both branches.
            if (position == pageCount - 1) {
                skipButton.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
            } else {
                skipButton.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
            }
        }
    }

}
