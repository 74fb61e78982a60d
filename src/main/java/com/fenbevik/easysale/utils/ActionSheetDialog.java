/*
 * Builds a bottom sheet dialog of tappable text rows above a cancel button. builder must run
 * first, because it creates the dialog and the row container that the other methods use. Tapping a
 * row dismisses the dialog and reports the row's 1-based position. The cancel button, the back
 * key, or an outside touch when allowed cancel the dialog and call the DismissListener instead.
 */
package com.fenbevik.easysale.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbevik.easysale.R;

/**
 * 底部弹出的选择框
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayoutContent;
    private DismissListener dismissListener;
    /**
     * Counts the rows added so far and numbers each new row. builder does not reset it.
     */
    private int itemCount = 0;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        // Minimum width is the screen width, so the sheet spans the whole screen.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        lLayoutContent = view.findViewById(R.id.ll_sheet_content);
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Gravity and a match-parent width anchor the sheet to the bottom edge, full width, as
        // tall as its content.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //取消按钮与返回键：没有选择就关闭
        view.findViewById(R.id.tv_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Only cancel reaches this listener. A row tap calls dismiss, so it never fires the
        // DismissListener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.dismiss();
                }
            }
        });
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    //which 从1开始
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Each click listener captures its own number: the first row gets 1, the second 2, and so
        // on.
        final int which = ++itemCount;
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(17);
        textView.setBackgroundColor(0xFFFFFFFF);
        // Row height is 48 dp in pixels, truncated by the int cast: 96 px at density 2.0, 72 px at
        // density 1.5.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density));
        // Leaves a 1 px gap above every row after the first; the first row sits flush against the
        // top.
        lp.topMargin = which > 1 ? 1 : 0;
        textView.setLayoutParams(lp);
        textView.setText(strItem);
        // Every row uses actionsheet_blue; the color argument is not read here.
        textView.setTextColor(context.getResources().getColor(R.color.actionsheet_blue));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener receives which.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        lLayoutContent.addView(textView);
        return this;
    }

    public ActionSheetDialog setDismissAction(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    //没有选择就关闭时回调
    public interface DismissListener {
        void dismiss();
    }

    public enum SheetItemColor {
        Blue
    }
}
