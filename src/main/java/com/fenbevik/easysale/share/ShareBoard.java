/*
 * Bottom-sheet dialog that lists share targets. addPlatform collects SnsPlatform items, show
 * builds the dialog from them once and then reuses it, and tapping an item closes the dialog and
 * reports that item to the listener. Labels and icons are looked up by resource name, so plain
 * text labels also work.
 */
package com.fenbevik.easysale.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbevik.easysale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部分享面板：列出加入的平台，点击一个即回调并关闭。
 */
public class ShareBoard {
    private Activity activity;
    /**
     * Kept in insertion order, which is the order the items appear in the grid.
     */
    private List<SnsPlatform> platforms = new ArrayList<>();
    private ShareBoardlistener listener;
    private Dialog dialog;

    public ShareBoard(Activity activity) {
        this.activity = activity;
    }

    public static SnsPlatform createSnsPlatform(String showWord, String platform, String image, String clickName, int index) {
        return new SnsPlatform(showWord, platform, image);
    }

    public void addPlatform(SnsPlatform snsPlatform) {
        platforms.add(snsPlatform);
    }

    public void setShareboardclickCallback(ShareBoardlistener listener) {
        this.listener = listener;
    }

    public void show() {
        // The dialog and its item views are built on the first call only, so platforms added later
        // never appear.
        if (dialog == null) {
            dialog = new Dialog(activity);
            ViewGroup grid = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.share_board, null);
            Resources res = activity.getResources();
            String pkg = activity.getPackageName();
            for (final SnsPlatform sns : platforms) {
                View item = activity.getLayoutInflater().inflate(R.layout.share_board_item, grid, false);
                // getIdentifier returns 0 when no string resource has this name; for example, a
                // showWord of copy_link with no such resource is shown as copy_link itself.
                int word = res.getIdentifier(sns.showWord, "string", pkg);
                ((TextView) item.findViewById(R.id.share_text)).setText(word == 0 ? sns.showWord : res.getString(word));
                int icon = res.getIdentifier(sns.image, "drawable", pkg);
                // Without a matching drawable, the item keeps whatever icon its layout defines.
                if (icon != 0) {
                    ((ImageView) item.findViewById(R.id.share_icon)).setImageResource(icon);
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the listener is called, so the callback
                        // runs while the sheet is already closing.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onclick(sns, sns.platform);
                        }
                    }
                });
                grid.addView(item);
            }
            // requestWindowFeature has to be called before setContentView, otherwise it throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(grid);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            // Full width, with height fitted to the items, anchored at the bottom of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.AnimationBottomFade);
        }
        dialog.show();
    }
}
