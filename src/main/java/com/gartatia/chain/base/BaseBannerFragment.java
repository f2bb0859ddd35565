/*
 * Builds a banner screen fragment with an auto-scrolling image carousel and dot indicator, a
 * message button with an unread badge, and a collapsible announcement strip. onViewCreated sets
 * the header title, loads the banner cache, and fills the pager through loadBanners. It then binds
 * the header and announcement views in initViews and shows the current unread count. Cached banner
 * images fill the pager when any exist; otherwise numbered default drawables do, and pageCount
 * drives both the dots and the page wrap logic. onDestroy cancels requests tagged with the
 * creation time and drops the badge reference.
 */
package com.gartatia.chain.base;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.banner.BannerAdapter;
import com.gartatia.chain.base.callback.ResponseCallback;
import com.gartatia.chain.base.model.AccountWorker;
import com.gartatia.chain.base.view.ViewMarker;
import com.gartatia.chain.common.entity.ImageEntity;
import com.gartatia.chain.common.ui.InfiniteViewPager;
import com.gartatia.chain.common.ui.XybDotGroup;
import com.gartatia.chain.common.ui.XybScrollTextView;
import com.gartatia.chain.common.util.ActivityJumper;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.AppInfo;
import com.gartatia.chain.common.util.BannerCache;
import com.gartatia.chain.common.util.DensityUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.PreferencesHelper;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.event.Notification;
import com.gartatia.chain.message.MessageFragment;
import com.gartatia.chain.model.ActivityOpenEntity;
import com.gartatia.chain.model.AnnouncementBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播基类
 */
public abstract class BaseBannerFragment extends BaseFragment implements ViewMarker {
    public static final String TAG = BaseBannerFragment.class.getSimpleName();
    /**
     * Set in onCreate; joined with TAG, it forms the request tag that onDestroy cancels, so the
     * tag stays the same for the whole life of this instance.
     */
    private long createTime;
    private final LinearLayout.LayoutParams fullLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    ImageButton messageButton;
    private ImageView helpView;
    protected TextView messageDot;
    private InfiniteViewPager viewPager;
    private ArrayList<View> pageViews;
    private XybDotGroup dotGroup;
    private boolean pageChanged = false;
    /**
     * Number of real banner pages, set by loadBanners from the cached images or the default
     * drawables. The dot group shows this many dots, and onPageSelected folds positions outside
     * 0..pageCount-1 back into that range.
     */
    private int pageCount;
    /**
     * Dot index chosen by onPageSelected after it wraps the pager position.
     */
    private int currentPage = 0;
    private LinearLayout marqueeLayout;
    private XybScrollTextView marqueeText;
    private XybScrollTextView announceText;
    private LinearLayout announceLayout;
    private ImageView announceCloseView;
    private AnnouncementBean announcement;
    /**
     * Target expanded height in pixels, worked out again before each expand or collapse: 30dp
     * converted by DensityUtils, or 90 pixels if that conversion throws.
     */
    private int announceHeight;
    private Handler handler;
    private ScrollView scrollView;
    private AccountWorker accountWorker;
    /**
     * Created in onViewCreated; onClick writes the per-announcement dismissal flag through it.
     */
    PreferencesHelper preferenceStore;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
        // getContext here is BaseFragment's version and returns the host activity; the fragment
        // itself is passed to the worker as its ViewMarker.
        accountWorker = new AccountWorker(getContext(), this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Banner screens show the app name as the title and no back arrow; both calls do nothing
        // when the layout has no header views.
        setTitle(R.string.app_name);
        hideBackButton();
        preferenceStore = new PreferencesHelper(getActivity());

        // Fills the banner cache before loadBanners reads BannerCache.getBannerImages, so the
        // first pager fill sees the cached entries.
        BannerCache.loadBannerCache(getActivity(), false);
        // viewPager and dotGroup must be bound before loadBanners runs, because it skips whichever
        // of them is null.
        viewPager = (InfiniteViewPager) view.findViewById(R.id.home_view_pager);
        dotGroup = (XybDotGroup) view.findViewById(R.id.home_dot_group);
        loadBanners();
        initViews(view);
        // initViews has bound messageDot by now, so the badge shows the count BaseActivity
        // currently holds.
        setUnreadCount(BaseActivity.getNewMsgCount());
    }

