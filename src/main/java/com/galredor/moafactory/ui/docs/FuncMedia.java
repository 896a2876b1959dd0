/*
 * Turns a choice from the system gallery, camera or file picker into board content. photoAlbum,
 * takePicture and openPdf start the pickers through the fragment's activity with their request
 * codes. The host later passes every result to onActivityResult, which dispatches on that code.
 * Gallery and camera images must pass isValidImage before openDocFile adds them as a page. A
 * picked PDF is copied into upload storage by getSourceDocPath and then handed to the converter.
 * mCaptureFileName is the state shared between takePicture and the camera result, so a capture
 * must be started before its result arrives.
 */
package com.galredor.moafactory.ui.docs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsApi;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.GlobalFunc;
import com.galredor.moafactory.ui.docs.common.GlobalVar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a gallery image, a camera picture or a PDF file on the active board. The pickers are
 * started from the fragment's activity, and the host activity hands their results to
 * onActivityResult. Images become one board page each; a PDF goes to the converter, which adds
 * one page per rendered image.
 */
public class FuncMedia {
    // Request codes, the same numbers as the toolbar actions that start them.
    public final static int REQUEST_PHOTO_ALBUM  = 102;
    public final static int REQUEST_TAKE_PICTURE = 103;
    public final static int REQUEST_OPEN_PDF     = 105;

    /**
     * Set once by the constructor; the other methods reach the fragment, the context and the
     * converter through it.
     */
    private FuncBox mFuncBox = null;
    /**
     * Optional; when it is null the camera outcome is simply not reported.
     */
    private DocsApi.OnMediaStatusListener mMediaStatusListener = null;
    /**
     * Name of the file takePicture asked the camera to write; the REQUEST_TAKE_PICTURE branch
     * rebuilds the path from it, so it must not change between the two calls. It stays empty until
     * the first capture.
     */
    private String mCaptureFileName = "";

    public FuncMedia(FuncBox funcBox) {
        mFuncBox = funcBox;
    }

    public void setOnMediaStatusListener(DocsApi.OnMediaStatusListener listener) {
        mMediaStatusListener = listener;
    }

    public void photoAlbum() {
        // ACTION_PICK on the external images collection answers with a content URI of the chosen
        // image, which loadAlbum resolves to a path.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mFuncBox.mDocsFragment.getActivity().startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
    }

