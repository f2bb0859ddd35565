package com.gartatia.chain.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.callback.DialogCallback;
import com.gartatia.chain.base.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void alertHasOnlyOkAndOkConfirms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts empty, so any second callback (for example a cancel fired on dismiss) makes the
        // final check fail.
        final String[] result = {""};
        // The cancel label is null, and the test expects that to hide the cancel button.
        ConfirmDialog dialog = DialogUtils.showAlertDialog(activity, "错误", "网络错误", null, "好", new DialogCallback() {
            @Override
            public void onConfirm() {
                result[0] += "confirm";
            }

            @Override
            public void onCancel() {
                result[0] += "cancel";
            }
        });
        assertTrue(dialog.isShowing());
        assertEquals("网络错误", ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.confirm_dialog_cancel).getVisibility());

        dialog.findViewById(R.id.confirm_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        // Exactly "confirm": the OK button must dismiss the dialog without also reporting a
        // cancel.
        assertEquals("confirm", result[0]);
    }
}
