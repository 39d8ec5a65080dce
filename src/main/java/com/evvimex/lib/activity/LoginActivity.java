/*
 * Empty login screen that inherits all shared behaviour from BaseActivity.
 */
package com.evvimex.lib.activity;

public class LoginActivity extends BaseActivity {
}
