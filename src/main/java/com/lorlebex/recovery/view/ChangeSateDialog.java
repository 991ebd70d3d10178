/*
 * Shows a confirmation dialog that asks the server to change the user's state and, on success,
 * applies it locally. The constructor only stores its arguments. myDialogShow builds and shows a
 * new Dialog, and the confirm button calls changeSateValues with the stored state. A successful
 * reply updates UserInfoBean, saves the state under "re_state" in PrefsUtil, sends the hSate
 * message to the caller's Handler and closes the dialog.
 */
package com.lorlebex.recovery.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.ChangeBanSateAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.PrefsUtil;

public class ChangeSateDialog {
	
	private Dialog dialog=null;
	private int strId;
	private String state;
	private Context context;
	private int hSate;
	private Handler handler;
	
	public ChangeSateDialog(final Context context,int strId,String state,Handler handler,int hSate){	
		this.strId = strId;
		this.state = state;
		this.context = context;
		this.handler = handler;
		this.hSate = hSate;
	}
	
	public void myDialogShow(){
		
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.shangban_dialog_main, null);
		initDialogView(dialog, view);
		dialog.setContentView(view);
		dialog.show();	
	}
	
	private void initDialogView(final Dialog dialog,View view)
	{
		TextView contentTv = (TextView) view.findViewById(R.id.shangban_tv_nimei);
		
		TextView sureTv = (TextView) view.findViewById(R.id.shangban_sure_tv);
		TextView canTv = (TextView) view.findViewById(R.id.shangban_cancer_tv);
		TextView titleTv = (TextView) view.findViewById(R.id.shangban_tv_title);
		// state must be non-null because equals is called on it; for "2" the layout's own title
		// and content stay, and any other value swaps in the alternate strings.
		if(!state.equals("2")){
			titleTv.setText(R.string.shang_title_str_new);
			contentTv.setText(R.string.shang_title_str_new_content);
		}
		sureTv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				changeSateValues(state, dialog);
				
			}
		});
		
		canTv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
			}
		});
	}
	
	private void changeSateValues(final String state,final Dialog dialog){
		ChangeBanSateAPI.changeBanSate(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), state,new HttpResponseHandler(context) {
			
			@Override
			public void doSuccess(boolean isSuccess, String RspText) {
				// When the request fails the dialog stays open, so confirm can be pressed again or
				// the dialog cancelled.
				if(isSuccess&&dialog!=null){
					UserInfoBean.getInstance().setState(state);
					handler.sendEmptyMessage(hSate);
					dialog.dismiss();
					PrefsUtil.putString("re_state", UserInfoBean.getInstance().getState());
					// A second request with the same arguments follows, using a handler built with
					// false, and its reply is ignored.
					ChangeBanSateAPI.changeBanSate(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), state,new HttpResponseHandler(context,false) {
						
						@Override
						public void doSuccess(boolean isSuccess, String RspText) {
							
						}});
				}
			}
		});
	}
	public void myDismiss(){
		// Does nothing if myDialogShow has not been called yet.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
