/*
 * Base for fragments whose subclasses name a layout resource and receive the inflated view.
 * onCreateView inflates the layout without attaching it to the container, and onViewCreated then
 * passes the view to onLayoutCreated, where view lookups belong.
 */
package com.zalvavik.zalvavik.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** A fragment hosted by a BaseActivity: inflates getLayoutId() (0 = the subclass inflates) and reports the view. */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public abstract void onLayoutCreated(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getLayoutId() != 0) {
            return inflater.inflate(getLayoutId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLayoutCreated(view);
    }

    public BaseActivity getBaseActivity() {
        // Returns null once the fragment is detached. A host that is not a BaseActivity throws
        // ClassCastException.
        return (BaseActivity) getActivity();
    }
}
