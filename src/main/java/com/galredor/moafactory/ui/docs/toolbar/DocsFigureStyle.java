/*
 * Builds a panel for choosing a figure shape, a line width and a color, and reports each user
 * choice to an OnFigureStyleChangedListener. The (Context, int) constructor inflates the layout,
 * attaches a ColorPickerAdapter preselected with the given color, and puts the sixteen shape
 * buttons and four width buttons into two ToolBtnRadio groups. onClick then maps the tapped
 * button's id to a ToolBox constant or to a width of 2, 10, 15 or 20, while color taps go through
 * the grid's item listener. setOnFigureStyleChangedListener must be called before the user can
 * tap, because every handler calls mListener without a null check.
 */
package com.galredor.moafactory.ui.docs.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.ToolBox;

public class DocsFigureStyle extends LinearLayout implements View.OnClickListener{
	private LinearLayout mLinearFigure1 = null;
	private LinearLayout mLinearFigure2 = null;
	private LinearLayout mLinearFigure3 = null;
	
	private ImageButton mBtnMark;
	private ImageButton mBtnLine;
	private ImageButton mBtnRect;
	private ImageButton mBtnFillRect;
	private ImageButton mBtnEllipse;
	private ImageButton mBtnFillEllipse;
	private ImageButton mBtnDotLine;
	private ImageButton mBtnXYCoordinate;
	private ImageButton mBtnTriangle;
	private ImageButton mBtnFillTriangle;
	private ImageButton mBtnRightTriangle;
	private ImageButton mBtnFillRightTriangle;
	private ImageButton mBtnPentagon;
	private ImageButton mBtnFillPentagon;
	private ImageButton mBtnHexagon;
	private ImageButton mBtnFillHexagon;
	
	/**
	 * Groups the sixteen shape buttons; select is called on it for the tapped button in onClick
	 * and for mBtnLine during construction.
	 */
	private ToolBtnRadio mActionBtnRadio_figure;
	
	private ImageButton mFigureLine1;
	private ImageButton mFigureLine2;
	private ImageButton mFigureLine3;
	private ImageButton mFigureLine4;
	private ToolBtnRadio mActionBtnRadio_line;
	private GridView gridViewColors;
	private ColorPickerAdapter mAdapter;
	
	/**
	 * Color passed to the constructor, used only to preselect the matching grid cell.
	 */
	private int mInitialColor;
	/**
	 * Called only from user taps: colorChanged gets the tapped cell's ARGB value, figureChanged a
	 * ToolBox shape constant, and widthChanged 2, 10, 15 or 20.
	 */
	public interface OnFigureStyleChangedListener {
        void colorChanged(int color);
        void figureChanged(int type);
        void widthChanged(int width);
	}

	private OnFigureStyleChangedListener mListener;

	public void setOnFigureStyleChangedListener(OnFigureStyleChangedListener listener) {
        this.mListener = listener;
    }
	
