/*
 * Adapts the teacher list held by the TeacherListHandler singleton to grid rows, each with a title
 * and a select button. The adapter keeps no copy of the list: it reads the count and items from
 * the handler on every call, so the owner must call notifyDataSetChanged after the handler's list
 * changes. Button presses are throttled and passed to the registered ITeacherAdapterListener as a
 * row position.
 */
package com.galredor.moafactory.ui.list.teacher;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.gate.list.teacher.TeacherInfo;
import com.galredor.moafactory.gate.list.teacher.TeacherListHandler;

public class TeacherAdapter extends BaseAdapter {
    /**
     * Shared by every row's button, so a press on any row blocks presses on all rows until
     * Config.MIN_CLICK_INTERVAL of elapsedRealtime has passed.
     */
    private Long mLastClickTime = 0L;
    private Context mContext;
    private ITeacherAdapterListener mListener;


    public TeacherAdapter(Context context) {
        this.mContext = context;
    }

    public interface ITeacherAdapterListener
    {
        void onSelectedItem(int position);
    }

    public void setListener(ITeacherAdapterListener listener)
    {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return TeacherListHandler.instance().getCount();
    }

    @Override
    public TeacherInfo getItem(int position) {
        return TeacherListHandler.instance().getAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.teacher_item,viewGroup,false);
        }

        TextView id_text_title = convertView.findViewById(R.id.id_text_title);
        Button id_button_select = convertView.findViewById(R.id.id_button_select);

        // The click handler reads the position back from this tag, and a fresh listener is set on
        // every bind, so a recycled view always reports the row it currently shows.
        id_button_select.setTag(position);
        id_button_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stamp is updated only when a press gets through, so repeats inside the
                // interval are dropped rather than extending the wait.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) > Config.MIN_CLICK_INTERVAL) {
                    int position = Integer.parseInt(view.getTag().toString());
                    Log.d("MOAFACTORY_LOG", "TeacherAdapter::onClick() position=" + position);
                    if ( mListener != null ) {
                        mListener.onSelectedItem(position);
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                }
            }
        });

        TeacherInfo teacherInfo = getItem(position);
        // When getItem returns null, the title is cleared so a recycled view does not keep an
        // earlier row's text. Otherwise the title reads as name(UID); for example, name A with UID
        // 7 shows A(7).
        if ( teacherInfo != null ) {
            id_text_title.setText( String.format("%s(%s)", teacherInfo.mName, teacherInfo.mUID) );
        }
        else {
            id_text_title.setText("");
        }

        return convertView;
    }
}
