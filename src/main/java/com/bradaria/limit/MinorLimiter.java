/*
 * Enforces play-time limits for accounts under 18. checkAgeRestriction either refuses a minor at
 * once or asks the server whether today is a play day, and stores the answer in isLegal. Each
 * answer leads to a server-time fetch, and enforcePlayTime judges that time. In the 20:00 hour of
 * an allowed day it shows the remaining minutes once and rechecks every 60 seconds. Otherwise it
 * shows the blocking dialog and the cycle stops.
 */
package com.bradaria.limit;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bradaria.ui.dialog.MessageDialog;
import com.bradaria.net.SimbaApi;
import com.bradaria.net.callback.ApiCallback;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.net.HttpHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理防沉迷逻辑
 */
public final class MinorLimiter {

    private final Context context;
    private final boolean useLocalTime;
    private final String gameId;
    private final String gameSecret;
    private final boolean requireRealName;
    private final int age;

    private boolean reminderPending = true; // 登录后必须提示一次
    boolean isLegal = false;            //未成年账号是否允许游戏
    long lastSyncTime;        //上次同步的服务器时间
    private boolean legalResponse;// 接口返回的 is_legal 值

    /**
     * Settings are copied once from the SDK init service into final fields, so an instance keeps
     * the values it was built with.
     */
    public MinorLimiter(Context context, int age) {

        SdkHelper sdkHelper = SdkManager.getInstance().getInitService();
        useLocalTime = sdkHelper.isUseLocalTime();
        this.context = context;
        gameId = sdkHelper.getClientId();
        gameSecret = sdkHelper.getClientSecret();
        requireRealName = sdkHelper.isRating18();
        this.age = age;
    }

    /**
     * Every call comes from a callback that HttpHelper posts to the main thread, so this Handler
     * is bound to the main looper; a non-immediate call waits 60000 ms before the next time sync.
     */
    private void scheduleEnforce(boolean immediate) {
        final int interval = immediate ? 0 : 60000;
        new Handler().postDelayed(() -> syncServerTime(), interval);
    }

    //判断合法账号,联网行为
    private void checkAccountLegal() {
        JSONObject data = new JSONObject();
        try {
            data.put("game_id", gameId);
            data.put("game_secret", gameSecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(HttpHelper.JSON_MEDIA_TYPE, String.valueOf(data));

        // A failure, or a reply without a boolean is_legal, sets isLegal to false, so only Friday
        // to Sunday can then pass; every path moves on to the time sync.
        SimbaApi.checkHoliday(body, new ApiCallback<JSONObject>() {
                    @Override
                    public void onFailure(String code, String msg) {
                        isLegal = false;
                        scheduleEnforce(true);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        //正常获得返回
                        try {
                            legalResponse = result.getBoolean("is_legal");
                            isLegal = legalResponse;
                            scheduleEnforce(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isLegal = false;
                            scheduleEnforce(true);
                        }

                    }
                });
    }

    //判断时长规则
    private void enforcePlayTime() {
        boolean isRestDay = false;
        boolean isPlayHour = false;
        int minutesLeft = 0;
        try {
            // Formatting and parsing back in the default time zone drops the milliseconds; if
            // parsing fails, every flag stays false and the warning dialog below is shown.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateObj = new Date(lastSyncTime);
            String sync = timeFormat.format(dateObj);
            Calendar calendarObj = Calendar.getInstance();
            calendarObj.setTime(timeFormat.parse(sync));
            int dayOfWeek = calendarObj.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers the days from SUNDAY = 1, so 6, 7 and 1 are Friday, Saturday and
            // Sunday.
            isRestDay = (dayOfWeek + "").equals("6")
                    || (dayOfWeek + "").equals("7")
                    || (dayOfWeek + "").equals("1");
            isPlayHour = calendarObj.get(Calendar.HOUR_OF_DAY) == 20;
            // 剩余时长
            minutesLeft = 60 - calendarObj.get(Calendar.MINUTE);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // isLegal lets any day pass and a rest day passes without it, but the hour must be 20
        // either way; a Monday at 20:15 with isLegal false goes to the warning.
        if ((isLegal || isRestDay) && isPlayHour) {//在周五周六周日或节假日的20点-21点，剩余时间提示
            // The reminder shows once per instance, and later rechecks only reschedule until 21:00
            // fails isPlayHour.
            if (reminderPending) {
                String reminderMessage = "您目前为未成年账号，已被纳入防沉迷系统。" +
                        "根据国家新闻出版署《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，仅每周五、周六、周日和法定节假日每日20时至21时提供1小时网络游戏服务。" +
                        "您今日游戏剩余时间" + minutesLeft + "分钟。";
                MessageDialog.getInstance(context, reminderMessage, false).show();
                reminderPending = false;
            }
            scheduleEnforce(false);
        } else {
            //不在允许游戏的时段
            String warningMessage = "您目前为未成年人账号，已被纳入防沉迷系统。" +
                    "根据国家新闻出版署《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，" +
                    "每周五、周六、周日和法定节假日每日晚20时至21时之外为健康保护时段。此时段本游戏将无法为未成年人用户提供任何形式的游戏服务。";
            // Nothing is rescheduled here, so the periodic check ends with this dialog.
            MessageDialog.getInstance(context, warningMessage, true).show();
        }
    }

    /**
     * The device clock is used when the request fails, when time is missing, or when useLocalTime
     * is set, which overrides a parsed server value; enforcePlayTime then runs.
     */
    private void syncServerTime() {
        SimbaApi.getServerTime(new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(String code, String msg) {
                Log.i("syncTimeFromService", "onFailed: "+ msg);
                lastSyncTime = System.currentTimeMillis();
                enforcePlayTime();
            }

            @Override
            public void onSuccess(JSONObject result) {
                // 同步服务器上时间
                String currentTime;
                try {
                    currentTime = result.getString("time");
                    // The string is read as epoch milliseconds, because enforcePlayTime passes it
                    // to new Date(long).
                    lastSyncTime = Long.parseLong(currentTime);
                    if (useLocalTime) {
                        lastSyncTime = System.currentTimeMillis();
                    }
                    Log.i("syncTimeFromService", "onSucc time: "+lastSyncTime);
                    enforcePlayTime();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("syncTimeFromService", "JSONException");
                    lastSyncTime = System.currentTimeMillis();
                    enforcePlayTime();
                }
            }
        });
    }

    /**
     * 防沉迷入口
     */
    public void checkAgeRestriction() {
        //需要根据规定执行
        if (age < 18) {
            // Ages 18 and over return without any check, and with requireRealName set a minor is
            // refused without any request.
            if (requireRealName) {
                String warningMessage = "您目前为未成年人账号，已被纳入防沉迷系统。" +
                        "根据国家新闻出版署《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，" +
                        "本游戏仅为18岁及以上用户提供服务，无法为未成年人用户提供任何形式的游戏服务。";

                MessageDialog.getInstance(context, warningMessage, true).show();
            } else {
                //由接口判断今日是否允许游戏
                checkAccountLegal();
            }
        }
    }
}
