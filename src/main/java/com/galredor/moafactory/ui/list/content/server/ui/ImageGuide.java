/*
 * Writes a Bitmap as PNG bytes to shared storage and reports success as a boolean. Before Android
 * 10 it writes a file straight into directoryPath under a free name and asks the media scanner to
 * index it. From Android 10 on it inserts a pending MediaStore image entry, writes the bytes into
 * it, then clears the pending flag to publish it. The bitmap is recycled only after a successful
 * write, and only when isRecycleBitmap is set.
 */
package com.galredor.moafactory.ui.list.content.server.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageGuide {
    /**
     * Fixed once per process from the running API level; true below Android 10, where the direct
     * file path is used.
     */
    private static final boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;

    /**
     * extension carries its leading dot, as in ".png": the legacy path appends it to the name, and
     * the MediaStore path strips the dot to build "image/png". directoryPath is an absolute
     * directory before Android 10 and a RELATIVE_PATH value after.
     */
    public static boolean saveImage(Context context, Bitmap bitmap, String directoryPath, String fileName, String extension,
                                    boolean isRecycleBitmap) {
        if ( isLegacy ) {
            try {
                // A taken name gets a " (n)" suffix, so an existing file is not overwritten.
                String noneExistFileName = findNoneExistFileName(directoryPath, fileName, extension);
                File outFile = new File(directoryPath + "/" + noneExistFileName + extension);
                InputStream is = getImageInputStream(bitmap);
                byte[] bytes = getBytes( is );

                try ( FileOutputStream fos = new FileOutputStream( outFile ) ) {
                    fos.write( bytes );
                } catch ( IOException e ) {
                    // No partial file is left behind.
                    outFile.delete();
                    throw e;
                }

                is.close();
                if (isRecycleBitmap) {
                    bitmap.recycle();
                }
                Log.e("ImageGuide",directoryPath + "/" + noneExistFileName + extension);
                // A file written by path is not known to the media store until it is scanned.
                MediaScanner.newInstance( context ).mediaScanning( directoryPath + "/" + noneExistFileName + extension );

            } catch ( IOException e ) {
                e.printStackTrace();
                return false;
            }
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put( MediaStore.Images.Media.RELATIVE_PATH, directoryPath );
            contentValues.put( MediaStore.Images.Media.DISPLAY_NAME, fileName );
            contentValues.put( MediaStore.Images.Media.MIME_TYPE, "image/" + extension.replace(".","") );
            // IS_PENDING 1 keeps the new entry hidden from other apps until the bytes are in.
            contentValues.put( MediaStore.Images.Media.IS_PENDING, 1 );

            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = contentResolver.insert( MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues );
            if ( uri == null ) {
                return false;
            }

            // The descriptor is closed on every path; the close below ends the write first.
            try ( ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "w", null) ) {
                if ( parcelFileDescriptor == null ) {
                    return false;
                }

                InputStream is = getImageInputStream(bitmap);
                byte[] bytes = getBytes( is );

                FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                fos.write( bytes );
                fos.close();

                is.close();

                parcelFileDescriptor.close();

                // This update rewrites the same values with IS_PENDING still 1; publishing happens
                // only after the try succeeds.
                contentResolver.update( uri, contentValues, null, null );
                if (isRecycleBitmap) {
                    bitmap.recycle();
                }
            } catch ( IOException e ) {
                e.printStackTrace();
                // The entry is still pending and would stay hidden for good.
                contentResolver.delete( uri, null, null );
                return false;
            }

            // Only IS_PENDING is sent now, so the path, name and type set at insert stay as they
            // are.
            contentValues.clear();
            contentValues.put( MediaStore.Images.Media.IS_PENDING, 0 );
            contentResolver.update( uri, contentValues, null, null );
        }

        return true;
    }

    /**
     * Counts up from 1 until no regular file has the name: with "pic.png" and "pic (1).png"
     * present it returns "pic (2)". Directories with the same name do not count, since isFile is
     * used. The result has no extension.
     */
    private static String findNoneExistFileName(String directoryPath, String fileName, String extension) {
        int seq = 0;
        File file = new File(directoryPath + "/" + fileName + extension);
        if ( !file.isFile() ) {
            return fileName;
        } else {
            while(file.isFile()) {
                seq++;
                file = new File( directoryPath + "/" + fileName + " (" + seq + ")" + extension );
            }
            return fileName + " (" + seq + ")";
        }
    }

    private static InputStream getImageInputStream(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the bytes are PNG whatever
        // extension is given.
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream);

        byte[] byteArray = stream.toByteArray();
        return new ByteArrayInputStream(byteArray);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns everything as one array.
     */
    private static byte[] getBytes( final InputStream inputStream ) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while( (len = inputStream.read(buffer)) != -1 ) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }
}
