/*
 * Shows a default address, or a no-default message, and hands the user's choice to optional
 * callbacks. getInstance and the constructor only store the context and address, and myDialogShow
 * builds a new Dialog from shangban_dialog_main each time. Callbacks are read when a button is
 * clicked, so they can be set before or after showing.
 */
package com.lorlebex.recovery.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorlebex.recovery.R;

public class DefaultAddressDialog {
	
	private Dialog dialog=null;
	private Context context;
	private String address;
	private Dialogcallback dialogcallback;
	private CancerDialogcallback cancerDialogcallback;
	
	public DefaultAddressDialog(final Context context,String address){
		
		this.context = context;
		this.address = address;
	}
	
	/**
	 * Every call creates a dialog for its own context and address.
	 */
	public static DefaultAddressDialog getInstance(Context context,String address)
	{
		return new DefaultAddressDialog(context,address);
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
		TextView sureTv = (TextView) view.findViewById(R.id.shangban_sure_tv);
		
		TextView canTv = (TextView) view.findViewById(R.id.shangban_cancer_tv);
		
		TextView titleTv = (TextView) view.findViewById(R.id.shangban_tv_title);
		
		TextView addressTv = (TextView) view.findViewById(R.id.shangban_tv_nimei);
		
		// The content text is hidden in both cases; only the title changes, showing either the
		// address or the addr_no_default string.
		if(!TextUtils.isEmpty(address)){
			addressTv.setVisibility(View.GONE);
			titleTv.setText(address);
			
		}else{
			titleTv.setText(R.string.addr_no_default);
			addressTv.setVisibility(View.GONE);
		}
		sureTv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// With an address, confirming does not dismiss here, so the Dialogcallback must
				// close the dialog, for example through myDismiss; with no callback set the click
				// does nothing.
				if(!TextUtils.isEmpty(address)){
					if(dialogcallback!=null){
						dialogcallback.dialogdo(address);
					}
				}else{
					dialog.dismiss();
				}
				
			}
		});
		
		canTv.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				// The cancel callback receives the dialog and decides itself whether to dismiss
				// it.
				if(cancerDialogcallback!=null){
					cancerDialogcallback.cancerDialogdo(dialog);
				}else{
					dialog.dismiss();
				}
			}
		});
	}
	

	public void myDismiss(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	
	public interface Dialogcallback{
		 void dialogdo(String content);
	}
	
	public void setDialogCallback(Dialogcallback dialogcallback){
		this.dialogcallback = dialogcallback;
	}
	
	public interface CancerDialogcallback{
		 void cancerDialogdo(Dialog dialog);
	}
	
	public void setCancerDialogcallback(CancerDialogcallback cancerDialogcallback){
		this.cancerDialogcallback = cancerDialogcallback;
	}
}
