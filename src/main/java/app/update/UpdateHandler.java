/*
 * Turns the numbered messages posted by the background tasks into dialog updates, installation, a
 * failure toast, or the version-check callback, all on the handler's own thread.
 */
package app.update;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateHandler extends Handler {
    final UpdateManager manager;

    UpdateHandler(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 5 and 6, which VersionFetchTask posts on I/O errors, have no case here and are
        // ignored.
        switch (msg.what) {
            case 1://设置进度条
                int progress = manager.progress;//主线程通过进度条对话框显示下载进度
                manager.progressDialog.setProgress(progress);
                break;
            case 2://安装apk
                manager.installApk();
                break;
            case 3://下载失败
                manager.progressDialog.dismiss();
                Toast.makeText(manager.progressDialog.getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                break;
            case 4://版本检查结束
                manager.onVersionChecked(manager.requestCode);
                break;
        }
    }

}