	/**
	 * This constructor only sets up the LinearLayout and assigns none of the fields, so the picker
	 * content exists only when the view is built with the (Context, int) constructor.
	 */
	public DocsFigureStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DocsFigureStyle(Context context,int color) {
		super(context);
		mInitialColor = color;
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated tree becomes a child of this layout through addView, and the later
		// findViewById calls made on this find the buttons only because addView has already run.
		View v = li.inflate(R.layout.docs_figure_style, null);
		addView(v);
		
		gridViewColors = v.findViewById(R.id.gridViewColors_figure);
		mAdapter = new ColorPickerAdapter(getContext());
		// Replaces the width read from resources before setAdapter, so every cell the grid creates
		// takes the value from DocsGlobal.Dp2Px for 35.0f.
		mAdapter.setGridColumnWidth((int)DocsGlobal.Dp2Px(getContext(), 35.0f));
		// Only the index is set here; the check appears when the grid draws its cells, and a color
		// outside the twelve leaves no cell checked.
		mAdapter.selectColor(mInitialColor);
		gridViewColors.setAdapter(mAdapter);
		gridViewColors.setSelected(true);
		//색선택결과 리스너
		gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The check moves and the grid is refreshed before the listener hears the color;
            	// for example, position 2 reports 0xFFFF8000.
            	mAdapter.setItemClick(position);
            	mListener.colorChanged(mAdapter.getItemColor(position));
            }
        });
		
		mBtnMark = findViewById(R.id.figure_mark);
		mBtnLine = findViewById(R.id.figure_line);
		mBtnRect = findViewById(R.id.figure_rect);
		mBtnFillRect = findViewById(R.id.figure_fillrect);
		mBtnEllipse = findViewById(R.id.figure_ellipse);
		mBtnFillEllipse = findViewById(R.id.figure_fillellipse);
		mBtnDotLine = findViewById(R.id.figure_dotline);
		mBtnXYCoordinate = findViewById(R.id.figure_xycoordinate);
		mBtnTriangle = findViewById(R.id.figure_triangle);
		mBtnFillTriangle = findViewById(R.id.figure_filltriangle);
		mBtnRightTriangle = findViewById(R.id.figure_righttriangle);
		mBtnFillRightTriangle = findViewById(R.id.figure_fillrighttriangle);
		mBtnPentagon = findViewById(R.id.figure_pentagon);
		mBtnFillPentagon = findViewById(R.id.figure_fillpentagon);
		mBtnHexagon = findViewById(R.id.figure_hexagon);
		mBtnFillHexagon = findViewById(R.id.figure_fillhexagon);

		// All twenty buttons share this view's onClick, which tells them apart by resource id.
		mBtnMark.setOnClickListener(this);
		mBtnLine.setOnClickListener(this);
	    mBtnRect.setOnClickListener(this);
	    mBtnFillRect.setOnClickListener(this);
	    mBtnEllipse.setOnClickListener(this);
	    mBtnFillEllipse.setOnClickListener(this);
		mBtnDotLine.setOnClickListener(this);
		mBtnXYCoordinate.setOnClickListener(this);
		mBtnTriangle.setOnClickListener(this);
		mBtnFillTriangle.setOnClickListener(this);
		mBtnRightTriangle.setOnClickListener(this);
		mBtnFillRightTriangle.setOnClickListener(this);
		mBtnPentagon.setOnClickListener(this);
		mBtnFillPentagon.setOnClickListener(this);
		mBtnHexagon.setOnClickListener(this);
		mBtnFillHexagon.setOnClickListener(this);

        mActionBtnRadio_figure = new ToolBtnRadio();
        mActionBtnRadio_figure.add(mBtnMark);
        mActionBtnRadio_figure.add(mBtnLine);
        mActionBtnRadio_figure.add(mBtnRect);
        mActionBtnRadio_figure.add(mBtnFillRect);
        mActionBtnRadio_figure.add(mBtnEllipse);
        mActionBtnRadio_figure.add(mBtnFillEllipse);
        mActionBtnRadio_figure.add(mBtnDotLine);
        mActionBtnRadio_figure.add(mBtnXYCoordinate);
        mActionBtnRadio_figure.add(mBtnTriangle);
        mActionBtnRadio_figure.add(mBtnFillTriangle);
        mActionBtnRadio_figure.add(mBtnRightTriangle);
        mActionBtnRadio_figure.add(mBtnFillRightTriangle);
        mActionBtnRadio_figure.add(mBtnPentagon);
        mActionBtnRadio_figure.add(mBtnFillPentagon);
        mActionBtnRadio_figure.add(mBtnHexagon);
        mActionBtnRadio_figure.add(mBtnFillHexagon);
        
        // These starting selections change only the buttons; the listener is not called, so the
        // caller's own starting figure and width are left as they are.
        mActionBtnRadio_figure.select(mBtnLine);
        
		mLinearFigure1 = findViewById(R.id.figure1);
		mLinearFigure2 = findViewById(R.id.figure2);
		mLinearFigure3 = findViewById(R.id.figure3);

		mFigureLine1 = findViewById(R.id.figureline1);
		mFigureLine2 = findViewById(R.id.figureline2);
		mFigureLine3 = findViewById(R.id.figureline3);
		mFigureLine4 = findViewById(R.id.figureline4);
		
		mFigureLine1.setOnClickListener(this);
		mFigureLine2.setOnClickListener(this);
		mFigureLine3.setOnClickListener(this);
		mFigureLine4.setOnClickListener(this);
		
        mActionBtnRadio_line = new ToolBtnRadio();
        mActionBtnRadio_line.add(mFigureLine1);
        mActionBtnRadio_line.add(mFigureLine2);
        mActionBtnRadio_line.add(mFigureLine3);
        mActionBtnRadio_line.add(mFigureLine4);
		mActionBtnRadio_line.select(mFigureLine1);
	}
	
	@Override
	public void onClick(View v) {
		// Each branch first updates the group that holds the tapped button, then reports the
		// matching value; an id that matches no branch does nothing.
		int id = v.getId();
		if (id == R.id.figure_mark) {
			mActionBtnRadio_figure.select(mBtnMark);
			mListener.figureChanged(ToolBox.MARK);
		} else if (id == R.id.figure_line) {
			mActionBtnRadio_figure.select(mBtnLine);
			mListener.figureChanged(ToolBox.LINE);
		} else if (id == R.id.figure_rect) {
			mActionBtnRadio_figure.select(mBtnRect);
			mListener.figureChanged(ToolBox.RECT);
		} else if (id == R.id.figure_fillrect) {
			mActionBtnRadio_figure.select(mBtnFillRect);
			mListener.figureChanged(ToolBox.FILLRECT);
		} else if (id == R.id.figure_ellipse) {
			mActionBtnRadio_figure.select(mBtnEllipse);
			mListener.figureChanged(ToolBox.ELLIPSE);
		} else if (id == R.id.figure_fillellipse) {
			mActionBtnRadio_figure.select(mBtnFillEllipse);
			mListener.figureChanged(ToolBox.FILLELLIPSE);
		} else if (id == R.id.figure_dotline) {
			mActionBtnRadio_figure.select(mBtnDotLine);
			mListener.figureChanged(ToolBox.DOTLINE);
		} else if (id == R.id.figure_xycoordinate) {
			mActionBtnRadio_figure.select(mBtnXYCoordinate);
			mListener.figureChanged(ToolBox.XYCOORDINATE);
		} else if (id == R.id.figure_triangle) {
			mActionBtnRadio_figure.select(mBtnTriangle);
			mListener.figureChanged(ToolBox.TRIANGLE);
		} else if (id == R.id.figure_filltriangle) {
			mActionBtnRadio_figure.select(mBtnFillTriangle);
			mListener.figureChanged(ToolBox.FILLTRIANGLE);
		} else if (id == R.id.figure_righttriangle) {
			mActionBtnRadio_figure.select(mBtnRightTriangle);
			mListener.figureChanged(ToolBox.RIGHTTRIANGLE);
		} else if (id == R.id.figure_fillrighttriangle) {
			mActionBtnRadio_figure.select(mBtnFillRightTriangle);
			mListener.figureChanged(ToolBox.FILLRIGHTTRIANGLE);
		} else if (id == R.id.figure_pentagon) {
			mActionBtnRadio_figure.select(mBtnPentagon);
			mListener.figureChanged(ToolBox.PENTAGON);
		} else if (id == R.id.figure_fillpentagon) {
			mActionBtnRadio_figure.select(mBtnFillPentagon);
			mListener.figureChanged(ToolBox.FILLPENTAGON);
		} else if (id == R.id.figure_hexagon) {
			mActionBtnRadio_figure.select(mBtnHexagon);
			mListener.figureChanged(ToolBox.HEXAGON);
		} else if (id == R.id.figure_fillhexagon) {
			mActionBtnRadio_figure.select(mBtnFillHexagon);
			mListener.figureChanged(ToolBox.FILLHEXAGON);
		} else if (id == R.id.figureline1) {
			mActionBtnRadio_line.select(mFigureLine1);
			mListener.widthChanged(2);
		} else if (id == R.id.figureline2) {
			mActionBtnRadio_line.select(mFigureLine2);
			mListener.widthChanged(10);
		} else if (id == R.id.figureline3) {
			mActionBtnRadio_line.select(mFigureLine3);
			mListener.widthChanged(15);
		} else if (id == R.id.figureline4) {
			mActionBtnRadio_line.select(mFigureLine4);
			mListener.widthChanged(20);
		}
	}
}
