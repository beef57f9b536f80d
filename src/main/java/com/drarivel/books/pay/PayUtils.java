/*
 * Runs a payment request off the calling thread and reports its result string back through a
 * caller-supplied Handler, tagged with the caller's message code.
 */
package com.drarivel.books.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

public class PayUtils {
	
	private static final String TAG = PayUtils.class.getSimpleName();
		
	/**
	 * Null or empty payInfo does nothing. The context is cast to Activity on the worker thread, so
	 * its failures surface there, not in this try block.
	 */
	public static void payAsync(final String payInfo,final  Context context, final Handler handler,final int what){
		if(!TextUtils.isEmpty(payInfo)){
			try {
				
				Thread payThread = new Thread(){
					public void run() {
						PayTask payTask = new PayTask((Activity) context);
						String result = payTask.pay(payInfo,true);
						Message message = new Message();
						message.what = what;
						message.obj = result;
						// Posts the result 100 ms later, with what set to the caller's code.
						handler.sendMessageDelayed(message, 100);
					}
				};
				
				payThread.start();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}

}
