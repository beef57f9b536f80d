/*
 * Base fragment that wraps a subclass's view in a new FrameLayout each time the view is created.
 * It first detaches that view from any earlier parent, so the same instance can be shown again.
 */
package com.drarivel.books.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.drarivel.books.util.CommonUtils;

// fragment基类
public abstract class BaseFragment extends Fragment {
	
	public Context context;
	
	protected abstract  View createContentView();
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 将要显示的内容，放置在容器Layout中
        FrameLayout rootLayout = new FrameLayout(CommonUtils.getAppContext());
        // createContentView is called up to three times here. It must return the same view
        // instance each time, so that detach and add act on one view.
        if (createContentView() != null) {
            BaseFragment.detachView(createContentView());
            rootLayout.addView(createContentView());
        }
        return rootLayout;
    }
    
    public static void detachView(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) parent;
            vp.removeView(view);
        }
    }
    
    /**
     * Empty default; subclasses override it to reload their content.
     */
    public void refreshData() {
        // NOOP
    }
	
}
