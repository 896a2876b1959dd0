/*
 * Keeps a group of toolbar views where selecting one deselects all the others, and records for
 * each view the tool it last stood for. Views are matched by identity, so the same instance passed
 * to add must be passed to select and getSelectedTool.
 */
package com.galredor.moafactory.ui.docs.toolbar;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Docs 툴바버튼중에서 선택형태의 버튼들을 관리하는 클래스
 * 
 */
public class ToolBtnRadio {
	private List<ToolButton> buttons = new ArrayList<ToolButton>();

	private class ToolButton {
		private View mBtn;
		/**
		 * Zero until select(View, int) assigns a tool.
		 */
		int mTool = 0;

		public ToolButton(View btn) {
			mBtn = btn;
		}

		public View getButton() {
			return mBtn;
		}

		public void setSelected(boolean selected) {
			mBtn.setSelected(selected);
		}

		public void setTool(int tool) {
			mTool = tool;
		}

		public int getTool() {
			return mTool;
		}
	}

	public void add(View btn) {
		buttons.add(new ToolButton(btn));
	}

	/**
	 * Every registered entry is updated; a view that was never added leaves them all deselected.
	 */
	public void select(View btn) {
		ToolButton tb;
		for (int i = 0; i < buttons.size(); i++) {
			tb = buttons.get(i);
			if (tb.getButton() == btn)
				tb.setSelected(true);
			else
				tb.setSelected(false);
		}
	}
	
	/**
	 * Returns 0 both for an unregistered view and for one whose tool was never set.
	 */
	public int getSelectedTool(View btn) {
		ToolButton tb;
		for (int i = 0; i < buttons.size(); i++) {
			tb = buttons.get(i);
			if (tb.getButton() == btn)
				return tb.getTool();
		}
		
		return 0;
	}

	/**
	 * Selects like select(View) but also records the tool on every entry matching btn.
	 */
	public void select(View btn, int tool) {
		ToolButton tb;
		for (int i = 0; i < buttons.size(); i++) {
			tb = buttons.get(i);
			if (tb.getButton() == btn) {
				tb.setSelected(true);
				tb.setTool(tool);
			}
			else {
				tb.setSelected(false);
			}
		}
	}

}
