/*
 * Startup screen: it prepares the local database, loads the saved login name, starts a background
 * upload of unsent scan records and shows a stored or bundled splash image. After one second it
 * opens the how-to-use screen or the tab bar, depending on whether a user is stored. The chosen
 * intent is kept in mainIntent and reused until a result clears it.
 */
package com.brisabex.sitce.controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.brisabex.sitce.db.CheckNetWork;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.db.Global;
import com.brisabex.sitce.db.RequestData;
import com.brisabex.sitce.db.User;
import com.brisabex.sitce.utilities.Const;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce.utilities.PackageDownloader;
import com.brisabex.sitce2015.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;

public class SplashViewController extends FragmentActivity {

    private List<User> sendUser;
    private ImageView splash;
    private Intent mainIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);

        // This must run before any DatabaseHandler.getInstance() call below, including those in
        // setAndUpdateSplash and navigateToMain.
        DatabaseHandler.init(this);

        Global.UserName = getSharedPreferences("user", MODE_PRIVATE).getString("Name", "");

        // The record query runs here on the UI thread; only the uploads run on a separate thread.
        this.postsyncNext();
        
        this.splash = (ImageView) findViewById(R.id.view);

        String splashStr = DatabaseHandler.getInstance().getSplashString();
        if (splashStr != null) {
            try {
                // The stored splash is a Base64 string; any exception while decoding falls back to
                // the bundled image and a new download.
                byte[] encodeByte = Base64.decode(splashStr, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                this.splash.setImageBitmap(bitmap);
            } catch (Exception e) {
                this.setAndUpdateSplash();
            }
        } else {
            this.setAndUpdateSplash();
        }

        SplashDelayHandler splashDelay = new SplashDelayHandler();
        // Routing waits 1000 ms; the handler is created on the UI thread, so handleMessage runs
        // there.
        splashDelay.sendEmptyMessageDelayed(0, 1000);
    }

    private void setAndUpdateSplash() {
        this.splash.setImageResource(R.drawable.splash);
        PackageDownloader.downloadSplash(null);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.e("", "SPLASH RESULT " + requestCode + " " + resultCode);

        // An OK result from either screen clears the cached intent, so the user is checked again
        // and the matching screen reopens. Any other result, such as the cancel the how-to-use
        // screen sends once a user exists, finishes this activity.
        if ((requestCode == Const.howToUseRequestCode || requestCode == Const.tabbarRequestCode) 
        		&& resultCode == Activity.RESULT_OK) {
            Log.e("", "SPLASH RESET TO LOGIN");
            this.mainIntent = null;
            this.navigateToMain();
        } else {
            finish();
        }
    }

    /**
     * The intent is built only when none is cached; no stored user leads to
     * HowToUseViewController, otherwise to TabBarActivity.
     */
    private void setMainIntent() {
        if (this.mainIntent == null) {
            JSONObject user = DatabaseHandler.getInstance().getUser();
            Class<?> mainActivityClass = user == null ? HowToUseViewController.class : TabBarActivity.class;

            this.mainIntent = new Intent(this, mainActivityClass);
            this.mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // setFlags replaces the flag added on the line above and leaves only CLEAR_TOP, which
            // is why gotoMain adds NO_ANIMATION back.
            this.mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    private void gotoMain() {
        if (this.mainIntent != null) {
            this.mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            JSONObject user = DatabaseHandler.getInstance().getUser();
            if (user != null) {
                this.mainIntent.putExtra("user", (Long)user.get("type"));
            }

            // The request code records which screen was opened, so onActivityResult can tell these
            // results apart from others.
            this.startActivityForResult(this.mainIntent, user == null ? Const.howToUseRequestCode : Const.tabbarRequestCode);
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
    
    public void navigateToMain() {
        this.setMainIntent();
        this.gotoMain();
    }

    class SplashDelayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            SplashViewController.this.navigateToMain();
        }
    }
    
        
    /**
     * 提交詢問手機資料庫未上傳的資料
     */
    private void postsyncNext() {
    	
    	// This is read before the thread starts and kept in a field that the upload thread then
    	// walks.
    	this.sendUser = GetDataFromSQL.SendUserListRepeat(this);
    	//取得登入人員
    	if (Global.UserName == null || "".equals(Global.UserName)) {
    		Global.UserName = getSharedPreferences("user", MODE_PRIVATE).getString("Name", "");
    	}
    	
            //上傳產品掃描紀錄
            new Thread(new Runnable() {
                @Override
                public void run() {
                	
            		// Each record's millisecond timestamp is formatted in the device's default
            		// time zone for the Date parameter.
            		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                	
                	//檢查是否連上網路
                    if (!CheckNetWork.isNetworkAvailable(SplashViewController.this)
                    	&& !CheckNetWork.isWiFiActive(SplashViewController.this)) {
                    	//如果沒有網路 return
                    	return;
                    }
                    if (sendUser != null) {
                        int total = sendUser.size();
                        for (int i = 0; i < total; i++) {
                            // Only records whose Send flag is the string "false" are uploaded; for
                            // example, id "A7" with login "u1" gives QRCode "A7^u1", and remark
                            // "ok" is sent as "$${ok}$$".
                            if ("false".equals(sendUser.get(i).Send)) {
                                // A timestamp string that is not a number throws here and stops
                                // the remaining uploads.
                                long timestamp = Long.valueOf(sendUser.get(i).timestamp);
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("QRCode", sendUser.get(i).id + "^" + Global.UserName));
                                params.add(new BasicNameValuePair("Product", sendUser.get(i).products));
                                params.add(new BasicNameValuePair("Action", sendUser.get(i).actions));
                                params.add(new BasicNameValuePair("Remark", "$${" + sendUser.get(i).remark + "}$$"));
                                params.add(new BasicNameValuePair("Date", sdf.format(new Date(timestamp))));
                                params.add(new BasicNameValuePair("LoginID", Global.UserName));
                                String jsonRes = RequestData.getData("upscan.aspx", params);


                                // A response counts as accepted only when it contains the login
                                // name; the record is then marked sent by its timestamp, so an
                                // unaccepted record stays unsent for the next launch.
                                if (jsonRes != null && -1 != jsonRes.indexOf(Global.UserName)) {
                                    System.out.println("提交返回值：" + jsonRes);
                                    GetDataFromSQL.UpdateSendcorpitProductList(SplashViewController.this, sendUser.get(i).timestamp);
                                }

                            }

                        }
                    }
                }
            }).start();
        }

}
