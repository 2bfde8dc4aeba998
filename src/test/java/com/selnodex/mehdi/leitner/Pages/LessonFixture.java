/*
 * Puts a signed-in learner's content into the state the lesson screens read. signIn gets a token
 * from the test backend over HTTP, imports the reply, and stores the token with empty lesson
 * states; fetchMedia then lays a category's media on disk. startServer must run first, and
 * fetchMedia needs the token signIn saves.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.preference.*;
import android.view.*;

import com.selnodex.mehdi.leitner.G;

import org.json.JSONObject;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.util.*;

import io.realm.Realm;
import server.BackendServer;
import storage.ZipUtils;
import utils.AppConstants;

/** Shared by the lesson tests: a signed-in user's content import and a lesson's media on disk. */
final class LessonFixture {
    static BackendServer server;
    static String token;

    static void startServer() throws Exception {
        server = testutil.Backend.server();
    }

    /**
     * With a body this sends a POST, otherwise a GET, and it reads the whole reply into bytes. An
     * error status throws from getInputStream.
     */
    static byte[] call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) out.write(b);
        return out.toByteArray();
    }

    /** Signs in with the SMS code and imports the reply with the same tasks as the code screen. */
    static void signIn() throws Exception {
        String who = "mobile_number=09120000077&mac_address=m";
        call("loginWithMobileRecieveCode", who);
        JSONObject reply = new JSONObject(new String(call("submitVerificationCodeLogin", who + "&code=" + server.lastCodeFor("09120000077")), "UTF-8"));
        io.realm.Realm realm = Realm.getDefaultInstance();
        data.WordStore.clearAll(realm);
        // These run in order on a freshly cleared word store, so imported data replaces anything
        // an earlier test stored.
        for (Runnable task : new Runnable[]{new CategoriesTask(reply), new LessonsTask(reply), new RelationsTask(reply),
                new SimilarsTask(reply), new ListeningReadingTask(reply), new WordsTask(reply), new LessonStatesTask(reply)})
            task.run();
        data.BookItem.newBookIds.clear();
        token = reply.getString("token");
        // Preferences are wiped before the token goes in. Every clip then reports a length of
        // 20000 ms, giving seek and progress asserts a fixed length.
        prefs().edit().clear().putString("RefLoginToken", token).commit();
        states("[]");
        AppConstants.pronunciationTestsEnabled = true;
        BaseActivity.downloadsDir = G.context.getExternalFilesDir(null).getAbsolutePath() + "/.leitnerDls";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /** The category's sound-clip zip, unzipped with its extensions stripped, as the download task leaves it. */
    static void fetchMedia(String categoryId) throws Exception {
        File zip = new File(BaseActivity.downloadsDir, "m.zip");
        zip.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(zip);
        out.write(call("getListeningCategorySoundClip/" + categoryId + "?Authorization=" + token, null));
        out.close();
        ZipUtils.unzip(zip.getPath(), BaseActivity.downloadsDir);
        // Each pair names a folder and the extension stripped from the files found there, so clips
        // are opened by paths without extensions.
        for (String[] d : new String[][]{{"/listening", ".mp3"}, {"/listening", ".mp4"}, {"/packageImages", ".jpg"}})
            BaseActivity.renameFiles(d[0], d[1], BaseActivity.listFileNames(d[0], ""));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(G.context);
    }

    /** Lesson states as the app keeps them: saved, and loaded by the last screen that resumed. */
    static void states(String json) throws Exception {
        // Rebuilds the static map from the first key of each object, so [{"3r1c2":"d-f"}] maps
        // 3r1c2 to d-f.
        prefs().edit().putString("RefLearnEnglishCategoryIdIsLearnedMap", json).commit();
        AppConstants.lessonStates = new HashMap();
        org.json.JSONArray list = new org.json.JSONArray(json);
        for (int i = 0; i < list.length(); i++) {
            String id = list.getJSONObject(i).keys().next();
            AppConstants.lessonStates.put(id, list.getJSONObject(i).getString(id));
        }
    }

    static String states() {
        return prefs().getString("RefLearnEnglishCategoryIdIsLearnedMap", "");
    }

    static void idle() {
        // Runs tasks already due without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }
}
