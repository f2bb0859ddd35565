package com.gartatia.chain;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartatia.chain.home.FirstActivity;
import com.gartatia.chain.home.GuideActivity;
import com.gartatia.chain.home.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.ChainServer;

/**
 * The app's start as a person sees it: the stand-in server on the app's dev_port, the manifest's
 * Application, the launcher FirstActivity, its 2 s splash, then MainActivity. Prints the screen
 * and saves target/start-screen.png. Run by the README's start command; -Daudit=true sets the
 * server's audit flag.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static ChainServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Must match the app's dev_port, or the app's requests miss this server.
        server = new ChainServer(8360);
        // Boolean.getBoolean reads the system property "audit". If it is unset, or anything but
        // "true" ignoring case, auditing is off.
        server.setAuditing(Boolean.getBoolean("audit"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once, after all tests, so the port is free for the next run.
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // Lets the Application's start-up work queued on the main looper run before the splash is
        // built.
        settle(1000);
        FirstActivity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
        System.out.println("splash: " + splash.getClass().getSimpleName() + " " + texts(splash.getWindow().getDecorView()));
        // 2100 ms covers the 2 s splash delay plus one step, so the splash has started its next
        // activity by now.
        settle(2100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash starts either GuideActivity or MainActivity. Only the guide needs clicking
        // through.
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            // First start of this version: the guide's pages, then its enter button.
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome_viewpager);
            System.out.println("guide: " + pager.getAdapter().getCount() + " pages");
            // Goes to the last page first, as a person would swipe, then gives the page change
            // time to finish before the click.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            settle(500);
            guide.findViewById(R.id.enter_button).performClick();
            next = shadowOf(guide).getNextStartedActivity();
        }
        // Built from the intent the previous screen started, so that intent's extras reach
        // MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(2000);
        View root = main.getWindow().getDecorView();
        System.out.println("audit: " + App.isAuditing);
        System.out.println("activity: " + main.getClass().getSimpleName());
        for (Fragment f : fragments(main.getSupportFragmentManager().getFragments())) {
            System.out.println("fragment: " + f.getClass().getSimpleName());
        }
        System.out.println("texts: " + texts(root));
        WebView web = find(root, WebView.class);
        System.out.println("web page: " + (web == null ? "-" : web.getUrl()));
        // A device reports its status bar and the platform pads the window's content root below it
        // (the bars are translucent); Robolectric reports none, so that padding is set here.
        int bar = main.getResources().getDimensionPixelSize(main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        ((ViewGroup) root).getChildAt(0).setPadding(0, bar, 0, 0);
        // Fixes the screen at 480x800 px. An unmeasured, unlaid-out tree has zero size and draws
        // nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist or the
        // write fails.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    /**
     * Each step sleeps 20 ms of real time for server threads and advances the main looper 100 ms.
     * For example, settle(2100) is 21 steps: 2.1 s of looper time and about 0.42 s of wall time.
     * The final idle then runs whatever is due now.
     */
    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects fragments depth first, each followed by its child fragments; a null list or a null
     * entry is skipped.
     */
    private static java.util.List<Fragment> fragments(java.util.List<Fragment> list) {
        java.util.List<Fragment> all = new java.util.ArrayList<>();
        if (list == null) return all;
        for (Fragment f : list) {
            if (f == null) continue;
            all.add(f);
            all.addAll(fragments(f.getChildFragmentManager().getFragments()));
        }
        return all;
    }

    /**
     * A hidden view hides its whole subtree. A TextView adds "[text] " and is not searched
     * further; an empty one adds nothing.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            return t.length() == 0 ? "" : "[" + t + "] ";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    /**
     * Depth first in child order: returns the first match, the root itself included, or null when
     * none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
