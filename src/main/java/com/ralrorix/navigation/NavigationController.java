/*
 * Keeps a stack of pages and shows each one inside a NavigationView as a column, with the page's
 * navigation bar above its view. push saves the current page on the stack and shows the new
 * container. pop restores the previous page, and the back key triggers pop while any page is
 * stacked. The page being shown is held apart from the stack, so the stack holds only pages to
 * return to.
 */
package com.ralrorix.navigation;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.ralrorix.ui.NavigationBar;
import com.ralrorix.ui.NavigationView;

import java.util.Stack;

public class NavigationController extends Page implements
        View.OnKeyListener {
    /**
     * After pushing A then B onto root R, the stack holds R and A while B is current; one pop
     * leaves R stacked with A current.
     */
    private Stack<Page> pageStack = new Stack<Page>();

    private Page currentPage;

    private NavigationView navigationView;

    public NavigationController(Context context, Page root) {
        super(context);
        root.controller = this;
        currentPage = root;
        navigationView = new NavigationView(context);
        View rootView = buildContainer(root);
        navigationView.setRootView(rootView);
        navigationView.setOnKeyListener(this);
        // Lets the view take focus so the back-key listener receives events.
        navigationView.setFocusableInTouchMode(true);
    }

    private View buildContainer(Page page) {
        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        NavigationBar navBar = page.getNavigationBar();
        navBar.setId(100);
        parent.addView(navBar, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        View c = page.getView();
        // Weight 1 gives the page view the height left below the bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        c.setLayoutParams(params);
        parent.addView(c);
        return parent;
    }

    public void push(Page page) {
        page.controller = this;
        View view = buildContainer(page);
        // The container is built before the stack changes, so a failure while building the page's
        // views leaves the stack as it was.
        pageStack.push(currentPage);
        navigationView.pushView(view);
        currentPage = page;
    }

    @Override
    protected final View createView() {
        return navigationView;
    }

    public void pop() {
        if (!isStackEmpty()) {
            // Detaches the leaving page; pop does nothing at the root, so the root is never
            // removed.
            currentPage.controller = null;
            currentPage = pageStack.pop();
            navigationView.popView();
        }
    }

    public boolean isStackEmpty() {
        return pageStack.isEmpty();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            // Only key-down is handled, so one press pops once rather than on both down and up.
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && !isStackEmpty()) {
            pop();
            return true;
        }
        // Back at the root returns false so the host can handle the key.
        return false;
    }
}
