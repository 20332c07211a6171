/*
 * Stores the current User as a JSON string in settings and reads it back. saveUser writes the
 * user's UUID under group "user" and the full JSON under group "user_info". readUser parses that
 * JSON, and logout removes both entries. These three methods are synchronized on the class, so a
 * save, a read and a logout never interleave; getUser simply delegates to readUser.
 */
package com.rallezo.pocketplayer.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.entitys.user.User;

/**
 * <p>
 * 管理用户数据
 */
public class UserDataManager {


    public static User getUser() {

        return readUser();
    }

    public static synchronized void saveUser(User user) {

        String userJsonString = user.toJsonString();
        // The old id is removed before the new UUID is saved.
        SettingsManager.remove("user",
                "user_id");
        SettingsManager.save("user",
                "user_id", user.getUuid());
        ApplicationManager.getInstance().getUid();
        SettingsManager.save("user_info",
                "user_info_key",
                userJsonString);

    }

    /**
     * When nothing is stored it returns a fresh empty User; if reading or parsing throws, the
     * stack trace is printed and null is returned.
     */
    public static synchronized User readUser() {

        User user = null;
        try {
            String userJsonString = SettingsManager.get(
                    "user_info",
                    "user_info_key");
            ApplicationManager.getInstance().getUid();
            if (TextUtils.isEmpty(userJsonString)) {
                user = new User();
            } else {
                user = User.parseUser(userJsonString);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public static synchronized void logout(Context context) {
        SettingsManager.remove("user_info",
                "user_info_key");
        SettingsManager.remove("user",
                "user_id");
        ApplicationManager.getInstance().getUid();

    }

}
