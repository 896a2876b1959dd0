/*
 * Builds a pen panel with a color grid, two pen-type buttons and four width buttons, and reports
 * user choices to an OnPenStyleChangedListener. Taps on the pen types send ToolBox.PEN or
 * ToolBox.MASKPEN through toolChanged, width taps send 2, 10, 15 or 20, and grid taps send the
 * tapped cell's color. setColor and selectTool let the owner update the panel from outside without
 * calling the listener. The listener must be set before the user can tap, because the handlers
 * call it without a null check.
 */
package com.galredor.moafactory.ui.docs.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.ToolBox;

public class DocsPenStyle extends LinearLayout implements View.OnClickListener {
	private Button mPenType1;
	private Button mPenType2;
	
	private ImageButton mPenLine1;
	private ImageButton mPenLine2;
	private ImageButton mPenLine3;
	private ImageButton mPenLine4;
	
	private ToolBtnRadio mActionBtnRadio_Pen;
	private ToolBtnRadio mActionBtnRadio_Line;
	
	private GridView gridViewColors;
	private ColorPickerAdapter mAdapter;
	
	private int mInitialColor;
	
	public interface OnPenStyleChangedListener {
        void colorChanged(int color);
        void widthChanged(int width);
        void toolChanged(int tool);
	}

	private OnPenStyleChangedListener mListener;

	public void setOnPenStyleChangedListener(OnPenStyleChangedListener listener) {
        this.mListener = listener;
    }
	
	/**
	 * Only the (Context, int) constructor inflates and wires the panel; a view built through this
	 * one has no grid or buttons.
	 */
	public DocsPenStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DocsPenStyle(Context context, int color) {
		super(context);
		mInitialColor = color;
		
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.docs_pen_style, null);
		
		// The findViewById calls on this below find the buttons only after the inflated tree has
		// been added here.
		addView(v);
		
		gridViewColors = v.findViewById(R.id.gridViewColors);
		mAdapter = new ColorPickerAdapter(getContext());
		mAdapter.setGridColumnWidth((int)DocsGlobal.Dp2Px(getContext(), 35.0f));
		mAdapter.selectColor(mInitialColor);
		gridViewColors.setAdapter(mAdapter);
		gridViewColors.setSelected(true);
		
		//색선택결과 리스너
		gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The check moves first, and then the listener receives the tapped color; for
            	// example, position 3 reports 0xFFFF0000.
            	mAdapter.setItemClick(position);
            	mListener.colorChanged(mAdapter.getItemColor(position));
            }
        });
		
		mPenType1 = findViewById(R.id.pentype1);
		mPenType2 = findViewById(R.id.pentype2);
		
		mPenLine1 = findViewById(R.id.penline1);
		mPenLine2 = findViewById(R.id.penline2);
		mPenLine3 = findViewById(R.id.penline3);
		mPenLine4 = findViewById(R.id.penline4);
		
		mPenType1.setOnClickListener(this);
		mPenType2.setOnClickListener(this);
		
		mPenLine1.setOnClickListener(this);
		mPenLine2.setOnClickListener(this);
		mPenLine3.setOnClickListener(this);
		mPenLine4.setOnClickListener(this);
		
        mActionBtnRadio_Pen = new ToolBtnRadio();
        mActionBtnRadio_Pen.add(mPenType1);
        mActionBtnRadio_Pen.add(mPenType2);
        // Pen type 1 and width button 1 start selected, but toolChanged and widthChanged are not
        // called for these defaults.
        mActionBtnRadio_Pen.select(mPenType1);
		
        mActionBtnRadio_Line = new ToolBtnRadio();
        mActionBtnRadio_Line.add(mPenLine1);
        mActionBtnRadio_Line.add(mPenLine2);
        mActionBtnRadio_Line.add(mPenLine3);
        mActionBtnRadio_Line.add(mPenLine4);
        
        mActionBtnRadio_Line.select(mPenLine1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pentype1) {
			mActionBtnRadio_Pen.select(mPenType1);
			mListener.toolChanged(ToolBox.PEN);
		} else if (id == R.id.pentype2) {
			mActionBtnRadio_Pen.select(mPenType2);
			mListener.toolChanged(ToolBox.MASKPEN);
		} else if (id == R.id.penline1) {
			mActionBtnRadio_Line.select(mPenLine1);
			mListener.widthChanged(2);
	    } else if (id == R.id.penline2) {
	        mActionBtnRadio_Line.select(mPenLine2);
	        mListener.widthChanged(10);
		} else if (id == R.id.penline3) {
			mActionBtnRadio_Line.select(mPenLine3);
			mListener.widthChanged(15);
		} else if (id == R.id.penline4) {
			mActionBtnRadio_Line.select(mPenLine4);
			mListener.widthChanged(20);
		}
	}

    /**
     * Changes only the adapter's selected index; a color outside the twelve clears the selection.
     */
    public void setColor(int color) {
        mAdapter.selectColor(color);
    }

    public void selectTool(int tool) {
		// Only PEN and MASKPEN change the group; any other tool leaves the current pen button
		// selected, and the listener is never called.
		switch (tool) {
			case ToolBox.PEN:
				mActionBtnRadio_Pen.select(mPenType1);
				break;
			case ToolBox.MASKPEN:
				mActionBtnRadio_Pen.select(mPenType2);
				break;
		}
    }
}
