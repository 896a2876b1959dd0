/*
 * Builds a popup list of tool items and places it next to an anchor view, choosing its arrow,
 * scroller height and animation from where the anchor sits on screen. The constructor inflates a
 * root layout by orientation through setRootViewId, and the addActionItem overloads insert views
 * into the shared track in call order. show and showCenter measure the filled layout and place the
 * inherited window. A click on a ToolItem reports its position and action id to the item listener;
 * a non-sticky click sets mDidAction before dismissing, so onDismiss forwards only dismissals that
 * came from elsewhere.
 */
package com.galredor.moafactory.ui.docs.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galredor.moafactory.R;

import java.util.ArrayList;
import java.util.List;

public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {
	/**
	 * Orientation picks the root and item layouts; VERTICAL2 gets its own root layout but is
	 * otherwise handled as VERTICAL.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int VERTICAL2 = 2;

	/**
	 * Read by setAnimationStyle; the two VERTICAL styles also make show place the popup beside the
	 * anchor instead of above or below it.
	 */
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;
	public static final int ANIM_GROW_FROM_VERTICAL_RIGHT = 6;
	public static final int ANIM_GROW_FROM_VERTICAL_LEFT = 7;

	private View mRootView;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private ImageView mArrowRight;
	private ImageView mArrowLeft;
	private LayoutInflater mInflater;
	private ViewGroup mTrack;
	private ScrollView mScroller;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	/**
	 * Kept in the same order as mChildPos, so a click's position indexes straight into this list.
	 */
	private List<ToolItem> actionItems = new ArrayList<ToolItem>();

	private Context mContext;
	/**
	 * Next child index in mTrack; every inserted view advances it, separators and raw views
	 * included.
	 */
	private int mInsertPos;
	private int mAnimStyle;
	private int mOrientation;
	/**
	 * Reset on each show and set only by a non-sticky item click, so onDismiss can tell the two
	 * kinds of dismissal apart.
	 */
	private boolean mDidAction;

	/**
	 * Counts only ToolItems and becomes the position given to the click listener.
	 */
	private int mChildPos;
	private Object mTagObject = null;

    /**
     * Constructor.
     *
     * @param context Context
     */
    public QuickAction(Context context) {
    	this(context, VERTICAL);
    }    	

	/**
	 * Constructor.
	 *
	 * @param context Context
	 */
	public QuickAction(Context context, int orientation) {
		super(context);

		mContext = context;
		mOrientation = orientation;
	    // Stored as VERTICAL so addActionItem inflates the vertical item layout, while the root
	    // still comes from the vertical2 layout below.
	    if (orientation == VERTICAL2 )
	        mOrientation = VERTICAL;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (orientation == HORIZONTAL) {
			setRootViewId(R.layout.docs_toolpopup_horizontal);
		}
        else if (orientation == VERTICAL2)
            setRootViewId(R.layout.docs_toolpopup_vertical2);
        else {
			setRootViewId(R.layout.docs_toolpopup_vertical);
		}

		mAnimStyle = ANIM_AUTO;
		mChildPos = 0;
	}

	/**
	 * Get action item at an index
	 *
	 * @param index Index of item (position from callback)
	 *
	 * @return Action Item at the position
	 */
	public ToolItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public Object getTag() {
		return mTagObject;
	}

	public void setTag(Object obj) {
		mTagObject = obj;
	}

	/**
	 * Set root view.
	 *
	 * @param id Layout resource id
	 */
	public void setRootViewId(int id) {
		// The layout root must be a ViewGroup holding the tracks, scroller and four arrow ids.
		// mInsertPos and mChildPos are not reset here, and items already added stay in the
		// replaced view.
		mRootView = (ViewGroup) mInflater.inflate(id, null);
		mTrack = mRootView.findViewById(R.id.tracks);
		mArrowDown = mRootView.findViewById(R.id.arrow_down);
		mArrowUp = mRootView.findViewById(R.id.arrow_up);
		mArrowRight = mRootView.findViewById(R.id.arrow_right);
		mArrowLeft = mRootView.findViewById(R.id.arrow_left);
		mScroller = mRootView.findViewById(R.id.scroller);

		mRootView.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);
	}

	/**
	 * Set animation style
	 *
	 * @param animStyle animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int animStyle) {
		mAnimStyle = animStyle;
	}

	/**
	 * Set listener for action item clicked.
	 *
	 * @param listener Listener
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Raw views share mInsertPos with ToolItems but add nothing to actionItems or mChildPos, so
	 * reported positions stay counted over ToolItems alone.
	 */
	public void addActionItem(int resId) {
		View v = mInflater.inflate(resId, null);
		mTrack.addView(v, mInsertPos);
		mInsertPos++;
	}

	public void addActionItem(View v) {
		mTrack.addView(v, mInsertPos);
		mInsertPos++;
	}

	/**
	 * Add action item
	 *
	 * @param action {@link ToolItem}
	 */
	public void addActionItem(ToolItem action) {
		actionItems.add(action);

		// Copied into finals so the click listener keeps this item's position and id after the
		// counters move on.
		final int position = mChildPos;
		final int actionId = action.getActionId();
		String title = action.getTitle();
		Drawable icon = action.getIcon();
		final int res = action.getResource();

		View container;
		if (mOrientation == HORIZONTAL)
			container = mInflater.inflate(R.layout.docs_toolitem_horizontal, null);
		else
			container = mInflater.inflate(R.layout.docs_toolitem_vertical, null);

		ImageView img = container.findViewById(R.id.iv_icon);
		TextView text = container.findViewById(R.id.tv_title);

		// 36dp in pixels for a square icon; at density 2.0 that is 72 px.
		int dwidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, mContext.getResources().getDisplayMetrics());
		img.getLayoutParams().width = dwidth;
		img.getLayoutParams().height = dwidth;

		text.setTextColor(Color.parseColor("#ff666666"));

		// A resource id above zero wins over the drawable, and with neither the icon is hidden.
		if (res > 0) {
			img.setBackgroundResource(res);
		}else if (icon != null) {
			img.setImageDrawable(icon);
		}else {
			img.setVisibility(View.GONE);
		}
		
		if (title != null)
			text.setText(title);
		else
			text.setVisibility(View.GONE);

		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, position, actionId);
				}

				// The sticky flag is read at click time from actionItems, so a sticky item leaves
				// the popup open and mDidAction unchanged.
				if (!getActionItem(position).isSticky())  {
					mDidAction = true;
					
					dismiss();
				}
			}
		});

		container.setFocusable(true);
		container.setClickable(true);

		// Only in horizontal mode, and only before the second and later items, so separators fall
		// between items, never before the first.
		if (mOrientation == HORIZONTAL && mChildPos != 0) {
			View separator = mInflater.inflate(R.layout.docs_toolitem_horiz_separator, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

			separator.setLayoutParams(params);
			separator.setPadding(5, 0, 5, 0);

			mTrack.addView(separator, mInsertPos);

			mInsertPos++;
		}

		mTrack.addView(container, mInsertPos);

		mChildPos++;
		mInsertPos++;
	}

	/**
	 * index is a raw child index of mTrack, counting separators and raw views; with only three
	 * horizontal ToolItems, the third is child 4.
	 */
	public void enableActionItem(int index, boolean enabled) {
	    View container = mTrack.getChildAt(index);
	    ImageView img = container.findViewById(R.id.iv_icon);
	    TextView text = container.findViewById(R.id.tv_title);

	    img.setEnabled(enabled);
	    text.setEnabled(enabled);
	    container.setEnabled(enabled);
	}

    /**
     * Places the popup horizontally centred on the anchor's centre and kept on screen, with no
     * arrow and a fixed pop-down animation choice.
     */
    public void showCenter(View anchor) {
        preShow();

        int xPos, yPos, arrowPos;

        // As in show(), a dismissal counts as a plain one unless a non-sticky item is clicked.
        mDidAction = false;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
            + anchor.getWidth(), location[1] + anchor.getHeight());

        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = mScroller.getMeasuredHeight();
        int rootWidth = mScroller.getMeasuredWidth();

        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // E.g. screen 1080, anchor centre 1000, width 300: xPos 850 would end at 1150, so it moves
        // left by 70 to 780; a negative result is clamped to 0.
        xPos = (anchorRect.centerX() - rootWidth / 2);
        if (xPos + rootWidth > screenWidth) {
            xPos -= (xPos + rootWidth - screenWidth);
        }
        if (xPos < 0) {
            xPos = 0;
        }
        // The popup's top lines up with the anchor's top, so it covers the anchor rather than
        // sitting below it.
        yPos = anchorRect.top;
        arrowPos = anchorRect.centerX();
        
        // GONE, unlike showArrow's INVISIBLE, so the arrows take no space in this layout.
        hideArrow();
        
        setAnimationStyle(screenWidth, anchorRect.centerX(), false);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 *
	 */
	public void show (View anchor) {
		preShow();

		int xPos, yPos, arrowPos;

		mDidAction = false;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		// the anchor rect is treated as having zero width, so its left edge is the reference point
		Rect anchorRect = new Rect(location[0], location[1], location[0], location[1] + anchor.getHeight());

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Height comes from the whole root, arrows included, while the width is then replaced by
		// the scroller's width.
		int rootHeight = mRootView.getMeasuredHeight();
		int rootWidth = mRootView.getMeasuredWidth();

        int scrollHeight = mScroller.getMeasuredHeight();
        rootWidth = mScroller.getMeasuredWidth();

		Point size = new Point();
		mWindowManager.getDefaultDisplay().getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;

		// automatically get X coord of popup (top left)

		if (mAnimStyle == ANIM_GROW_FROM_VERTICAL_RIGHT)
		{
			// Popup sits left of the anchor with room for the right arrow and is centred on the
			// anchor vertically; anchor top 400, height 100, rootHeight 200 gives yPos 350.
			xPos = anchorRect.left - rootWidth - mArrowRight.getMeasuredWidth();
			yPos = anchorRect.centerY() - rootHeight / 2;

			showArrow(R.id.arrow_right, 0);

			setAnimationStyle(screenWidth, 0, false);

			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		} else
		if (mAnimStyle == ANIM_GROW_FROM_VERTICAL_LEFT)
		{
			// Because anchorRect has zero width, right equals left, so the popup starts one arrow
			// width right of the anchor's left edge.
			xPos = anchorRect.right + mArrowLeft.getMeasuredWidth();
			yPos = anchorRect.centerY() - rootHeight / 2;

			showArrow(R.id.arrow_left, 0);

			setAnimationStyle(screenWidth, 0, false);

			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		}
		else
		{
			// centerX equals the anchor's left edge here, so the popup is centred on that edge and
			// then kept inside the screen width.
			xPos = (anchorRect.centerX() - rootWidth / 2);
	        if (xPos + rootWidth > screenWidth) {
	            xPos -= (xPos + rootWidth - screenWidth);
	        }
			if (xPos < 0) {
				xPos = 0;
            }

			// automatically get Y coord of popup (top left)
			if (anchorRect.top > screenHeight - anchorRect.bottom) {
				if (scrollHeight > anchorRect.top)
				{
					// When the scroller is taller than the room above, the popup is pinned 13 px
					// from the top and the scroller height is cut to the anchor's top minus its
					// height.
					yPos = 13;

					ViewGroup.LayoutParams lp = mScroller.getLayoutParams();
					lp.height = anchorRect.top - anchor.getHeight();
				}
				else
					yPos = anchorRect.top - scrollHeight;
			} else {
				yPos = anchorRect.bottom;
				int dy = screenHeight - yPos;

				// Too little room below for the whole root: the popup switches to the left-side
				// placement, and since mAnimStyle keeps the new value, later show calls take that
				// branch from the start.
				if (dy < rootHeight )
				{
					mAnimStyle = ANIM_GROW_FROM_VERTICAL_RIGHT;

					xPos = anchorRect.left - rootWidth - mArrowRight.getMeasuredWidth();
					yPos = anchorRect.centerY() - rootHeight / 2;

					showArrow(R.id.arrow_right, 0);

					setAnimationStyle(screenWidth, 0, false);

					mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

					return;
				}
				else
				if (scrollHeight > screenHeight - anchorRect.bottom)
				{
					// Caps the scroller to the room below so the popup ends at the screen bottom.
					ViewGroup.LayoutParams lp = mScroller.getLayoutParams();
					lp.height = screenHeight - anchorRect.bottom;
				}
			}

			// Arrow position relative to the popup's left edge, since showArrow sets it as a
			// margin inside the popup.
			arrowPos = anchorRect.centerX() - xPos;

			// The same room test as above: a popup opened upward points down at the anchor,
			// otherwise up.
			showArrow(((anchorRect.top > screenHeight - anchorRect.bottom) ? R.id.arrow_down : R.id.arrow_up), arrowPos);

			setAnimationStyle(screenWidth, anchorRect.centerX(), (anchorRect.top > screenHeight - anchorRect.bottom));

			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		}
	}

	/**
	 * Set animation style
	 *
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
	 * and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		// Shifted by half the arrow width; only ANIM_AUTO reads it.
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth()/2;

		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_GROW_FROM_VERTICAL_RIGHT:
		    mWindow.setAnimationStyle(R.style.Animations_PopRightMenu_Center);
		    break;

		case ANIM_GROW_FROM_VERTICAL_LEFT:
            mWindow.setAnimationStyle(R.style.Animations_PopLeftMenu_Center);
            break;

		case ANIM_REFLECT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
			break;

		case ANIM_AUTO:
			// Splits the screen into quarters: with width 1080, up to 270 grows from the left, 271
			// to 809 from the centre, 810 and beyond from the right.
			if (arrowPos <= screenWidth/4) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth/4 && arrowPos < 3 * (screenWidth/4)) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			} else {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}

			break;
		}
	}

	/**
	 * Show arrow
	 *
	 * @param whichArrow arrow type resource id
	 * @param requestedX distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		View showArrow;

		// The unused arrows become INVISIBLE, so they keep their layout space.
		if (whichArrow == R.id.arrow_up)
		{
			showArrow = mArrowUp;
			mArrowDown.setVisibility(View.INVISIBLE);
			mArrowRight.setVisibility(View.INVISIBLE);
			mArrowLeft.setVisibility(View.INVISIBLE);
		}
		else
		if (whichArrow == R.id.arrow_down)
		{
			showArrow = mArrowDown;
			mArrowUp.setVisibility(View.INVISIBLE);
			mArrowRight.setVisibility(View.INVISIBLE);
			mArrowLeft.setVisibility(View.INVISIBLE);
		}else
		if (whichArrow == R.id.arrow_right)
		{
		    showArrow = mArrowRight;
            mArrowUp.setVisibility(View.INVISIBLE);
            mArrowDown.setVisibility(View.INVISIBLE);
		    mArrowLeft.setVisibility(View.INVISIBLE);
		}else
		if (whichArrow == R.id.arrow_left)
		{
            showArrow = mArrowLeft;
            mArrowUp.setVisibility(View.INVISIBLE);
            mArrowDown.setVisibility(View.INVISIBLE);
		    mArrowRight.setVisibility(View.INVISIBLE);
		}else
			return;

		showArrow.setVisibility(View.VISIBLE);

	    // Side arrows keep whatever margin their layout gives them.
	    if (whichArrow == R.id.arrow_right || whichArrow == R.id.arrow_left) {
		    return;
		}else{
    		// Centres the arrow on requestedX; requestedX 120 with a 40 px arrow gives a left
    		// margin of 100.
    		final int arrowWidth = showArrow.getMeasuredWidth();

    		((ViewGroup.MarginLayoutParams) showArrow.getLayoutParams()).leftMargin = requestedX - arrowWidth / 2;
        }

	}
	
	private void hideArrow() {
		mArrowUp.setVisibility(View.GONE);
		mArrowDown.setVisibility(View.GONE);
		mArrowRight.setVisibility(View.GONE);
		mArrowLeft.setVisibility(View.GONE);
	}	

	/**
	 * Set listener for window dismissed. This listener will only be fired if the quicakction dialog is dismissed
	 * by clicking outside the dialog or clicking on sticky item.
	 */
	public void setOnDismissListener(QuickAction.OnDismissListener listener) {
		// this is passed as a PopupWindow.OnDismissListener, so the call goes to another overload
		// and the window's dismissals reach onDismiss below.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		// A non-sticky item click already led to this dismissal, so only other dismissals reach
		// the listener.
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 *
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * Listener for window dismiss
	 *
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
