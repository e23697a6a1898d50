package com.wa.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * Activity that shows one fragment at a time in place of its content.
 */
public class BaseActivity extends Activity {
    public static final String LOG_TAG = BaseActivity.class.getSimpleName();

    /** Shows a new instance of the fragment class holding args, on the back stack when asked. */
    public void setFragment(final Class<? extends Fragment> fragmentClass, final Bundle args, final boolean addToBackStack){
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(android.R.id.content, Fragment.instantiate(this, fragmentClass.getName(), args));
        if(addToBackStack){
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** Back returns to the fragment before, and leaves once the back stack is empty. */
    @Override
    public void onBackPressed() {
        if(!getFragmentManager().popBackStackImmediate()){
            super.onBackPressed();
        }
    }
}
