/*
 * Renders each page of a PDF with MuPDF into a bitmap, saves it as a JPEG in the docs storage
 * folder, and appends each saved path to the caller's list in page order. convertToImage runs
 * openPDF, then convert, which calls SaveBitmapToFile once per page, and finally frees the MuPDF
 * core.
 */
package com.galredor.moafactory.ui.docs.conv;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.artifex.mupdfdemo.MuPDFCore;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.sun.pdfview.PDFFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ConvPdf {
	
	private PDFFile mPdfFile;
	private String mFileTitle;
	
	private MuPDFCore core = null;
	
	public boolean convertToImage(String filePath, List<String> saveFilesArray) {
		mFileTitle = DocsGlobal.fileName(filePath);
		
		// Only an empty password is tried, so a protected PDF that refuses it adds nothing to the
		// list.
		if(openPDF(filePath, "")) {
			convert(saveFilesArray);
		}
		
		// The pages are saved by now; the core is freed also when the password was refused.
		if(core != null) {
			core.onDestroy();
			core = null;
		}
		
		return true;
	}
	
	private boolean openPDF(String filePath, String pswd) {
		try {
		    core = new MuPDFCore(DocsFragment.mContext, filePath);
		
		    // A PDF without a password opens directly and falls through to return true.
		    if (core != null && core.needsPassword()) {
	            if (core.authenticatePassword(pswd)) {
	                return true;
	            } else {
	                return false;
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		    return false;
		}
		
		return true;
	}
	
	private void convert(List<String> saveFilesArray) {
		if (core == null) {
			return;
		}
		
		PointF pageSize = new PointF();
		
		for (int idxPage=0, max=core.countPages(); idxPage < max; ++idxPage) {
			
			pageSize = core.getPageSize(idxPage);
			float scale=1.0f;
			// Pages wider than the display are scaled to 1.5 times the display width. For example,
			// a 2000 px page on a 1000 px display gets 1000 / 2000 × 1.5 = 0.75, giving 1500 px.
			// Narrower pages keep their size.
			if(pageSize.x > DocsGlobal.mDisplayWidth) {
				scale = (DocsGlobal.mDisplayWidth / pageSize.x) * 1.5f;
			}
			pageSize.x *= scale;
			pageSize.y *= scale;
			Bitmap bm = Bitmap.createBitmap((int)pageSize.x, (int)pageSize.y, Bitmap.Config.ARGB_8888);
			core.drawPage(bm, idxPage, (int)pageSize.x, (int)pageSize.y, 0, 0, (int)pageSize.x, (int)pageSize.y, null);
			
			String saveFilePathNameExt = SaveBitmapToFile(bm, idxPage+1);
			// Recycled right after saving, so only one page bitmap is held at a time.
			bm.recycle();
			
			if(saveFilePathNameExt != null) {
				saveFilesArray.add(saveFilePathNameExt);
			}
		}
	}

	private String SaveBitmapToFile(Bitmap bmp, int index) {
		
	    // Example: title report and page 3 give report_3_, then the current date-time, then .jpg,
	    // in the docs storage folder. Any existing file with that name is deleted first.
	    String strFileName = DocsGlobal.getStoragePath_Docs() + mFileTitle + "_" + Integer.toString(index) +
	    		"_" + DocsGlobal.getCurrentDateTime() + ".jpg";
	    try { 
	        File file = new File(strFileName); 

	        if(file.exists()) {
	        	file.delete();
	        }

	        FileOutputStream out = new FileOutputStream(file); 
	        try {
	            // A page that is not written gives null, so convert leaves it out.
	            if(!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
	                return null;
	            }
	            out.flush(); 
	        } finally {
	            out.close(); 
	        }
	    } 
	    catch(Exception e) { 
	        e.printStackTrace();
	        return null;
	    }
	    
		return strFileName;
	}
}
