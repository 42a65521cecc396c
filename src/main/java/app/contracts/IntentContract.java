/*
 * Pass-through contract: the caller's Intent is launched unchanged, and the returned result code
 * and data are wrapped together in an ActivityResult.
 */
package app.contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class IntentContract extends ResultContract {

    public static final IntentContract.IntentCompanion Companion = new IntentContract.IntentCompanion();

    public static final class IntentCompanion {
        private IntentCompanion() {}
    }

    public Intent createIntentFor(Context context, Intent input) {
        return input;
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        // The Object input must be an Intent, or the cast throws ClassCastException before
        // createIntentFor runs.
        return createIntentFor(context, (Intent) input);
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
