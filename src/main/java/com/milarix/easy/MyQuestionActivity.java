/*
 * Sends user feedback text together with up to five attached images. The grid displays dataList,
 * which holds image paths plus the "camera_default" placeholder for the add-image button.
 * onEventMainThread rebuilds the grid from the application's image list. The send button validates
 * the text, shows a loading dialog, collects the real image files and runs FeedbackTask.
 * FeedbackTask uploads the files with the user id and text as query parameters. The handler then
 * closes the dialog, reports the outcome, and on success resets the form and the shared image
 * list.
 */
package com.milarix.easy;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.adapter.GridImageAdapter;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.utils.StringHelper;
import com.milarix.easy.utils.Tools;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 问题反馈
 */
public class MyQuestionActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.content)
    private EditText content;
    @ViewInject(R.id.myGrid)
    private GridView myGrid;

    private String contentStr;
    private GridImageAdapter gridImageAdapter; //拼图适配器
    private ArrayList<String> dataList; //数据源
    private Dialog mydialog; // 等待框
    private File[] paths;
    private String userId;
    /**
     * Checked by the send button before a task is started. It is cleared there and set back to
     * true by the handler on every message it processes.
     */
    private boolean ready = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        dataList = new ArrayList<String>();
        // The grid always starts with only the add-image placeholder.
        dataList.add("camera_default"); //默认显示添加图片按钮
        intent = getIntent();
        // The user id comes from the launching intent's "id" extra and is sent with every feedback
        // upload.
        userId = intent.getStringExtra("id");
        LinearLayout include = (LinearLayout) findViewById(R.id.title);
        TextView titleName = (TextView) include.findViewById(R.id.titleName);
        titleName.setText("问题反馈");
        TextView ok = (TextView) include.findViewById(R.id.ok);
        ok.setText("发送");
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(this);
        include.findViewById(R.id.close).setOnClickListener(this);

        gridImageAdapter = new GridImageAdapter(this);
        gridImageAdapter.setListAdapter(dataList);
        myGrid.setAdapter(gridImageAdapter);

    }

    // 将非默认的Src数据提取出来
    private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
        // Keeps every entry whose text does not contain "default", so the placeholder, and any
        // path containing that word, is dropped.
        ArrayList<String> tDataList = new ArrayList<String>();
        for (String s : dataList
                ) {
            if (!s.contains("default"))
                tDataList.add(s);
        }
        return tDataList;
    }

    public File[] getFileArr() {
        File[] fileArr;
        ArrayList<String> tDataList = getIntentArrayList(dataList);
        // Returns null rather than an empty array when only the placeholder is present, so the
        // upload then carries no files.
        if (tDataList.size() == 0)
            fileArr = null;
        else {
            fileArr = new File[tDataList.size()];
            for (int i = 0; i < tDataList.size(); i++)
                fileArr[i] = new File(tDataList.get(i));
        }
        return fileArr;
    }

    public void onEventMainThread(MyQuestionActivity event) {
        ArrayList<String> tDataList = app.getImgList();
        if (tDataList != null) {
            // 限制最多只能有5张图片
            if (!tDataList.contains("camera_default") && tDataList.size() < 5)
                tDataList.add("camera_default");
            // dataList is refilled in place, so the adapter receives the same list object again.
            dataList.clear();
            dataList.addAll(tDataList);
            gridImageAdapter.setListAdapter(dataList);
        }

    }


    @OnClick(R.id.close)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.ok:
                contentStr = content.getText().toString();
                // The text is trimmed before the emptiness check, so input made only of whitespace
                // is rejected with a toast.
                contentStr = StringHelper.trimContent(contentStr);
                if (StringHelper.isEmpty(contentStr)) {
                    Toast.makeText(MyQuestionActivity.this, "不可为空哦~", Toast.LENGTH_SHORT).show();
                } else {
                    if (isConnect() && ready) {
                        // The loading dialog is requested through the handler as message 4, before
                        // the task starts.
                        handler.sendEmptyMessage(4); //等待框
                        ready = false;
                        // File paths are collected on the UI thread before the task starts, so the
                        // background upload reads a fixed array.
                        this.paths = getFileArr();
                        new FeedbackTask().execute();
                    }
                }
                break;
        }
    }

    // 反馈
    private class FeedbackTask extends AsyncTask<String, String, Boolean> {
        private String json = "";

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    String res = JsonResult(json);
                    // Only a "session" reply is handled specially, by storing a fresh task and
                    // opening login. Every other reply is treated as success and shows the thanks
                    // toast.
                    if (res.equals("session")) {
                        asyncTask = new FeedbackTask();
                        handler.sendEmptyMessage(2);
                    } else
                        handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }
            } else
                handler.sendEmptyMessage(0);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The user id and text are URL-encoded as UTF-8 into the query string, and the
                // image files go in the request body; paths may be null.
                json = OkHttpClientFactory.getDefault(MyQuestionActivity.this).postFiles(
                        "http://203.0.113.1/client/createFeedback?parents.id="
                                + URLEncoder.encode(String.valueOf(userId), "utf-8")
                                + "&feedback=" + URLEncoder.encode(contentStr, "utf-8"), paths);
                // Any exception during the upload returns false, which becomes message 0 and shows
                // errMsg.
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ready = true;

            // Message 0 means failure, 1 means sent, 2 means login, 3 means run the task again,
            // and 4 means show the loading dialog.
            switch (msg.what) {
                case 0:
                    // 取消等待效果
                    try {
                        mydialog.dismiss();
                    } catch (Exception e) {
                    }
                    Toast.makeText(MyQuestionActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // 取消等待效果
                    try {
                        mydialog.dismiss();
                    } catch (Exception e) {
                    }
                    Toast.makeText(MyQuestionActivity.this, "感谢您的反馈~", Toast.LENGTH_SHORT).show();
                    content.setText("");
                    // On success the form is reset: the text box, the grid and the application's
                    // image list are cleared, and the placeholder is added back.
                    dataList.clear();
                    app.getImgList().clear();
                    dataList.add("camera_default");
                    gridImageAdapter.setListAdapter(dataList);
                    break;
                case 2:
                    startLogin();
                    break;
                case 3:
                    new FeedbackTask().execute();
                    break;
                case 4:
                    // 进度框
                    mydialog = Tools.createLoadingDialog(MyQuestionActivity.this, "拼命提交,请耐心等候~");
                    mydialog.show();
                    break;
            }
        }
    };
}
