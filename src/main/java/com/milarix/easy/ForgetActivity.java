/*
 * Resets the password for a phone number. On a reset tap, when there is a network and no request
 * is running, the phone and new password are read and validated, ResetPasswordTask posts them as
 * JSON, and the handler shows the outcome. The ready flag blocks repeated taps until the handler
 * has run. errMsg carries the server's text into the failure toast, and on success the screen
 * closes.
 */
package com.milarix.easy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.http.OkHttpClientFactory;

import org.json.JSONObject;

/**
 * 忘记密码：手机号 + 新密码，重设成功后关闭
 */
public class ForgetActivity extends BaseActivity {
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.pwd)
    private EditText pwd;
    /**
     * Copies of the inputs taken on the main thread at tap time; the background task reads them.
     */
    private String phoneStr = "";
    private String pwdStr = "";
    /**
     * false while a reset request is running; the handler sets it back for every outcome.
     */
    private boolean ready = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.close, R.id.reset})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.reset:
                // Taps without a connection, or while a request is running, do nothing.
                if (isConnect() && ready) {
                    phoneStr = phone.getText().toString();
                    pwdStr = pwd.getText().toString();
                    // checkPhonePwd shows its own toast when it rejects the input, e.g. a
                    // 5-character password, so no request is made.
                    if (checkPhonePwd(phoneStr, pwdStr)) {
                        // ready is cleared before the task starts so a second tap can't launch a
                        // parallel request.
                        ready = false;
                        new ResetPasswordTask().execute();
                    }
                }
                break;
        }
    }

    //重设密码
    private class ResetPasswordTask extends AsyncTask<String, String, Boolean> {
        private String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject paramsJson = new JSONObject();
            try {
                paramsJson.put("username", phoneStr);
                paramsJson.put("password", pwdStr);
                // Any exception, including a network failure, makes the task report false.
                json = OkHttpClientFactory.getDefault(ForgetActivity.this).postJson("http://203.0.113.10/parents/resetPassword", paramsJson.toString());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    // JsonResult yields "success" or an error text from the reply; that text
                    // becomes errMsg for the toast.
                    String jsonResult = JsonResult(json);
                    if (jsonResult.equals("success")) {
                        handler.sendEmptyMessage(1);
                    } else {
                        errMsg = jsonResult;
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // After a parse exception, errMsg keeps its previous value: the base class
                    // default unless an earlier reply replaced it.
                    handler.sendEmptyMessage(0);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    // 本地Handler
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ready is restored before either branch, so the user can retry after a failure.
            ready = true;
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(),
                            errMsg, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(),
                            "密码修改成功~", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }

    };

}
