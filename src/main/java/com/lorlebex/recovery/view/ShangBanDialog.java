/*
 * Builds and shows a confirm dialog from the shangban_dialog_main layout, with a fixed title and
 * message from string resources. myDialogShow creates a new Dialog on each call and keeps the
 * latest one in the dialog field, which myDismiss closes. The cancel text dismisses the dialog by
 * itself. The confirm text only forwards the dialog to the OnChangeButtonText listener, which
 * decides whether to close it.
 */
package com.lorlebex.recovery.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorlebex.recovery.R;

/**
 * 弹出框。
 */
public class ShangBanDialog {
    /**
     * Null until myDialogShow runs; each call replaces it, so myDismiss reaches only the most
     * recently shown dialog.
     */
    private Dialog dialog = null;
    private Context context;
    private OnChangeButtonText onChangeButtonText;

    public ShangBanDialog(Context contexts) {
        this.context = contexts;
    }

    public void myDialogShow() {
        dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.shangban_dialog_main, null);
        initDialogView(dialog, view);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * @param dialog
     * @param view
     */
    private void initDialogView(final Dialog dialog, View view) {
        TextView sureTv = (TextView) view.findViewById(R.id.shangban_sure_tv);
        TextView canTv = (TextView) view.findViewById(R.id.shangban_cancer_tv);
        TextView titleTv= (TextView) view.findViewById(R.id.shangban_tv_title);
        TextView contentTv= (TextView) view.findViewById(R.id.shangban_tv_nimei);
        titleTv.setText(R.string.shang_title_str_new);
        contentTv.setText(R.string.shang_title_str_new_content);
        sureTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The listener field is read at tap time, so it may be set before or after the
                // dialog is shown; with none set, a confirm tap does nothing and the dialog stays
                // open.
                if (onChangeButtonText != null) {
                    onChangeButtonText.onChangeBtn(dialog);
                }
            }
        });
        canTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closes the dialog passed into initDialogView, the one these views belong to.
                dialog.dismiss();
            }
        });
    }

    // 关闭dialog
    public void myDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * set Button's listener
     *
     * @param onChangeButtonText the onChangeButtonText to set
     */
    public void setOnChangeButtonText(OnChangeButtonText onChangeButtonText) {
        this.onChangeButtonText = onChangeButtonText;
    }

    /**
     * change Button's text
     */
    public interface OnChangeButtonText {
        /**
         * @param dialog
         */
        void onChangeBtn(Dialog dialog);
    }

}
