/*
 * Runs on a background thread and copies the APK at the manager's URL into the shared file path,
 * passing its size, byte count and percent progress through manager fields. Handler message 1 asks
 * for a progress refresh, 2 asks for installation and 3 reports a failure. The manager's cancelled
 * flag is checked once per buffer and ends the loop. The finally block closes whichever streams
 * and connection were opened.
 */
package app.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask implements Runnable {
    final UpdateManager manager;

    DownloadTask(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        long totalBytes = 0;
        long downloadedBytes = 0;
        int progress = 0;
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(manager.updateInfo.getApkUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // The length is -1 when the server sends none, and that case is finished after the
            // loop.
            totalBytes = connection.getContentLength();
            manager.totalBytes = totalBytes;

            is = connection.getInputStream();
            File dirFile = new File(UpdateManager.updateDir);
            // 如果文件夹不存在，则创建文件夹
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }

            fos = new FileOutputStream(new File(UpdateManager.apkPath));
            int count = 0;
            byte[] buffer = new byte[1024];

            // Cancellation is checked after each read but before the write, so the chunk just read
            // is discarded.
            while ((count = is.read(buffer)) != -1) {
                if (manager.cancelled) {
                    break;
                }
                fos.write(buffer, 0, count);
                downloadedBytes += count;
                manager.downloadedBytes = downloadedBytes;
                // 更新进度条
                progress = (int) (((float) downloadedBytes / totalBytes) * 100);
                manager.progress = progress;
                // UI线程中刷新进度条
                manager.handler.sendEmptyMessage(1);

                // 判断是否下载完毕，完毕后安装apk (长度未知时为 -1, 读到结尾才算完毕)
                if (totalBytes >= 0 && downloadedBytes >= totalBytes) {
                    manager.progressDialog.dismiss();
                    manager.handler.sendEmptyMessage(2);
                    break;
                }
            }
            fos.flush();
            // With an unknown length the loop ends only at end of stream or on cancel, so
            // completion is signalled here unless the download was cancelled.
            if (totalBytes < 0 && !manager.cancelled) {
                manager.progressDialog.dismiss();
                manager.handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL, a connection error or a write error, produces the
            // failure toast through message 3.
            manager.handler.sendEmptyMessage(3);
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
