/*
 * Drives the media features the way Unity does, by calling SDKManager methods and reading replies
 * from UnityPlayer.sentMessages. It covers frame-to-video encoding, gallery picking, sharing,
 * saving to the MediaStore and wallpaper, and the storage-permission path. Each test starts from
 * BridgeHost.launch and settle, then clears the message list so only its own replies count. The
 * After method settles again so no pending request answers into the next test. Encoding replies
 * arrive from another thread, so await polls for them.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import lansavan.cd.sdk.video.VideoCenter;

/**
 * The media jobs as Unity drives them: through SDKManager, with the player activity forwarding
 * activity and permission results.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    private Activity activity;
    private SDKManager sdk;

    @Before
    public void start() throws Exception {
        activity = BridgeHost.launch(new Intent()).get();
        BridgeHost.settle();
        // Cleared after settling so startup messages are not mistaken for replies.
        UnityPlayer.sentMessages.clear();
        sdk = SDKManager.getInstance();
    }

    @After
    public void settle() throws Exception {
        BridgeHost.settle();
    }

    @Test
    public void framesBecomeVideoAndStopCancels() throws Exception {
        // Registers a 16×16 AVC encoder with a YUV420 semi-planar color format in Robolectric's
        // codec list. The next line adds a codec shadow whose callback copies each input buffer to
        // the output, so encoding runs without a device codec.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 16)).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        File out = new File(activity.getCacheDir(), "movie.mp4");

        sdk.startRecordFrame(out.getPath(), 30);
        // A missing frame comes first; the run below still expects "1", so an unreadable frame
        // must not fail the recording.
        sdk.updateFrame(new File(activity.getCacheDir(), "missing.jpg").getPath());
        sdk.updateFrame(image("f0.jpg", 16, 16).getPath());
        sdk.updateFrame(image("f1.jpg", 16, 16).getPath());
        sdk.GenerateVideoUnity(out.getName(), out.getPath(), 30, "{\"LastFrameStayTime\":0.2}");
        // await polls up to 200 times at 25 ms, about five seconds, for the encoder thread's
        // reply.
        assertEquals("1", await("OnCreateVideoResult"));
        assertTrue(out.length() > 0);

        UnityPlayer.sentMessages.clear();
        sdk.startRecordFrame(out.getPath(), 30);
        sdk.updateFrame(image("f0.jpg", 16, 16).getPath());
        sdk.stopRecord();
        assertEquals("-1", await("OnCreateVideoResult"));
        // Stopping after one frame reports "-1" and must remove the partial output file.
        assertFalse(out.exists());

        // No frames: nothing is encoded and no success is claimed (once any encoding thread has ended).
        UnityPlayer.sentMessages.clear();
        sdk.startRecordFrame(out.getPath(), 30);
        sdk.GenerateVideoUnity(out.getName(), out.getPath(), 30, "");
        BridgeHost.idle();
        // Reads VideoCenter's private encoding thread and joins it for up to 10 s. Otherwise the
        // "no reply" check could run while encoding might still post one.
        Field encoding = VideoCenter.class.getDeclaredField("mCurThread");
        encoding.setAccessible(true);
        Thread thread = (Thread) encoding.get(sdk.getVideoCenter());
        if (thread != null) {
            thread.join(10000);
        }
        assertNull(last("OnCreateVideoResult"));
        assertFalse(out.exists());
    }

    @Test
    public void pickedImageComesBackScaledWithItsTag() throws Exception {
        // The 40×20 photo must come back exactly 8×6, so the result does not keep the source's
        // aspect ratio.
        File photo = image("photo.jpg", 40, 20);
        sdk.SelectGallery(8, 6, "cover");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject result = JSON.parseObject(last("OnImagePickerMessage"));
        assertEquals(1, result.getIntValue("code"));
        assertEquals("cover", result.getString("tag"));
        Bitmap scaled = BitmapFactory.decodeFile(result.getString("path"));
        assertEquals(8, scaled.getWidth());
        assertEquals(6, scaled.getHeight());

        sdk.SelectGallery(8, 6, "second");
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        result = JSON.parseObject(last("OnImagePickerMessage"));
        assertEquals(0, result.getIntValue("code"));
        assertEquals("second", result.getString("tag"));
        // A cancelled pick still answers with code 0 and the caller's tag, but with no path.
        assertNull(result.getString("path"));
    }

    @Test
    public void shareIntentCarriesTheFile() throws Exception {
        File picture = image("share.jpg", 4, 4);
        sdk.shareImage(picture.getPath());
        // The started intent wraps the send intent in EXTRA_INTENT; the test reads the inner one.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared uri must be readable through the content resolver and give back the file's
        // exact bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }

        // The MIME type follows the method called, not the file content, since a JPEG is shared
        // here as video.
        sdk.shareVideo(picture.getPath());
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());

        sdk.shareImage(new File(activity.getCacheDir(), "missing.jpg").getPath());
        // A missing file starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedPictureAndVideoLandInTheMediaStore() throws Exception {
        sdk.SavePicture("page7", jpeg());
        sdk.SavePicture("page7", jpeg());
        // Saving twice under one name gives two "0" replies, yet only one row with that display
        // name is left.
        assertEquals(Arrays.asList("0", "0"), BridgeHost.sent("OnSavePictureResult"));
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DISPLAY_NAME, "page7.jpg"));

        sdk.SaveVideo(image("clip.mp4", 4, 4).getPath());
        // Success codes differ between the calls: as asserted here, pictures reply "0" and the
        // video replies "1".
        assertEquals(Arrays.asList("1"), BridgeHost.sent("OnSaveVideoResult"));
        assertEquals(1, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.MIME_TYPE, "video/mp4"));

        assertTrue(sdk.SetWallPaper(image("wall.jpg", 8, 8).getPath()));
        // The wallpaper is read back from the system slot and must be the 8-pixel-wide image.
        try (ParcelFileDescriptor wallpaper = WallpaperManager.getInstance(activity).getWallpaperFile(WallpaperManager.FLAG_SYSTEM)) {
            assertEquals(8, BitmapFactory.decodeFileDescriptor(wallpaper.getFileDescriptor()).getWidth());
        }
    }

    @Test
    public void deniedStoragePermissionReportsAndLeadsToSettings() throws Exception {
        int before = count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From API 29 on the gallery insert needs no storage permission.
        sdk.SavePicture(jpeg());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(Arrays.asList("0"), BridgeHost.sent("OnSavePictureResult"));
        assertEquals(before + 1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.MIME_TYPE, "image/jpeg"));

        // Below API 29 the save asks for it first, and a granted save keeps its name.
        int sdkInt = Build.VERSION.SDK_INT;
        // SDK_INT is a static shared by the whole run, so it is forced to 28 here and restored in
        // finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    activity.getString(activity.getResources().getIdentifier("app_name", "string", activity.getPackageName())));
            // Only the parent is created, so afterwards the app-named folder exists only if the
            // save wrote into it.
            pictures.getParentFile().mkdirs();
            sdk.SavePicture("page9", jpeg());
            assertEquals(9111, shadowOf(activity).getLastRequestedPermission().requestCode);
            // The same request code is sent back, as the activity would on a real permission
            // answer.
            activity.onRequestPermissionsResult(9111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            // A denial appends "-1" and leaves the folder uncreated.
            assertEquals(Arrays.asList("0", "-1"), BridgeHost.sent("OnSavePictureResult"));
            assertFalse(pictures.exists());

            assertTrue(sdk.IsGoToSetting());
            sdk.GoToSetting(2);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

            // Back from the settings with the permission granted, the parked save goes on.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // After permission is granted, onResume runs the parked save. It adds a third reply,
            // "0", and the folder holds exactly page9.jpg.
            sdk.onResume();
            assertEquals(Arrays.asList("0", "-1", "0"), BridgeHost.sent("OnSavePictureResult"));
            assertArrayEquals(new String[]{"page9.jpg"}, pictures.list());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }

    private byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private int count(Uri collection, String column, String value) {
        try (Cursor cursor = activity.getContentResolver().query(collection, null, column + "=?", new String[]{value}, null)) {
            // A null cursor counts as zero rows.
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private File image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the bitmap with one solid color, so the JPEG has real pixel data.
        bitmap.eraseColor(0xff3366cc);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Scans newest first and returns null when the method never received a message. The list is
     * locked during the scan because replies such as the encoding result may be added from another
     * thread.
     */
    private static String last(String method) {
        synchronized (UnityPlayer.sentMessages) {
            for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.sentMessages.get(i)[1].equals(method)) {
                    return UnityPlayer.sentMessages.get(i)[2];
                }
            }
        }
        return null;
    }

    private static String await(String method) throws InterruptedException {
        // Stops early once a reply exists; after 200 tries it returns whatever last finds,
        // possibly null.
        for (int i = 0; i < 200 && last(method) == null; i++) {
            Thread.sleep(25);
        }
        return last(method);
    }
}
