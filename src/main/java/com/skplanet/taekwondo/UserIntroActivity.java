/*
 * Runs the intro screen: it applies the saved language, checks the network, asks the server for
 * the newest app version and for a notice, and then moves on to MainActivity, sometimes by way of
 * a Facebook account prompt. onCreate starts the version request on its own thread. It then uses
 * check3g and the saved 3G choice either to show a 3G/LTE confirm dialog or to start
 * callNewNotification on another thread; with no network it shows a dialog that closes the screen.
 * Worker threads hand UI work to mHandler, which runs it on the main thread. Several paths to the
 * next screen check and clear isBackgroundTouchable, so only the first of them acts. The
 * "SettingPage", "3g" and "LANGUAGE" preference files carry choices across launches.
 */
package com.skplanet.taekwondo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.skplanet.taekwondo.facebook.AsyncFacebookRunner;
import com.skplanet.taekwondo.facebook.BaseRequestListener;
import com.skplanet.taekwondo.facebook.Facebook;
import com.skplanet.taekwondo.facebook.FacebookError;
import com.skplanet.taekwondo.facebook.LoginButton;
import com.skplanet.taekwondo.facebook.SessionEvents;
import com.skplanet.taekwondo.facebook.SessionStore;
import com.skplanet.taekwondo.facebook.Util;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.ProView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View.OnClickListener method below has no body; the real tap handling is the anonymous
 * listener that onCreate sets on rl_intro.
 */
public class UserIntroActivity extends Activity implements View.OnClickListener {
   
   /**
    * Log tag used only by check3g.
    */
   private static String TAG = "MAIN_ACTIVITY";
   
   /**
    * 설정 관련
    * */
   
   ProgressDialog settingDialog;
   /**
    * Keys in the "SettingPage" preference file: KEY_3G is read by loadPreferences, and
    * KEY_FACEBOOK is read by loadFacebookPreferences and cleared by the logout listener.
    */
   public static final String KEY_3G = "3g", KEY_FACEBOOK = "facebook";
   /**
    * is3gOk holds the value loadPreferences last read, false by default.
    */
   private boolean is3gOk,isFacebook;
   /**
    * Set true in onCreate. The first of the intro tap, a notice button or the update button to run
    * clears it, so the others that check it do nothing.
    */
   private boolean isBackgroundTouchable;
   
   /** 네트워크 상태 값 */
   private static final int STATUS_3G = 0;
   /**
    * Return codes of check3g; onCreate branches on them and passes them to Dialog_3g.
    */
   private static final int STATUS_WIFI = 1;
   private static final int STATUS_LTE = 2;
   /**
    * STATUS_FAIL means neither Wi-Fi nor mobile data is connected.
    */
   private static final int STATUS_FAIL = 3;
   
   
   Context mContext;
   Activity mainActivity;
   /**
    * Built by loadPreferences. Dialog_3g's OK button writes through it, so loadPreferences must
    * run first; onCreate calls it before any Dialog_3g call.
    */
   private CommonConstants cc;
   /**
    * Counts back presses: the first press shows a toast and the second leaves the screen.
    */
   private int endCount = 0;
   
   /**Timer*/
   Timer mTimer;
   /**
    * PatterntimerStart schedules these and PatterntimerRelese cancels them; callNewNotification
    * and onPause both release them.
    */
   TimerClass mTimerClass;
   
   /**Progressbar*/
   private ProView mProView;
   
   ProgressDialog dialog;

   /**핸들러*/
   Handler mHandler;

   /**
    * Looked up in initFacebook, so it stays null until the account dialog's OK button runs
    * initFacebook.
    */
   private LoginButton check_facebook;
   /** facebook */
   private Facebook mFacebook;
   /**
    * Wraps mFacebook. getRequestFaceBook uses it, so initFacebook must have run first.
    */
   private AsyncFacebookRunner mAsyncRunner;
   /**
    * Filled with the "id" field of the "me" response by SampleRequestListener.onComplete.
    */
   public String USER_ID;
   
   /**Analytics*/
   GoogleAnalyticsTracker tracker;
   
   /**
    * Gate flags that TimerClass reads on each tick to decide when to send the version request and
    * when to start the notice fetch.
    */
   private boolean isCondition3g = false;
   private boolean isConditionAccount = false;
   private boolean isConditionNetworkless = false;
   private boolean isConditionVersion = false;
   private boolean isConditionNotification = false;
   /**
    * Starts true. callNewNotification sends a request only while it is true and clears it once a
    * "0" (notice) result is handled, so later calls return at once.
    */
   private boolean isNotificationDialogStopper = true;
   /**
    * Keeps TimerClass from sending the version request more than once.
    */
   private boolean isSendVersion = false;
   private boolean isNewNotificationExcuted = false;
   String[] permission;
   
