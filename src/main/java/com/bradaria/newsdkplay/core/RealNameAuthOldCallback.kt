/*
 * Logs the outcome of a real-name authentication check delivered through LoginCallback, with
 * failures arriving in onLogin and results as JSON in onLoginInfo.
 */
package com.bradaria.newsdkplay.core

import android.util.Log
import com.bradaria.sdkplay.open.callback.LoginCallback
import org.json.JSONException
import org.json.JSONObject

class RealNameAuthOldCallback : LoginCallback {
    override fun onLogin(code: String, msg: String) {
        Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld fail, msg: $msg")
    }

    override fun onLoginInfo(obj: JSONObject) {
        try {
            // getBoolean and getInt throw JSONException when a key is missing or not convertible,
            // which skips both log branches below.
            val authed = obj.getBoolean("authed")
            val age = obj.getInt("age")
            if (authed) {
                Log.w("realNameAuthOld", "RealNameAuthOld success, age: $age")
            } else {
                // The age is left out here.
                Log.w("realNameAuthOld", "RealNameAuthOld fail, authed: $authed")
            }
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
            Log.w("realNameAuthOld", "RealNameAuthOld exception, JSONException: $jsonException")
        }
    }
}
