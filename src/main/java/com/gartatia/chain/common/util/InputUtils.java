package com.gartatia.chain.common.util;

import android.text.InputType;

import com.gartatia.chain.common.ui.CommonEditText;

public class InputUtils {

    /**
     * 手机号输入框：电话键盘，最多 11 位
     */
    public static void setupPhoneInput(CommonEditText editText) {
        // The phone keyboard can also type characters such as + and *.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setMaxLength(11);
    }
}
