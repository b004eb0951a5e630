package com.melredor.menusdk;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class KFJavaBind {
	public final KFActivity activity;
	
	public KFJavaBind(KFActivity activity) {
		this.activity = activity;
	}
	  
  	@android.webkit.JavascriptInterface
    public void close(){
  	  Log.e(KFActivity.getTag(activity),"JavaBind:close");
  	  if (KFActivity.getKfType(activity) != null && KFActivity.getKfType(activity).equals("hwkf")) {
  		  //隐藏叠加
	  	} else {
	  		//显示叠加
	  		MLMUSDK.getInstance().setMenuViewVis();
	  	}
  	  activity.finish();
    }
   
  	@JavascriptInterface
    public void openNativeFuc(String funType, String fucParam) {
	    if (funType == null){
	        return;
	    }
	    
	    if (funType.equals("Close")) {
      	    Log.e(KFActivity.getTag(activity),"openNativeFuc" + funType);
      	    if (KFActivity.getKfType(activity) != null && KFActivity.getKfType(activity).equals("hwkf")) {
	      		  //隐藏叠加
		  	      activity.finish();
		  	} else {
		  		//显示叠加
		  		MLMUSDK.getInstance().setMenuViewVis();
		  	    activity.finish();
		  	}
	    }
	}
}