   /**
    * Cancels the Timer and its task and nulls both. The task is cancelled only inside the timer
    * check, and a second call with nothing scheduled does nothing.
    */
   private void PatterntimerRelese() {
      if (mTimer != null) {
         mTimer.cancel();
         mTimer = null;
         if (mTimerClass != null) {
            mTimerClass.cancel();
            mTimerClass = null;
         }
      }
   }
   
   /**
    * Releases any earlier timer first, so at most one runs. The first tick comes after 2000 ms,
    * then one every 2000 ms.
    */
   private void PatterntimerStart() {
      PatterntimerRelese();
      mTimer = new Timer();
      mTimerClass = new TimerClass();
      mTimer.schedule(mTimerClass, 2000, 2000);
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      // Stops the timer so ticks don't keep running while the screen is hidden.
      PatterntimerRelese();
   }
   /**
    * 백버튼 클릭 이벤트
    * */
   public void onBackPressed() {
      // Two-press exit: press one moves endCount from 0 to 1 and shows a toast; press two finds 1
      // >= 1, calls super (which leaves the screen), resets the count and stores the 3G popup
      // flag.
      if (endCount >= 1) {
         super.onBackPressed();
         endCount = 0;
         
         // This local shadows the cc field. The value true is stored as "3G_POPUP" in the "3g"
         // file, while Dialog_3g's OK button stores false under the same key.
         CommonConstants cc = new CommonConstants();
         cc.is3GPopupOK = true;
         SharedPreferences prefs = getSharedPreferences("3g", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putBoolean("3G_POPUP", cc.is3GPopupOK );
         editor.commit();
         
      } else {
         Toast.makeText(getApplicationContext(), R.string.main_check_end, 300).show();
         endCount++;
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Ends the analytics session that onCreate started.
      tracker.stopSession();
      
      CommonConstants cc = new CommonConstants();
      SharedPreferences prefs = getSharedPreferences("SettingPage", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      // The literal "KEY_FACEBOOK" is the key here, and the value comes from a freshly built
      // CommonConstants, not from the cc field.
      editor.putBoolean("KEY_FACEBOOK", cc.checkFacebook );
      editor.commit();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Points the shared static context at this activity each time it comes to the front.
      CommonConstants.mContext = this;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // Picks the server base URL. Both network methods append an endpoint name to DefaultUrl, so
      // this must run before their threads start.
      CommonConstants.DefaultUrl = CommonConstants.DefaultRightUrl;
      
      //Version 체크
      String version = Build.VERSION.RELEASE;
      // Takes the major version from the release string, e.g. "4.0.3" splits into "4", "0", "3"
      // and gives 4, and 4 > 3 relaxes the policy. The first part must be an integer or parseInt
      // throws.
      int intVersion = Integer.parseInt(version.split("\\.")[0]);
      
      Log.v("version", "version = " + version);
      //OS 4 이상이면 정책 변경
      if (intVersion > 3) {
         // Android 4 and later reject network calls on the main thread; this policy lets them go
         // through. The version and notice requests run on threads of their own.
         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
         StrictMode.setThreadPolicy(policy);  
      }
      
      //remove title
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      //Log analytics session
      tracker = GoogleAnalyticsTracker.getInstance();
      // Starts a session bound to this activity; onDestroy stops it.
      tracker.startNewSession("UA-XXXXXXXX-X", this);

      // Must come after requestWindowFeature, because Android rejects window features once content
      // is set.
      setContentView(R.layout.intro);

      mContext = this;
      mainActivity = this;
      isBackgroundTouchable = true;
      // Forces the "notification" flag to true on each launch, so later loadNotifyPreferences
      // calls start from true.
      putNotifyPreference();
      
      
      
      // Shown by the runnable posted below.
      mProView = new ProView(mContext);

      // Created on the main thread in onCreate, so runnables that worker threads post to it run on
      // the UI thread.
      mHandler = new Handler();

      // AppPath
      CommonConstants.DefaultPath = this.getExternalFilesDir(null).getAbsolutePath();
      
      //프리퍼런스에 저장된 ln값을 받아온다.
      SharedPreferences prefs = getSharedPreferences("LANGUAGE", Context.MODE_PRIVATE);
      // An empty string means no language has been saved yet.
      String language = prefs.getString("lng", "");
      
      // 만약 설정되어 있지 않다면
      if(language.equals("")){
         // 시스템정보로 언어를 가져오고
         Locale systemLocale = getResources().getConfiguration().locale;
         // Saved for later launches only. language still holds "" here, so on a first launch none
         // of the setLocale branches below run and the system locale stays in effect.
         String strLanguage = systemLocale.getLanguage();
         SharedPreferences.Editor editor =prefs.edit();
         // 시스템정보에서 가져온 언어를 LANGUAGE에 저장한다
         editor.putString("lng", strLanguage);
         editor.commit();
      } 
      // 사용자가 설정해 두었다면
      if(language.equals("ko")){
         // Only the codes ko, en, fr, ch and sp are applied; any other saved value, such as a
         // system code "de", leaves the current locale unchanged.
         setLocale("ko");
      } else if(language.equals("en")){
         setLocale("en");
      } else if(language.equals("fr")){
         setLocale("fr");
      } else if(language.equals("ch")){
         setLocale("ch");
      } else if(language.equals("sp")){
         setLocale("sp");
      }
      
      // 인트로 화면이 눌리면 메인화면으로 넘어가게 한다.
      RelativeLayout rl_intro = (RelativeLayout)findViewById(R.id.rl_intro);
      // A tap skips the version and notice flow and goes straight to MainActivity. The flag makes
      // only the first tap act, and it also turns off the notice and update buttons that check it.
      rl_intro.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
             if(isBackgroundTouchable){
                isBackgroundTouchable = false;
                Intent k = new Intent(UserIntroActivity.this, MainActivity.class);
                startActivity(k);
                finish();
            }
         }
      });

      Log.v("flow", "1");
      // Posted, so the progress view appears on the UI thread after onCreate returns.
      mHandler.post(new Runnable() {
         public void run() {
            mProView.show();
         }
      });
      
      //버전 체크를 물어보기 위해 서버에 사실 여부를 물어본다.
      new Thread(new Runnable() {
         public void run() {
            // Runs at the same time as the network check and the notice fetch below, so the update
            // dialog and the notice or account dialog can appear in either order.
            sendMsgToServerVersion();
         }
      }).start();
      
      Log.v("flow", "2");
      // 2. 3G 
      int networkStatus = check3g(mContext);
      
      // With no connection only the networkless dialog appears; neither the notice nor the 3G
      // prompt is reached.
      if (networkStatus != STATUS_FAIL) {
         
         // loadPreferences also rebuilds cc. If the user has allowed 3G, the notice fetch starts
         // at once on any connection. Otherwise 3G and LTE ask first and Wi-Fi fetches directly;
         // e.g. LTE with the flag false calls Dialog_3g(STATUS_LTE, "lte"), which shows the 4G
         // text.
         if (!loadPreferences()) {// !loadPreferences() true : 체크 안함, false : 체크함
            switch (networkStatus) {
            case STATUS_3G:
                  Dialog_3g(networkStatus, "3g");
                  break;
            case STATUS_LTE:
               Dialog_3g(networkStatus, "lte");
               break;
            case STATUS_WIFI:
               Log.v("flow", "3");
               new Thread(new Runnable() {
                  public void run() {
                     callNewNotification();
                  }
               }).start();
               break;
            }
         } else {
            new Thread(new Runnable() {
               public void run() {
                  callNewNotification();
               }
            }).start();
         }
         
      } else {
         showNetworklessDialog();
      }

      // Stores 1.0 as the app version that sendMsgToServerVersion compares the server version
      // against; e.g. a server version of 2 gives 2.0 > 1.0 and shows the update dialog.
      CommonMethod.putAppVersion(mContext, 1.0f);
   }
   
