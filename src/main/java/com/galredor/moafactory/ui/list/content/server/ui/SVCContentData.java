/*
 * Keeps the current server folder for each of three content modes: common, note and previous
 * content. The shared instance, built on the first instance() call, takes its defaults from the
 * local user record in OWTMoaHandler and from BoardData.teacherUID. Both must be set before that
 * first call, and later changes to them are not picked up. setLastFolder then replaces the folder
 * of one mode.
 */
package com.galredor.moafactory.ui.list.content.server.ui;

import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.gate.moa.OWTMoaLocal;

public class SVCContentData {

  private static SVCContentData instance = null;

  public String mCommonFolder;
  public String mNoteFolder;
  public String mLstContentFolder;


  public static SVCContentData instance() {
      if( instance == null ) {
          instance = new SVCContentData();
      }

      return instance;
  }

  public SVCContentData() {
      mCommonFolder = String.format("/docfiles/contents/%s", OWTMoaHandler.instance().getLocal().mUID);
      // Owners get a note folder keyed by their own UID; any other user type gets one under the
      // teacher's UID, named from grade ID, class ID, name, own UID and the teacher UID.
      if( OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER ) {
          mNoteFolder = String.format("/docfiles/_note_/%s", OWTMoaHandler.instance().getLocal().mUID);
      } else {
          mNoteFolder = String.format("/docfiles/_note_/%s/[%d학년 %d반]%s(%s)_%s", BoardData.teacherUID,
                                                                                                   OWTMoaHandler.instance().getLocal().mGradeID,
                                                                                                   OWTMoaHandler.instance().getLocal().mClassID,
                                                                                                   OWTMoaHandler.instance().getLocal().mName,
                                                                                                   OWTMoaHandler.instance().getLocal().mUID,
                                                                                                   BoardData.teacherUID
                                                                                                   );
      }
      mLstContentFolder = String.format("/docfiles/_previous_/%s", BoardData.teacherUID);
  }

  public void setLastFolder(final int nContentMode, final String lastServerFolder) {
      if( nContentMode == BoardData.SERVER_CONTENT_COMMON ) {
          mCommonFolder = lastServerFolder;
      } else if ( nContentMode == BoardData.SERVER_CONTENT_NOTE ) {
          mNoteFolder = lastServerFolder;
      } else {
          // Any mode other than common or note, not only the previous-content mode, updates
          // mLstContentFolder.
          mLstContentFolder = lastServerFolder;
      }
  }
}
