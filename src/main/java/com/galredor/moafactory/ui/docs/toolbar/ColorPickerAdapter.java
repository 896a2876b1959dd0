/*
 * Supplies a grid with twelve fixed color cells and tracks one selected index, which each cell
 * compares with its own id when it draws, to show or clear a check image. The owner marks a tapped
 * cell with setItemClick, reads its color with getItemColor, or preselects a cell by color value
 * with selectColor; mSelPos of -1 means no cell is checked.
 */
package com.galredor.moafactory.ui.docs.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galredor.moafactory.R;

import java.util.ArrayList;
import java.util.List;

// 색선택 패네르에서 보여지는 template색에 대한 adapter

public class ColorPickerAdapter extends BaseAdapter {
	private Context context;
	private List<Integer> colorList = new ArrayList<Integer>();
	private int mSelPos = -1;
	int colorGridColumnWidth;

	public ColorPickerAdapter(Context c) {
		context = c;
		colorGridColumnWidth = c.getResources().getInteger(R.integer.colorGridColumnWidth);
		// The two rows of six are read row by row, so list order matches grid order. The "#" is
		// prepended for Color.parseColor, and a six-digit value such as FF8000 gets full alpha,
		// giving 0xFFFF8000.
		String[][] source = {
                {"FFFFFF", "FFFF00", "FF8000", "FF0000", "8000FF", "0000FF"},
                {"000000", "400000", "804040", "00FF00", "008000", "0080FF"}
		};
        colorList = new ArrayList<>();
		for (int j = 0; j < 2; j++) {
            for (int i = 0; i < source[j].length; i++) {
                colorList.add(Color.parseColor("#" + source[j][i]));
            }
		}
	}

	public void setGridColumnWidth(int width)
	{
		colorGridColumnWidth = width;
	}
	
	@Override
	public int getCount() {
		return colorList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell;
		if (convertView == null) {
			cell = new ColorCell(context);
			// The size is fixed only when a cell is first created, so setGridColumnWidth must run
			// before the grid asks for views; reused cells keep the size they were created with.
			cell.setLayoutParams(new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnWidth));
		} else {
			cell = convertView;
		}
		cell.setBackgroundColor(colorList.get(position));
		// The id carries the position so that ColorCell.onDraw can compare it with mSelPos; it is
		// set again each time a cell is reused.
		cell.setId(position);
		return cell;
	}

	public void setItemClick(int position)
	{
		mSelPos = position;
		notifyDataSetChanged();
	}
	
	public void selectColor(int color)
	{
		mSelPos = -1;
		for (int i = 0; i < colorList.size(); i++) {
			// Both sides unbox to int, so this compares color values; a color not in the list,
			// such as 0xFF123456, leaves mSelPos at -1.
			if (colorList.get(i) == color) {
				mSelPos = i;
				break;
			}
		}
	}
	
	public int getItemColor(int position)
	{
		return colorList.get(position).intValue();
	}
	
	class ColorCell extends ImageView {
		private Paint mPaint = new Paint(Paint.DITHER_FLAG);
		private Paint mPaintSel;
		
		public ColorCell(Context context) {
			super(context);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(0xFFC0C0C0);
			
			mPaintSel = new Paint(Paint.DITHER_FLAG);
			mPaintSel.setStyle(Paint.Style.STROKE);
			mPaintSel.setStrokeWidth(10);
			mPaintSel.setColor(0xFFFF00FF);
		}

		@Override
		protected void onDraw(Canvas canvas) {           

			super.onDraw(canvas);
			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), mPaint);
			if (this.getId() == mSelPos) {
				setImageResource(R.drawable.docs_toolbtn_check_on);
			} else {
				setImageResource(0);
			}
		}
	}
}
