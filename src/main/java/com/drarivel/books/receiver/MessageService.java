/*
 * Runs as a started Android service whose onCreate launches a background thread; the thread reads
 * a stored preference once and, while it is true, sleeps in one-minute steps.
 */
package com.drarivel.books.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarivel.books.util.PreferenceStore;

public class MessageService extends Service {
    public MessageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new MessagePollThread().start();// 启动线程
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class MessagePollThread extends Thread {
        @Override
        public void run() {
            super.run();

            // 获取推送状态
            boolean isReceiveMassage = new PreferenceStore(MessageService.this).getBoolean("is_receive_massage", true);
            // The flag is read once before the loop, so a later change to the preference does not
            // affect a running thread; when false the thread ends at once.
            while (isReceiveMassage) {
                try {
                    Thread.sleep(60 * 1000);// 暂停时间
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
