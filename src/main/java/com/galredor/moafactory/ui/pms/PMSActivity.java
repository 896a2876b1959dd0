/*
 * Shows a grid explaining the camera and microphone permissions, with a button that asks the
 * system for the missing permissions through PMSHandler.request. The system's answer arrives in
 * onRequestPermissionsResult under PMSHandler's request code. The activity then finishes, with
 * RESULT_OK only when every returned permission was granted and the default canceled result
 * otherwise. If nothing is missing, request asks for nothing, no result arrives and the activity
 * stays open. Tapping a grid item only logs its title.
 */
package com.galredor.moafactory.ui.pms;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galredor.moafactory.R;

public class PMSActivity extends AppCompatActivity implements View.OnClickListener {

    private PMSAdapter mPMSAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pmsactivity);
        // initControl creates the adapter that initData fills, so it has to run first, or initData
        // would call a null adapter.
        initControl();
        initData();
    }

    @Override
    public void onClick(View view) {

        // Only the request button has this activity as its click listener.
        if (view.getId() == R.id.id_btn_request) {

            PMSHandler.request(this);

        }
    }

    private void initControl() {

        final GridView gridView = findViewById(R.id.id_grid_permission);
        gridView.setDrawSelectorOnTop(true);
        gridView.setOnItemClickListener(onItemClickListener);

        mPMSAdapter = new PMSAdapter(this);
        gridView.setAdapter(mPMSAdapter);

        findViewById(R.id.id_btn_request).setOnClickListener(this);

    }

    private void initData() {

        // Each row is a permission name plus a title and a description; PMSAdapter.getView picks
        // the row's icon from the permission name.
        mPMSAdapter.appendItem(Manifest.permission.CAMERA, getString(R.string.IDS_STRING_11), getString(R.string.IDS_STRING_12));
        mPMSAdapter.appendItem(Manifest.permission.RECORD_AUDIO, getString(R.string.IDS_STRING_13), getString(R.string.IDS_STRING_14));

        // Appending does not refresh the grid by itself, so the grid is notified once, after both
        // rows are in.
        mPMSAdapter.notifyDataSetChanged();

    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // getItem indexes the list directly; appendItem never stores null, so the null check
            // only matters for a differently filled adapter.
            PMSInfo permissionInfo = mPMSAdapter.getItem(position);
            if (permissionInfo != null) {

                Log.d("MOAFACTORY_LOG", "PMSActivity::onItemClickListener() permissionInfo.mTitle=" + permissionInfo.mTitle);

            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("MOAFACTORY_LOG", "PMSActivity::onRequestPermissionsResult() grantResults.length=" + grantResults.length);

        // Results for any other request code are ignored and leave the activity open.
        if (requestCode == PMSHandler.CHECK_PERMISSION_REQUEST) {

            // An empty result array means the request was interrupted, so it counts as not granted.
            boolean allGranted = grantResults.length > 0;

            // The loop stops at the first denial: {GRANTED, DENIED} gives false at the second
            // entry, {GRANTED, GRANTED} keeps true, and {} stays false from the length check.
            for(int grantResult : grantResults) {

                if(grantResult != PackageManager.PERMISSION_GRANTED) {

                    allGranted = false;

                    break;
                }
            }

            finishEx(allGranted);
        }
    }

    /**
     * Without a setResult call the caller receives the activity's default result, RESULT_CANCELED.
     */
    private void finishEx(boolean allGranted) {

        if(allGranted) {

            setResult(RESULT_OK, new Intent());

        }
        finish();

    }
}
