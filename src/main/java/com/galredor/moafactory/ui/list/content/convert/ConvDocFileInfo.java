package com.galredor.moafactory.ui.list.content.convert;

/**
 * Plain holder for one converted document entry; callers fill the public fields directly.
 */
public class ConvDocFileInfo {

	public int      active;
	public String   localPath;	    // 링크 강의자료 로컬경로(svc파일)
	public String   remotePath;	    // 원격지 파일
	public String   userDocsName;	// 링크 강의자료명
	public String   groupName;	    // 그룹명
	public String   pageName;	    // 페이지명
	public int      contentType;	// 콘텐츠유형(강의자료 콘텐츠 유형)
	public int      docType;	    // 문서유형(링크 강의자료)


}
