/*
 * Hosts the Unity game inside a full-window activity, using a UnityPlayer view as its whole
 * content and keeping it in step with the activity. Each lifecycle callback goes to the
 * UnityPlayer, the SuperSDK.lifecycle hooks, or both, so the two SDKs see the same start, pause
 * and stop sequence. Key, touch and generic motion input is injected into the player. Public
 * helpers post clipboard writes and an init-failure dialog onto the UI thread, and a dialog button
 * sends a message back to the "YouZoo" Unity object.
 */
package com.dorvidex.ball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.mob.MobSDK;
import com.supersdk.openapi.SuperSDK;
import com.unity3d.player.UnityPlayer;
import com.yz.unity.YzSDK;

public class UnityPlayerActivity extends Activity{
	
	protected UnityPlayer mUnityPlayer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		// Window features must be requested before any content is set, so this comes first, ahead
		// of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		
		mUnityPlayer = new UnityPlayer(this);
		// The setting defaults to true when absent, so the status bar is hidden unless the player
		// settings explicitly store false.
		if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		//初始化YouzooSDK
		YzSDK.init(this);
		MobSDK.init(this);		
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SuperSDK.lifecycle.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SuperSDK.lifecycle.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SuperSDK.lifecycle.onStop();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SuperSDK.lifecycle.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SuperSDK.lifecycle.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		SuperSDK.lifecycle.onSaveInstanceState(bundle);
	}

	@Override
	protected void onDestroy(){
		// The player is shut down while the activity is still alive, before super.onDestroy, and
		// SuperSDK is told last.
		mUnityPlayer.quit();
		super.onDestroy();
		SuperSDK.lifecycle.onDestroy();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		mUnityPlayer.pause();
		SuperSDK.lifecycle.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		mUnityPlayer.resume();
		SuperSDK.lifecycle.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		SuperSDK.lifecycle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the repeat count is checked, not the action, so the first down and the matching up
		// event of a back press each send onBackPressed. The event is not consumed and continues
		// below.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			UnityPlayer.UnitySendMessage("YouZoo", "onBackPressed", "");
			
        // ACTION_MULTIPLE events bypass normal dispatch and go straight to the player. Other
        // events fall through to super, which calls onKeyDown or onKeyUp below.
        if(event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        
        return super.dispatchKeyEvent(event);
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Whatever injectEvent returns is reported to the system as whether the key was handled.
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event){
		return mUnityPlayer.injectEvent(event);
	}
	
	/**
	 * The clipboard write is posted to the UI thread because this method may be invoked from
	 * another thread. The clip carries the label "data".
	 */
	public void CopyTextToClipboard(final String text){		
		runOnUiThread(new Runnable() {
		     @Override
		     @SuppressLint("NewApi")
		     public void run() {
					ClipboardManager clipboardManager = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData textCd = ClipData.newPlainText("data", text);
					clipboardManager.setPrimaryClip(textCd);  
		     }
		});
					
	}
	
	public void OnInitYouZooError(){
		runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.this);
					builder.setTitle("提示");
					builder.setMessage("游戏初始化失败，请重新进入");
					// The dialog cannot be dismissed with back or an outside tap. Its single
					// button is the only way out, and it asks the YouZoo object to quit the
					// application.
					builder.setCancelable(false);
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
	                         UnityPlayer.UnitySendMessage("YouZoo", "DoApplicationQuit", "");
						}
					} );
					builder.show();
		     }
		});
	}
	
}
