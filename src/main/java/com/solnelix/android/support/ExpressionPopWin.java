/*
 * Popup that shows 60 expression icons as two swipeable pages of 30 and reports the tapped icon to
 * a listener. Only the Activity constructor builds the content: init collects the listener,
 * packageImageIDs fills the views list with one GridView per page, and the pager adapter serves
 * those views. A tap maps the page tag and cell index back to an overall index into
 * ExpressionData, calls the listener with the id and tag, and closes the popup.
 */
package com.solnelix.android.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.quariro.mooding.R;
import com.solnelix.android.ui.ExpressionData;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpressionPopWin extends PopupWindow {

	private static final String TAG ="ExpressionPopWin";
	
	/**
	 * Receives the image resource id and the matching tag string of the chosen icon.
	 */
	public interface onSelectListener{
	    public void onSelect(int id,String imageTag);
	}
	private onSelectListener selectListener;
    final ArrayList<GridView> views = new ArrayList<GridView>();
    /**
     * Each page view is its own key object, so isViewFromObject can compare identity; pages are
     * added to and removed from the container as the pager asks.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter(){

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };
    
    public ExpressionPopWin(Activity activity){
    	super(activity);
    	init(activity);
    }
    
    /**
     * This constructor and the next two skip init, leaving the popup without content or listener.
     */
    public ExpressionPopWin(Context context){
    	super(context);
    }
    
    public ExpressionPopWin(Context context, AttributeSet attrs){
    	super(context, attrs);
    }
    
    public ExpressionPopWin(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    }
    
    public void setSelectListener(onSelectListener selectListener){
    	this.selectListener = selectListener;
    }
    
    private void init(Context context){
    	// An activity that implements the listener is picked up automatically; setSelectListener
    	// can replace it later.
    	if(context instanceof onSelectListener){
    		selectListener = (onSelectListener)context;
    	}
    	LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        packageImageIDs(context);
        
        ViewPager page = new ViewPager(context);
        page.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        page.setAdapter(mPagerAdapter);
        container.addView(page);
        
        setContentView(container);
        // The height is a fixed 300 pixels, while the width fills the parent.
        setHeight(300);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
    
    private void packageImageIDs(Context context){
    	ArrayList<HashMap<String, Integer>> imageItems = new ArrayList<HashMap<String, Integer>>();
        imageItems.clear();
        // Requires ExpressionData.imageIds to hold at least 60 entries.
        for(int i=0;i<60;i++){
        	 HashMap<String, Integer> listItem = new HashMap<String, Integer>();
             listItem.put("image", ExpressionData.imageIds[i]);
             imageItems.add(listItem);
             
        	 // Items 0 to 29 become page 0 and items 30 to 59 page 1; the grid shows them in 6
        	 // columns, so each page has 5 rows.
        	 if(i==29 || i==59){// 30 icons per page
        		 GridView gridView = new GridView(context);
                 SimpleAdapter imageAdapter = new SimpleAdapter(context,
                         imageItems, R.layout.item_expression,
                         new String[] { "image" }, new int[] { R.id.ep_face });
                 gridView.setAdapter(imageAdapter);
                 
                 gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                 gridView.setNumColumns(6);

                 gridView.setPadding(20, 20, 20, 20);
                 gridView.setBackgroundColor(Color.rgb(214, 211, 214));
                 gridView.setHorizontalSpacing(1);
                 gridView.setVerticalSpacing(1);
                 gridView.setLayoutParams(new ViewGroup.LayoutParams(
                         ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                 gridView.setGravity(Gravity.CENTER);
                 // The tag is the page number, 29/30 = 0 and 59/30 = 1, which itemClick reads
                 // back.
                 gridView.setTag(i/30);
                 gridView.setOnItemClickListener(itemClick);
                 
                 views.add(gridView);
                 
                 // A new list is created rather than clearing this one, because the finished
                 // page's adapter still holds the old list.
                 imageItems = new ArrayList<HashMap<String, Integer>>();
        	 }
        }
    }
    
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int postion,
                long id) {
            // For example, the fifth cell (index 4) on page 1 gives 1 * 30 + 4 = 34, the same
            // index used for imageTags and imageIds.
            int position = (Integer) parent.getTag() * 30 + postion;
            String str = ExpressionData.imageTags[position];
            selectListener.onSelect(ExpressionData.imageIds[position], str);
            dismiss();
        }
    };
    
}
