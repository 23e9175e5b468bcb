// Stand-in for cocos2d-x's Cocos2dxActivity: the engine's activity, holding its GL view in a FrameLayout; no engine runs here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	protected FrameLayout mFrameLayout = null;
	private final Handler mGLHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.addView(onCreateView());
		setContentView(mFrameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** There is no GL thread here: the task is posted to the main looper, so tasks run in order. */
	public void runOnGLThread(final Runnable pRunnable) {
		mGLHandler.post(pRunnable);
	}

	public void showDialog(final String pTitle, final String pMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(Cocos2dxActivity.this).setTitle(pTitle).setMessage(pMessage)
						.setPositiveButton("Ok", null).show();
			}
		});
	}
}
