/*
 * Empty settings screen that inherits all shared behaviour from BaseActivity.
 */
package com.evvimex.lib.activity;

public class SettingActivity extends BaseActivity {
}
