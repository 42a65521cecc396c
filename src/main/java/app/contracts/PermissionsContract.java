/*
 * Requests a set of runtime permissions and reports a map from each permission name to whether it
 * was granted. createIntent packs the names into a request intent. getSynchronousResult answers
 * without a launch when there is nothing to ask or everything is already granted. parseResult
 * rebuilds the map from the returned extras.
 */
package app.contracts;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import android.content.Context;
import android.content.Intent;

import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PermissionsContract extends ResultContract {

    public static final PermissionsContract.PermissionsCompanion Companion = new PermissionsContract.PermissionsCompanion();

    public static final class PermissionsCompanion {
        private PermissionsCompanion() {}

        public final Intent buildRequestIntent(String[] input) {
            Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                    .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            return intent;
        }
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return createIntentFor(context, (String[]) input);
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        return getSynchronousResultFor(context, (String[]) input);
    }

    public Intent createIntentFor(Context context, String[] input) {
        return Companion.buildRequestIntent(input);
    }

    public SynchronousResult getSynchronousResultFor(Context context, String[] input) {
        // An empty request is answered at once with an empty map, and nothing is checked.
        if (input.length == 0) {
            return new SynchronousResult(MapsKt.emptyMap());
        }
        for (String permission : input) {
            // 0 is PackageManager.PERMISSION_GRANTED, so one missing permission returns null,
            // which means the request has to be launched.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != 0) {
                return null;
            }
        }
        // The map never starts below 16 slots. Entries keep the input order, and a repeated name
        // ends up as a single key.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
        Map map = new LinkedHashMap<>(capacity);
        for (String permission : input) {
            Pair pair = TuplesKt.to(permission, Boolean.TRUE);
            map.put(pair.getFirst(), pair.getSecond());
        }
        return new SynchronousResult(map);
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Any other code, a null intent or either missing extra gives an
        // empty map.
        if (resultCode != -1) return MapsKt.emptyMap();
        if (intent == null) return MapsKt.emptyMap();
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) return MapsKt.emptyMap();
        Collection grants = new ArrayList<>(intArrayExtra.length);
        // A grant value of 0 (PERMISSION_GRANTED) becomes true, and every other value becomes
        // false.
        for (int value : intArrayExtra) grants.add(value == 0);
        // zip stops at the shorter list, so 3 names with 2 results yield only the first 2 names.
        // For a repeated name, the later pair wins.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.asList(stringArrayExtra), grants));
    }
}
