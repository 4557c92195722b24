/*
 * Screen that shows only AddNewPasswordFragment in its container, not on the back stack, with the
 * locale setup it inherits from FocusAwareActivity.
 */
package com.view.activities;

import android.os.Bundle;

import com.olatv.tv.R;
import com.view.fragments.AddNewPasswordFragment;

public class ShouldChangePasswordActivity extends FocusAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_should_change_password);

        replaceFragment(R.id.container, AddNewPasswordFragment.newInstance(), "AddNewPasswordFragment", false);
    }
}
