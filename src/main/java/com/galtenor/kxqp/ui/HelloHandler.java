/*
 * Runs the activity's delayed steps on the main thread: message 0 starts the download service
 * unless the splash path already did, then calls checkCacheConfig; message 1 leaves fullscreen and
 * calls setupGuide. Other codes are ignored.
 */
package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

final class HelloHandler extends Handler {
   final HelloActivity activity;
   
   HelloHandler(HelloActivity activity) {
       super();
       this.activity = activity;
   }

   @Override
   public final void handleMessage(Message message) {
       switch (message.what) {
           case 0: 
               // onCreate already started the service when the splash was shown, so it is started
               // here only without a splash.
               if (!HelloActivity.splashVisible) {
            	   final Intent req = new Intent(this.activity.appContext.getPackageName() + ".action.downloadcomp");
            	   req.setPackage(this.activity.appContext.getPackageName());
                   this.activity.appContext.startService(req);
               }
               this.activity.checkCacheConfig();
               break;
           case 1: 
               this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
               this.activity.setupGuide();
               break;
       }
   }
}
