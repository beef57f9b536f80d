/*
 * Base for the app's activities. Each instance registers itself in a shared static list when
 * created and leaves it when destroyed, which lets exitApp finish every live activity and then end
 * the process. Each instance also holds an API client and one current request handler. That
 * request is cancelled when the activity is destroyed, or when the progress dialog is dismissed
 * for any reason.
 */
package com.drarivel.books.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lidroid.xutils.http.HttpHandler;
import com.drarivel.books.R;
import com.drarivel.books.cache.ApiClient;
import com.drarivel.books.callback.ResultListener;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.solbetia.indoorlibrary.RangingActivity;

import java.util.LinkedList;
import java.util.List;

// Activity基类
public abstract class BaseActivity extends FragmentActivity implements
        ResultListener {

    /**
     * Shared by all instances across the process. Every read or write locks on the list itself,
     * since exitApp copies it as a whole.
     */
    public static final List<BaseActivity> activities = new LinkedList<BaseActivity>();
    public Activity activity;
    public ApiClient apiClient;
    private PreferenceStore preferences; // 缓存文件对象
    /**
     * Handle of the current request. Subclasses assign it, and only this one handler is cancelled.
     */
    public HttpHandler httpHandler;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉窗体标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A client assigned before onCreate is kept; otherwise each activity gets its own.
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        synchronized (activities) {
            activities.add(this);
        }
        activity = this;
        preferences = new PreferenceStore(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelHttpHandler();
        synchronized (activities) {
            activities.remove(this);
        }
    }

    private void cancelHttpHandler() {
        if (apiClient != null && httpHandler != null) {
            apiClient.cancelRequest(httpHandler);
        }
    }

    /**
     * 从activities中找到所有的activity并finish掉，然后让进程消掉
     */
    public void exitApp() {
        List<BaseActivity> activityList;
        // 在同步情况下复制当前的activity列表
        synchronized (activities) {
            activityList = new LinkedList<BaseActivity>(activities);
        }
        // 直接操作拷贝，不会出现并发操作的问题
        for (BaseActivity baseActivity : activityList) {
            baseActivity.finish();
        }
        // finish only schedules each activity to close, so the process is killed straight after,
        // without waiting for their onDestroy.
        Process.killProcess(Process.myPid());
    }

    /**
     * 显示等待窗口对话框
     */
    public void showProgressDialog(String msg) {
        // Does nothing while a dialog is already showing, so repeated calls build only one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // 加载动画
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.progress_anim);
            // 获取等待窗口布局
            View view = CommonUtils.inflateView(R.layout.progressdialog);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.imageProgressDialog);
            imageView.startAnimation(animation);

            progressDialog = new Dialog(this, R.style.ProgressRoundTheme);
            progressDialog.setContentView(view, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            // Runs on every dismissal, whether by back, an outside touch or dismissProgressDialog.
            // Closing the dialog therefore always clears the field and cancels the stored request.
            progressDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    progressDialog = null;
                    cancelHttpHandler();
                }
            });
            progressDialog.show();
        }
    }

    /**
     * 消失等待窗口对话框
     */
    public void dismissProgressDialog() {
        // Dismissing here also fires the dismiss listener, so the stored request is cancelled even
        // after normal completion.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * @param floorID floorID号
     */
    public void startRangingActivity(String floorID) {
        // 是否消息提醒
        boolean is_receive_massage = preferences.getBoolean(
                "is_receive_massage", true);

        // RangingActivity reads these extras under these keys.
        Intent intent_ranging = new Intent(this, RangingActivity.class);
        Bundle extras_ranging = new Bundle();
        extras_ranging.putInt("function", 1);
        extras_ranging.putString("id", floorID);
        extras_ranging.putBoolean("setPop", true);
        // The map is muted when the message-reminder preference (default true) is off.
        extras_ranging.putBoolean("setMute", !is_receive_massage);
        extras_ranging.putBoolean("setSpeaker", true);
        extras_ranging.putString("fromWeb", "");
        intent_ranging.putExtras(extras_ranging);

        startActivity(intent_ranging);
    }

}
