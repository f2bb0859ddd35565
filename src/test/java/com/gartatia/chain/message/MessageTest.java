package com.gartatia.chain.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatia.chain.App;
import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.common.util.ActivityJumper;
import com.gartatia.chain.common.util.AppSession;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.home.MainActivity;
import com.gartatia.chain.login.LoginActivity;
import com.gartatia.chain.model.MessageEntity;
import com.gartatia.chain.model.ActivityOpenEntity;
import com.gartatia.chain.model.User;
import com.gartatia.chain.other.MyMoneyFragment;
import com.gartatia.chain.other.MyPropertyFragment;
import com.gartatia.chain.other.safe.ModifyPhoneFragment;
import com.gartatia.chain.web.LuckBrowserFragment;
import com.gartatia.chain.web.MallBrowserFragment;
import com.gartatia.chain.web.MoXieWebFragment;
import com.gartatia.chain.web.WebPagesTest;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ChainServer;

/**
 * Messages, the unread badge count and push messages, from a logged-in MainActivity against the
 * stand-in server on the dev port.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private static final String PHONE = "13800138000";

    private ChainServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port, and getPort is used everywhere after.
        server = new ChainServer(0);
        server.start();
        AppSession.initPrimaryConfig("http", "127.0.0.1", server.getPort(), "");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private String post(String path, String body, String type) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path))
                .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Registers and logs in on the server, then keeps the user as the app's login does. */
    private void logIn() throws Exception {
        String form = "application/x-www-form-urlencoded";
        post("/lsdk/openapi/v1/code", "account=" + PHONE + "&type=1", form);
        post("/lsdk/openapi/v1/register", "account=" + PHONE + "&password=abc123&code=" + server.getSmsCode(PHONE), form);
        String reply = post("/ghcredit/api/user", "{\"method\":\"user.login\",\"data\":{\"phone\":\"" + PHONE
                + "\",\"code\":\"abc123\",\"step\":\"VALID\"}}", "application/json");
        // The reply's "result" object is parsed as the User.
        User user = GsonUtils.getGson().fromJson(GsonUtils.getGson().fromJson(reply, JsonObject.class).get("result"), User.class);
        UserManager.getInstance().setUser(user);
        // Stored under the keys the app reads its login from. The header makes the app's own
        // requests carry the token.
        AppUtils.putPreference(ApplicationLike.context, "s_xyb51_token", user.getToken());
        AppUtils.putPreference(ApplicationLike.context, "s_xyb51_id", user.getUserId());
        HttpClientHelper.addCommonHeader("token", user.getToken());
    }

    private MainActivity openApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Each round moves the looper clock on 20 ms so delayed posts run too. 200 rounds is about 4
     * s.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private Fragment top(MainActivity activity) {
        // Runs just-committed transactions so a freshly opened fragment is found.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The message list a notification of action "15" opens, once it shows this many rows. */
    private ListView messageList(int rows) throws Exception {
        // Replaces the controller, so tearDown destroys this activity.
        controller = WebPagesTest.tapNotification("15", false);
        final ListView[] list = new ListView[1];
        await(() -> {
            Fragment f = top(controller.get());
            if (!(f instanceof MessageFragment) || f.getView() == null) return false;
            // The pull-to-refresh view holds the real ListView as its first child.
            list[0] = (ListView) ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getChildAt(0);
            // Waits for the exact row count so that a list still loading does not pass.
            return list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows;
        });
        return list[0];
    }

    /** A finger drawn down (dy > 0) or up over the list. */
    private static void pull(View view, float dy) {
        // Starts at y = 200 and moves in two halves. With dy = -300 the finger ends at y = -100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 200 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 200 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
    }

    private void push(String title, String content, String... extras) {
        HashMap<String, String> map = new HashMap<>();
        // Extras are key and value pairs, so the count must be even or the lookup of i + 1 throws.
        for (int i = 0; i < extras.length; i += 2) map.put(extras[i], extras[i + 1]);
        ApplicationLike.context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(ApplicationLike.context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_CLICKED, new MiPushMessage(title, content, map)));
    }

    @Test
    public void messageListShowsTheServersMessagesByTypeRefreshesAndLoadsMore() throws Exception {
        logIn();
        // 21 messages, but the first page is expected to show 20. The one posted last is expected
        // in row 0.
        for (int i = 0; i < 20; i++) server.postMessage(PHONE, "101", "通知" + i, "内容");
        server.postMessage(PHONE, "102", "系统公告", "周末维护");
        final ListView list = messageList(20);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("公告", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("系统公告", ((TextView) row.findViewById(R.id.tv_message_title)).getText().toString());

        View pullView = (View) list.getParent();
        // Scrolled to the last row so that the upward pull asks for more.
        list.setSelection(19);
        await(() -> list.getLastVisiblePosition() == 19);
        pull(pullView, -300);
        await(() -> list.getAdapter().getCount() == 22);
        // Lets the previous pull settle before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        list.setSelection(21);
        await(() -> list.getLastVisiblePosition() == 21);
        // Nothing more to load, so this pull only shows the no-more toast.
        pull(pullView, -300);
        String noMore = controller.get().getString(R.string.message_no_more_message);
        await(() -> ShadowToast.getLatestToast() != null && noMore.equals(((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tv_content)).getText().toString()));

        server.postMessage(PHONE, "101", "新消息", "内容");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        list.setSelection(0);
        await(() -> list.getFirstVisiblePosition() == 0);
        // Pulling down at the top reloads from the start: 20 rows, with the new message first.
        pull(pullView, 300);
        await(() -> list.getAdapter().getCount() == 20 && "新消息".equals(((MessageEntity) list.getAdapter().getItem(0)).getTitle()));
    }

    @Test
    public void messageRowsOpenTheirPages() throws Exception {
        logIn();
        Class<?>[] pages = {LuckBrowserFragment.class, MallBrowserFragment.class, MoXieWebFragment.class, MyMoneyFragment.class,
                MyPropertyFragment.class, MessageFragment.class, ModifyPhoneFragment.class};
        server.postMessage(PHONE, "101", "", "无标题");
        // Posted from 16 down to 10 with newest first, so row i is expected to open pages[i].
        for (int action = 16; action >= 10; action--) server.postMessage(PHONE, "101", "页面", "", "2", String.valueOf(action), "");
        ListView list = messageList(9);
        // A recycled row bound to the message without a title shows no title of the row before.
        View recycled = list.getAdapter().getView(7, list.getAdapter().getView(0, null, list), list);
        assertEquals("", ((TextView) recycled.findViewById(R.id.tv_message_title)).getText().toString());
        for (int i = 0; i < pages.length; i++) {
            Class<?> page = pages[i];
            list.getAdapter().getView(i, null, list).performClick();
            await(() -> page.isInstance(top(controller.get())));
        }
    }

    @Test
    public void billListBadgeShowsTheServersNumberOfNewerMessages() throws Exception {
        logIn();
        server.setAuditing(true);
        ((App) RuntimeEnvironment.getApplication()).loadBootConfig();
        await(() -> App.isAuditing);
        final MainActivity activity = openApp();
        await(() -> activity.webViewFragment.getChildFragmentManager().findFragmentByTag("MyBillHomeFragment") != null);
        TextView dot = (TextView) activity.webViewFragment.getChildFragmentManager().findFragmentByTag("MyBillHomeFragment")
                .getView().findViewById(R.id.header_message_dot);
        // The last-read time is set 1 ms back, then a short sleep, so both messages posted next
        // are newer. The badge is expected to show 2.
        AppUtils.putPreference(activity, "s message time", System.currentTimeMillis() - 1);
        Thread.sleep(5);
        server.postMessage(PHONE, "101", "通知", "一");
        server.postMessage(PHONE, "103", "活动", "二");
        // A passed-through push asks for the count.
        HashMap<String, String> extras = new HashMap<>();
        extras.put("isGetNewMsgCount", "1");
        ApplicationLike.context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(ApplicationLike.context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_PASS_THROUGH, new MiPushMessage("", "", extras)));
        await(() -> dot.getVisibility() == View.VISIBLE && "2".equals(dot.getText().toString()));

        // Opening the message list, as its notification or message row does, clears it.
        ActivityOpenEntity messages = new ActivityOpenEntity();
        messages.setOpenType("2");
        // Type "2" with "15" opens the same message list as notification action "15".
        messages.setOpenParams("15");
        ActivityJumper.open(messages);
        await(() -> top(activity) instanceof MessageFragment && dot.getVisibility() == View.GONE);
        // Static flag, reset so later tests do not open the app in auditing mode.
        App.isAuditing = false;
    }

    @Test
    public void pushedTextAndUrlMessagesOpenTheirPages() throws Exception {
        logIn();
        final MainActivity activity = openApp();
        // Extras as key and value pairs. Action "3" opens the text message page with its title and
        // date.
        push("到账通知", "<p>您的账单已到账</p>", "action", "3", "messageDate", "2024-01-02", "messageTypeCn", "通知");
        await(() -> top(activity) instanceof PushMsgFragment);
        assertEquals("到账通知", ((TextView) top(activity).getView().findViewById(R.id.mi_message_detail_title_text_view)).getText().toString());
        assertEquals("2024-01-02", ((TextView) top(activity).getView().findViewById(R.id.mi_message_detail_date_text_view)).getText().toString());

        // Action "2" with a url opens the page in PushUrlFragment.
        push("活动", "", "action", "2", "url", "http://127.0.0.1:" + server.getPort() + "/h5/page/registAgree");
        await(() -> top(activity) instanceof PushUrlFragment);
    }

    @Test
    public void pushedMessageWaitsBehindTheLoginWhenLoggedOut() throws Exception {
        final MainActivity activity = openApp();
        // Logged out, the tapped push starts the login first.
        push("到账通知", "<p>内容</p>", "action", "3");
        await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(activity).peekNextStartedActivityForResult().intent;
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The user is logged in before the login result comes back, as the real login screen would
        // have done.
        logIn();
        // Uses the same extras and scene the login screen returns.
        shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK,
                new Intent().putExtra("back home", true).putExtra("login scene", "20081023021626100"));
        await(() -> top(activity) instanceof PushMsgFragment);
    }

    @Test
    public void pushTappedInTheBackgroundAfterALoginOpensOnReturn() throws Exception {
        final MainActivity activity = openApp();
        logIn();
        // The home key sends the app to the background.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped so the push arrives while the app is in the background.
        controller.pause().stop();
        push("到账通知", "<p>内容</p>", "action", "3");
        // The push is kept in launchMessage rather than opened right away.
        await(() -> ApplicationLike.launchMessage != null);
        // It opens only once the app comes back.
        controller.restart().resume();
        await(() -> top(activity) instanceof PushMsgFragment);
    }
}
