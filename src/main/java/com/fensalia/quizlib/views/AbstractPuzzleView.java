/*
 * Abstract base for custom puzzle views that keeps the current level and two display flags for
 * subclasses to read, and leaves setup and reset to initialize and clear. Changing the
 * clear-surface flag triggers a redraw through invalidate, while the fixed-size flag only stores
 * the value.
 */
package com.fensalia.quizlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fensalia.quizlib.data.Level;

public abstract class AbstractPuzzleView extends View {

	public boolean tipOn = false;
	protected Level currentLevel;
	protected boolean isClearImageSurface;
	protected boolean isFixViewSize;

	public AbstractPuzzleView(Context context) {
		super(context);
	}

	public AbstractPuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractPuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void initialize();

	public abstract void clear();

	public void setLevel(Level level) {
		currentLevel = level;
	}

	public void setClearImageSurface(boolean isClearImageSurface) {
		this.isClearImageSurface = isClearImageSurface;
		invalidate();
	}

	public void setIsFixViewSize(boolean isFixViewSize) {
		this.isFixViewSize = isFixViewSize;
	}
}
