/*
 * Base for the app's screens. It keeps BookApplication's current-screen name up to date and runs a
 * SessionChecker check on the first screen of the process. The check also runs when a screen
 * restarts without any other screen having recorded its name in the meantime.
 */
package com.tordavan.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tordavan.BookApplication;
import com.tordavan.handle.SessionChecker;

public class BaseActivity extends Activity {

    private SessionChecker sessionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionChecker = new SessionChecker(BaseActivity.this);

        // "" means no screen has started yet in this process, so the check runs once at first
        // launch.
        if (BookApplication.getCurrentActivity().contentEquals("")) {
            sessionChecker.check();
        }
        BookApplication.setCurrentActivity(this.getLocalClassName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The same name means no other screen recorded itself since this one, so the session is
        // checked again; otherwise this screen only takes the name back.
        if (BookApplication.isCurrentActivity(this.getLocalClassName())) {
            sessionChecker.check();

        } else {
            BookApplication.setCurrentActivity(this.getLocalClassName());

        }
    }
}
