/*
 * Exposes two JavaScript-callable methods that end HWFBActivity. close finishes it
 * unconditionally. openNativeFuc finishes it only when funType is exactly "Close", ignores
 * fucParam, and does nothing for null or any other type.
 */
package com.melredor.menusdk;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class HWFBJavaBind {
	public final HWFBActivity activity;
	
	public HWFBJavaBind(HWFBActivity activity) {
		this.activity = activity;
	}
	  
  	@android.webkit.JavascriptInterface
    public void close(){
  	  Log.e(HWFBActivity.getTag(activity),"JavaBind:close");
  	  activity.finish();
    }
   
  	@JavascriptInterface
    public void openNativeFuc(String funType, String fucParam) {
	    if (funType == null){
	        return;
	    }
	    
	    if (funType.equals("Close")) {
      	    Log.e(HWFBActivity.getTag(activity),"openNativeFuc" + funType);
      	    activity.finish();
	    }
	}
}
