/*
 * A base holder for list rows: both constructors inflate getLayoutId() at once and pass the view
 * to initView, so subclasses look up child views there. Because this happens inside the super
 * constructor, a subclass field given an initializer would overwrite what initView stored.
 * findView, setText and setImageView work on the inflated view, and getItemView hands it to
 * adapters to keep as a tag.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornedex.recycle.image.ImageLoaderUtil;

public abstract class MViewHolder {

	protected LayoutInflater mInflater;

	protected Context context;

	private View itemView;

	/**
	 * 不需要父容器的初始化
	 */
	public MViewHolder(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);

		// With no parent, the root element's layout params are not applied.
		itemView = mInflater.inflate(getLayoutId(), null);
		initView(itemView);

	}

	/**
	 * 需要父容器的初始化
	 */
	public MViewHolder(Context context, ViewGroup root) {
		this.context = context;
		mInflater = LayoutInflater.from(context);

		// The parent supplies layout params; attachToRoot false leaves attaching to the ListView.
		itemView = mInflater.inflate(getLayoutId(), root, false);
		initView(itemView);
	}

	/**
	 * 初始化View的方法
	 */
	protected void initView(View view) {

	}

	/**
	 * 获得View 一般用于初始化View
	 */
	protected <T extends View> T findView(int id) {
		// Unchecked cast to the caller's type; a mismatch fails with ClassCastException where the
		// result is assigned.
		return (T) itemView.findViewById(id);
	}

	/**
	 * 设置TextView
	 */
	protected void setText(int id, String messege) {

		TextView textView = findView(id);
		// A null or empty message leaves the current text unchanged.
		if (!TextUtils.isEmpty(messege))
			textView.setText(messege);
	}

	/**
	 * 设置ImageView
	 */
	protected void setImageView(int id, String imgUrl) {

		ImageView prodImageView = findView(id);

		ImageLoaderUtil.display(prodImageView, imgUrl);

	}

	/**
	 * 获取RootVivew
	 */
	public View getItemView() {
		return itemView;

	}

	/**
	 * 返回layoutID
	 */
	public abstract int getLayoutId();

}
