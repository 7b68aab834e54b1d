/*
 * Signs a user in by one of three routes and, on success, opens MoreTabActivity and closes itself.
 * A phone login validates the number and password, then LoginPhoneTask posts them as form fields.
 * The WeChat button authorizes through ShareSDK, whose onComplete callback passes the token and
 * openid to LoginOtherTask. The guest button either registers a random UUID account with
 * RegisterTask or reuses a stored one. Each task reports back only by sending a code to the
 * handler (0 error, 1 success, 2 registered), and the handler decides the next step on the main
 * thread.
 */
package com.milarix.easy;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.utils.StringHelper;
import com.milarix.easy.utils.Tools;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
        PlatformActionListener {
    @ViewInject(R.id.editLayout)
    private LinearLayout editLayout;
    @ViewInject(R.id.catTop)
    private SimpleDraweeView catTop;
    @ViewInject(R.id.userPwdLayout)
    private RelativeLayout userPwdLayout;
    @ViewInject(R.id.phoneLayout)
    private LinearLayout phoneLayout;
    @ViewInject(R.id.pwdLayout)
    private LinearLayout pwdLayout;
    @ViewInject(R.id.Login)
    private Button Login;
    @ViewInject(R.id.image)
    private SimpleDraweeView image;
    @ViewInject(R.id.login_wx)
    private SimpleDraweeView login_wx;
    @ViewInject(R.id.register_icon)
    private SimpleDraweeView register_icon;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.pwd)
    private EditText pwd;
    @ViewInject(R.id.phoneClear)
    private ImageView phoneClear;
    @ViewInject(R.id.pwdClear)
    private ImageView pwdClear;
    @ViewInject(R.id.look)
    private SimpleDraweeView look;
    @ViewInject(R.id.other)
    private SimpleDraweeView other;
    /**
     * Credentials for the next phone login or registration, set in onClick and read later by the
     * background tasks and the handler, so they must not change while a task runs.
     */
    private String phoneStr = "";
    private String pwdStr = "";
    /**
     * token, openid and refresh_token are copied from the ShareSDK platform database in login()
     * and then sent or stored by LoginOtherTask.
     */
    private String token = "";
    /**
     * Endpoint for the third-party login, chosen by the button pressed. LoginOtherTask posts to it
     * and saves it, together with other_type as loginType.
     */
    private String httpURL = "";
    private String other_type;
    private String openid = "";
    private String refresh_token = "";
    /**
     * Cleared when a phone login starts and reset by every handler message, so further Login taps
     * are ignored until the current request answers. The guest path neither checks nor clears it.
     */
    private boolean ready = true;
    /**
     * True for the guest route. It is written to preferences under "temporary" only when the
     * handler opens the main screen.
     */
    private boolean temporary = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        // Any exception from ShareSDK setup is swallowed, so initView still runs and the phone
        // login stays usable.
        try {
            ShareSDK.initSDK(this);
        } catch (Exception e) {
        }
        initView();
    }

    private void initView() {
        // Shows the clear icon once the field gains text and hides it whenever the field is empty.
        // status records whether the icon is shown, so VISIBLE is set only on the change from
        // empty to non-empty, not on every keystroke.
        phone.addTextChangedListener(new TextWatcher() {
            private boolean status;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().equals("")) {
                    status = false;
                    phoneClear.setVisibility(View.GONE);
                } else {
                    if (status == false) {
                        status = true;
                        phoneClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Same show/hide logic for the password field's clear icon.
        pwd.addTextChangedListener(new TextWatcher() {
            private boolean status;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().equals("")) {
                    status = false;
                    pwdClear.setVisibility(View.GONE);
                } else {
                    if (status == false) {
                        status = true;
                        pwdClear.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        image.setImageURI(Uri.parse("res://" + getPackageName() + "/"
                + R.drawable.icon));
        // The logo is sized from W minus 80dp, with a 3:4 width-to-height ratio. The integer
        // division runs first, so a base of 601 px gives a height of 601/3*4 = 800, not 801.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(W - Tools.dip2px(this, 80),
                (W - Tools.dip2px(this, 80)) / 3 * 4);
        catTop.setLayoutParams(params);
        catTop.setImageURI(Uri.parse("res://" + getPackageName() + "/"
                + R.drawable.calogo));

        // The form container spans the full width and is exactly as tall as the logo, using the
        // same formula.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (W - Tools.dip2px(this, 80)) / 3 * 4);
        params1.setMargins(0, 50, 0, 0);
        userPwdLayout.setLayoutParams(params1);

        // Row height shared by the phone row, the password row and the Login button: half the logo
        // height, minus 120 px, split three ways. For a base of 600 px: 800/2 = 400, minus 120 =
        // 280, divided by 3 = 93 px per row.
        int spaceH = ((W - Tools.dip2px(this, 80)) / 3 * 4 / 2 - 120) / 3;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                spaceH);
        params2.setMargins(10, 10, 10, 0);
        phoneLayout.setLayoutParams(params2);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                spaceH);
        params3.setMargins(10, 10, 10, 0);
        pwdLayout.setLayoutParams(params3);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                spaceH);
        params4.setMargins(10, 10, 10, 5);
        Login.setLayoutParams(params4);

        other.setImageURI(Uri.parse("res://" + getPackageName() + "/"
                + R.drawable.other));
        login_wx.setImageURI(Uri.parse("res://" + getPackageName() + "/"
                + R.drawable.weixin_icon));
        register_icon.setImageURI(Uri.parse("res://" + getPackageName() + "/"
                + R.drawable.zhuce));
        look.setImageURI(Uri.parse("res://" + getPackageName() + "/"
                + R.drawable.guanfangwang));
    }

    /**
     * Drops any cached authorization first, so the user always goes through WeChat again. It then
     * registers this activity as the listener and asks for the user's profile. The answer arrives
     * in onComplete with ACTION_USER_INFOR, or in onError or onCancel.
     */
    private void authorize(Platform plat) {
        if (plat.isValid()) {
            plat.removeAccount();
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(this);
        plat.showUser(null);
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // Only the user-info action starts the server login, while the toast shows for every
        // completed action.
        if (action == Platform.ACTION_USER_INFOR) {
            login(platform.getName(), platform.getDb().getUserId(), res, platform);
        }
        Toast.makeText(this, "onComplete", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Shows a third-party login failure message and prints the cause. ready and the stored
        // credentials are left as they were.
        Toast.makeText(this, "第三方登陆异常", Toast.LENGTH_SHORT).show();
        t.printStackTrace();
    }

    /**
     * Reads the token, user id and refresh token from the platform's stored database rather than
     * from the userId or userInfo arguments, then starts LoginOtherTask on the fields just set.
     */
    private void login(String plat, String userId,
                       HashMap<String, Object> userInfo, Platform plats) {
        token = plats.getDb().getToken();
        openid = plats.getDb().getUserId();
        refresh_token = plats.getDb().get("refresh_token");
        new LoginOtherTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A single handler serves all injected click targets. Each case clears a field, opens another
     * screen through the inherited intent, or starts one of the login routes.
     */
    @OnClick({R.id.Login, R.id.forget_password, R.id.register, R.id.phoneClear, R.id.pwdClear, R.id.login_wx, R.id.look})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phoneClear:
                phone.setText("");
                break;
            case R.id.pwdClear:
                pwd.setText("");
                break;
            case R.id.Login:
                // Ignored while offline or while a phone login is pending. The checks run in
                // order: the number is blank or not a mobile number, the password is blank,
                // shorter than 6 characters, or fails StringHelper.isPwd (letters and digits
                // only). The first failure shows a toast and stops.
                if (isConnect() && ready) {
                    phoneStr = phone.getText().toString();
                    pwdStr = pwd.getText().toString();
                    if (StringHelper.isBlank(phoneStr)
                            || !StringHelper.checkMobile(phoneStr)) {
                        Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (StringHelper.isBlank(pwdStr)) {
                        Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    } else if (pwdStr.length() < 6) {
                        Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
                    } else if (!StringHelper.isPwd(pwdStr)) {
                        Toast.makeText(this, "密码只能为大小写字母与数字", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (isConnect()) {
                            // ready is cleared before the task starts, so a second tap cannot
                            // launch a parallel login. temporary false marks a real account.
                            ready = false;
                            temporary = false;
                            new LoginPhoneTask().execute();
                        }
                    }
                }
                break;
            case R.id.forget_password:
                intent.setClass(this, ForgetActivity.class);
                startActivity(intent);
                break;
            case R.id.register:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_wx:
                if (isConnect()) {
                    // httpURL and other_type are set before authorize() because the asynchronous
                    // callback chain reads them later in LoginOtherTask.
                    httpURL = "http://203.0.113.10/sign/weixinLogin";
                    other_type = "wx";
                    Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(weChat);
                } else {
                    Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.look:
                // Guest route, using a new random UUID username with a fixed password. With no
                // stored uuid it registers first, and the handler's message 2 then logs in.
                // Otherwise the stored uuid replaces the random one, so the same guest account is
                // reused.
                phoneStr = UUID.randomUUID().toString();
                pwdStr = "123456";
                if (isConnect()) {
                    temporary = true;
                    String uuid = spf.getString("uuid", "");
                    if (uuid.equals("")) {
                        new RegisterTask().execute();
                    } else {
                        phoneStr = uuid;
                        new LoginPhoneTask().execute();
                    }
                }
                break;
        }
    }

    /**
     * Closes this screen when an event of type LoginActivity is delivered to it.
     */
    public void onEventMainThread(LoginActivity event) {
        finish();
    }

    //注册
    private class RegisterTask extends AsyncTask<String, String, Boolean> {
        /**
         * Response body from the registration request, filled in doInBackground and parsed in
         * onPostExecute. It stays empty if the request throws.
         */
        private String json = "";

        /**
         * Posts the username and password as a JSON body. Any exception, including a network
         * failure, makes the result false instead of crashing.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject paramsJson = new JSONObject();
            try {
                paramsJson.put("password", pwdStr);
                paramsJson.put("username", phoneStr);
                json = OkHttpClientFactory.getDefault(LoginActivity.this).postJson("http://203.0.113.10/parents/save", paramsJson.toString());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success it stores the new username as uuid and sends 2, so the handler logs in
            // with it. Any other answer sends 0, with errMsg set to the number-already-exists
            // message when the body contains an "error" key and to the parsed result otherwise. A
            // parse failure or a failed request sends 0 and leaves errMsg unchanged.
            if (result) {
                try {
                    String jsonResult = JsonResult(json);
                    if (jsonResult.equals("success")) {
                        spf.edit().putString("uuid", phoneStr).commit();
                        handler.sendEmptyMessage(2);
                    } else {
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

    private class LoginOtherTask extends AsyncTask<String, String, Boolean> {
        private String json = "";

        /**
         * Posts access_token and openid as JSON to httpURL. The refresh token is only stored
         * locally.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject object = new JSONObject();
                object.put("access_token", token);
                object.put("openid", openid);
                json = OkHttpClientFactory.getDefault(LoginActivity.this).postJson(httpURL, object.toString());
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
                    // On success it saves all third-party credentials, the endpoint and the login
                    // type, then sends 1. Any other answer or malformed JSON sends 0 without
                    // setting errMsg, so the toast shows whatever errMsg already held.
                    if (getValues(object, "success").equals("true")) {
                        spf.edit().putString("access_token", token).commit();
                        spf.edit().putString("refresh_token", refresh_token)
                                .commit();
                        spf.edit().putString("openid", openid).commit();
                        spf.edit().putString("httpURL", httpURL).commit();
                        spf.edit().putString("loginType", other_type).commit();
                        handler.sendEmptyMessage(1);
                    } else {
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


    @Override
    protected void onDestroy() {
        // Balances the ShareSDK.initSDK call made in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    // 手机号登录的线程
    private class LoginPhoneTask extends AsyncTask<String, String, Boolean> {
        private String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            // The inherited map is cleared first, so only these three form fields reach postLogin.
            map.clear();
            map.put("j_username", phoneStr);
            map.put("j_password", pwdStr);
            map.put("ajax", "true");
            try {
                JSONObject obj = new JSONObject();
                obj.put("j_username", phoneStr);
                obj.put("j_password", pwdStr);
                obj.put("ajax", "true");
                json = OkHttpClientFactory.getDefault(LoginActivity.this).postLogin("http://203.0.113.10/j_spring_security_check", map);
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
                    // Success saves the number, the password and the "phone" login type (guest
                    // accounts included) and sends 1. A failure body containing "error" sets a
                    // user-not-found message; otherwise errMsg keeps its previous value.
                    if (getValues(object, "success").equals("true")) {
                        spf.edit().putString("phone", phoneStr).commit();
                        spf.edit().putString("pwd", pwdStr).commit();
                        spf.edit().putString("loginType", "phone").commit();
                        handler.sendEmptyMessage(1);
                    } else {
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

        // Created on the main thread, so the messages sent from onPostExecute are handled there.
        // Every message resets ready first, so the Login button works again after any outcome.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ready = true;
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(),
                            errMsg, Toast.LENGTH_LONG).show();
                    break;
                // Stores the guest flag, opens the tab screen through the inherited intent, and
                // finishes so that Back does not return here.
                case 1:
                    intent.setClass(LoginActivity.this, MoreTabActivity.class);
                    spf.edit().putBoolean("temporary", temporary).commit();
                    startActivity(intent);
                    finish();
                    break;
                // Registration succeeded, so the new credentials are saved and used for a login,
                // which ends in message 0 or 1.
                case 2:
                    spf.edit().putString("phone", phoneStr).commit();
                    spf.edit().putString("pwd", pwdStr).commit();
                    new LoginPhoneTask().execute();
                    break;
            }
        }

    };

}
