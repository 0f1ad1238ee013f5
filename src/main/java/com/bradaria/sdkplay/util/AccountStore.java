/*
 * Keeps the list of remembered login accounts as an encrypted JSON array. The list is stored in
 * PrefsCache and, when the saved SD-write flag allows it, mirrored to a file under the app's
 * external data folder. saveAccount loads the list, drops entries with the same username, appends
 * a new entry stamped with the current time and rewrites the whole list. loadAccounts reads the
 * preference copy first and falls back to the file only when that yields an empty string. Every
 * encryption or decryption failure is swallowed and becomes an empty string.
 */
package com.bradaria.sdkplay.util;

import android.util.Log;

import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.sdkplay.open.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {
    /**
     * Built once at class load from the SDK's init activity, so that activity must be set before
     * AccountStore is first used.
     */
    private  static final String dataPath = "/Android/data/" + getAppPackageName() + "/bradaria";
    private static String getAppPackageName() {
        return SdkManager.getInstance().getInitService().getActivity().getPackageName();
    }
    public static String getLoginUserId() {
        // An unset id or one that fails to decrypt gives an empty string.
        String id = PrefsCache.getDefault().getString("login_user_id", "");
        String DecryptId = "";
        try {
            DecryptId = Crypto.aesDecryptHex(id);
        } catch (Exception ignored) {
        }

        return DecryptId;
    }

    private  static String decrypt(String value) {
        String DecryptId = "";
        try {
            DecryptId = Crypto.aesDecryptHex(value);
        } catch (Exception ignored) {
        }

        return DecryptId;
    }
    public static void saveAccount(String username, String password) {
        List<UserInfo> accounts = loadAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            // Matching is by exact, case-sensitive username.
            if (accounts.get(i).getUsername().equals(username)) {
                accounts.remove(i);
            }
        }
        UserInfo user = new UserInfo();
        user.setUsername(username);
        user.setPassword(password);
        // Saving a user that is already stored moves it to the end of the list with a fresh
        // timestamp.
        user.setLastLoginTime(System.currentTimeMillis());
        user.setHeadUrl("");
        accounts.add(user);
        saveAccounts(accounts);
    }

    public static void saveAccounts(List<UserInfo> accounts) {
        JSONArray jarray = new JSONArray();
        // A null or empty list writes nothing, so the previously stored data is kept.
        if (accounts != null && accounts.size() > 0) {
            try {
                for (int i = 0; i < accounts.size(); i++) {
                    UserInfo userinfo = accounts.get(i);
                    // Entries with an empty username or password are left out of the stored array.
                    if (!"".equals(userinfo.getUsername())
                            && !"".equals(userinfo.getPassword())) {
                        JSONObject jsona = new JSONObject();
                        jsona.put("username", userinfo.getUsername());
                        jsona.put("password", userinfo.getPassword());
                        jsona.put("lastlogintime", userinfo.getLastLoginTime());
                        jsona.put("headurl", userinfo.getHeadUrl());
                        jarray.put(jsona);
                    }
                }
            } catch (JSONException e) {
                Log.e("Save File Exception", e.toString());
            }
            // The same encrypted text goes to preferences and, when allowed, to the file that
            // loadAccounts falls back to.
            PrefsCache.getDefault().putString("bradaria_users", encrypt(jarray.toString()));
            if(hasSdPermission()){
                    FileStore.writeFile(encrypt(jarray.toString()),dataPath,"/icesimbaconfig.a");
            }
        }

    }


    public static void setWriteToSdPermission(boolean writeToSdPermission) {
        // This flag gates both the file write in saveAccounts and the file fallback in
        // loadAccounts.
        PrefsCache.getDefault().putBoolean("write_to_sd_permission", writeToSdPermission);

    }

    private static String encrypt(String value) {
        String DecryptId = "";
        try {
            DecryptId = Crypto.aesEncryptHex(value);
        } catch (Exception ignored) {
        }
        return DecryptId;
    }

    public static void addAccount(String username, String password) {
        saveAccount(username, password);
    }


    public static boolean hasSdPermission() {
        return  PrefsCache.getDefault().getBoolean("write_to_sd_permission", false);
    }

    private static List<UserInfo> loadAccounts() {
        List<UserInfo> accounts = new ArrayList();
        String accountStorage = PrefsCache.getDefault().getString("bradaria_users", "");
        accountStorage = decrypt(accountStorage);
        // A missing preference and one that fails to decrypt both end up as an empty string here,
        // and either one triggers the file fallback.
        if("".equals(accountStorage)){
            if(hasSdPermission()){
                accountStorage = decrypt(FileStore.readFile(dataPath,"/icesimbaconfig.a"));
            }
        }
        if (accountStorage == null)
            return accounts;
        JSONArray ja;
        try {
            // An empty string makes this constructor throw, so the catch returns an empty list; a
            // missing field in a later entry stops parsing but keeps the accounts already added.
            ja = new JSONArray(accountStorage);
            if (ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    if (jo != null) {
                        UserInfo userinfo = new UserInfo();
                        if (!"".equals(userinfo.getUsername())
                                && !"".equals(userinfo.getPassword())) {
                            userinfo.setUsername(jo.getString("username"));
                            userinfo.setPassword(jo.getString("password"));
                            userinfo.setLastLoginTime(jo.getLong("lastlogintime"));
                            userinfo.setHeadUrl(jo.getString("headurl"));
                            accounts.add(userinfo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Save File Exception", e.toString());
        }
        return accounts;
    }

}
