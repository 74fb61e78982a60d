/*
 * Shows a focusable popup at the bottom of the window so the user can edit a code, then passes the
 * trimmed text to the listener set by Confirm. The popup is built once in the constructor and
 * reused, and each show refills the field.
 */
package com.fenbevik.easysale.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fenbevik.easysale.R;

/**
 * 底部弹出的输入码窗口
 */
public class PopInputCode {
    private Activity activity;
    private PopupWindow popupWindow;
    private EditText etCode;
    private ConfirmIf confirmIf;

    public PopInputCode(Activity activity) {
        this.activity = activity;
        View view = activity.getLayoutInflater().inflate(R.layout.pop_input_code, null);
        etCode = view.findViewById(R.id.et_input_code);
        // The final true makes the popup focusable, so the EditText can receive keyboard input.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Background is opaque white (-1 is 0xFFFFFFFF).
        popupWindow.setBackgroundDrawable(new ColorDrawable(-1));
        popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
        //软键盘弹出时窗口上移
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        view.findViewById(R.id.btn_confirm_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first. With no listener set, the text is dropped.
                popupWindow.dismiss();
                if (confirmIf != null) {
                    // Leading and trailing whitespace is removed, e.g. " 123 " becomes "123".
                    confirmIf.confirm(etCode.getText().toString().trim());
                }
            }
        });
    }

    //在parentId的底部显示，并填入text
    public void show(int parentId, String text) {
        etCode.setText(text);
        // Puts the cursor after the last character, so typing appends to the prefilled text.
        etCode.setSelection(etCode.getText().length());
        // The view only supplies the window. Gravity.BOTTOM with zero offsets places the popup at
        // the bottom of that window, and the view must exist in the current layout.
        popupWindow.showAtLocation((View) activity.findViewById(parentId), Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void Confirm(ConfirmIf confirmIf) {
        this.confirmIf = confirmIf;
    }
}
