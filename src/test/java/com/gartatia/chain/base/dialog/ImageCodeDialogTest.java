package com.gartatia.chain.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartatia.chain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageCodeDialogTest {

    @Test
    public void captchaShownCodeSubmittedAndCancelReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every callback appends to one string, so the final check covers both which callbacks
        // fired and their order.
        final StringBuilder events = new StringBuilder();
        ImageCodeDialog dialog = new ImageCodeDialog();
        dialog.setListener(new ImageCodeDialog.ImageCodeListener() {
            @Override
            public void onRefresh() {
                events.append("refresh;");
            }

            @Override
            public void onSubmit(String code) {
                events.append("submit ").append(code).append(';');
            }

            @Override
            public void onCancel() {
                events.append("cancel;");
            }
        });
        // A tiny bitmap is enough; only its identity is checked once it is in the image view.
        Bitmap captcha = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        // The captcha may arrive before the dialog's view exists.
        dialog.setCodeBitmap(captcha);
        dialog.show(activity.getFragmentManager(), "image_code_dialog");
        // Commits the show at once, so getDialog() returns the built dialog below.
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        ImageView image = (ImageView) dialog.getDialog().findViewById(R.id.image_code_image);
        assertNotNull(image.getDrawable());
        assertEquals(captcha, ((BitmapDrawable) image.getDrawable()).getBitmap());

        ((EditText) dialog.getDialog().findViewById(R.id.image_code_input)).setText("4821");
        dialog.getDialog().findViewById(R.id.image_code_submit).performClick();
        // A tap on the captcha image asks for a new code.
        image.performClick();
        dialog.getDialog().findViewById(R.id.image_code_cancel).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("submit 4821;refresh;cancel;", events.toString());
        // Cancel also removes the dialog fragment, not just the callback.
        assertFalse(dialog.isAdded());
    }
}
