/*
 * Service that resubmits votes stored locally with SubmitStatus '1'. Each row's id, type, like
 * flag and earlier count are passed to VoteManager.submitVote, and a static flag records whether
 * an instance currently exists.
 */
package com.bramemex.app.wowtu.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import share.DatabaseHelper;

import app.comment.VoteManager;

public class VoteRetryService extends IntentService {

    /**
     * True from onCreate until onDestroy, so it shows whether an instance of the service is alive.
     */
    private static boolean running = false;
 
    public VoteRetryService() {
        super("VoteRetryService");
    }
     
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }
     
    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT * FROM Vote WHERE SubmitStatus=\'1\'", null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("UID"));
            String category = cursor.getString(cursor.getColumnIndex("Type"));
            int isLike = cursor.getInt(cursor.getColumnIndex("LikeStatus"));
            // A LikeStatus of 1 sends LikeNum with flag 1. Any other value sends DisLikeNum with
            // the flag forced to 0, so a status of 2 is sent as 0.
            int countOld = 0;
            if (1 == isLike) {
                countOld = cursor.getInt(cursor.getColumnIndex("LikeNum"));
            } else {
                countOld = cursor.getInt(cursor.getColumnIndex("DisLikeNum"));
                isLike = 0;
            }
            VoteManager.submitVote(id, category, isLike, countOld);
        }
        cursor.close();
    }

}
