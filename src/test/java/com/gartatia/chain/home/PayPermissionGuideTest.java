package com.gartatia.chain.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.dialog.PriorityDialog;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.permission.MyPermissionActivity;
import com.gartatia.chain.permission.PermissionManager;
import com.gartatia.chain.permission.callback.PermissionCallback;
import com.gartatia.chain.repay.alipay.RepayAlipayHandler;
import com.gartatia.chain.web.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Alipay result, permission requests, the guide, dialog priority and the screen receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPermissionGuideTest {

    /**
     * Set only by the tests that open MainActivity, which is why tearDown checks it for null.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // PayTask.resultStatus is static, so a test that sets "9000" would leak a paid result into
        // later tests. "6001" is the value the unpaid case starts from.
        PayTask.resultStatus = "6001";
    }

    /**
     * Polls up to 200 rounds, running the main looper and sleeping 20 ms each round, so about 4 s
     * at most. Results that reach the main looper only run when it is idled. The final assertTrue
     * fails the test on timeout.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Private field read by reflection, so renaming repayHandler in MainActivity breaks this at
     * run time, not at compile time.
     */
    private RepayAlipayHandler payment(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("repayHandler");
        field.setAccessible(true);
        return (RepayAlipayHandler) field.get(activity);
    }

    @Test
    public void unpaidAlipayResultSaysSoAndPaidOneConfirmsThenRefreshesTheLists() throws Exception {
        final List<String> refreshed = new ArrayList<>();
        // Listens for all three refresh actions. A confirmed payment is expected to send each
        // once, hence the count of 3.
        IntentFilter filter = new IntentFilter("group_list_need_get_data");
        filter.addAction("bill_list_need_get_data");
        filter.addAction("repay_plan_browserneed_get_data");
        // Registered before MainActivity starts, so no refresh broadcast can be missed.
        LocalBroadcastManager.getInstance(ApplicationLike.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed.add(intent.getAction());
            }
        }, filter);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        RepayAlipayHandler payment = payment(controller.get());

        // With the status left by tearDown, the result is a failure: a toast and no refresh
        // broadcast.
        payment.pay("order=1");
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refreshed.isEmpty());

        // Static and read by PayTask on the next pay call; tearDown restores it.
        PayTask.resultStatus = "9000";
        payment.pay("order=2");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The lists refresh only after the confirm button, so the looper is idled before counting.
        dialog.findViewById(R.id.confirm_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, refreshed.size());
    }

    @Test
    public void permissionResultsSplitIntoGrantedRationaleAndNeverAskAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Result codes below are 0 for granted and -1 for denied, in the same order as this array.
        String[] asked = {"android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.RECORD_AUDIO"};
        PermissionManager.getInstance().requestPermissions(activity, asked, 7, new PermissionCallback() {
            public void onAllGranted() { calls.add("all"); }
            public void onGranted(String... p) { calls.add("granted " + Arrays.toString(p)); }
            public void onNeverAskAgain(String... p) { calls.add("never " + Arrays.toString(p)); }
            public void onRationaleNeeded(String... p) { calls.add("rationale " + Arrays.toString(p)); }
        }, null);
        // The request goes through MyPermissionActivity, so the test builds that screen from the
        // intent it was started with.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPermissionActivity.class.getName(), request.getComponent().getClassName());
        MyPermissionActivity permissionActivity = Robolectric.buildActivity(MyPermissionActivity.class, request).setup().get();
        // Only READ_CONTACTS gets a rationale. The other denied permission, RECORD_AUDIO,
        // therefore counts as never ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.READ_CONTACTS", true);

        permissionActivity.onRequestPermissionsResult(7, asked, new int[]{0, -1, -1});
        // The callback order is part of the check: never, then rationale, then granted.
        // onAllGranted is not called because two permissions were denied.
        assertEquals(Arrays.asList("never [android.permission.RECORD_AUDIO]",
                "rationale [android.permission.READ_CONTACTS]", "granted [android.permission.CAMERA]"), calls);
        assertTrue(permissionActivity.isFinishing());
    }

    @Test
    public void mainScreenAsksForNotificationsAndSaysWhenTheyAreOn() throws Exception {
        NotificationManager notifications = (NotificationManager) ApplicationLike.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications off and the permission not granted, so MainActivity starts
        // PermissionActivity as it launches.
        shadowOf(notifications).setNotificationsEnabled(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent ask = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // One result per requested permission. The grant array has to be as long as the
        // "permissions" extra.
        permissionActivity.onRequestPermissionsResult(1, ask.getStringArrayExtra("permissions"), new int[]{0});
        assertTrue(permissionActivity.isFinishing());
        // Granted, but notifications turned off: nothing to ask, so it closes at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertTrue(Robolectric.buildActivity(PermissionActivity.class, ask).setup().get().isFinishing());

        shadowOf(notifications).setNotificationsEnabled(true);
        // Pausing and resuming makes the screen check again. The toast appears only after
        // notifications are on.
        controller.pause().resume();
        await(() -> "已开启通知权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstStartShowsTheGuideWhoseLastPageEntersTheApp() throws Exception {
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        // Idled so that FirstActivity's posted start of the guide runs before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Intent guideIntent = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome_viewpager);
        View enter = guide.findViewById(R.id.enter_button);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        // Index 2 is the last of the three pages, and the enter button shows only there.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The guide stores 31 under "s version code". With that value stored, a later
        // FirstActivity starts nothing.
        assertEquals(31, AppUtils.getPreference(guide, "s version code", 0));

        // Seen for this version: the next start goes straight on.
        FirstActivity again = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void higherPriorityDialogHidesLowerOnesWhicheverShowsFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PriorityDialog low = new PriorityDialog(activity, 0);
        // Priorities are compared, not show order. The second constructor argument is passed as 0
        // throughout.
        low.setPriority(1);
        PriorityDialog high = new PriorityDialog(activity, 0);
        high.setPriority(2);
        low.show();
        // Showing the higher one hides the lower one that was already showing.
        high.show();
        assertFalse(low.isShowing());
        assertTrue(high.isShowing());

        PriorityDialog later = new PriorityDialog(activity, 0);
        later.setPriority(1);
        // A lower dialog shown while a higher one is up stays hidden.
        later.show();
        assertFalse(later.isShowing());
        assertTrue(high.isShowing());
    }

    @Test
    public void screenOffPutsTheAppInTheBackground() {
        // The screen-off handling is exercised with a WebActivity open.
        Robolectric.buildActivity(WebActivity.class).setup();
        // Both flags are set first so the asserts show that the broadcast cleared them.
        ApplicationLike.setForeground(true);
        ApplicationLike.setIsForegroundForApp(true);
        ApplicationLike.context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ApplicationLike.isForeground());
        assertFalse(ApplicationLike.isForegroundForApp());
        // Stored as a Long with a default of 0L, so a value above 0 means the broadcast wrote a
        // time.
        assertTrue((Long) AppUtils.getPreference(ApplicationLike.context, "statistics background time", 0L) > 0);
    }
}
