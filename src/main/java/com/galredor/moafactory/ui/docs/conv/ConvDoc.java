/*
 * Runs document conversion requests in the background and reports each outcome to the Handler that
 * came with the request. convDocListAdd appends a ConvDocInfo to a queue, and the worker thread
 * started by the constructor takes the head about every 100 ms and dispatches on its document
 * type. Both sides touch the list only while holding the one-permit semaphore, and the conversion
 * itself runs after the permit is given back, so callers can keep queueing. Results arrive as
 * Messages whose what is a CONVDOC_ result code and whose Bundle uses the CONVDOC_ string keys.
 * stop interrupts the worker to end it.
 */
package com.galredor.moafactory.ui.docs.conv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ConvDoc {
	/**
	 * Message codes: a PDF gives START, then one OK per saved page, then FINISH. A whiteboard or
	 * an image gives a single OK, and an unsupported type gives FAIL.
	 */
	public final static int CONVDOC_START = 1;
	public final static int CONVDOC_FINISH = 2;
	public final static int CONVDOC_OK = 3;
	public final static int CONVDOC_FAIL = 4;
	
	public static final String CONVDOC_USERDOCSNAME = "convinf_userdocsname";
	public static final String CONVDOC_ACTIVE = "convinf_active";
	public static final String CONVDOC_GROUPNAME = "convinf_groupname";
	public static final String CONVDOC_PAGENAME = "convinf_pagename";
	public static final String CONVDOC_LOCALPATH = "convinf_localpath";
	public static final String CONVDOC_REMOTEPATH = "convinf_remotepath";
	public static final String CONVDOC_DOCTYPE = "convinf_doctype";
	public static final String CONVDOC_CONTENTSTYPE = "convinf_contentstype";
    
	/**
	 * A single permit, used as a lock around mConvDocList, since ArrayList does not synchronize
	 * itself.
	 */
	private final Semaphore mConvSemaphore = new Semaphore(1);
	private ArrayList<ConvDocInfo> mConvDocList = new ArrayList<ConvDocInfo>();
	private ConvDocThread mConvDocThread = null;
	
	
    ////////////////////////////////////////////////////////////////
    // Public
	
	public ConvDoc()
	{
	    mConvDocThread = new ConvDocThread();
	    mConvDocThread.start();
		
	}
	
    public void stop()
    {
        mConvDocThread.interrupt();
    }
	class ConvDocThread extends Thread
	{
		ConvDocThread()
		{
		}
		
        @Override 
        public void run() 
        {
            try
            {
                // The flag is checked on each pass. An interrupt during sleep throws instead and
                // leaves the loop through the catch.
                while (!Thread.currentThread().isInterrupted())
                {
                    convert(); // Thread 동작 코드를 구현한다.
                    sleep(100); // Thread Delay
                }
            }
            catch (InterruptedException e)
            {
            }finally{
                System.out.println("Thread exit") ;
            }
            super.run();
        }
	}
	
	/**
	 * Takes at most one request per call, so queued items are handled one at a time in the order
	 * they were added. Returns false when the queue was empty.
	 */
	private boolean convert(){
		
		try {
			mConvSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// stop() interrupted the worker; the flag is kept so its loop ends.
			Thread.currentThread().interrupt();
			return true;
		}
		
		//대기 목록의 첫 항목을 꺼냄
		ConvDocInfo crntConvDocInfo = null;
		if(mConvDocList.size() > 0) {
			crntConvDocInfo = mConvDocList.get(0);
			mConvDocList.remove(0);
		}
		
		// Released before converting, since a PDF may take long and convDocListAdd would otherwise
		// wait for it.
		mConvSemaphore.release();
		
		//convert
		if(crntConvDocInfo != null) {
    		convertToImage(crntConvDocInfo);
    		return true;
		}
		
		return false;
	}
	
	private boolean convertToImage(ConvDocInfo conDocInfo) {
		
		if(conDocInfo == null) {
			return false;
		}
		
		//Whiteboard일 경우
		if(conDocInfo.getDocType() == ConvDocInfo.CONVDOC_TYPE_WHITEBOARD) 
		{
			sendMessageConvInfo(CONVDOC_OK, conDocInfo);
			return true;
		}
		//Image일 경우(png, jpg, jpeg, bmp, gif ...) 
		else if(conDocInfo.getDocType() == ConvDocInfo.CONVDOC_TYPE_IMAGE) 
		{
			sendMessageConvInfo(CONVDOC_OK, conDocInfo);
			return true;
		}
		//PDF일 경우
		else if(conDocInfo.getDocType() == ConvDocInfo.CONVDOC_TYPE_PDF) 
		{
			sendMessageConvInfo(CONVDOC_START, conDocInfo);
			
			List<String> saveFilesArray = new ArrayList<String>();	
			ConvPdf convPdf = new ConvPdf();
			if(convPdf.convertToImage(conDocInfo.getLocalPath(), saveFilesArray)) {
				String tempStr = DocsGlobal.fileNameExt(conDocInfo.getLocalPath());
				// A null or empty group name falls back to the PDF's file name from
				// DocsGlobal.fileNameExt, so all its pages share one group.
				if(conDocInfo.getGroupName() == null || conDocInfo.getGroupName().isEmpty()) {
					conDocInfo.setGroupName(tempStr);
				}
				
				//saveFilesArray 에 저장할 파일의 전체 경로가 들어있다
				int idx = 0;
				for (String s : saveFilesArray) {
					conDocInfo.setPageName(String.format("Page %03d", ++idx));
					conDocInfo.setLocalPath(s);
					if(idx==1)
						conDocInfo.setActive(ConvDocInfo.CONVDOC_ACTION_ACTIVE);
					else
						conDocInfo.setActive(ConvDocInfo.CONVDOC_ACTION_NONE);
					
					sendMessageConvInfo(CONVDOC_OK, conDocInfo);
		        }
			}
			
			// FINISH is sent even when no page was saved. If pages were sent, it carries the last
			// page's name and path.
			sendMessageConvInfo(CONVDOC_FINISH, conDocInfo);
			return true;
		}
		//Not Support 일 경우
		else {
			sendMessageConvInfo(CONVDOC_FAIL, conDocInfo);
			return false;
		}
	}

	//////////////////////////////////////////////////////////////
	// Public
	public void convDocListAdd(Handler handler, String userDocsName, int active, String groupName, String pageName, String localPath) {
		ConvDocInfo tempInfo = new ConvDocInfo(handler, userDocsName, active, groupName, pageName, localPath);
		
		try {
			// Not interruptible, so the request is never dropped and only a taken permit is released.
			mConvSemaphore.acquireUninterruptibly();
			mConvDocList.add(tempInfo);
		} finally {
			mConvSemaphore.release();
		}
	}
	
	public void convDocListAdd(Handler handler, String userDocsName, int active, String groupName, String pageName, String localPath, String remotePath, int contentsType) {
		ConvDocInfo tempInfo = new ConvDocInfo(handler, userDocsName, active, groupName, pageName, localPath, remotePath, contentsType);
		
		try {
			// Not interruptible, so the request is never dropped and only a taken permit is released.
			mConvSemaphore.acquireUninterruptibly();
			mConvDocList.add(tempInfo);
		} finally {
			mConvSemaphore.release();
		}
	}
	
	/**
	 * Copies the request's fields into a Bundle under the CONVDOC_ keys and posts it to the
	 * request's own Handler, with result as the message code.
	 */
	public void sendMessageConvInfo(int result, ConvDocInfo conDocInfo) {
		Bundle b = new Bundle();
		
		if(conDocInfo != null) {
			b.putString(CONVDOC_USERDOCSNAME, conDocInfo.getUserDocsName());
			b.putInt(CONVDOC_ACTIVE, conDocInfo.getActive());
			b.putString(CONVDOC_GROUPNAME, conDocInfo.getGroupName());
			b.putString(CONVDOC_PAGENAME, conDocInfo.getPageName());
			b.putString(CONVDOC_LOCALPATH, conDocInfo.getLocalPath());
			b.putString(CONVDOC_REMOTEPATH, conDocInfo.getRemotePath());
			b.putInt(CONVDOC_DOCTYPE, conDocInfo.getDocType());
			b.putInt(CONVDOC_CONTENTSTYPE, conDocInfo.getContentsType());
		}
		
		Message msg = Message.obtain(conDocInfo.getHandler(), result);
		msg.setData(b);
		conDocInfo.getHandler().sendMessage(msg);
	}
}
