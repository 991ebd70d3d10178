/*
 * Compound button made of an icon over a label inside a RelativeLayout, inflated from a layout and
 * configured from custom XML attributes. Three methods then switch between fixed icon and text
 * pairs.
 */
package com.lorlebex.recovery.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;

/**
 * Silences lint's API-level check, which container.setBackground triggers.
 */
@SuppressLint("NewApi")
public class IconButton extends LinearLayout {

    private RelativeLayout container;
    private ImageView icon;
    private TextView nameText;

    public IconButton(Context context) {
        // This constructor inflates nothing, so the view fields stay null and the show methods
        // need the attribute constructor.
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        View view = LayoutInflater.from(context).inflate(
                R.layout.my_imagebtn_view, this, true);
        container = (RelativeLayout) view.findViewById(R.id.myview_rl);
        icon = (ImageView) view.findViewById(R.id.icon_iv);
        nameText = (TextView) view.findViewById(R.id.icon_name_tv);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IconButton);
        // An absent attribute leaves the layout default in place.
        CharSequence text = a.getText(R.styleable.IconButton_iconText);
        Drawable iconSrc = a.getDrawable(R.styleable.IconButton_iconSrc);
        Drawable iconBg = a.getDrawable(R.styleable.IconButton_iconBg);
        int btnNameTextColor = a.getResourceId(R.styleable.IconButton_iconTextColor, 0);

        if (text != null)
            nameText.setText(text);
        if (iconSrc != null)
            icon.setImageDrawable(iconSrc);
        if (iconBg != null)
            container.setBackground(iconBg);
        // This runs after the iconBg drawable, so a nonzero iconTextColor id overrides that
        // background.
        if (btnNameTextColor != 0)
            container.setBackgroundResource(btnNameTextColor);

        // The TypedArray is released after all reads; it must not be used afterwards.
        a.recycle();
    }

    public void showPlayButton() {
        // Same icon as showDownloadButton; only the label text differs.
        icon.setImageResource(R.drawable.recoding_img);
        nameText.setText(getResources().getString(R.string.sold_bo_fang_img));
    }

    public void showDownloadButton() {
        icon.setImageResource(R.drawable.recoding_img);
        nameText.setText(getResources().getString(R.string.sold_bo_fang_download_img));
    }

    public void showDefaultButton() {
        icon.setImageResource(R.drawable.bo_fang_bg);
        nameText.setText(getResources().getString(R.string.sold_bo_fang));
    }
}
