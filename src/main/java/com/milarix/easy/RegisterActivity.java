/*
 * Registers a phone number and password, then logs in with them and opens the home tab screen. The
 * register tap validates the input and starts RegisterTask, whose success sends message 2, and the
 * handler then starts LoginPhoneTask. A successful login stores the credentials and login type in
 * preferences and sends message 1. That message posts an event for the login screen, opens
 * MoreTabActivity and finishes. Message 0 reports any failure with errMsg.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号 + 密码，注册成功后登录，关闭登录页，进入首页
 */
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.pwd)
    private EditText pwd;
    private String phoneStr = "";
    private String pwdStr = "";
    /**
     * Cleared when registration starts and restored only by message 0 or 1, so it stays false
     * through the automatic login and the button can't start a second chain.
     */
    private boolean ready = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.close, R.id.register})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.register:
                if (isConnect() && ready) {
                    phoneStr = phone.getText().toString();
                    pwdStr = pwd.getText().toString();
                    // Invalid input gets a toast from checkPhonePwd and starts nothing.
                    if (checkPhonePwd(phoneStr, pwdStr)) {
                        ready = false;
                        new RegisterTask().execute();
                    }
                }
                break;
        }
    }

    //注册
    private class RegisterTask extends AsyncTask<String, String, Boolean> {
        private String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject paramsJson = new JSONObject();
            try {
                paramsJson.put("password", pwdStr);
                paramsJson.put("username", phoneStr);
                // Posts username and password as a JSON body; only an exception makes this return
                // false.
                json = OkHttpClientFactory.getDefault(RegisterActivity.this).postJson("http://203.0.113.10/parents/save", paramsJson.toString());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    String jsonResult = JsonResult(json);
                    if (jsonResult.equals("success")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        // A reply containing the quoted word error is shown as the
                        // number-already-exists message; any other reply shows the text JsonResult
                        // extracted.
                        if (json.contains("\"error\"")) {
                            errMsg = "手机号码已存在..";
                        } else
                            errMsg = jsonResult;
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    // 手机号登录的线程
    private class LoginPhoneTask extends AsyncTask<String, String, Boolean> {
        private String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            // The login sends form fields with ajax set to true, using the same values that were
            // just registered.
            map.clear();
            map.put("j_username", phoneStr);
            map.put("j_password", pwdStr);
            map.put("ajax", "true");
            try {
                json = OkHttpClientFactory.getDefault(RegisterActivity.this).postLogin("http://203.0.113.10/j_spring_security_check", map);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    JSONObject object = new JSONObject(json);
                    // getValues returns "" for a missing or null field, so only a success value of
                    // "true" passes.
                    if (getValues(object, "success").equals("true")) {
                        // These three values are what BaseActivity.startLogin reads to log in
                        // again with loginType "phone".
                        spf.edit().putString("phone", phoneStr).commit();
                        spf.edit().putString("pwd", pwdStr).commit();
                        spf.edit().putString("loginType", "phone").commit();
                        handler.sendEmptyMessage(1);
                    } else {
                        // Without the error marker, errMsg keeps its current value for the toast.
                        if (object.toString().contains("\"error\"")) {
                            errMsg = "对不起，找不到这个用户名或者密码！";
                        }
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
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
            switch (msg.what) {
                case 0:
                    ready = true;
                    Toast.makeText(getApplicationContext(),
                            errMsg, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    ready = true;
                    spf.edit().putBoolean("temporary", false).commit();
                    //关闭登录页
                    eventBus.post(new LoginActivity());
                    // The LoginActivity object posted above only serves as an event and is never
                    // started. intent is the base class's shared Intent, reused here for
                    // navigation.
                    intent.setClass(RegisterActivity.this, MoreTabActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2://注册成功，登录
                    // Registration succeeded: the login uses the same phoneStr and pwdStr, and
                    // ready stays false until it finishes.
                    new LoginPhoneTask().execute();
                    break;
            }
        }

    };

}
