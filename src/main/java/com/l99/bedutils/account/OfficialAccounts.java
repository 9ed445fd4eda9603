package com.l99.bedutils.account;

import com.l99.bedutils.config.AppConfigManager;

/** Whether an account is one of the app's official accounts (from the config). */
public class OfficialAccounts {

    public static boolean isOfficial(long accountId) {
        return AppConfigManager.isOfficialId(accountId);
    }
}
