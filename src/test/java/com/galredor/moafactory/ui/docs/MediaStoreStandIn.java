/*
 * Test ContentProvider registered under MediaStore.AUTHORITY that serves files from the static
 * files map. add and insert map a new URI to a file, query answers one row with DATA and
 * DISPLAY_NAME, and openFile opens the mapped file. install must run first in each test, because
 * it clears the map and sets the folder that insert writes into.
 */
package com.galredor.moafactory.ui.docs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the system's media store (authority "media"), which Robolectric does not have:
 * the files the gallery and the file picker answer with, and the pictures saved into the gallery.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Static, so it is shared by every instance; insertion order numbers the URIs by arrival.
     */
    public static final Map<Uri, File> files = new LinkedHashMap<>();
    private static File folder;

    /** Registers the stand-in; saved pictures are written into the given folder. */
    public static void install(File saveFolder) {
        files.clear();
        folder = saveFolder;
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
    }

    /** A file the store holds, under a new uri of the given collection. */
    public static Uri add(Uri collection, File file) {
        // Example: the first file added to .../images/media gets .../images/media/1 and the second
        // gets /2. Ids come from the map size, so they start again at 1 after install.
        Uri uri = collection.buildUpon().appendPath(Integer.toString(files.size() + 1)).build();
        files.put(uri, file);
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = files.get(uri);
        // A null projection, as getSourceDocPath passes, gets both columns. Other requested
        // columns, such as the ORIENTATION that loadAlbum asks for, are left null.
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        // An unknown URI gives an empty cursor, so moveToFirst returns false.
        if (file != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(MediaStore.MediaColumns.DATA)) row[i] = file.getPath();
                if (columns[i].equals(OpenableColumns.DISPLAY_NAME)) row[i] = file.getName();
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The file is named by the DISPLAY_NAME value and placed in the install folder. It is not
        // created here; opening it in a write mode creates it.
        return add(uri, new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(uri);
        // Unknown URIs throw FileNotFoundException, which reaches the caller of openInputStream or
        // openOutputStream.
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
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
