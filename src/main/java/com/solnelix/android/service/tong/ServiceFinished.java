/*
 * Base callback for requests that can show a loading dialog while the request runs and close it on
 * every outcome. Each of the three callbacks first calls onFinished to dismiss the dialog. After
 * that, onNotSuccess shows the server's message and onFailed shows a localized hint for refused or
 * timed-out connections. Subclasses that override a callback need to call super to keep the
 * dismissal and the messages.
 */
package com.solnelix.android.service.tong;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;

/**
 * <p> handle networking message</p>
 */
public abstract class ServiceFinished<T extends Object> implements IServiceFinished<T> {
	private Context context;	
	private AlertDialog alert;
	
	public ServiceFinished(){
	}
	public ServiceFinished(Context context ,boolean isShowDialog){
		this(context ,isShowDialog ,"\u52a0\u8f7d\u4e2d");
	}
	public ServiceFinished(Context context ,boolean isShowDialog ,String dialogMess) {
		this.context = context;
		if(isShowDialog){
			try {
				// The dialog is indeterminate and cancelable; if showing it throws, alert stays
				// null and onFinished does nothing.
				alert = ProgressDialog.show(context, "" ,dialogMess ,true ,true);
				alert.setContentView(R.layout.view_page_loading_layout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onFinished(){
		if(alert!=null)
			alert.dismiss();
	}

	@Override
	public void onSuccess(T result) {
		onFinished();
	}
	
	@Override
	public void onNotSuccess(StringResult result) {
		onFinished();
		if(context!=null)
		Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailed(Result result) {
		onFinished();
		// A message matching neither substring, or a missing context, result or message, produces
		// no toast.
		if(context!=null &&result!=null &&result.getMessage()!=null){
			if(result.getMessage().contains("refused")){
				Toast.makeText(context, context.getResources().getString(R.string.e_failed_fetch_operation),Toast.LENGTH_SHORT).show();
			}else if(result.getMessage().contains("timed out")){
				Toast.makeText(context, context.getResources().getString(R.string.timeout),Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public AlertDialog getAlert() {
		return alert;
	}
	public void setAlert(AlertDialog alert) {
		this.alert = alert;
	}
}
