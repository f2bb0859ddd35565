/*
 * Builds an input field from an icon beside an EditText, inflated from a layout, with setters that
 * forward to the EditText. An inner focus listener passes focus changes on to the listener given
 * to setOnFocusChangeListener, and swaps the icon between the unfocused and focused resources
 * given to setIcons. Instance state is saved as this view's own state plus each child's hierarchy
 * state in a private SparseArray. The default dispatch to children is suppressed, so children are
 * saved only through that bundle.
 */
package com.gartatia.chain.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartatia.chain.R;

public class CommonEditText extends LinearLayout {

    private static final LayoutParams FULL_WIDTH_PARAMS = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    private ImageView iconView;
    private EditText editText;

    /**
     * 焦点改变监听器
     */
    private android.view.View.OnFocusChangeListener focusChangeListener;
    /**
     * Holds two entries: index 0 is the unfocused icon and index 1 the focused one. Null turns off
     * the icon change on focus.
     */
    private int[] iconResIds;
    /**
     * 内部焦点改变监听
     */
    private android.view.View.OnFocusChangeListener innerFocusListener = new android.view.View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The outer listener is called first; the icon swap happens whether or not one is set.
            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(v, hasFocus);
            }
            if (iconResIds != null) {
                if (hasFocus) {
                    iconView.setImageResource(iconResIds[1]);
                } else {
                    iconView.setImageResource(iconResIds[0]);
                }
            }
        }
    };

    public CommonEditText(Context context) {
        super(context);
        initViews();
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CommonEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * 填充数据
     *
     * @param iconResIds 图标的资源id（[0]:无焦点，[1]:有焦点）
     */
    public void setIcons(int[] iconResIds) {
        this.iconResIds = iconResIds;
        if (iconResIds == null) {
            // Resource id 0 clears the image.
            iconView.setImageResource(0);
        } else {
            // Starts from the unfocused icon; the focused one is applied on the next focus gain.
            iconView.setImageResource(iconResIds[0]);
        }
    }

    /**
     * 设置输入类型
     */
    public void setInputType(int inputType) {
        // Only the exact TYPE_TEXT_VARIATION_PASSWORD value takes this branch; a combined value
        // such as TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD goes to the else branch.
        if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {// 密文
            editText.setInputType(inputType);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            if (inputType == InputType.TYPE_CLASS_TEXT) {// 明文
                // Clears any mask left by an earlier password call before plain text is applied.
                editText.setTransformationMethod(null);
            }
            editText.setInputType(inputType);
        }
    }

    /**
     * 设置最大长度
     *
     * @param maxLength 最大长度
     */
    public void setMaxLength(int maxLength) {
        InputFilter.LengthFilter lengthFilter =
                new InputFilter.LengthFilter(maxLength);
        // Replaces every existing filter on the field with this single length limit.
        editText.setFilters(new InputFilter[]{lengthFilter});
    }

    /**
     * 设置光标位置
     */
    public void setSelection(int index) {
        editText.setSelection(index);
    }

    /**
     * 设置提示文字
     */
    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * 设置提示文字
     */
    public void setHint(int resId) {
        editText.setHint(resId);
    }

    /**
     * 单行显示
     *
     * @param singleLine true:单行显示
     */
    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    /**
     * 获取文本框文本（去掉空格）
     */
    public String getText() {
        // Leading and trailing whitespace is trimmed, so an all-space entry returns an empty
        // string.
        return editText.getText().toString().trim();
    }

    /**
     * @param resid 字符串资源id
     */
    public void setText(int resid) {
        editText.setText(resid);
    }

    /**
     * @param text 文本
     */
    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * @param enabled true:可用
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only the EditText changes; this layout's own enabled state and the icon stay as they
        // were.
        editText.setEnabled(enabled);
    }

    /**
     * 添加文本改变监听
     */
    public void setOnTextChangedListener(TextWatcher watcher) {
        // Adds rather than replaces, so each call registers another watcher.
        editText.addTextChangedListener(watcher);
    }

    @Override
    public void setOnFocusChangeListener(
            android.view.View.OnFocusChangeListener l) {
        // Stored instead of attached to this layout; innerFocusListener passes the EditText's
        // focus changes on to it.
        focusChangeListener = l;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Skips inflation in layout previews, which leaves iconView and editText null there.
        if (isInEditMode()) {
            return;
        }
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(getContext())
                .inflate(R.layout.dd_layout_base_edit, this);
        iconView = (ImageView) findViewById(R.id.layout_edit_icon);
        editText = (EditText) findViewById(R.id.layout_edit_content);
        editText.setSingleLine(true);
        // Must come after findViewById so that the focus relay and icon swapping attach to the
        // inflated field.
        editText.setOnFocusChangeListener(innerFocusListener);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = null;
        // Matches the SavedState API target; below API 13, null is returned and nothing is saved.
        if (Build.VERSION.SDK_INT >= 13) {
            Parcelable superState = super.onSaveInstanceState();

            ss = new SavedState(superState);
            ss.childrenStates = new SparseArray<Parcelable>();
            for (int i = 0; i < getChildCount(); i++) {
                // Each child writes into this instance's own SparseArray, keyed by view id, so the
                // same child ids in two instances of this layout do not overwrite each other.
                getChildAt(i).saveHierarchyState(ss.childrenStates);
            }
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (Build.VERSION.SDK_INT >= 13) {

            // The cast assumes the state came from onSaveInstanceState above.
            SavedState ss = (SavedState) state;

            super.onRestoreInstanceState(ss.getSuperState());

            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).restoreHierarchyState(ss.childrenStates);
            }
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezes only this view, so children are not saved into the shared container; their state
        // travels in SavedState instead.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Thaws only this view; children are restored from SavedState in onRestoreInstanceState.
        dispatchThawSelfOnly(container);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    static class SavedState extends BaseSavedState {
        SparseArray childrenStates;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The given class loader is used to read the children's Parcelable states.
         */
        private SavedState(Parcel in, ClassLoader classLoader) {
            super(in);
            childrenStates = in.readSparseArray(classLoader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSparseArray(childrenStates);
        }

        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader classLoader) {
                return new SavedState(in, classLoader);
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return createFromParcel(source, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }
}
