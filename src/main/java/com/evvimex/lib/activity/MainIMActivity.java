/*
 * Abstract chat-aware main screen that adds nothing to IMListenerActivity.
 */
package com.evvimex.lib.activity;

public abstract class MainIMActivity extends IMListenerActivity {
}
