/*
 * Empty FragmentActivity subclass that FocusAwareActivity builds on.
 */
package com.view.activities;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