    /**
     * The help view, announcement strip and close icon are dereferenced directly, so the layout
     * must contain them; the message button and banner container are optional and null-checked.
     */
    private void initViews(View view) {
        helpView=(ImageView)view.findViewById(R.id.header_help);
        helpView.setOnClickListener(this);
        messageDot = (TextView) view.findViewById(R.id.header_message_dot);
        scrollView=(ScrollView)view.findViewById(R.id.scroll_view);
        messageButton = (ImageButton) view.findViewById(R.id.header_message_button);
        if (messageButton != null) {
            messageButton.setOnClickListener(this);
            // The button is registered for clicks but starts hidden, so the message case in
            // onClick applies only once it is made visible.
            messageButton.setVisibility(View.GONE);
        }
        RelativeLayout bannerContainer=(RelativeLayout)view.findViewById(R.id.rel_banner_container);
        if(bannerContainer!=null){
            bannerContainer.setVisibility(View.VISIBLE);
        }
        marqueeLayout = (LinearLayout) view.findViewById(R.id.marquee_layout);
        marqueeText = (XybScrollTextView) view.findViewById(R.id.marquee_tv);
        announceLayout = (LinearLayout) view.findViewById(R.id.announce_layout);
        announceLayout.setOnClickListener(this);
        // Runs once, before the strip's first draw. If UserManager.isFlagged() is true, the strip
        // jumps to its full height without animation. The listener then removes itself, and
        // returning false cancels this draw pass so the next pass uses the new height.
        announceLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                UserManager.getInstance();
                if (UserManager.isFlagged()) {
                    expandAnnounce(true);
                }

                announceLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        announceText = (XybScrollTextView) view.findViewById(R.id.announce_tv);
        announceCloseView = (ImageView) view.findViewById(R.id.announce_close_iv);
        announceCloseView.setOnClickListener(this);
    }

    /**
     * Rebuilds the pager from the current cache state and returns early without an activity, which
     * the adapter and resource lookup need. For example, with no cached images and drawables
     * xyb_page_1 to xyb_page_3, pageCount is 3 and three dots show with the first lit. The adapter
     * gets both lists and a result callback that ignores its result, and auto-scroll is restarted.
     */
    public void loadBanners() {
        if (getActivity() == null) return;
        pageViews = new ArrayList<>();
        List<ImageEntity> bannerImages = BannerCache.getBannerImages();
        List<Integer> defaultImages = findDefaultImages();
        if (bannerImages != null && bannerImages.size() > 0) {
            pageCount = bannerImages.size();
        } else {
            pageCount = defaultImages.size();
        }
        if (dotGroup != null) {
            dotGroup.setDotCount(pageCount);
            dotGroup.setCurrentDot(0);
        }

        ResponseCallback listener = new ResponseCallback() {
            @Override
            public void onResult(Object result) {
            }
        };

        if (viewPager != null) {
            viewPager.setAdapter(new BannerAdapter(bannerImages, getActivity(), defaultImages, listener, false, 0, 0, 0, 0));
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(pageChangeListener);
            // Auto-scroll interval in milliseconds.
            viewPager.startAutoScroll(3000L);
        }
    }

    /**
     * Looks up drawables named xyb_page_1, xyb_page_2 and so on in the app package and stops at
     * the first name whose id is 0, meaning not found. A gap ends the list: if xyb_page_2 is
     * missing, only xyb_page_1 is returned even when xyb_page_3 exists. If xyb_page_1 is absent,
     * the list is empty.
     */
    private List<Integer> findDefaultImages() {
        ArrayList<Integer> imageIds = new ArrayList<>();
        int resId;
        int index = 1;
        while ((resId = ResourceUtils.getResourceId("xyb_page_" + index, "drawable", AppInfo.getAppPackageName())) != 0) {
            imageIds.add(resId);
            index++;
        }
        return imageIds;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Maps the pager position to a dot index. Positions at or past pageCount reset to 0 and
        // negative ones go to the last page, so with 4 pages position 4 lights dot 0 and -1 lights
        // dot 3.
        @Override
        public void onPageSelected(int position) {
            pageChanged = true;
            if (position >= pageCount) {
                currentPage = 0;
            } else if (position < 0) {
                currentPage = pageCount - 1;
            } else {
                currentPage = position;
            }
            dotGroup.setCurrentDot(currentPage);
        }
    };

