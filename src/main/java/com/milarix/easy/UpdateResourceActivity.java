/*
 * Editor for the nickname, opened already filled from the "name" extra. It shows the soft keyboard
 * after a short delay. On confirm it trims the text, rejects an empty or overlong value, and
 * returns the text as "content" with result code 1 to the caller.
 */
package com.milarix.easy;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.utils.StringHelper;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateResourceActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.content)
	private EditText content;
	@ViewInject(R.id.name)
	private TextView name;
	
	private String str = "";
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_resource);
		ViewUtils.inject(this);
		initView();
	}
	private void initView() {
		intent = getIntent();
		str = intent.getStringExtra("name");
		content.setText(str);
		
		LinearLayout include = (LinearLayout) findViewById(R.id.title);
		TextView titleName = (TextView) include.findViewById(R.id.titleName);
		titleName.setText("修改资料");
		TextView ok = (TextView) include.findViewById(R.id.ok);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(this);
		include.findViewById(R.id.close).setOnClickListener(this);
		
		name.setHint("我的昵称");
		
		// Puts the cursor after the existing text.
		content.setSelection(content.length());
		content.requestFocus();
		 imm = (InputMethodManager) content.getContext()  
		          .getSystemService(this.INPUT_METHOD_SERVICE);  
		
		// show the soft keyboard once the view is laid out
		timer.schedule(new TimerTask() {  
		     public void run() {  

		           // toggleSoftInput runs on the Timer's thread about 300 ms after initView.
		           imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);   
		           // Cancelling after the single run lets the timer's thread end.
		           timer.cancel();

		      }  

		 }, 300); 
		
	}
	/**
	 * Initialised when the object is built, before onCreate, so it is ready when initView
	 * schedules on it.
	 */
	Timer timer = new Timer(); 
	/**
	 * Only the clear button is bound here; close and ok are registered in initView.
	 */
	@OnClick(R.id.delete)
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.close://退出
			finish();
			break;
		case R.id.ok:
			String str = content.getText().toString();
			// The text is trimmed before the empty check, so a value that trims down to nothing is
			// rejected.
			str = StringHelper.trimContent(str);
			if (StringHelper.isEmpty(str)) {
				Toast.makeText(UpdateResourceActivity.this, "不可为空哦~", Toast.LENGTH_SHORT).show();
			}else {
				// The limit counts UTF-16 units: six characters are rejected and five are
				// accepted.
				if (str.length() > 5) {
					Toast.makeText(UpdateResourceActivity.this, "昵称不能多余5个字~", Toast.LENGTH_SHORT).show();
				}else {
					intent.putExtra("content", str);
					// The received intent is returned with "content" added, and code 1 is what
					// UpdatePersonalActivity accepts.
					setResult(1, intent);
					finish();
				}
			}
			break;
		case R.id.delete:
			content.setText("");
			break;
		default:
			break;
		}
	}

	

}
