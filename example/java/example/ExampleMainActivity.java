/*
 * Connects an activity to Platform: onCreate stores it as the main activity and onResume runs
 * Platform's resume callbacks, each after the superclass call.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.hg.coreframework.Platform;

/**
 * Does the game's main activity's part: hands itself to Platform and reports its onResume.
 */
public class ExampleMainActivity extends Activity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Platform.setMainActivity(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Platform.onResume();
    }
}