   /**
    * Fetches the notice and decides where to go next. A result of "-1" means no notice; "0" means
    * a notice is in map. Any other code does nothing. Network and JSON errors are only logged, and
    * the intro screen stays up. Runs on a worker thread: the dialogs and the next screen are posted
    * to mHandler and skipped once this screen is finishing.
    */
   private void callNewNotification() {
      // Cancels the pattern timer first, so no more TimerClass ticks run while the notice is
      // fetched.
      PatterntimerRelese();
      try {
         if (isNotificationDialogStopper) {
            Log.v("Notify", "Notify Executed");
            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            // The language code goes both in the query string and in the form body below.
            String getURL = new StringBuilder(String.valueOf(CommonConstants.DefaultUrl)).append("NotifyInfoView.do").append("?lang=").append(CommonMethod.loadLanguageForData(mContext)).toString();
            HttpPost post = new HttpPost(getURL);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(mContext)));
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            post.setEntity(ent);

            HttpResponse responsePOST = client.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            // InputStream을 통해서 받아온다
            InputStream content = resEntity.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(content));

            // Reads into a 1 MiB char buffer. A full read appends the whole buffer, and a shorter
            // one appends only resultSize chars; e.g. a 300-char body gives one read of 300 (not
            // 1048576), 300 chars appended, then -1 ends the loop.
            int bufferSize = 1024 * 1024;
            char readBuf[] = new char[bufferSize];
            int resultSize = 0;

