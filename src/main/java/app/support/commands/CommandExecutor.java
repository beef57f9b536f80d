/*
 * Runs an action for a numeric command code; only code 20 does anything, starting an update check
 * that is passed that same code.
 */
package app.support.commands;

import android.content.Context;

import app.update.UpdateManager;

/**
 * 执行 RangingActivity 消息对应的命令: 20 为检查软件更新
 */
public class CommandExecutor {

    private Context context;

    public CommandExecutor(Context context) {
        this.context = context;
    }

    public void execute(int code) {
        if (code == 20) {
            new UpdateManager(context).checkUpdate(code);
        }
    }
}
