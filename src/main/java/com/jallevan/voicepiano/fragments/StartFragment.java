/*
 * Shows the start screen, where two animated buttons either switch to PianoFragment through the
 * base activity or call Utils.moreGames. Utils.copyAssets runs once the view exists.
 */
package com.jallevan.voicepiano.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jallevan.voicepiano.R;
import com.wa.common.BaseFragment;
import com.wa.common.InteractiveImageView;
import com.wa.common.Utils;

public class StartFragment extends BaseFragment implements InteractiveImageView.OnClickListener{
    public static final String LOG_TAG = StartFragment.class.getSimpleName();

    private InteractiveImageView startBtn, moreGamesBtn;

    public void initViews(final View view){

        // Both animations are loaded from the fragment's activity, so initViews needs the fragment
        // to be attached.
        Animation animStartBtn = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_start_btn);
        Animation animMoreBtn = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_more_btn);

        moreGamesBtn = (InteractiveImageView)view.findViewById(R.id.more);
        moreGamesBtn.setOnClickListener(this);
        startBtn = (InteractiveImageView)view.findViewById(R.id.start);
        startBtn.setOnClickListener(this);

        moreGamesBtn.startAnimation(animMoreBtn);
        startBtn.startAnimation(animStartBtn);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.start:
                getBaseActivity().setFragment(PianoFragment.class, null, true);
                break;
            case R.id.more:
                Utils.moreGames(getActivity(), "JalleVan+Apps");
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews on every onViewCreated, so it repeats whenever the view is
        // recreated.
        Utils.copyAssets(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start, container, false);
    }
}
