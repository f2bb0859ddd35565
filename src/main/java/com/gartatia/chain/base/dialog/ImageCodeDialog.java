package com.gartatia.chain.base.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartatia.chain.R;

/**
 * 图形验证码Dialog: shows the captcha image and takes the typed code. Tapping the image asks for a
 * new one; submit hands the code to the listener; cancel (button or back key) tells the listener
 * through onCancel.
 */
public class ImageCodeDialog extends DialogFragment implements View.OnClickListener {

    public interface ImageCodeListener {
        void onRefresh();

        void onSubmit(String code);

        void onCancel();
    }

    private ImageCodeListener listener;
    /**
     * Kept so that an image arriving before the view exists is shown once it does.
     */
    private Bitmap codeBitmap;
    private ImageView codeImage;
    private EditText codeInput;

    public void setListener(ImageCodeListener listener) {
        this.listener = listener;
    }

    /**
     * May be called before or after the view exists, and again for each refreshed image.
     */
    public void setCodeBitmap(Bitmap bitmap) {
        codeBitmap = bitmap;
        if (codeImage != null) {
            codeImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, so this comes
        // before the layout is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.xyb_dialog_image_code, container, false);
        codeImage = (ImageView) view.findViewById(R.id.image_code_image);
        codeInput = (EditText) view.findViewById(R.id.image_code_input);
        // Shows a bitmap that arrived before the view existed; a null bitmap leaves the image
        // empty.
        codeImage.setImageBitmap(codeBitmap);
        codeImage.setOnClickListener(this);
        view.findViewById(R.id.image_code_submit).setOnClickListener(this);
        view.findViewById(R.id.image_code_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setCodeBitmap, once the view is gone, only stores the bitmap.
        codeImage = null;
        codeInput = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_code_image:
                // The typed code belongs to the old image, so it is cleared before asking for a
                // new one.
                codeInput.setText("");
                if (listener != null) {
                    listener.onRefresh();
                }
                break;
            case R.id.image_code_submit:
                if (listener != null) {
                    // Submit leaves the dialog open; closing it is left to the caller.
                    listener.onSubmit(codeInput.getText().toString().trim());
                }
                break;
            case R.id.image_code_cancel:
                // Done before dismiss, while the input is still attached to the dialog's window.
                hideKeyboard();
                dismiss();
                // A dismiss is not a cancel, so onCancel below does not also run and the listener
                // hears of it once.
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void hideKeyboard() {
        if (codeInput != null && getActivity() != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
            }
        }
    }
}
