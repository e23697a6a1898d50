/*
 * Fragment base whose getBaseActivity casts the host, so it must sit in a BaseActivity.
 */
package com.wa.common;

import android.app.Fragment;

/**
 * Fragment shown by a BaseActivity.
 */
public class BaseFragment extends Fragment {
    public static final String LOG_TAG = BaseFragment.class.getSimpleName();

    public BaseActivity getBaseActivity(){
        return (BaseActivity)getActivity();
    }
}