    public void openPdf() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Only PDF documents are offered; the data URI of the result is later copied by
        // getSourceDocPath.
        intent.setDataAndType(uri, "application/pdf");
        mFuncBox.mDocsFragment.getActivity().startActivityForResult(intent, REQUEST_OPEN_PDF);
    }

    public void takePicture() {
        // A time-stamped name gives each capture its own file, e.g. Camera_<date-time>.jpg in the
        // camera folder.
        mCaptureFileName = "Camera_" + DocsGlobal.getCurrentDateTime() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(DocsGlobal.getStoragePath_Camera(), mCaptureFileName);
        // The camera writes into the file behind this FileProvider URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mFuncBox.mContext, GlobalVar.fileProvider, file));
        mFuncBox.mDocsFragment.getActivity().startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    /**
     * The PDF is converted to one image per page; the pages go to a group named after the file.
     */
    public void openPDFFile(String filePath) {
        if (mFuncBox.mFuncConvDoc != null) {
            // Without a converter nothing happens and no message is shown.
            mFuncBox.mFuncConvDoc.convDocListAdd(DocsGlobal.mUserDocsName, 1, "", "", filePath, null, 0);
        }
    }

    /**
     * Called by the host activity with every result it gets; codes other than the three above are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PHOTO_ALBUM: {
                // A cancelled pick ends here without any message.
                if (resultCode != Activity.RESULT_OK) break;

                String imagePath = loadAlbum(data);
                // null means the image could not be resolved to a local path. isValidImage shows
                // its own message on failure, so the last branch needs no else.
                if (imagePath == null) {
                    GlobalFunc.MessageBox(mFuncBox.mContext, R.string.docs_fileshare_add, R.string.docs_file_upload_fail_picasa);
                } else if (isValidImage(imagePath)) {
                    mFuncBox.mDocsFragment.openDocFile(imagePath, 1);
                }
            }
            break;
            case REQUEST_TAKE_PICTURE: {
                // The listener is told even on cancel, so isDone stays false unless the file
                // exists and decodes.
                boolean isDone = false;
                if (resultCode == Activity.RESULT_OK) {
                    // The camera returns no path, so it is rebuilt from mCaptureFileName: the same
                    // folder and name that takePicture passed as EXTRA_OUTPUT.
                    String imagePath = new File(DocsGlobal.getStoragePath_Camera(), mCaptureFileName).getAbsolutePath();
                    if (isValidImage(imagePath)) {
                        mFuncBox.mDocsFragment.openDocFile(imagePath, 1);
                        isDone = true;
                    }
                }

                if (mMediaStatusListener != null) {
                    mMediaStatusListener.onTakePictureStatus(isDone);
                }
            }
            break;
            case REQUEST_OPEN_PDF: {
                if (resultCode != Activity.RESULT_OK) break;

                // A null or empty path means the copy failed; the pick is then dropped without a
                // message.
                String filePath = getSourceDocPath(data.getData());
                if (!TextUtils.isEmpty(filePath)) {
                    // The file is copied first and then checked by extension.
                    if (DocsGlobal.extension(filePath).compareToIgnoreCase("pdf") != 0) {
                        // Example: if the copy is named notes.txt, this message is shown and the
                        // copied file stays in the upload folder.
                        GlobalFunc.MessageBox(mFuncBox.mContext, R.string.docs_fileshare_add, R.string.docs_fileshare_fail_nopdf);
                        break;
                    }

                    // A name such as Report.PDF also reaches this point, since the comparison
                    // ignores case.
                    openPDFFile(filePath);
                }
            }
            break;
        }
    }

    private String loadAlbum(Intent data) {
        //이미지의 URI 얻기
        Uri fileUri = data.getData();

        ContentResolver resolver = mFuncBox.mContext.getContentResolver();

        String [] proj = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = resolver.query(fileUri, proj, null, null, null);

        String filePath = null;

        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            // Only the first row is used.
            cursor.moveToFirst();

            if (fileUri.toString().startsWith("content://media")) {
                filePath = cursor.getString(column_index);
            } else {
                filePath = getSourceDocPath(fileUri);
            }

            cursor.close();
        }

        return filePath;
    }

    /**
     * Copies the content at uri into the upload storage folder under its display name and returns
     * that path, or null if copying throws. Commas in the path become "_".
     */
    private String getSourceDocPath(Uri uri) {
        InputStream in = null;
        String displayName = null;

        ContentResolver resolver = mFuncBox.mContext.getContentResolver();
        // A null projection asks for all columns, which is where DISPLAY_NAME is read from.
        Cursor cursor = resolver.query(uri, null, null, null, null);

        if (cursor.moveToFirst()) {
            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }

        cursor.close();

        if (displayName != null) {
            // Only the last path component is kept, and "." or ".." is refused.
            displayName = new File(displayName).getName();
            if (displayName.equals("..") || displayName.equals(".")) {
                return null;
            }
        }

        // replace runs on the whole string, so a comma in the folder path also becomes "_"; for
        // example, a display name of a,b.pdf becomes a_b.pdf. The folder path is joined directly
        // with the name, so it has to end with a separator.
        String path = (DocsGlobal.getStoragePath_Upload() + displayName).replace(",", "_");

        try {
            in = resolver.openInputStream(uri);
            OutputStream out = new FileOutputStream(path);

            // Copies in 1 KB chunks; the loop ends when read returns -1 at the end of the stream.
            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the caller gets null even if part of the file was already written.
            path = null;
        }

        return path;
    }

    /**
     * Returns true only if the path exists and BitmapFactory can decode it. Each failure shows its
     * own message, so callers show none.
     */
    private boolean isValidImage(String imagePath) {
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            GlobalFunc.MessageBox(mFuncBox.mContext, R.string.docs_fileshare_add, R.string.docs_fileshare_fail_nofile);
            return false;
        }

        // The whole file is decoded only to confirm it is a readable image.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            GlobalFunc.MessageBox(mFuncBox.mContext, R.string.docs_fileshare_add, R.string.docs_fileshare_fail_noimage);
            return false;
        }

        // The decoded bitmap is not kept, so its memory is released at once.
        bitmap.recycle();
        return true;
    }
}
