/*
 * Base for launch contracts: subclasses turn an input into an Intent and turn a result code plus
 * Intent into a value. getSynchronousResult returns null by default, meaning no answer is ready
 * without a launch.
 */
package app.contracts;

import android.content.Context;
import android.content.Intent;

public abstract class ResultContract {

    public static final class SynchronousResult {
        private final Object value;

        public SynchronousResult(Object value) {
            this.value = value;
        }

        public final Object getValue() {
            return value;
        }
    }

    public abstract Intent createIntent(Context context, Object input);

    public SynchronousResult getSynchronousResult(Context context, Object input) {
        return null;
    }

    public abstract Object parseResult(int resultCode, Intent intent);
}
