/*
 * Hosts one CropImageView per puzzle cell and places each one over its cell. addItemViews must
 * first create enough views, whose ids are their list indexes. relayoutTouchViews then maps each
 * cell from canvasRect coordinates into originalSize coordinates to size the view and set its
 * margins, and setBitmaps fills the views by index. clearItems empties the images, and release
 * also drops the children and nulls the list.
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.util.Logger;
import com.util.Pair;

import java.util.ArrayList;
import java.util.List;

import milero.frame.CellLayout;
import milero.frame.FrameLayouts;
import milero.hd.R;

public class PuzzleView extends FrameLayout {

	private List itemViews = new ArrayList();
	private Context context;
	
	public PuzzleView(Context context)
	{
		this(context, null);
	}
	public PuzzleView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);		
	}
	
	public PuzzleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		setBackgroundResource(R.drawable.translate_bg);
	}
	
	/**
	 * Scales the cell size per axis by originalSize over canvasRect, truncating. A 500x1000 cell
	 * on a 1000x1000 canvas with originalSize 600x600 gives 300x600.
	 */
	private Pair scaleSize(Rect frameRect, Rect canvasRect, Pair originalSize)
	{
		float scaleW = frameRect.width()*1.f/canvasRect.width();
		int scaledWidth = (int)(((Integer)originalSize.first).intValue()*(scaleW));
		float scaleH = frameRect.height()*1.f/canvasRect.height();
		int scaledHeight = (int)(((Integer)originalSize.second).intValue()*(scaleH));
		return new Pair(scaledWidth, scaledHeight);
	}
	
	/**
	 * Each margin is that side's gap between cell and canvas as a fraction of the canvas, applied
	 * to originalSize. For the cell above at left 500, the left margin is 300 and the right margin
	 * 0.
	 */
	private Rect computePadding(Rect frameRect, Rect canvasRect, Pair originalSize)
	{
		Rect padding = new Rect();
		float leftRatio = (frameRect.left - canvasRect.left)*1.f/canvasRect.width();
		padding.left = (int)(((Integer)originalSize.first).intValue()*leftRatio);
		float topRatio = (frameRect.top - canvasRect.top)*1.f/canvasRect.height();
		padding.top = (int)(((Integer)originalSize.second).intValue()*topRatio);
		float rightRatio = (canvasRect.right - frameRect.right)*1.f/canvasRect.width();
		padding.right = (int)(((Integer)originalSize.first).intValue()*rightRatio);
		float bottomRatio = (canvasRect.bottom - frameRect.bottom)*1.f/canvasRect.height();
		padding.bottom = (int)(((Integer)originalSize.second).intValue()*bottomRatio);
		return padding;
	}
	
	/**
	 * clearItems runs while the list still exists. Afterwards itemViews is null, so addItemViews,
	 * setBitmaps and relayoutTouchViews would throw.
	 */
	public void release()
	{
		clearItems();
		removeAllViews();
		itemViews.clear();
		itemViews = null;
	}
	
	/**
	 * Only grows the list; a smaller size leaves existing views in place.
	 */
	public void addItemViews(int size)
	{
		if (itemViews.size() < size)
		{
			for (int i = itemViews.size(); i<size; i++)
			{
				CropImageView imageView = new CropImageView(context);
				itemViews.add(imageView);
				imageView.setId(i);
				addView(imageView);
			}
		}
	}	
	
	/**
	 * size must not exceed the number of added item views, or get(i) throws. Each view is placed
	 * by TOP gravity plus margins computed in originalSize space.
	 */
	public void relayoutTouchViews(int size, Rect canvasRect, int variant, Pair originalSize)
	{
		Logger.debug("PuzzleView", "relayoutTouchViews start");
		CellLayout layout = FrameLayouts.createLayout(size);
		for (int i = 0; i< size; i++)
		{
			Rect cellRect = layout.computeRect(i, canvasRect, variant);
			Pair cellSize = scaleSize(cellRect, canvasRect, originalSize);
			((CropImageView)itemViews.get(i)).applySize(cellSize);
			
			Rect margin = computePadding(cellRect, canvasRect, originalSize);
			LayoutParams params = new LayoutParams(((Integer)cellSize.first).intValue(), ((Integer)cellSize.second).intValue());
			params.gravity = Gravity.TOP;
			params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
			((CropImageView)itemViews.get(i)).setLayoutParams(params);			
		}
		Logger.debug("PuzzleView", "relayoutTouchViews end");
	}
	
	/**
	 * Bitmaps and tempPaths are paired by index. tempPaths needs at least as many entries as
	 * bitmaps, and itemViews at least as many views, or get(i) throws.
	 */
	public void setBitmaps(List bitmaps, List tempPaths)
	{
		for (int i = 0; i < bitmaps.size(); i++)
		{
			Bitmap bitmap = (Bitmap)bitmaps.get(i);
			CropImageView imageView = (CropImageView)itemViews.get(i);
			if (imageView != null)
			{
				imageView.setImage((String)tempPaths.get(i), bitmap);
			}
		}
	}
	
	public CropImageView getItemView(int id)
	{
		return (CropImageView)(itemViews.get(id));
	}
	
	/**
	 * Passes a null path and bitmap to every view but keeps the views.
	 */
	public void clearItems()
	{
		for (int i = 0; i< itemViews.size(); i++)
		{
			CropImageView imageView = (CropImageView)itemViews.get(i);
			if (imageView != null)
			{
				imageView.setImage(null, null);
			}
		}
	}
}
