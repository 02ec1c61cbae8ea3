package com.elbeto.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.elbeto.sdk.core.app.AppContext;

/**
 * SDK本地设置，基于PreferenceStore
 */
public class SdkSettings extends PreferenceStore {

    /**
     * Every instance reads and writes the preference file given by name.
     */
    public SdkSettings(Context context, String name) {
        super(context, name);
    }

    private static SdkSettings instance;

    /**
     * The instance is created on the first call only, from AppContext's context, under the name
     * "jz_setting". Later calls return that same object, and synchronized keeps concurrent first
     * calls from building two.
     */
    public static synchronized SdkSettings getInstance() {
        if (instance == null) {
            Context context = AppContext.getContext();
            instance = new SdkSettings(context, "jz_setting");
        }
        return instance;
    }

    //------------------------------------------------------------------------------

    // 是否同意协议
    private static final String IS_AGREE_IN_PROTOCOL = "IS_AGREE_IN_PROTOCOL";

    public final void setAgreeInProtocol(boolean bool) {
        putBoolean(IS_AGREE_IN_PROTOCOL, bool);
    }

    public final boolean isAgreeInProtocol() {
        // This is false until setAgreeInProtocol has stored a value.
        return getBoolean(IS_AGREE_IN_PROTOCOL, false);
    }

    //------------------------------------------------------------------------------
    // 是否拒绝了登录界面的权限申请
    private static final String IS_REFUSED_PERMISSIONS_IN_LOGIN = "IS_REFUSED_PERMISSIONS_IN_LOGIN";

    public final void setRefusedPermissionsInLogin(boolean bool) {
        putBoolean(IS_REFUSED_PERMISSIONS_IN_LOGIN, bool);
    }

    public final boolean isRefusedPermissionsInLogin() {
        return getBoolean(IS_REFUSED_PERMISSIONS_IN_LOGIN, false);
    }

    //------------------------------------------------------------------------------

    private static final String KEY_LAST_PAY_TYPE = "jz_last_index";

    /**
     * 保存上次支付的类型
     */
    public void setLastPayType(int payType) {
        SdkLog.logDebug("--setLastPayType=" + payType);
        putInt(KEY_LAST_PAY_TYPE, payType);
    }

    public int getLastPayType() {
        // This returns -1 when no pay type has ever been saved.
        return getInt(KEY_LAST_PAY_TYPE, -1);
    }

    //------------------------------------------------------------------------------

    /**
     * 调试用户登录帐号
     */
    private static final String KEY_DEBUG_USER_NAME = "debug_user_name";

    public void setDebugUserName(String userName) {
        putString(KEY_DEBUG_USER_NAME, userName);
    }

    public String getDebugUserName() {
        // Both debug credential getters return "" when nothing is stored.
        return getString(KEY_DEBUG_USER_NAME, "");
    }

    //------------------------------------------------------------------------------

    /**
     * 调试用户登录密码
     */
    private static final String KEY_DEBUG_USER_PWD = "debug_user_pwd";

    public void setDebugUserPwd(String userPwd) {
        putString(KEY_DEBUG_USER_PWD, userPwd);
    }

    public String getDebugUserPwd() {
        return getString(KEY_DEBUG_USER_PWD, "");
    }
    //------------------------------------------------------------------------------

    private static final String KEY_PUSH_MSG_ID_LIST = "jz_push_msg_id_list";

    /**
     * 记录推送消息ID，已记录过的ID不重复保存
     *
     * @param messageId 推送消息ID
     */
    public void addPushMsgId(String messageId) {
        // Null or empty IDs are ignored, and IDs already in the list are not added again.
        if (TextUtils.isEmpty(messageId)) {
            return;
        }

        if (containsPushMsgId(messageId))
            return;

        // IDs are kept as one comma-joined string. Adding "a" and then "b" stores "a,b".
        String cache = getPushMsgIdList();
        if (!TextUtils.isEmpty(cache)) {
            cache += "," + messageId;
        } else {
            cache = messageId;
        }
        putString(KEY_PUSH_MSG_ID_LIST, cache);
    }


    public String getPushMsgIdList() {
        return getString(KEY_PUSH_MSG_ID_LIST, "");
    }

    /**
     * messageId must not be null once the list is non-empty, because equals is called on it.
     */
    public boolean containsPushMsgId(String messageId) {
        String ids = getPushMsgIdList();
        if (!TextUtils.isEmpty(ids)) {
            String[] idArr = ids.split(",");
            for (String id : idArr) {
                if (messageId.equals(id))
                    return true;
            }
        }
        return false;
    }
}
