package com.l99.ui.register;

/**
 * The register flow from the login screen (SchemeRouter.openRegister, request 64): it starts at
 * the phone and code step and goes on to the profile step.
 */
public class RegisterActivity4Step extends RegisterActivity {
}
