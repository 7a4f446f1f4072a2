/*
 * Hosts an AboutFragment under an action bar with an up arrow and implements the fragment's
 * OnNoMoneyListener callback. When the fragment calls back, it shows a Snackbar in the coordinator
 * layout.
 */
package com.qualetro.cooldp;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.qualetro.cooldp.fragment.AboutFragment;

public class AboutActivity extends AppCompatActivity implements AboutFragment.OnNoMoneyListener {
    /**
     * Runs from onCreate after setContentView, so R.id.fragment_content already exists when the
     * fragment is added.
     */
    private void initFragment() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, new AboutFragment()).commit();
    }

    @Override
    public void showNoMoneySnackbar() {
        // LENGTH_INDEFINITE keeps the Snackbar on screen until it is dismissed, so the action
        // button is the user's way to close it.
        Snackbar.make(findViewById(R.id.coordinator_layout), R.string.toast_no_money,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.action_got_it, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击后 Snackbar 自动消失
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        initFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initFragment arrives as android.R.id.home and just finishes the
        // activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
