package com.l99.bedutils.account;

import com.l99.bedutils.location.BindPhoneChecker;

/**
 * The phone-binding check of BindPhoneChecker under the name some screens use.
 */
public class PhoneBindHelper extends BindPhoneChecker {
}