    /**
     * Shows the badge only for positive counts and caps the text at 99, so 150 reads 99 and 0
     * hides the badge. It does nothing once onDestroy has nulled messageDot.
     */
    public void setUnreadCount(int count) {
        if (messageDot != null) {
            if (count > 0) {
                messageDot.setVisibility(View.VISIBLE);
            } else {
                messageDot.setVisibility(View.GONE);
            }
            messageDot.setText(String.valueOf(count >= 100 ? 99 : count));
        }
    }

    /**
     * With noAnim, the strip is set to announceHeight in one step. Otherwise a 500 ms linear
     * animation scales the height from 0 to full; halfway through, a 90-pixel target gives a
     * height of 45.
     */
    private void expandAnnounce(boolean noAnim) {
        try {
            announceHeight = DensityUtils.dipToPx(30.0F);
        } catch (Exception e) {
            announceHeight = 90;
        }
        if (noAnim) {
            ViewGroup.LayoutParams params = announceLayout.getLayoutParams();
            params.height = announceHeight;
            announceLayout.setLayoutParams(params);
            announceLayout.postInvalidate();
        } else {
            final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(500);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = announceLayout.getLayoutParams();
                    params.height = (int) (value * announceHeight);
                    announceLayout.setLayoutParams(params);
                    announceLayout.postInvalidate();
                }
            });
        }
    }

    /**
     * The animated value runs from 1 to 0 over 500 ms, so the strip shrinks linearly to height 0
     * and stays in the layout at that height.
     */
    private void collapseAnnounce() {
        try {
            announceHeight = DensityUtils.dipToPx(30.0F);
        } catch (Exception e) {
            announceHeight = 90;
        }

        final ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = announceLayout.getLayoutParams();
                params.height = (int) (value * announceHeight);
                announceLayout.setLayoutParams(params);

                announceLayout.postInvalidate();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base class handles the header back button first; the cases below cover this screen's
        // own views.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.header_message_button:
                // Logged-in users get an analytics event and the message list added as a new
                // fragment. Others cause a "login" notification for the dispatcher's listeners.
                // The dispatcher is null after onDestroy, hence the check.
                if (isLoggedIn()) {
                    AnalyticsUtils.onEvent(getActivity(), "go_news");
                    addFragment(new MessageFragment());
                } else {
                    if (eventDispatcher != null) {
                        eventDispatcher.post(new Notification("login"));
                    }
                }
                break;
            case R.id.announce_layout:
                // Copies the title, url, type and login requirement into the entity that
                // ActivityJumper opens, and only when an announcement is set.
                if(announcement != null){
                    ActivityOpenEntity activityOpenEntity = new ActivityOpenEntity();
                    activityOpenEntity.setTitle(announcement.getTitle());
                    activityOpenEntity.setUrl(announcement.getUrl());
                    activityOpenEntity.setType(announcement.getType());
                    activityOpenEntity.setNeedLogin(announcement.getNeedLogin());
                    ActivityJumper.open(activityOpenEntity);
                }
                break;
            case R.id.announce_close_iv:
                collapseAnnounce();
                if(announcement!=null){
                    // Keyed by id, so each announcement's dismissal is stored separately; for
                    // example, id 7 gives dismissed_announcement_7.
                    preferenceStore.putBoolean("dismissed_announcement_"+announcement.getId(),true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Cancels this fragment's TAG plus createTime requests; super.onDestroy then cancels the
        // base class's createStamp-tagged ones.
        HttpClientHelper.cancelRequest(TAG + createTime);
        super.onDestroy();
        // Nulled after super, so any later setUnreadCount call does nothing.
        messageDot = null;
        hideProgress();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
