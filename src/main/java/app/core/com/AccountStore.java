/*
 * Keeps the current login (account and token), a most-recent-first list of remembered accounts
 * with their paired values, and the time of the last real-name notice, all in one CacheStore. init
 * must run first with an Activity context. Every operation then passes through isContextValid,
 * which turns it into a no-op or a default once the cache is missing or the Activity is finishing.
 * The remembered list is stored as two comma-joined strings under separate keys, kept aligned by
 * position, so entry i of one belongs to entry i of the other.
 */
package app.core.com;

import android.app.Activity;
import android.content.Context;

import app.yx3x.com.sdk.model.Yx3xUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 账号信息存储模块
 */
public class AccountStore {
    /**
     * Created lazily by getInstance under a class lock; the inner null check stops two threads
     * that both passed the outer check from building two stores.
     */
    private static AccountStore instance;
    private Context context;
    /**
     * Null until init runs, and set back to null by isContextValid once the Activity is finishing;
     * after that every method stays inert until init is called again.
     */
    private CacheStore cache;

    public static AccountStore getInstance() {
        if (instance == null) {
            synchronized (AccountStore.class) {
                if (instance == null) {
                    instance = new AccountStore();
                }
            }
        }
        return instance;
    }

    private AccountStore() {
    }

    /**
     * Builds a new CacheStore each time, so calling init again after the Activity finished brings
     * the store back into use.
     */
    public void init(Context context) {
        this.context = context;
        cache = new CacheStore(context, "VSG_CACHE_FILE");
    }

    public void saveLogin(String account, String passwd) {
        saveLogin(account, passwd, true);
    }

    /**
     * Always writes the current-login keys; the list update is skipped only when ifSaveList is
     * false, and the two-argument overload always passes true.
     */
    public void saveLogin(String account, String passwd, boolean ifSaveList) {
        if (isContextValid()) {
            cache.putString("VSG_SDK_SP_LOGIN_ACCOUNT", account);
            cache.putString("VSG_SDK_SP_LOGIN_TOKEN", passwd);
            if (ifSaveList) {
                saveAccountList(account, passwd);
            }
        }
    }

    /**
     * 用户帐号保存
     */
    private void saveAccountList(String account, String uid) {
        if (isContextValid()) {
            List<String> accountList = loadAccountList();
            List<String> uidList = loadTokenList();

            if (accountList == null) {
                cache.putString("VSG_SDK_SHARE_PROFERENCE_LIST_ACCOUNT", account);
                cache.putString("VSG_UID_PAIR_", uid);
            } else {
                // A known account is removed from both lists at the same index before being put at
                // the front, so re-saving does not add a second copy and the pairs stay aligned;
                // e.g. accounts "a,b,c" with "1,2,3", saving b with 9, becomes "b,a,c" and
                // "9,1,3".
                if (accountList.contains(account)) {
                    int index = accountList.indexOf(account);
                    accountList.remove(index);
                    uidList.remove(index);
                }
                accountList.add(0, account);
                uidList.add(0, uid);

                StringBuffer accountBuffer = new StringBuffer();
                StringBuffer uidBuffer = new StringBuffer();

                // Joins both lists with commas; only the first element is written without a
                // leading comma, so the stored strings never start with one.
                for (int i = 0; i < accountList.size(); i++) {
                    if (i == 0) {
                        accountBuffer.append(accountList.get(i));
                        uidBuffer.append(uidList.get(i));
                    } else {
                        accountBuffer.append("," + accountList.get(i));
                        uidBuffer.append("," + uidList.get(i));
                    }
                }

                cache.putString("VSG_SDK_SHARE_PROFERENCE_LIST_ACCOUNT", accountBuffer.toString());
                cache.putString("VSG_UID_PAIR_", uidBuffer.toString());
            }
        }
    }

    /**
     * Returns false before init or after the cache was dropped. Otherwise it casts the init
     * context to Activity, so that context must be an Activity. Dropping the cache when the
     * Activity is finishing makes later calls return early without touching the context again.
     */
    private boolean isContextValid() {
        if (cache == null) {
            return false;
        }
        if (((Activity) context).isFinishing()) {
            cache = null;
            return false;
        }
        return true;
    }

