/*
 * Empty main screen that inherits all shared behaviour from BaseActivity.
 */
package com.evvimex.lib.activity;

public class MainActivity extends BaseActivity {
}
