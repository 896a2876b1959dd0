package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.FuncServer;

import org.json.JSONArray;

public class JsonPageinfo extends JsonObj {

	public JsonPageinfo() {
		super(ToolBox.CONTENT);
	}
	
	public JsonPageinfo(int action) {
		super(action);
	}
	
	/**
	 * 사용된 사용자문서를 다운로드
	 * @param action
	 * @param docsType
	 * @param layoutAttr
	 * @param docsNameAttr
	 */
	public void receivedPageinfo(int action, String docsType, String layoutAttr, String docsNameAttr) {
		DocsFragment.mThis.downloadDoc(mUserDocsName, action, docsType, layoutAttr, docsNameAttr);
	}
	
	/**
	 * Sends the page info fields separated by '\u0001'.
	 * @param action
	 * @param docsType
	 * @param layoutAttr
	 * @param docsNameAttr
	 */
	public void sendPageinfo(int action, String docsType, String layoutAttr, String docsNameAttr) {
		String docsNameAttrEx = String.format("%s%c%s%c%s", docsType, '\u0001', layoutAttr, '\u0001', docsNameAttr);
		int pktsize = (docsNameAttrEx.length() + 2) * 2;
		super.sendPageinfoJson(action, docsNameAttrEx, pktsize);
	}
	
	/**
	 * Activity
	 * @param pageNo
	 * @param userDocsName
	 * @param docsType
	 * @param docsName
	 */
	public void sendContents(int pageNo, String userDocsName, String docsType, String docsName) {
		try {
			JSONArray downloadFiles = new JSONArray();

			JSONArray downloadFile = new JSONArray();
			downloadFile.put(docsType);
			downloadFile.put(docsName);
			downloadFile.put(Integer.toString(pageNo));
			downloadFiles.put(downloadFile);
			FuncServer.getInstance().sendContentsJson(userDocsName, downloadFiles);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
}
