package cn.welvarex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import ocr.welvarex.ocr.R;

/**
 * A small undismissable dialog with a spinner and a line of text, shown while a screen starts.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.view_loading);
        // Neither back nor a touch outside closes it, so whoever shows it must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // getWindow() is nullable, so animations are set only when a window exists.
        if (window != null) {
            window.setWindowAnimations(R.style.CommonDialogAnimation);
        }
    }
}
