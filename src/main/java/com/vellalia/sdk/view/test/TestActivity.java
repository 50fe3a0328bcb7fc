/*
 * Demo screen for the LeyoTipDialog singleton. It turns on debugger output and shows an init tip
 * on creation, then shows two login tips in a row whenever btn_tip is tapped.
 */
package com.vellalia.sdk.view.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vellalia.sdk.dialog.view.R;
import com.vellalia.sdk.view.LeyoTipDialog;

public class TestActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		//打印调试信息
		LeyoTipDialog.getInstance().isShowDebugger(true);
		LeyoTipDialog.getInstance().show(this,"初始化","成功");


	}

	private void initView(){
		findViewById(R.id.btn_tip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_tip) {
			showTipDialog();
		}
	}

	private void showTipDialog(){
		//显示提示信息
		LeyoTipDialog.getInstance().show(this,"登录","普通登录成功\nuserId: 49879469849649498794949*84645949adfsadf");
		LeyoTipDialog.getInstance().show(this,"登录","联运登录成功\nuserId: 49879469849649498794949*84645949adfsadf");
	}
}
