/*
 * Main screen. It hosts the groups fragment, tints the back icon and handles Back. Back first pops
 * the fragment back stack; when that is empty, the first press shows an exit toast and a second
 * press within 2000 ms closes the activity.
 */
package com.obdero.owd5.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.obdero.owd5.R;
import com.obdero.owd5.fragment.main.FrgGroups;

public class ActMain extends BaseActivity
{
    Toast exitToast;
    /**
     * Toast.LENGTH_SHORT in ms, and when the exit toast was last shown: text toasts have no view to
     * ask (Toast.getView() is null for them from API 30 on).
     */
    static final long EXIT_TOAST_MS = 2000;
    /**
     * Starting at -2000 makes the first difference uptime + 2000, which is always at least 2000,
     * so the first press only shows the toast.
     */
    long exitToastShown = -EXIT_TOAST_MS;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        // After recreation the restored fragment is kept instead of adding another.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new FrgGroups())
                    .commit();
        }

        // Built once, so cancel() can hide the same toast instance that show() displayed.
        exitToast = Toast.makeText(this, R.string.back_exit, Toast.LENGTH_SHORT);

        ImageView back = findViewById(R.id.back);
        int color = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null);
        back.setColorFilter(color);
    }

    @Override
    public void onBackPressed() {

        FragmentManager fragman = getSupportFragmentManager();
        if(fragman.getBackStackEntryCount() > 0)
        {
            fragman.popBackStack();
        }
        else
        {
            // For example, a toast shown at 10000 ms and a press at 11500 gives 1500 < 2000, so
            // the activity exits. A press at 12500 gives 2500, so the toast is shown again and the
            // time reset.
            if(SystemClock.uptimeMillis() - exitToastShown < EXIT_TOAST_MS)
            {
                exitToast.cancel();
                super.onBackPressed();
            } else {
                exitToast.show();
                exitToastShown = SystemClock.uptimeMillis();
            }
        }
    }
}
