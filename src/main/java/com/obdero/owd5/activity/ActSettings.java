package com.obdero.owd5.activity;

import android.os.Bundle;

import com.obdero.owd5.R;
import com.obdero.owd5.fragment.settings.FrgMenu;

/**
 * The settings screens, starting at the menu. Back pops them one by one and leaves at the menu.
 */
public class ActSettings extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new FrgMenu())
                    .commit();
        }
    }
}
