package com.gartatia.chain.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.gartatia.chain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseBrowserFragmentTest {

    @Test
    public void pageLoadsItsUrlTakesPageTitleAndWalksWebHistory() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseBrowserFragment fragment = BaseBrowserFragment.newInstance("http://h5.test/a", "Start", "page_test");
        // A one-element array lets the anonymous listener store the title it was given, since a
        // captured local must stay effectively final.
        final String[] reported = {null};
        fragment.setTitleListener(new BaseBrowserFragment.TitleListener() {
            @Override
            public void onTitleChanged(String title) {
                reported[0] = title;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit at once, so the fragment's view and web view exist before they are read
        // below.
        activity.getSupportFragmentManager().executePendingTransactions();

        ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) fragment.webView.getView());
        TextView title = (TextView) fragment.getView().findViewById(R.id.header_title);
        assertEquals("http://h5.test/a", web.getLastLoadedUrl());
        assertEquals("Start", title.getText().toString());

        // A reused page: the next page to finish replaces the history, and its title shows.
        fragment.clearHistoryOnNextLoad();
        fragment.loadUrlDelayed("http://h5.test/b");
        // The delayed load reaches the web view only once the main looper has run 100 ms of its
        // clock.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("http://h5.test/b", web.getLastLoadedUrl());
        // Called by hand because the shadow web view never finishes a page itself; this is what
        // triggers the history clear and the new title.
        web.getWebViewClient().onPageFinished((android.webkit.WebView) fragment.webView.getView(), "http://h5.test/b");
        assertTrue(web.wasClearHistoryCalled());
        assertEquals(fragment.webView.getTitle(), title.getText().toString());
        assertEquals(fragment.webView.getTitle(), reported[0]);

        // History must exist for goBack to be passed on to the web view.
        web.setCanGoBack(true);
        fragment.goBack();
        assertEquals(1, web.getGoBackInvocations());
    }
}
