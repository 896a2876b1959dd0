/*
 * Shows the teachers for the local user's CID in a two-column grid and lets the user pick one. On
 * create, and on each refresh press, it shows a progress dialog and asks TeacherListHandler to
 * load the list for OWTMoaHandler's local CID. On either outcome it dismisses the dialog and
 * redraws the grid from the handler. Picking a row stores that teacher's UID in
 * BoardData.teacherUID and asks for confirmation; only Yes finishes with RESULT_OK.
 */
package com.galredor.moafactory.ui.list.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.gate.list.teacher.TeacherInfo;
import com.galredor.moafactory.gate.list.teacher.TeacherListHandler;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.lib.listener.IOWTListener;
import com.galredor.moafactory.ui.base.ProgressAlert;

public class TeacherListActivity extends AppCompatActivity implements View.OnClickListener {
    private long clickTime = 0;
    private TeacherAdapter teacherAdapter;
    private int noOfColumns = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list);
        // initControl must run before refresh, because refresh's callbacks notify teacherAdapter,
        // which initControl creates.
        initControl();
        applyColors();
        refresh();
    }

    @Override
    public void onStart() {
        Log.d("MOAFACTORY_LOG", "TeacherListActivity::onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("MOAFACTORY_LOG", "TeacherListActivity::onStop()");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MOAFACTORY_LOG", "TeacherListActivity::onResume()");
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("MOAFACTORY_LOG", "TeacherListActivity::onPause()");
    }

    @Override
    protected void onDestroy() {
        Log.d("MOAFACTORY_LOG", "TeacherListActivity::onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.id_btn_refresh ) {
            refresh();
        }
    }

    private void applyColors() {
        getWindow().setStatusBarColor(getColor(R.color.window));
        getWindow().setNavigationBarColor(getColor(R.color.window));
    }

    private void initControl() {
        GridView id_grid_teacher = findViewById(R.id.id_grid_teacher);
        id_grid_teacher.setDrawSelectorOnTop(true);
        id_grid_teacher.setNumColumns(noOfColumns);

        teacherAdapter = new TeacherAdapter(this);
        teacherAdapter.setListener(teacherAdapterListener);
        id_grid_teacher.setAdapter(teacherAdapter);

        findViewById(R.id.id_btn_refresh).setOnClickListener(this);
    }

    private void refresh() {
        // The dialog stays up until a getTeacherList callback dismisses it. The load is posted to
        // mHandler, so it starts after the current onCreate or onClick call returns, not inside
        // it.
        ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_6), false);
        mHandler.post(refreshList);
    }

    /**
     * Created during construction on the main thread, so posted runnables run on the main looper.
     */
    final Handler mHandler = new Handler();
    final Runnable refreshList = new Runnable() {
        @Override
        public void run() {
            getTeacherList();
        }
    };

    private void getTeacherList() {
        // The listener may be called off the main thread, so both outcomes switch back with
        // runOnUiThread before touching the dialog or the grid.
        TeacherListHandler.instance().getList(OWTMoaHandler.instance().getLocal().mCID, new IOWTListener() {
            @Override
            public void onSuccess(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressAlert.dismiss();
                        teacherAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressAlert.dismiss();
                        teacherAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void onSelectedTeacher(int position) {
        // The row is looked up again by position in the handler; if getAt returns null, nothing
        // happens.
        TeacherInfo teacherInfo = TeacherListHandler.instance().getAt(position);
        if ( teacherInfo != null ) {
            // The UID is stored before the user confirms, so choosing No still leaves it set to
            // this teacher.
            BoardData.teacherUID = teacherInfo.mUID;
            // The message is the quoted name followed by the IDS_STRING_50 text; for example, a
            // teacher named A gives 'A' and then that text.
            String message = String.format("'%s'%s", teacherInfo.mName, getString(R.string.IDS_STRING_50));
            AlertDialog alertDialog = new AlertDialog.Builder(TeacherListActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.IDS_STRING_49)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishEx(true);
                        }
                    })
                    .setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                        // No only closes the dialog, and the list stays open for another choice.
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .create();
            alertDialog.show();
        }
    }

    private void finishEx(boolean select) {
        if ( select ) {
            // The result carries an empty Intent, so the chosen teacher travels only through
            // BoardData.teacherUID.
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * This field initializer runs before onCreate, so the listener already exists when initControl
     * hands it to the adapter.
     */
    TeacherAdapter.ITeacherAdapterListener teacherAdapterListener = new TeacherAdapter.ITeacherAdapterListener() {
        @Override
        public void onSelectedItem(int position) {
            Log.d("MOAFACTORY_LOG", "TeacherListActivity::onSelectedItem() position=" + position);
            onSelectedTeacher(position);
        }
    };
}
