/*
 * Checks the SDK's downloads against PublisherServer, which is started once per class. It covers a
 * web bundle update to the published version, language strings fetched once and then reused, and a
 * download rejected for a wrong MD5. Each test starts the SDK through CoreNetworkTest.startSdk and
 * waits with its await, which idles the main looper.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.caltanix.sdk.utils.LibIOUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.external.network.FileDownloader;
import com.caltanix.sdk.utils.external.network.MD5Exception;
import com.caltanix.sdk.utils.language.LanguageResourceDownloadUtils;
import com.caltanix.sdk.utils.language.model.SmarthelpLanguageModel;
import com.caltanix.sdk.webresource.CGWebResourceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicReference;

import standin.publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class CoreDownloadsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        PublisherServer.start();
    }

    @Test
    public void webAppUpdatesToThePublishedBundle() throws Exception {
        Activity activity = CoreNetworkTest.startSdk();
        // Stores 1.0.0 as the current version so that the published 1.0.1 is newer and has to be
        // fetched.
        LocalStorageUtils.save(activity, "web_shop_current_version", "1.0.0");
        PublisherServer.publishWebBundle("shop", "1.0.1");
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // Only the error is kept, and await stops once the callback has run.
        CGWebResourceManager.updateWebResourceWithWebAppName("shop", (name, error) -> result.set(new Object[]{error}));
        CoreNetworkTest.await(() -> result.get() != null);

        assertNull(result.get()[0]);
        File index = new File(CGWebResourceManager.getWebResourcePathWithWebAppName("shop"));
        // The bundle is expected unpacked under filesDir/WebResource/<name>/<version>/dist.
        // Comparing canonical paths makes the check independent of how each path was spelled.
        assertEquals(new File(activity.getFilesDir(), "WebResource/shop/1.0.1/dist/index.html").getCanonicalPath(), index.getCanonicalPath());
        assertTrue(LibIOUtils.toString(new FileInputStream(index), "UTF-8").contains("shop 1.0.1"));
    }

    @Test
    public void languageStringsAreDownloadedOnceThenReadFromTheDatabase() throws Exception {
        CoreNetworkTest.startSdk();
        // The same request runs twice, and both rounds must yield the French string.
        for (int i = 0; i < 2; i++) {
            final AtomicReference<SmarthelpLanguageModel> model = new AtomicReference<>();
            LanguageResourceDownloadUtils.requestResourceMd5("fr", "smarthelp", SmarthelpLanguageModel.class, model::set);
            CoreNetworkTest.await(() -> model.get() != null);
            assertEquals("[fr] Retry", model.get().retry);
        }
        int downloads = 0;
        for (PublisherServer.Exchange e : PublisherServer.received()) {
            if (e.path.endsWith("/android/fr/language_code.json")) downloads++;
        }
        // Exactly one fetch of language_code.json means the second round was served without the
        // network.
        assertEquals(1, downloads);
    }

    @Test
    public void downloadWithTheWrongMd5Fails() throws Exception {
        Activity activity = CoreNetworkTest.startSdk();
        // start is called again here for the base URL it returns.
        String url = PublisherServer.start() + "/web/bundle/shop/2.0.0.zip";
        final AtomicReference<Object> outcome = new AtomicReference<>();
        // "0123" cannot match the file's MD5, so the callback should get an MD5Exception. A
        // success would store a File and fail the instanceof check.
        FileDownloader.download(url, new File(activity.getFilesDir(), "b.zip").getPath(), "0123", new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File result) {
                outcome.set(result);
            }

            @Override
            public void onProgress(long total, long sum) {
            }

            @Override
            public void onFailure(Exception e) {
                outcome.set(e);
            }
        });
        CoreNetworkTest.await(() -> outcome.get() != null);
        assertTrue(outcome.get() instanceof MD5Exception);
    }
}
