// Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: it
// answers the audio and video queries from the .mp3 files of the phone's public Music folder and
// the .mp4 files of its public Movies folder, read anew at each query, with the columns _id,
// title (the file name without its extension), _data and date_added.
package com.ec.moovid.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    // A file keeps its id for as long as the provider lives.
    private final Map<String, Long> ids = new HashMap<String, Long>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // content://media/external/{audio|video}/media[/id]
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"media".equals(segments.get(2)))
            return null;
        db.delete("media", null, null);
        if ("audio".equals(segments.get(1)))
            addFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), ".mp3");
        else if ("video".equals(segments.get(1)))
            addFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), ".mp4");
        else
            return null;
        if (segments.size() > 3) {
            selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = segments.get(3);
            if (selectionArgs != null)
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            selectionArgs = args;
        }
        return db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void addFiles(File dir, String extension) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                addFiles(file, extension);
            } else if (name.toLowerCase().endsWith(extension)) {
                String path = file.getAbsolutePath();
                if (!ids.containsKey(path))
                    ids.put(path, (long) ids.size() + 1);
                ContentValues values = new ContentValues();
                values.put("_id", ids.get(path));
                values.put("title", name.substring(0, name.length() - extension.length()));
                values.put("_data", path);
                values.put("date_added", file.lastModified() / 1000);
                db.insert("media", null, values);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
