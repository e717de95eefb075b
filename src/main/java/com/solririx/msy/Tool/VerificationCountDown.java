/*
 * Shares one 120-second resend countdown for a verification code among the screens listening to
 * it. getInstance creates the object on demand. init adds a listener and, for the first one,
 * resumes from the time saved in SharedPreferences; destroy removes a listener and drops the
 * instance once none remain. useNetWorkGetVerification saves the send time, restarts the countdown
 * and sends the request, while a background thread ticks each second and the handler relays each
 * tick to every listener.
 */
package com.solririx.msy.Tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCountDown {
    private static VerificationCountDown instance = null;

    public static final int LOGIN_VERIFICATION = 0;
    public static final int REGISTER_VERIFICATION = 1;
    private Handler mhandle;
    /**
     * Seconds left before another code can be requested; zero or less means requesting is allowed.
     */
    private int surPlusTime = 120;
    private volatile int countId;   //only the newest ticking thread counts down
    private SharedPreferences sp;

    private LinkedList<VerificationImpl> userList;

    private VerificationCountDown(Context context){
        sp = context.getSharedPreferences("com.solririx.msy",context.MODE_PRIVATE);
        mhandle = new HandleCountDown();
        userList = new LinkedList<VerificationImpl>();
    }

    public int getSurPlusTime(){
        return surPlusTime;
    }

    public boolean checkVerificationState(){
        return surPlusTime > 0;
    }

    public void init(VerificationImpl user){
        if(!userList.contains(user)){
            userList.add(user);
        }

        // Only the first listener resumes the countdown; later ones join the one already running.
        if(userList.size() == 1){
            long currentTimeStamp = (new Date().getTime() / 1000);

            //不应该使用永久保存的方法保存验证码的点击时间
            long lastClickVerification = sp.getLong("com.solririx.msyverifitionTime",0);
            // A saved second of 1000 and a current second of 1050 give 120 - 50 = 70 seconds left;
            // with nothing saved, the default 0 puts the value far below zero, so no countdown
            // starts.
            surPlusTime = (int)(120 - (currentTimeStamp - lastClickVerification));

            if(surPlusTime > 0){
                countDown();
            }
        }
    }

    public void destroy(VerificationImpl user){
        if(userList.contains(user)){
            userList.remove(user);
        }
        // Clearing the instance makes the next getInstance build a fresh one, while the old
        // ticking thread stops at its next check because its list is empty.
        if(userList.isEmpty()){
            instance = null;
        }
    }

    public static VerificationCountDown getInstance(Context context){
        if(instance == null){
            instance = new VerificationCountDown(context);
        }
        return instance;
    }

    /**
     * Replaces any running countdown: the new countDown call bumps countId, so an older thread
     * stops on its next tick.
     */
    public void useNetWorkGetVerification(String phoneNumber,int type){
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("com.solririx.msyverifitionTime",(new Date().getTime() / 1000));
        // commit writes synchronously, so the time is stored before the countdown and request
        // start.
        editor.commit();
        surPlusTime = 120;
        countDown();

        HttpInterface httpobj = new GetVerificationHttp();
        Map<String,String> sendmsg = new HashMap<String,String>();
        sendmsg.put("type",String.valueOf(type));
        sendmsg.put("phone",phoneNumber);
        httpobj.setSendmsg(sendmsg);
        httpobj.startHttp();
    }

    private void countDown(){
        //设置一个倒计时
        final int id = ++countId;
        new Thread(){
            @Override
            public void run(){
                // Ticks once a second. Stops when time runs out, when no listener remains or when a
                // newer countdown has started, leaving surPlusTime at its last value.
                while(surPlusTime>0){
                    try {
                        Thread.sleep(1000);
                        if (!userList.isEmpty() && id == countId) {
                            surPlusTime -= 1;
                            if (surPlusTime <= 0) {
                                mhandle.sendEmptyMessage(2);
                            } else {
                                mhandle.sendEmptyMessage(1);
                            }
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Built in the constructor, so messages are handled on that thread's looper; message 1 passes
     * the current seconds to every listener, and message 2 tells every listener the countdown
     * ended.
     */
    private class HandleCountDown extends Handler{
        @Override
        public void handleMessage(Message msg){
            if(msg.what == 1){
                for (int i = 0; i < userList.size(); i++) {
                    userList.get(i).changeTime(surPlusTime);
                }
            }else if(msg.what == 2){
                for (int i = 0; i < userList.size(); i++) {
                    userList.get(i).changeEnd();
                }
            }
        }
    }

    private class GetVerificationHttp extends HttpInterface{
        @Override
        protected void onResult(String data) {
            //验证码已经发过去了，界面应该显示出来
            if(data.equals("false") || data.equals("")){
                return;
            }

            try{
                JSONObject json = new JSONObject(data);
                // Code "0" shows the server's msg through the first listener, which must itself be
                // a Context, and sets the time to 0 so another request is allowed at once.
                if(json.getString("code").equals("0")){
                    if(!userList.isEmpty() && userList.get(0) != null){
                        Toast toast = Toast.makeText((Context) userList.get(0),json.getString("msg"),Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    surPlusTime = 0;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
}
