/*
 * Shows a scheduled local notification as a WorkManager job. It loads the cached push map, looks
 * up the entry stored under this work request's ID, and posts that entry's title and description
 * through GoogleActivity with a one-shot pending intent that opens the activity.
 */
package com.velbedor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.Map;

import org.cocos2dx.lua.GoogleActivity;

public class PushWorker extends Worker {

    public PushWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Log.d("PushWorker", "doWork");
        Context context = this.getApplicationContext();
        try{
            // The map is keyed by the work request's UUID string. An ID with no entry shows
            // nothing, and a found entry is not removed.
            Map map = PushDataCache.getSingleton().readFile(context);
            if(!map.isEmpty()){
                if(map.containsKey(this.getId().toString())) {
                    PauseAction pa = (PauseAction) map.get(this.getId().toString());
                    Intent intent = new Intent(context, GoogleActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("TimePush", "00000111100000");
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    Log.d("PushWorker", "push:" + pa.getTitle() + "," + pa.getDes());
                    GoogleActivity.sendNotification(pa.getTitle(), pa.getDes(), pendingIntent);
                }
            }
        } catch (IOException e) {
            Log.e("PushWorker", "readPushFile is filed");
        }
        // Success is returned even when reading the file fails, so WorkManager does not retry the
        // job.
        return Result.success();
    }
}
