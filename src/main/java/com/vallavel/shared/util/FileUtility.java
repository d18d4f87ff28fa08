/*
 * Downloads a file over HTTP with OkHttp into a per-team folder of the public Music directory,
 * falling back to the app's internal files directory when that folder can't be made. It also
 * derives file names from URLs or titles and lists the saved audio files. One shared instance
 * holds the HTTP client and an application context that getInstance refreshes from each caller.
 * download enqueues the request and returns at once. The body is then written from OkHttp's
 * callback thread, while the caller's thread shows its toast without waiting for the write.
 */
package com.vallavel.shared.util;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.LOGI;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.vallavel.adeptsports.Settings;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class FileUtility {
    private static final String TAG = LogUtils.makeLogTag(FileUtility.class);
    private File fileDir;
    private Context appContext;
    private OkHttpClient client;
    private static FileUtility instance;

    public class FileType {
        public final static int AUDIO     = 1;
        public final static int DOCUMENT  = 2;
        public final static int VIDEO     = 3;
    }

    private FileUtility(Context c) {
        // Only the application context is kept, so the long-lived instance does not hold on to a
        // caller's activity.
        this.appContext = c.getApplicationContext();
        fileDir = appContext.getFilesDir();
        client = new OkHttpClient();
    }

    private void setContext(Context c) {
        this.appContext = c.getApplicationContext();
    }

    public static FileUtility getInstance(Context c) {
        if(instance == null) {
            instance = new FileUtility(c);
        }

        instance.setContext(c);

        return instance;
    }

    /**
     * Uses the last path segment of the URL as the file name, as getFileNameFromUrl derives it.
     */
    public void download(String fileUrl, int type) {
        download(fileUrl, type, getFileNameFromUrl(fileUrl));
    }

    /**
     * fileName is joined to the storage directory inside the callback and rejected there if it
     * resolves outside that directory.
     */
    public void download(String fileUrl, int type, String fileName) {
        final String currentFileName = fileName;
        // Get type from fileUrl
        getFileTypeFromUrl(fileUrl);

        File fileTemp;
        if(type == FileType.AUDIO) {
            fileTemp = getAudioStorageDir();
        } else {
            fileTemp = getAudioStorageDir();
        }

        // The anonymous callback can capture only final or effectively final locals, hence these
        // final copies.
        final File fileBase = fileTemp;

        try {
            Request request = new Request.Builder().url(fileUrl).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // onFailure runs on OkHttp's worker thread, where Toast.makeText throws when
                    // the thread has no Looper; the empty catch keeps that from escaping the
                    // callback.
                    try {
                        Toast.makeText(appContext, "Unable to download audio", Toast.LENGTH_SHORT).show();
                    }catch(Exception ex) {

                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    LogUtils.LOGI(TAG, "onResponse()");
                    if(response.isSuccessful()) {
                        LogUtils.LOGI(TAG, "onResponse()-Success");
                        try {
                            InputStream in = response.body().byteStream();
                            final File f = new File(fileBase, currentFileName);
                            // Canonical paths resolve ".." and links, so a name like "../x.mp3"
                            // lands outside fileBase and is refused. The appended separator stops
                            // a sibling folder whose name merely starts with the base name from
                            // passing the prefix test.
                            if (!f.getCanonicalPath().startsWith(fileBase.getCanonicalPath() + File.separator)) {
                                LOGE(TAG, "onResponse()- File name outside of storage directory: " + currentFileName);
                                return;
                            }
                            LOGI(TAG, "onResponse()-File: "+fileBase.getAbsolutePath()+currentFileName);
                            LOGI(TAG, "onResponse()-OLDFile: "+fileDir.getAbsolutePath()+currentFileName);
                            // An existing file of the same name is deleted and replaced by the new
                            // download.
                            if(f.exists())
                            {
                                LOGI(TAG, "onResponse()- File exists. Deleting");
                                f.delete();
                            }

                            f.createNewFile();
                            LOGI(TAG, "onResponse()- Opening file output stream");
                            FileOutputStream fo = new FileOutputStream(f);

                            byte[] buffer = new byte[1024];
                            int len1 = 0;
                            LogUtils.LOGI(TAG, "onResponse()- Writing file");

                            // Copies the body in 1 KB chunks until read returns -1 at the end of
                            // the stream.
                            while ((len1 = in.read(buffer)) > 0) {
                                fo.write(buffer, 0, len1);
                            }

                            fo.close();
                        }catch(Exception ex) {

                        }
                    }
                }
            });


            appContext.openFileOutput(currentFileName , Context.MODE_PRIVATE);

            Toast.makeText(appContext, "File ready under \"Saved Audio\" in menu.", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            Toast.makeText(appContext, "Unable to download file", Toast.LENGTH_SHORT).show();
        }
    }

    private String getFileNameFromUrl(String fileUrl) {
        String fileName = "defaultFile";

        if (fileUrl != null && fileUrl.length() > 0) {
            String[] urlParts = StringUtils.split(fileUrl, '/');
            fileName = urlParts[urlParts.length-1];
        }

        return fileName;
    }

    /**
     * Returns null unless both title and dateStr are non-empty. Example: title "Game Recap: Week
     * 1" with date "2014-08-28T18:18:21-04:00" keeps "2014-08-28" and "Game Recap", lower-cases
     * and underscores it to "game_recap", and returns "2014-08-28-game_recap".
     */
    public String getFileNameFromTitle(String title, String dateStr) {
        String result = null;
        String fileName = title;
        if(title != null && title.length() > 0 &&
            dateStr != null && dateStr.length() > 0) {
            String date = "";
            //Try to create datePart First
            try {
                date = StringUtils.substring(dateStr, 0, 10);
            } catch(Exception ex) {
                //If date format incorrect, just ignore
            }

            try {
                //Remove filePortion after ":"
                if(title.contains(":")) {
                    fileName = StringUtils.substringBefore(fileName, ":");
                }

                //replace common separator characters
                fileName = fileName.replace(":", "-");
                fileName = fileName.replace("/", "-");
                fileName = fileName.toLowerCase().replace(" ", "_");

                //Chop to first 20 chars
                fileName = StringUtils.substring(fileName, 0, 20);

                if(date.length() > 0) {
                    fileName = StringUtils.substring(fileName, 0, 20);
                    result = date + "-" + fileName;
                } else {
                    fileName = StringUtils.substring(fileName, 0, 30);
                    result = fileName;
                }
            } catch(Exception ex) {
                //Ignore, kinda hard to handle issues with replace and substring
            }
        }

        return result;
    }

    /**
     * Takes the text after the last dot, so "x/song.mp3" gives ".mp3". A URL with no dot gives "."
     * followed by the whole URL, and null or empty input gives "".
     */
    public String getFileTypeFromUrl(String fileUrl) {
        String fileType = "";

        if (fileUrl != null && fileUrl.length() > 0) {
            String[] urlParts = StringUtils.split(fileUrl, ".");
            fileType = "." + urlParts[urlParts.length-1];
        }

        return fileType;
    }

    public File getAudioStorageDir() {
        File rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File file = new File(rootPath, Settings.getHomeTeamName());
        // mkdirs also returns false when the folder already exists, which is why the fallback to
        // the internal files directory also requires that the folder is missing.
        boolean created = file.mkdirs();

        if(!created && !file.exists()) {
            LOGE(TAG, "Directory not created");
            file = fileDir;
        }

        return file;
    }

    public String[] getSavedAudioFileNames() {
        String[] fileNames = {};

        File dir = getAudioStorageDir();

        if(dir.isDirectory()) {
            // Without a usable directory the result stays an empty array rather than null.
            fileNames = dir.list();
        }

        return fileNames;
    }
}