            // store JSON string in StringBuilder
            while ((resultSize = br.read(readBuf)) != -1) {
               if (resultSize == bufferSize) {
                  sb.append(readBuf);
               } else {
                  for (int i = 0; i < resultSize; i++) {
                     sb.append(readBuf[i]);
                  }
               }
            }
            content.close();
            // Releases the client's connections once the body has been read.
            client.getConnectionManager().shutdown();
            Log.v("sb TEST", "NOTI  = " + sb.toString());
            String jString = sb.toString();
            final NotificationEntry ne = new NotificationEntry();
      
            JSONObject jsonObject = new JSONObject(jString);
            // The response must hold "result" and "map". map is parsed as a second JSON object,
            // and a missing key throws a JSONException that ends up in the catch below.
            String resultCode = jsonObject.getString("result");
            JSONObject jsonMap = new JSONObject(jsonObject.getString("map"));

            // "-1" (no notice) goes straight to the account check or to MainActivity, without
            // looking at isBackgroundTouchable.
            if (resultCode.equals("-1")) {
               mHandler.post(new Runnable() {
                  public void run() {
                     if (isFinishing()) return;
                     // The account prompt appears only when there is no valid Facebook session and
                     // the user has not chosen "later" before; otherwise the next screen opens.
                     if(!CommonMethod.isloadFacebookSessionValid(mContext) && !CommonMethod.getIsClickLater(mContext)){
                        Dialog_account();
                     }else{
                        Intent intent = new Intent(UserIntroActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                     }
                  }
               });
               
            } else if (resultCode.equals("0")) {
               // notice 내용 빌드
               
               ne.setIdx(jsonMap.getInt("idx"));
               ne.setTitle(jsonMap.getString("title"));
               ne.setContents(jsonMap.getString("contents"));
               ne.setLang(jsonMap.getString("lang"));
               
               Log.v("Notify", "ne's getIdx = " + ne.getIdx());
               Log.v("Notify", "CommonMethod.getNotificationNumber(mContext) = " + CommonMethod.getNotificationNumber(mContext, ne.getLang()));
               
               // Compares against the last notice index stored for this language: stored 4 and
               // notice 5 gives 4 < 5, which marks the notice showable; stored 5 leaves the flag
               // as a previous run left it.
               if(CommonMethod.getNotificationNumber(mContext, ne.getLang()) < ne.getIdx()){
                  CommonMethod.putNotificationUseable(mContext, true);
               }

               // The showable flag persists. The OK button clears it and the other button keeps it
               // true, so a notice dismissed with the second button comes back on the next launch
               // even though its index is stored.
               if (CommonMethod.getNotificationUseable(mContext)) {
                  // 노티 팝업
                  final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
                  final ScrollView layout = (ScrollView) View.inflate(this, R.layout.dialog_scrollview_layout, null);

                  mHandler.post(new Runnable() {
                     public void run() {
                         if (isFinishing()) return;
                           
                         // Only literal "<br>" tags are removed; any other markup is shown as
                         // text.
                         String str = ne.getContents().replace("<br>", "");
                         TextView tv = (TextView) layout.findViewById(R.id.updatetext);
                         tv.setText(str);
                         
                      alt_bld.setView(layout).setCancelable(false).setPositiveButton(R.string.intro_notification_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            // Recording the index and clearing the flag stops this notice from
                            // showing again until one with a higher index arrives.
                            isConditionNotification = true;
                            // 데이터 갱신
                            CommonMethod.putNotificationNumber(mContext, ne.getIdx(), ne.getLang());
                            CommonMethod.putNotificationUseable(mContext, false);
                            dialog.cancel();
                            if(isBackgroundTouchable){
                               isBackgroundTouchable = false;
                               if(!CommonMethod.isloadFacebookSessionValid(mContext) && !CommonMethod.getIsClickLater(mContext)){
                                  Dialog_account();
                               }else{
                                  nextActivity();
                               }
                               
                            }
                            
                         }
                      }).setNegativeButton(R.string.intro_notification_dialog_no, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                            // 데이터 갱신
                            CommonMethod.putNotificationNumber(mContext, ne.getIdx(), ne.getLang());
                            // The index is recorded but the flag stays true, so the same notice
                            // shows again on the next launch.
                            CommonMethod.putNotificationUseable(mContext, true);
                            dialog.cancel();
                            if(isBackgroundTouchable){
                               isBackgroundTouchable = false;
                               if(!CommonMethod.isloadFacebookSessionValid(mContext) && !CommonMethod.getIsClickLater(mContext)){
                                  Dialog_account();
                               }else{
                                  nextActivity();
                               }
                            }
                         }
                      });
                      AlertDialog alert = alt_bld.create();
                      alert.setTitle(ne.getTitle());
                      alert.show();
                     }
                  });
   
                  // Cleared after the popup is posted, so a later call, such as one from the
                  // timer, does not fetch or show the notice again.
                  isNotificationDialogStopper = false;
                  
               } else {
                  // No popup is due: the gate is cleared and the flow goes straight to the account
                  // check or the next screen.
                  isNotificationDialogStopper = false;
                  isConditionNotification = true;
                  mHandler.post(new Runnable() {
                     public void run() {
                        if (isFinishing()) return;
                        if(!CommonMethod.isloadFacebookSessionValid(mContext) && !CommonMethod.getIsClickLater(mContext)){
                           Dialog_account();
                        }else{
                           nextActivity();
                        }
                     }
                  });
               }
            }
         }
         
      } catch (ClientProtocolException e1) {
         // Failures are only logged. No dialog or navigation follows, the progress view stays up,
         // and the user can still tap the intro to go on.
         Log.v("Notify", "Notify Error 1");
      } catch (IOException e1) {
         Log.v("Notify", "Notify Error 2");
      } catch (JSONException e1) {
         Log.v("Notify", "Notify Error 3");
         e1.printStackTrace();
      }
   }
   
   /**
    * Passes the result of the Facebook login activity to mFacebook, which initFacebook creates
    * before the account dialog's OK button starts the login.
    */
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      mFacebook.authorizeCallback(requestCode, resultCode, data, "userintro", mContext);
   }
   
   /**
    * Finishes the intro after starting MainActivity, so Back from the main screen does not return
    * here.
    */
   public void nextActivity(){
      Intent intent = new Intent(UserIntroActivity.this, MainActivity.class);
      startActivity(intent);
      finish();
   }
   
   /**
    * Posts device info and "1.0" to Version.do and reads map.version and map.download. A newer
    * server version posts the update dialog; otherwise isConditionVersion is set. Returns the
    * server version, or 1.0 if it could not be read.
    */
   private float sendMsgToServerVersion() {
      float returnedVersion = 1.0f;
      try {
         // device info
         int windowWidth = UserIntroActivity.this.getWindowManager().getDefaultDisplay().getWidth();
         int windowHeight = UserIntroActivity.this.getWindowManager().getDefaultDisplay().getHeight();
         
         // Width is capped at 720 and height is sent as is; e.g. a 1080x1920 screen gives
         // "android|<release>|720*1920|<model>".
         if(windowWidth > 720){
            windowWidth = 720;   
         }
         
         String versions = Build.VERSION.RELEASE;
         String model_name = Build.MODEL;
         
         String deviceInformation = new StringBuilder("android").append("|").append(versions).append("|").append(windowWidth).append("*").append(windowHeight).append("|").append(model_name).toString();  
         
         Log.v("device", new StringBuilder("deviceInformation = ").append(deviceInformation).toString());
         /**
          * 데이터 받아오기
          */
         StringBuilder sb = new StringBuilder();
         HttpClient client = new DefaultHttpClient();
         String postURL = new StringBuilder(String.valueOf(CommonConstants.DefaultUrl)).append("Version.do").toString();
         HttpPost post = new HttpPost(postURL);
         List<NameValuePair> params = new ArrayList<NameValuePair>();
         params.add(new BasicNameValuePair("deviceinfo", deviceInformation));
         params.add(new BasicNameValuePair("appversion", "1.0"));
         
         UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
         
         post.setEntity(ent);

         HttpResponse responsePOST = client.execute(post);
         HttpEntity resEntity = responsePOST.getEntity();

         // InputStream을 통해서 받아온다
         InputStream content = resEntity.getContent();
         BufferedReader br = new BufferedReader(new InputStreamReader(content));

         int bufferSize = 1024 * 1024;
         char readBuf[] = new char[bufferSize];
         int resultSize = 0;

         // store JSON string in StringBuilder
         while ((resultSize = br.read(readBuf)) != -1) {
            if (resultSize == bufferSize) {
               sb.append(readBuf);
            } else {
               for (int i = 0; i < resultSize; i++) {
                  sb.append(readBuf[i]);
               }
            }
         }
         content.close();
         client.getConnectionManager().shutdown();
         Log.v("sb TEST", "VERSION  = " + sb.toString());
         String jString = sb.toString();

         JSONObject jsonObject = new JSONObject(jString);

         JSONObject jsonMap = new JSONObject(jsonObject.getString("map"));

         // The version must be an integer in the JSON and is widened to float, e.g. 2 becomes
         // 2.0f.
         returnedVersion = jsonMap.getInt("version");
         final String downloadURL = jsonMap.getString("download");
         
         if (returnedVersion > CommonMethod.getAppVersion(mContext)) {// 버전 업데이트 팝업
            // 다이얼로그는 UI 스레드에서 띄운다
            mHandler.post(new Runnable() {
               public void run() {
                  // Skipped if the user has already tapped through and the screen is finishing.
                  if (!isFinishing()) Dialog_versionCheck(downloadURL);
               }
            });
            Log.v("Condition", "---------------------------------------------------------");
         } else {// 통과
            isConditionVersion = true;
            Log.v("loadNotifyPreferences", "loadNotifyPreferences sendMsg = " + loadNotifyPreferences());
            loadNotifyPreferences();
         }
         return returnedVersion;
      } catch (ClientProtocolException e1) {
         // On any failure no dialog or flag is set. The return value is 1.0 unless the version
         // field was parsed before the error.
         return returnedVersion;
      } catch (IOException e1) {
         return returnedVersion;
      } catch (JSONException e) {
         e.printStackTrace();
         return returnedVersion;
      }
   }
   
   /**
    * 플랫폼 Locale 세팅
    * */
   public void setLocale(String lang) {
      Locale locale;
      locale = new Locale(lang);
      // Changes the process-wide default Locale as well as the base context's resource
      // configuration, so only strings looked up after this call use the new language; views
      // already inflated keep their text.
      Locale.setDefault(locale);
      Configuration config = getBaseContext().getResources().getConfiguration();
      config.locale = locale;
      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
   }
   

   /**
    * Creates the Facebook client, restores any saved session, registers the auth and logout
    * listeners and binds the login button to the client. It needs the intro layout, since
    * check_facebook comes from it.
    */
   private void initFacebook() {
      mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
      /** facebook 로그인 버튼 */
      check_facebook = (LoginButton) findViewById(R.id.check_facebook);
      mAsyncRunner = new AsyncFacebookRunner(mFacebook);
      SessionStore.restore(mFacebook, this);
      SessionEvents.addAuthListener(new SampleAuthListener());
      SessionEvents.addLogoutListener(new SampleLogoutListener());
      check_facebook.init(this, mFacebook);
   }
   
   public void onClick(View v) {
   } // end onClick

   // facebook login
   public class SampleAuthListener implements SessionEvents.AuthListener {
      /**
       * The name check limits this to logins started from this screen's account dialog, which sets
       * that name just before calling toLoginFacebook. On success it saves auto-login and opens
       * MainActivity unless the screen is finishing.
       */
      public void onAuthSucceed() {
         // UserIntroActivity에서 요청한 경우에만 처리함
         if(CommonConstants.FacebookActivityName.equals("UserIntroActivity")){
            Log.v("flow", "aa1");
            isConditionAccount = true;
            CommonMethod.putAutoLoginInfo(mContext, true);
            if (!isFinishing()) nextActivity();
         }
         
      }
      public void onAuthFail(String error) {
         
      }
   }// end Autolister

   public class SampleLogoutListener implements SessionEvents.LogoutListener {
      public void onLogoutBegin() {

      }
      public void onLogoutFinish() {
         // After a logout started from this screen, the stored Facebook choice under KEY_FACEBOOK
         // is turned off.
         if(CommonConstants.FacebookActivityName.equals("UserIntroActivity")){
            SharedPreferences prefs = getSharedPreferences("SettingPage", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_FACEBOOK, false);
            editor.commit();
         }
      }
   }//end Logout Listener

   /**
    * Needs mAsyncRunner from initFacebook. The "me" response is handled by SampleRequestListener.
    */
   public void getRequestFaceBook() {
      Log.v("text", "getRequestFaceBook + MainActivity");
      mAsyncRunner.request("me", new SampleRequestListener());
   }

   public class SampleRequestListener extends BaseRequestListener {

      /**
       * Keeps only the "id" field, and only when this screen started the Facebook flow. Parse and
       * Facebook errors are logged and USER_ID is left as it was.
       */
      public void onComplete(final String response, final Object state) {
         try {
            // process the response here
            if(CommonConstants.FacebookActivityName.equals("UserIntroActivity")){
               JSONObject json = Util.parseJson(response);
                USER_ID = json.getString("id");
            }
         } catch (JSONException e) {
            Log.w("Facebook-Example", "JSON Error in response");
         } catch (FacebookError e) {
            Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
         }
      }
   }

   /*
    * Setting Page 관련 Preference Methods
    */
   private boolean loadFacebookPreferences() {
      // Defaults to false when the key has never been written.
      SharedPreferences prefs = getSharedPreferences("SettingPage", Context.MODE_PRIVATE);
      boolean isFacebookOk = false;
      if (prefs != null) {
         isFacebookOk = prefs.getBoolean(KEY_FACEBOOK, false);
      }
      return isFacebookOk;
   }
   /**
    * Returns the saved 3G allowance (false if never set) and replaces cc with a CommonConstants
    * built from it.
    */
   private boolean loadPreferences() {
      SharedPreferences prefs = getSharedPreferences("SettingPage", Context.MODE_PRIVATE);
      if (prefs != null) {
         is3gOk = prefs.getBoolean(KEY_3G, false);
      }
      cc = new CommonConstants(is3gOk);
      return is3gOk;
   }
   
   //알림에 대한 정보를 true로 셋팅
   private void putNotifyPreference() {
      // commit writes at once, so the value is stored before onCreate goes on.
      SharedPreferences prefs = getSharedPreferences("SettingPage", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("notification", true);
      editor.commit();
   }
   
   //알림을 받아야 하는 지의 대한 정보를 불러온다.
   private boolean loadNotifyPreferences(){
      // Defaults to true when the key is missing.
      SharedPreferences prefs = getSharedPreferences("SettingPage", Context.MODE_PRIVATE);
      boolean isNotifyTrue = true;
      if(prefs != null){
         isNotifyTrue = prefs.getBoolean("notification", true);
      }
      return isNotifyTrue;
   }

   /**
    * Reads the connection state once, at the moment of the call; later network changes are not
    * followed.
    */
   private int check3g(Context _context) {
      ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      
      // Wi-Fi takes priority over mobile data. On mobile, only a subtype named exactly "LTE"
      // counts as LTE; every other subtype is treated as 3G. A network the device lacks (no info,
      // e.g. mobile on a Wi-Fi-only tablet) counts as not connected.
      if (wifi != null && wifi.isConnected()) {
         Log.v(TAG, "wifi");
         return STATUS_WIFI;
      } else if (mobile != null && mobile.isConnected()) {
         
         //3G, LTE 체크
         String subtypeName = mobile.getSubtypeName();
         
         if (subtypeName.equals("LTE")) {
            return STATUS_LTE;
         } else {
            return STATUS_3G;
         }
      } else {
         Log.v(TAG, "Network connect fail");
         //현재 네트워크 미접속
      }
      return STATUS_FAIL;
   }
   
   /**
    * Network off Dialog
    * */
   private void showNetworklessDialog(){
	   // The only button finishes the screen. The dialog stays cancelable, so Back dismisses it
	   // and leaves the intro up with no further flow.
	   AlertDialog.Builder alert = new AlertDialog.Builder(this);
	   alert.setPositiveButton(R.string.intro_check_dialog_ok, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	         dialog.dismiss();
	         finish();
	      }
	   });
	    alert.setMessage(R.string.intro_check_networkless);
	    alert.show();
   }
   
   /**
    * 3G and LTE share one dialog, and _where only picks the message. OK stores 3G_POPUP false and
    * starts the notice fetch; No finishes. STATUS_WIFI shows nothing.
    */
   private void Dialog_3g(int _status, String _where) {
      switch (_status) {
      case STATUS_3G:
      case STATUS_LTE:
         AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
         String str = "";
         if(_where.equals("lte")){
            str = getResources().getString(R.string.intro_check_4g);
         }else{
            str = getResources().getString(R.string.intro_check_3g);
         }
         
         alt_bld.setMessage(str).setCancelable(false)
               .setPositiveButton(R.string.intro_check_dialog_ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     // 3G OK 일때, 이건 여기서 처리한다.
                     cc.is3GPopupOK = false;
                     SharedPreferences prefs = getSharedPreferences("3g",
                           Context.MODE_PRIVATE);
                     SharedPreferences.Editor editor = prefs.edit();
                     editor.putBoolean("3G_POPUP", cc.is3GPopupOK);
                     editor.commit();
                     
                     // 3G 접속 확인됨, 이제 공지 확인
                     new Thread(new Runnable() {
                        public void run() {
                           callNewNotification();
                        }
                     }).start();
                  }
               })
               .setNegativeButton(R.string.intro_check_dialog_no, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     // 프로그램 강제 종료
                     finish();
                  }
               });
         AlertDialog alert = alt_bld.create();
         alert.setTitle(R.string.intro_check_dialog_notification);
         alert.show();
         break;
         
      case STATUS_WIFI:
         break;
      case STATUS_FAIL:
         AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(this);
         // Here the confirm button only closes the dialog, and cancel finishes the screen.
         alt_bld2.setMessage("네트워크에 연결되지 않았습니다. \n계속 하시겠습니까?").setCancelable(false)
               .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     
                     dialog.cancel();
                  }
               })
               .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     // 프로그램 강제 종료
                     finish();
                  }
               });
         AlertDialog alert2 = alt_bld2.create();
         alert2.setTitle("알림");
         alert2.show();
         break;
      }
   }

   /**
    * OK opens the download URL in a viewer and finishes, but only if isBackgroundTouchable is
    * still set. No just marks the notice condition and closes the dialog; the notice flow runs on
    * its own thread.
    */
   private void Dialog_versionCheck( final String downloadURL) {
      
      AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(this);
      alt_bld2.setMessage(R.string.intro_check_version).setCancelable(false)
            .setPositiveButton(R.string.intro_check_dialog_ok, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  Uri uri = Uri.parse(downloadURL);
                  
                  if(isBackgroundTouchable){
                     isBackgroundTouchable = false;
                     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                      startActivity(intent);
                     finish();
                  }
                  
                  
               }
            })
            .setNegativeButton(R.string.intro_check_dialog_no, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  // 일단 체크 되었다는 상황.
                  
                  Log.v("loadNotifyPreferences", "loadNotifyPreferences onClick= " + loadNotifyPreferences());
                  loadNotifyPreferences();
                  isConditionNotification = true;
                  dialog.dismiss();
               }
            });
      AlertDialog alert2 = alt_bld2.create();
      alert2.setTitle(R.string.intro_check_dialog_notification);
      alert2.show();
   }
   
   /**
    * Facebook Account 체크
    * */
   private void Dialog_account() {
      AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(this);
      alt_bld2.setMessage(R.string.intro_check_facebook_login_text).setCancelable(false)
            .setPositiveButton(R.string.intro_check_dialog_account_ok, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  //계정등록
                  // facebook 로그인하기 
                  
                  initFacebook();
                  
                  //flag set
                  CommonConstants.FacebookActivityName = "UserIntroActivity";
                  
                  // Runs after FacebookActivityName is set, so the auth listener's name check
                  // matches this screen.
                  check_facebook.toLoginFacebook();
                  
               }
            })
            .setNegativeButton(R.string.intro_check_dialog_account_later, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  // Makes getIsClickLater true from now on, so the account check that comes before
                  // each next-screen path skips the prompt.
                  CommonMethod.putIsClickLater(mContext, true);
                  // 다음 액티비티로 넘어간다.
                  Intent intent = new Intent(UserIntroActivity.this, MainActivity.class);
                  startActivity(intent);
                  finish();
               }
            });
      AlertDialog alert2 = alt_bld2.create();
      alert2.setTitle(R.string.intro_check_dialog_account_title);
      alert2.show();
   }
   
   /**
    * Each tick runs on the Timer's background thread. The version request is posted to this task's
    * own Handler, which is bound to the Looper of the thread that created the task.
    */
   class TimerClass extends TimerTask {
      Handler mHandler = new Handler();

      @Override
      public void run() {
         // With both conditions met, the version request is posted once; isSendVersion blocks
         // repeats on later ticks.
         if(isCondition3g && isConditionAccount){
         mHandler.post(new Runnable() {
            public void run() {
               if(!isSendVersion){
                  sendMsgToServerVersion();
                  // Marked done right after the request, whatever the server answered, so the
                  // notice condition below can pass on this or a later tick.
                  isConditionVersion = true;
                  isSendVersion = true;
               }
            }
         });
         }
         
         Log.v("Condition", "isCondition3g = " + isCondition3g);
         Log.v("Condition", "isConditionAccount = " + isConditionAccount);
         Log.v("Condition", "isConditionVersion = " + isConditionVersion);
         Log.v("Condition", "isConditionNotification = " + isConditionNotification);
         
         // The flag is set before starting it, so later ticks never start a second notice fetch.
         if(isCondition3g && isConditionAccount && isConditionVersion && !isNewNotificationExcuted){
            isNewNotificationExcuted = true;
            new Thread(new Runnable() {
               public void run() {
                  callNewNotification();
               }
            }).start();
         }
      }
   }
}
