/*
 * Fetches the version file on a background thread and joins its lines without separators. It
 * parses the text as an integer into the manager's remoteVersion and posts message 4, so
 * onVersionChecked runs on the handler's thread.
 */
package app.update;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class VersionFetchTask implements Runnable {
    final UpdateManager manager;

    VersionFetchTask(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            String url = manager.updateInfo.getVersionUrl();
            //读取版本文件内容
            StringBuffer sb = new StringBuffer();
            BufferedReader reader = null;
            String line, result = null;

            try {
                HttpURLConnection connection = (HttpURLConnection)(new URL(url).openConnection());
                connection.setConnectTimeout(5000);
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                // Posts code 5, which UpdateHandler ignores. The text collected is then usually
                // empty and fails to parse below, so message 4 is not posted.
                manager.handler.sendEmptyMessage(5);
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        manager.handler.sendEmptyMessage(6);
                        e.printStackTrace();
                    }
                }
                result = sb.toString();
            }

            // A reply of "12" sets 12. Non-numeric text throws, is caught below, and leaves
            // remoteVersion unchanged.
            manager.remoteVersion = Integer.parseInt(result);   //取得版本号
            manager.handler.sendEmptyMessage(4); //检查版本结束，该消息由handler处理
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