    /**
     * Gives an empty list, never null, when the store is unavailable or the stored string is
     * empty; otherwise the comma-separated entries in stored order.
     */
    private List<String> loadAccountList() {
        List<String> accountList = new ArrayList<String>();
        if (isContextValid()) {
            String accountStr = cache.getString("VSG_SDK_SHARE_PROFERENCE_LIST_ACCOUNT");
            if (!accountStr.equalsIgnoreCase("")) {
                String[] accountArray = accountStr.split(",");
                for (String account : accountArray) {
                    accountList.add(account);
                }
            }
        }
        return accountList;
    }

    /**
     * Same parsing as loadAccountList for the paired-value key; callers match the two lists by
     * index.
     */
    private List<String> loadTokenList() {
        List<String> uidList = new ArrayList<String>();
        if (isContextValid()) {
            String uidStr = cache.getString("VSG_UID_PAIR_");

            if (!uidStr.equalsIgnoreCase("")) {
                String[] uidArray = uidStr.split(",");
                for (String uid : uidArray) {
                    uidList.add(uid);
                }
            }
        }
        return uidList;
    }

    /**
     * 存储登录列表账号
     */
    public void saveUserList(List<Yx3xUser> users) {
        // Replaces both stored lists with the users in the given order; an empty list writes empty
        // strings, which load back as empty lists, and a null list changes nothing.
        if (isContextValid() && users != null) {
            StringBuffer accountBuffer = new StringBuffer();
            StringBuffer uidBuffer = new StringBuffer();
            for (Yx3xUser user : users) {
                if (accountBuffer.length() == 0) {
                    accountBuffer.append(user.getAccount());
                    uidBuffer.append(user.getToken());
                } else {
                    accountBuffer.append("," + user.getAccount());
                    uidBuffer.append("," + user.getToken());
                }
            }
            cache.putString("VSG_SDK_SHARE_PROFERENCE_LIST_ACCOUNT", accountBuffer.toString());
            cache.putString("VSG_UID_PAIR_", uidBuffer.toString());
        }
    }

    /**
     * 获取登录列表保存的账号
     */
    public List<Yx3xUser> getUserList() {
        List<Yx3xUser> yx3xUsers = new ArrayList<Yx3xUser>();
        if (isContextValid()) {
            List<String> accountList = loadAccountList();
            List<String> uidList = loadTokenList();

            if (accountList == null) {
                yx3xUsers = null;
            } else {
                // Pairs entries by index, so the value list must be at least as long as the
                // account list; an unavailable store gives an empty list.
                for (int i = 0; i < accountList.size(); i++) {
                    Yx3xUser yx3xUser = new Yx3xUser();
                    yx3xUser.setAccount(accountList.get(i));
                    yx3xUser.setToken(uidList.get(i));
                    yx3xUsers.add(yx3xUser);
                }
            }
        }
        return yx3xUsers;
    }

    public Yx3xUser getLoginUser() {
        // Always returns an object; its fields stay unset when the store is unavailable.
        Yx3xUser yx3xUser = new Yx3xUser();
        if (isContextValid()) {
            yx3xUser.setAccount(cache.getString("VSG_SDK_SP_LOGIN_ACCOUNT"));
            yx3xUser.setToken(cache.getString("VSG_SDK_SP_LOGIN_TOKEN"));
        }
        return yx3xUser;
    }

    /**
     * Removes only the current login; the remembered account list is left as is.
     */
    public void clearLogin() {
        if (isContextValid()) {
            cache.remove("VSG_SDK_SP_LOGIN_ACCOUNT");
            cache.remove("VSG_SDK_SP_LOGIN_TOKEN");
        }
    }

    public void saveRealNameNoticeTime() {
        if (isContextValid()) {
            cache.putLong("YX3X_SDK_SP_REAL_NAME_NOTICE_TIME",
                    System.currentTimeMillis());
        }
    }

    /**
     * Writes a guest's account and password to a text file in the SDK's folder on the SD card.
     */
    public static void save(Context context, String account, String password) {
        // Static and separate from the cache, so it works without init or isContextValid.
        CacheUtil.writeLines(GamePaths.baseDir + "/account.txt",
                Arrays.asList("帐号:" + account, "密码:" + password), true);
    }

    public Long getRealNameNoticeTime() {
        // -1 marks "no time available", whether the store is unavailable or not; LoginHelper
        // treats -1 as never shown.
        return isContextValid() ? cache.getLong("YX3X_SDK_SP_REAL_NAME_NOTICE_TIME") : Long.valueOf(-1L);
    }
}
