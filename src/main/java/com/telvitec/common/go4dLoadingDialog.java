/*
 * An Application subclass that holds one progress dialog for the whole app. StartLoading shows a
 * cancelable dialog on the given context. EndLoading dismisses it one second later from a one-shot
 * Timer thread, and the timer task cancels its own timer after it runs.
 */
package com.telvitec.common;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class go4dLoadingDialog extends Application {
	public ProgressDialog m_LoadingDialog;
	
	public void StartLoading(Context context)
	{
		StartLoading(context, "Loading...", "Please wait...");		
	}
	
	public void StartLoading(Context context, String strTitle, String strContents)
	{
		this.m_LoadingDialog = ProgressDialog.show(context, strTitle, strContents, false, true);
	}
	
	public void EndLoading()
	{
		EndLoader endLoader = new EndLoader();
		Timer timer = new Timer(false);
		endLoader.m_timer = timer;
		timer.schedule(endLoader, 1000);
	}
	
	class EndLoader extends TimerTask {
	    Timer m_timer;
	    
	    public void run() {	   
	    	 m_LoadingDialog.dismiss();
	    	 m_timer.cancel();
	    }
	}

}
