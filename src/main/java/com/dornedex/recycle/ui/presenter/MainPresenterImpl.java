/*
 * Posts the popup-ad and app-version requests and passes the parsed results to MainView. Both
 * handlers always call back, with null beans when the response is not a success, so the view must
 * accept null.
 */
package com.dornedex.recycle.ui.presenter;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.AppNewestBean;
import com.dornedex.recycle.bean.AppUpdateBean;
import com.dornedex.recycle.bean.PopupWindowBean;
import com.dornedex.recycle.ui.view.MainView;
import com.dornedex.recycle.util.JsonUtil;

/**
 * 主页面数据请求：弹框广告、版本更新
 *
 */
public class MainPresenterImpl implements MainPresenter {

	private static final String POPUP_WINDOW_URL = "/mobile/v2/popupWindow";
	private static final String CHECK_UPDATE_URL = "/mobile/v2/appVersion";

	private Context context;
	private MainView mainView;

	public MainPresenterImpl(Context context, MainView mainView) {
		this.context = context;
		this.mainView = mainView;
	}

	@Override
	public void loadPopupWindow(boolean showDialog, RequestParams params) {
		// showDialog goes to the handler's constructor; this is the only request here that lets
		// the caller choose that flag.
		BaseAPI.post(POPUP_WINDOW_URL, params, new HttpResponseHandler(context, showDialog) {
			@Override
			public void doSuccess(boolean isSuccess, String json) {
				PopupWindowBean bean = null;
				if (isSuccess) {
					bean = JsonUtil.fromJson(json, PopupWindowBean.class);
				}
				mainView.onPopupInfo(bean);
			}
		});
	}

	@Override
	public void checkUpdate(RequestParams params) {
		// Always passes false as the handler's second constructor flag, whatever the caller does.
		BaseAPI.post(CHECK_UPDATE_URL, params, new HttpResponseHandler(context, false) {
			@Override
			public void doSuccess(boolean isSuccess, String json) {
				AppUpdateBean updateBean = null;
				AppNewestBean newestBean = null;
				if (isSuccess) {
					// The same JSON is parsed twice into two bean types, and onUpdateInfo always
					// runs before onNewestInfo.
					updateBean = JsonUtil.fromJson(json, AppUpdateBean.class);
					newestBean = JsonUtil.fromJson(json, AppNewestBean.class);
				}
				mainView.onUpdateInfo(updateBean);
				mainView.onNewestInfo(newestBean);
			}
		});
	}
}
