/*
 * Coordinates the update flow. checkUpdate stores the request code and starts VersionFetchTask,
 * whose result arrives as message 4 and reaches onVersionChecked on the handler's thread. If the
 * remote version code is higher than the installed one, a prompt offers the download. Confirming
 * it runs startDownload, which shows a progress dialog and starts DownloadTask, and message 2 then
 * passes the saved file to the installer through installApk. The background tasks and the handler
 * exchange progress, sizes, the cancelled flag and the remote version through this object's
 * package-private fields.
 */
package app.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 软件更新管理器
 * 负责从服务器检查软件更新，并下载安装
 */
public class UpdateManager {

    /**
     * Stays 0 until VersionFetchTask parses a reply, and a failed parse leaves the previous value.
     */
    public int remoteVersion; // 远程应用版本号
    ProgressDialog progressDialog; // 下载时对话框
    int requestCode;			// 请求码，由调用者提供，版本检查结束后传给onVersionChecked
    int progress;               // 下载进度
    UpdateInfo updateInfo = new UpdateInfo();           // 更新信息
    /**
     * Resolved once, when the class loads, under the external storage root.
     */
    static final String updateDir = Environment.getExternalStorageDirectory() + "/autoupdate/";       // 下载存放目录
    static final String apkPath = updateDir + "autoupdate.apk";                                       // 下载临时文件路径
    boolean cancelled = false;  // 下载取消标志
    long totalBytes;            // 总字节数
    long downloadedBytes;       // 已下载字节数
    final Handler handler = new UpdateHandler(this);   // handler对象，用于在子线程中通知UI更新
    private Context context;    // 上下文对象
    /**
     * Must be constructed on a thread with a Looper, because the handler field binds to the
     * current thread's looper. The bundled update_info.xml is read here before any check runs.
     */
    public UpdateManager(Context context) {
        this.context = context;
        loadUpdateInfo();
    }

    // 获取应用版本号
    private int getVersionCode(Context context) {
        // Stays -1 if the package is not found, so any remote version of 0 or more then counts as
        // newer.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),  0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private boolean isUpdateAvailable() {
        int localVersion = getVersionCode(this.context);
        return remoteVersion > localVersion;
    }

    //显示更新对话框
    private void showUpdateDialog() {
        new AlertDialog.Builder(context)
                .setTitle("软件版本更新")
                .setMessage(updateInfo.getDescription())
                .setPositiveButton("下载", new DownloadConfirmListener(this))
                .setNegativeButton("以后再说", new DismissListener(this))
                .create().show();
    }

    // 开始下载，弹出进度条对话框
    final void startDownload() {
        cancelled = false; //清空取消标志
        // The dialog is created only for the first download and reused afterwards. The reset of
        // cancelled above keeps an earlier cancel from stopping the new thread.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("软件版本更新");
            progressDialog .setMessage("请稍后......");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setButton("取消", new CancelDownloadListener(this));
            progressDialog.show();
        }
        launchDownloadThread ();
    }

    // 开启下载线程
    private void launchDownloadThread() {
        new Thread(new DownloadTask(this)).start();
    }

    // 安装下载的Apk文件
    final void installApk() {
        File apkfile = new File(apkPath);
        // Returns without action if the file is missing, e.g. when the download failed before
        // creating it.
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type, so the system package installer handles
        // the view intent.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
        context.startActivity(i);
    }

    // 加载软件更新说明
    private boolean loadUpdateInfo() {
        try {
            InputStream inputStream;
            inputStream = context.getResources().getAssets().open("update_info.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inputStream, "UTF-8");
            // 循环处理xml中的每一项
            int eventType = xpp.getEventType();
            // Only start tags matter: nextText reads the text of version_url, apk_url or
            // description, and other tags are skipped. Any exception is logged and false is
            // returned, keeping the values already set.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:  // 开始标签
                        String tagName = xpp.getName();      // 获取当前标签的名字
                        if (tagName.equals("version_url")) {  //版本文件URL
                            updateInfo.setVersionUrl(xpp.nextText());   //获取节点下的文本，然后设置给UpdateInfo对象
                        } else if (tagName.equals("apk_url")) {  //apk下载地址URL
                            updateInfo.setApkUrl(xpp.nextText());   //获取节点下的文本，然后设置给UpdateInfo对象
                        } else if (tagName.equals("description")) { //更新说明
                            updateInfo.setDescription(xpp.nextText());   //获取节点下的文本，然后设置给UpdateInfo对象
                        }
                        break;
                }
                eventType = xpp.next(); //下一个节点
            }
            return true;
        } catch (Exception e) {
            Log.d("loadUpdateConf", e.toString());
        }
        return false;
    }

    public int fetchRemoteVersion() {
        // 在另一个线程中向服务器发请求
        new Thread(new VersionFetchTask(this)).start();
        // Returns at once, and the version arrives later through message 4.
        return 1;
    }

    /*
     *  检查软件更新
     *  requestCode: 请求码，调用者提供，版本检查结束后用于判断是否提示已是最新版本
     */
    public void checkUpdate(int requestCode) {
        this.requestCode = requestCode;
        this.fetchRemoteVersion();
    }

    public  void onVersionChecked(int requestCode) {
        if (isUpdateAvailable()) {
            showUpdateDialog();
        } else if (requestCode == 20) {
            Toast.makeText(this.context, "已经是最新版本！", Toast.LENGTH_SHORT).show();
        }
    }
 }
