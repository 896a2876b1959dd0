/*
 * Holds one teacher's identifier and name, read from a single JSON object in the teacher-list
 * response. TeacherListHandler builds one instance per array element.
 */
package com.galredor.moafactory.gate.list.teacher;

import android.util.Log;

import com.galredor.moafactory.common.GlobalUtil;

import org.json.JSONObject;

/**
 * 모아공장 교사정보
 *
 */
public class TeacherInfo {

    public String mUID;					// 교사 고유번호
    public String mName;				// 교사이름

    /**
     * 교사 정보를 파싱한다.
     *
     * @param object 교사정보객체
     *
     * @return 성공여부
     */
    public boolean SetData(JSONObject object) {
        mUID = GlobalUtil.JsonGetString(object, "identification");
        mName = GlobalUtil.JsonGetString(object, "name");

        Log.d("MOAFACTORY_LOG", "TeacherInfo::SetRoom() mUID="+ mUID);
        Log.d("MOAFACTORY_LOG", "TeacherInfo::SetRoom() mName="+ mName);

        return true;
    }
}
