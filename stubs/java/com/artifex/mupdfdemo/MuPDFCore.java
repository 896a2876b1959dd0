/*
 * Stand-in for native MuPDF's com.artifex.mupdfdemo.MuPDFCore, which is not available here. It has
 * only the members ConvPdf calls and hands the work on to Apache PDFBox: the page is rendered into
 * a java.awt BufferedImage and its pixels are copied into the android Bitmap.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MuPDFCore {

    private final byte[] mData;
    private PDDocument mDocument = null;
    private PDFRenderer mRenderer = null;

    /**
     * Throws when the file cannot be read or is no PDF. A file that needs a password opens
     * without a document; needsPassword() then says so.
     */
    public MuPDFCore(Context context, String filename) throws Exception {
        // Read into memory, so no file handle stays open while the core lives.
        mData = Files.readAllBytes(Paths.get(filename));

        try {
            open(Loader.loadPDF(mData));
        } catch (InvalidPasswordException e) {
            // No document until authenticatePassword opens it.
        }
    }

    private void open(PDDocument document) {
        mDocument = document;
        mRenderer = new PDFRenderer(document);
    }

    public boolean needsPassword() {
        return mDocument == null;
    }

    public boolean authenticatePassword(String password) {
        if (mDocument != null) {
            return true;
        }

        try {
            open(Loader.loadPDF(mData, password));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes the PDFBox document. The core has no pages afterwards.
     */
    public void onDestroy() {
        if (mDocument != null) {
            try {
                mDocument.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mDocument = null;
            mRenderer = null;
        }
    }

    public int countPages() {
        return mDocument == null ? 0 : mDocument.getNumberOfPages();
    }

    /**
     * Size in points of the page as it is shown: the crop box, turned by the page's rotation.
     */
    public PointF getPageSize(int page) {
        PDPage pdPage = mDocument.getPage(page);
        PDRectangle box = pdPage.getCropBox();

        if (pdPage.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }

        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Renders the page scaled to pageW x pageH and copies the patch at (patchX, patchY), patchW x
     * patchH, into bm from its top-left corner, on a white background. cookie is not used.
     */
    public void drawPage(Bitmap bm, int page, int pageW, int pageH,
                         int patchX, int patchY, int patchW, int patchH, Object cookie) {
        int w = Math.min(patchW, bm.getWidth());
        int h = Math.min(patchH, bm.getHeight());

        if (mDocument == null || w <= 0 || h <= 0) {
            return;
        }

        PointF size = getPageSize(page);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();

        try {
            // PDFBox clears the page with the background colour before it draws.
            g.setBackground(Color.WHITE);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.translate(-patchX, -patchY);
            // This call always renders the whole page, unlike MuPDF, where a cookie passed to
            // drawPage can abort a render that is under way.
            mRenderer.renderPageToGraphics(page, g, pageW / size.x, pageH / size.y);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            g.dispose();
        }

        int[] pixels = new int[w * h];
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bm.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
