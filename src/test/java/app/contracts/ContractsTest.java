/*
 * Robolectric tests of the permissions contract, the plain intent contract, the alpha-clamping
 * paint and the contract provider, run against the test application that GameTestSupport supplies.
 * The permission tests grant permissions through the application's shadow. They then check when an
 * answer comes without launching anything, and how grant results are paired with names.
 */
package app.contracts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.solmevel.word_search_words_in_pics.GameTestSupport;

import org.junit.Test;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.graphics.AlphaClampedPaint;
import app.impl.ContractImpl;
import app.wiring.ContractProvider;

public class ContractsTest extends GameTestSupport {
    private static final String CAMERA = Manifest.permission.CAMERA, AUDIO = Manifest.permission.RECORD_AUDIO;
    private final PermissionsContract permissions = new PermissionsContract();

    @Test
    public void permissionsAnswerAtOnceOnlyWhenNothingIsMissing() {
        String[] both = {CAMERA, AUDIO};
        // The request uses the androidx multiple-permissions action and carries the names in
        // order.
        Intent request = permissions.createIntent(app, both);
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(both, request.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS"));
        // An empty request is answered at once with an empty map.
        assertEquals(Collections.emptyMap(), permissions.getSynchronousResult(app, new String[0]).getValue());
        shadowOf(app).grantPermissions(CAMERA);
        // If any requested permission is still missing, there is no immediate answer and the
        // request has to be launched.
        assertNull(permissions.getSynchronousResult(app, both));
        shadowOf(app).grantPermissions(AUDIO);
        Map<String, Boolean> granted = new LinkedHashMap<>();
        granted.put(CAMERA, true);
        granted.put(AUDIO, true);
        // Once both are granted, the map lists every name as true, in request order.
        assertEquals(granted, permissions.getSynchronousResult(app, both).getValue());
    }

    @Test
    public void permissionResultsArePairedByPosition() {
        Intent result = new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", new String[]{CAMERA, AUDIO})
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[]{0, -1});
        Map<String, Boolean> expected = new LinkedHashMap<>();
        expected.put(CAMERA, true);
        expected.put(AUDIO, false);
        assertEquals(expected, permissions.parseResult(Activity.RESULT_OK, result));
        // A cancelled result, a null intent or an intent without the extras all give an empty map.
        assertEquals(Collections.emptyMap(), permissions.parseResult(Activity.RESULT_CANCELED, result));
        assertEquals(Collections.emptyMap(), permissions.parseResult(Activity.RESULT_OK, null));
        assertEquals(Collections.emptyMap(), permissions.parseResult(Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void intentContractPassesTheIntentAndWrapsTheResult() {
        IntentContract contract = new IntentContract();
        Intent intent = new Intent("some.ACTION");
        // The intent is passed on as is. The contract never answers at once, and it wraps the
        // result code and data unchanged.
        assertSame(intent, contract.createIntent(app, intent));
        assertNull(contract.getSynchronousResult(app, intent));
        ActivityResult result = contract.parseResult(Activity.RESULT_CANCELED, intent);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertSame(intent, result.getData());
    }

    @Test
    public void alphaIsClampedToAByte() {
        AlphaClampedPaint paint = new AlphaClampedPaint();
        // Values above 255 become 255, and negative values become 0.
        paint.setAlpha(300);
        assertEquals(255, paint.getAlpha());
        paint.setAlpha(-5);
        assertEquals(0, paint.getAlpha());
        paint.setAlpha(100);
        assertEquals(100, paint.getAlpha());
    }

    @Test
    public void providerHandsOutContractImpl() {
        assertTrue(new ContractProvider().createContract() instanceof ContractImpl);
    }
}
