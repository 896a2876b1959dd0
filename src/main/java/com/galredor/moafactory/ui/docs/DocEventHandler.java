/*
 * Holds one process-wide listener for document events. instance() creates the shared handler on
 * its first call and returns that same object afterwards. setDocEventListener overwrites whatever
 * listener was stored, so only the most recently registered listener can be reached through
 * mEventListener.
 */
package com.galredor.moafactory.ui.docs;

/*
 *
 * 액션 이벤트 핸들러
 *
 */
public class DocEventHandler {

    public interface IDocEventListener {

        abstract void onDocFragmentCreated();

        abstract void onDocSubmitServerContent();

        abstract void onDocSubmitAllServerContent();

        abstract void onDocSelectServerContent();

        abstract void onDocConvetCompleted();
    }

    public IDocEventListener mEventListener = null;

    /**
     * singleton 형태로 리스너가 사용되도록 하자!!.
     */
    private static DocEventHandler instance = null;  // self-class 접근용 변수.

    public static DocEventHandler instance() {
        if (instance == null) {  // instance 생성확인
            instance = new DocEventHandler();
        }
        return instance;
    }

    public void setDocEventListener(IDocEventListener listener) {
        mEventListener = listener;
    }
}
