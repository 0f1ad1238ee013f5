/*
 * Persists login state as one JSON string under a single SharedPreferences key and builds default
 * config objects, some seeded from manifest meta-data. setLoginState accepts only the
 * KEY_LOGIN_STATE entry and serializes the stored fields of a LoginServiceState. loadLoginState
 * reads each field back by re-parsing that string, fills the rest with fixed defaults, and takes
 * the login flags from the manifest. Preferences are opened once per package and cached, and every
 * meta-data reader turns any failure into an empty or false value.
 */
package com.bradaria.newsdkplay.core

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

class LoginServiceImpl(private val activity: Activity?) {

    companion object {
        /**
         * setLoginState rejects any key outside this set.
         */
        private val STATE_KEYS = setOf(KEY_LOGIN_STATE)
        const val KEY_LOGIN_STATE = "loginServiceState"
    }

    private var prefs: SharedPreferences? = null
    /**
     * Keyed by the uppercased package name; prefs keeps the instance most recently opened.
     */
    private val prefsCache = HashMap<String, SharedPreferences>()

    /**
     * Requires a non-null activity. The file is named after the package, so repeated calls reuse
     * the cached instance instead of reopening it.
     */
    private fun getPreferences(): SharedPreferences? {
        val tag = activity!!.packageName.uppercase(Locale.ROOT)
        return if (tag in prefsCache) prefsCache[tag]
        else {
            prefs = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
            prefs!!.also { prefsCache[tag] = it }
        }
    }

    /**
     * A missing key, or no stored state at all, comes back as "", so a fresh install yields an
     * all-empty state with isThirdPartLogin false. The tourist, QQ, WeChat and TapTap flags come
     * from meta-data, not storage.
     */
    fun loadLoginState(): LoginServiceState {
        val activity = activity!!
        return LoginServiceState(
            getStoredString("userName"),
            getStoredString("userPassword"),
            getStoredString("sdkRefreshToken"),
            getStoredString("sdkAccessToken"),
            getStoredString("sdkServiceTokens"),
            getStoredString("isThirdPartLogin") == "true",
            getStoredString("loginSource"),
            getStoredString("userId"),
            getStoredString("deviceId"),
            getStoredString("subject"),
            getStoredString("showId"),
            "",
            "",
            false,
            false,
            false,
            false,
            false,
            getMetaDataBoolean(activity,"tourist_login"),
            getMetaDataBoolean(activity,"qq_login"),
            getMetaDataBoolean(activity,"wx_login"),
            getMetaDataBoolean(activity,"taptap_login"),
            null,
            null
        )
    }

    /**
     * Every key is checked before anything is written, so one unknown key throws and saves
     * nothing; an empty map saves nothing. The value must be a LoginServiceState or the cast
     * throws.
     */
    fun setLoginState(state: Map<String,Any?>) {
        val isAllKeysValid = state.keys.all { it in STATE_KEYS }
        if(!isAllKeysValid){
            throw IllegalArgumentException("The state type is not set.")
        }
        state.forEach { (key, value) ->
            when (key) {
                KEY_LOGIN_STATE -> saveLoginState(key, value as LoginServiceState)
            }
        }
    }

    /**
     * Re-reads and re-parses the whole stored string on every call; any parse error or missing key
     * is logged and yields "".
     */
    private fun getStoredString(key: String): String {
        return try {
            if (getPreferences()!!.getString(KEY_LOGIN_STATE, "")!! != "") {
                JSONObject(getPreferences()!!.getString(KEY_LOGIN_STATE, "")!!)
                    .getString(key)
            } else {
                ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun saveLoginState(key: String, state: LoginServiceState) {
        // Writes eleven fields under the given key and commits with apply, which writes to disk in
        // the background.
        getPreferences()!!.edit().putString(key, JSONObject(mapOf(
            "userName" to state.getUserName(),
            "userPassword" to state.getUserPassword(),
            "sdkRefreshToken" to state.getSdkRefreshToken(),
            "sdkAccessToken" to state.getSdkAccessToken(),
            "sdkServiceTokens" to state.getSdkServiceTokens(),
            "isThirdPartLogin" to state.isThirdPartLogin(),
            "loginSource" to state.getLoginSource(),
            "userId" to state.getUserId(),
            "deviceId" to state.getDeviceId(),
            "subject" to state.getSubject(),
            "showId" to state.getShowId(),
        )).toString()
        ).apply()
    }
    /**
     * Fixed defaults only, unlike the other factories, which read meta-data.
     */
    fun createAntiAddictionConfig() = AntiAddictionConfig(0, false, null)
    fun createAntiAddictionNewConfig() = AntiAddictionNewConfig(
        -1, false, "", "", "",
        getMetaDataString(activity!!, "appId_bs"),
        getMetaDataInt(activity, "bizId_bs"),
        null
    )
    fun createSdkConfig() = SDKConfig(
        null, "", "", "", "", "", "", "", false, true,
        "", false, false, "", "", "", null, null, false
    )
    fun createPayConfig() = PayConfigNew(
        null, getMetaDataBoolean(activity!!, "qq_pay"), getMetaDataBoolean(activity, "wx_pay"),null,null,
        "", "", "", 0, "", "", ""
    )
    /**
     * A missing app info, meta-data bundle or key each throws inside the try and yields "".
     */
    fun getMetaDataString(activity: Activity, name: String): String {
        return try {
            val ai = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            ai.metaData.getString(name)!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
    /**
     * Bundle.getInt returns 0 for an absent key, so with a meta-data bundle present but no entry
     * the result is "0", not "".
     */
    fun getMetaDataInt(activity: Activity, name: String): String {
        return try {
            val ai = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            ai.metaData.getInt(name).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
    /**
     * An absent key reads as false, and any failure also returns false.
     */
    fun getMetaDataBoolean(activity: Activity, name: String): Boolean {
        return try {
            val ai = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            ai.metaData.getBoolean(name)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
