/*
 * Robolectric tests of core SDK rules: request signatures, error codes read from replies, local
 * object storage, reflective calls into absent classes or modules, the loading dialog and file
 * sharing. Most tests first start the SDK through CoreNetworkTest.startSdk. The dialog and share
 * tests use the activity that call returns.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.caltanix.sdk.internal.ParsingDataUtil;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.ResourceUtils;
import com.caltanix.sdk.utils.systemshare.CGSystemShareBean;
import com.caltanix.sdk.utils.systemshare.CGSystemShareUtil;
import com.caltanix.sdk.utils.view.DDCommonLoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void signatureCoversEveryParameterWhateverTheirOrder() {
        CoreNetworkTest.startSdk();
        // LinkedHashMap keeps insertion order, so the two maps iterate as a,b and b,a. Equal
        // signatures show that order does not count. Changing a to 3 must then change the
        // signature, which shows that values count.
        Map<String, String> one = new LinkedHashMap<>();
        one.put("a", "1");
        one.put("b", "2");
        Map<String, String> other = new LinkedHashMap<>();
        other.put("b", "2");
        other.put("a", "1");
        assertEquals(EncryptionUtils.makeSignatureV3(one), EncryptionUtils.makeSignatureV3(other));
        other.put("a", "3");
        assertNotEquals(EncryptionUtils.makeSignatureV3(one), EncryptionUtils.makeSignatureV3(other));
    }

    @Test
    public void errorCodesFromServerRepliesAndCodes() throws Exception {
        // With HTTP code 200, a status field of 1 yields 1 and a code field of 1109 yields 1109. A
        // body that is not JSON yields the HTTP code itself, here 502.
        assertEquals(1, ParsingDataUtil.getErrorCode("{\"status\":1}", 200));
        assertEquals(1109, ParsingDataUtil.getErrorCode("{\"code\":1109}", 200));
        assertEquals(502, ParsingDataUtil.getErrorCode("<html>", 502));
        // A known code maps to its shared constant. An unknown code still yields an error carrying
        // that code, and setting an extra leaves errorCode in its JSON unchanged.
        assertSame(CGError.AccountBoundToOther, CGError.fromCode(1109));
        CGError unknown = CGError.fromCode(987654);
        assertEquals(987654, unknown.getErrCode());
        unknown.setExtra("x");
        assertEquals(987654, new JSONObject(unknown.toJsonString()).optInt("errorCode"));
    }

    @Test
    public void storageKeepsSerializedMapsAndWipesKeys() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, Integer> map = new HashMap<>();
        map.put("k", 7);
        // The map must read back equal after a write, and nothing must be readable after wipe.
        LocalStorageUtils.writeObject(context, "core_map", map);
        assertEquals(map, LocalStorageUtils.readObject(context, "core_map"));
        LocalStorageUtils.wipe(context, "core_map");
        assertNull(LocalStorageUtils.readObject(context, "core_map"));
    }

    @Test
    public void missingModulesAnswerWithoutThrowing() {
        CoreNetworkTest.startSdk();
        // A class that cannot be found yields null instead of an exception.
        assertNull(ReflectionUtils.invokeStaticMethod("com.caltanix.sdk.NoSuchClass", "getInstance", null));
        // the SDK config installs the Social module; a module it does not list answers no
        assertEquals(Boolean.FALSE, CGDataControl.callApi("Twitter.isUserLoggedIn", null, new Object[]{null}));
        // The login call of an unlisted module also answers without throwing, with null.
        assertNull(CGDataControl.callApi("Twitter.login", null, new Object[]{"twitter", null}));
    }

    @Test
    public void loadingDialogShowsItsSpinner() {
        android.app.Activity activity = CoreNetworkTest.startSdk();
        DDCommonLoadingDialog dialog = new DDCommonLoadingDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(ResourceUtils.getId(activity, "iv_ing")));
        dialog.dismiss();
    }

    @Test
    public void systemShareHandsTheImageOverAsContent() throws Exception {
        android.app.Activity activity = CoreNetworkTest.startSdk();
        File image = new File(activity.getCacheDir(), "picture.png");
        // createNewFile returns false when the file is left from an earlier run, so isFile accepts
        // that case.
        assertTrue(image.createNewFile() || image.isFile());
        CGSystemShareBean bean = new CGSystemShareBean();
        bean.content = image.getPath();
        bean.shareType = CGSystemShareBean.CGSystemShareType.Image;
        // The result starts as a non-null error, so a null afterwards proves the callback ran and
        // reported no error.
        AtomicReference<CGError> result = new AtomicReference<>(CGError.CGParamsMissing);
        CGSystemShareUtil.systemShare(activity, bean, result::set);
        assertNull(result.get());
        // The started activity is the chooser, and the original send intent sits in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // a file:// URI would throw on Android 7 and later
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
