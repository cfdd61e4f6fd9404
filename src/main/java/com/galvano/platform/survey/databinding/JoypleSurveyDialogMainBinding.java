/*
 * Looks up the views of the survey sheet layout once and keeps them as typed fields. inflate
 * creates the layout and hands its root to bind. bind finds each child by id in a fixed order and
 * fails on the first one missing, naming it, so the private constructor is reached only once all
 * have been found. topMain and getRoot give the same root ConstraintLayout.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;
import com.galvano.platform.survey.custom.RadiusImageView;

/**
 * Binds the joyple_survey_dialog_main layout, the portrait survey sheet; every view field is non-null.
 */
public final class JoypleSurveyDialogMainBinding implements ViewBinding {

    /**
     * The root passed to bind, cast to ConstraintLayout and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnBack;

    @NonNull
    public final Button btnExit;

    @NonNull
    public final Button btnNext;

    @NonNull
    public final Button btnStart;

    @NonNull
    public final ConstraintLayout clComplete;

    @NonNull
    public final ConstraintLayout clMain;

    @NonNull
    public final ConstraintLayout clPolicy;

    @NonNull
    public final ConstraintLayout clReward;

    @NonNull
    public final ConstraintLayout clRewardDescriptionToast;

    @NonNull
    public final ConstraintLayout clSurveyBottom;

    @NonNull
    public final ConstraintLayout clSurveyTop;

    /**
     * Typed as RadiusImageView, so the view with id iv_reward must be of that class for the typed
     * assignment in bind to succeed.
     */
    @NonNull
    public final RadiusImageView ivReward;

    @NonNull
    public final ImageView ivRewardItem;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final RecyclerView rvContents;

    /**
     * Not looked up by id: bind assigns the root itself, so this is the same object as rootView.
     */
    @NonNull
    public final ConstraintLayout topMain;

    @NonNull
    public final TextView tvCompleteContents;

    @NonNull
    public final TextView tvCompleteTitle;

    @NonNull
    public final TextView tvCount;

    @NonNull
    public final TextView tvPolicyDescription;

    @NonNull
    public final TextView tvPolicyTitle;

    @NonNull
    public final TextView tvRewardDescription;

    @NonNull
    public final TextView tvRewardDescriptionToastText;

    @NonNull
    public final TextView tvRewardName;

    @NonNull
    public final TextView tvSurveyDescription;

    /**
     * Receives the views in the order bind found them; rootView and topMain arrive as the same
     * object.
     */
    private JoypleSurveyDialogMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack, @NonNull Button btnExit, @NonNull Button btnNext, @NonNull Button btnStart, @NonNull ConstraintLayout clComplete, @NonNull ConstraintLayout clMain, @NonNull ConstraintLayout clPolicy, @NonNull ConstraintLayout clReward, @NonNull ConstraintLayout clRewardDescriptionToast, @NonNull ConstraintLayout clSurveyBottom, @NonNull ConstraintLayout clSurveyTop, @NonNull RadiusImageView ivReward, @NonNull ImageView ivRewardItem, @NonNull ProgressBar progress, @NonNull RecyclerView rvContents, @NonNull ConstraintLayout topMain, @NonNull TextView tvCompleteContents, @NonNull TextView tvCompleteTitle, @NonNull TextView tvCount, @NonNull TextView tvPolicyDescription, @NonNull TextView tvPolicyTitle, @NonNull TextView tvRewardDescription, @NonNull TextView tvRewardDescriptionToastText, @NonNull TextView tvRewardName, @NonNull TextView tvSurveyDescription) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnExit = btnExit;
        this.btnNext = btnNext;
        this.btnStart = btnStart;
        this.clComplete = clComplete;
        this.clMain = clMain;
        this.clPolicy = clPolicy;
        this.clReward = clReward;
        this.clRewardDescriptionToast = clRewardDescriptionToast;
        this.clSurveyBottom = clSurveyBottom;
        this.clSurveyTop = clSurveyTop;
        this.ivReward = ivReward;
        this.ivRewardItem = ivRewardItem;
        this.progress = progress;
        this.rvContents = rvContents;
        this.topMain = topMain;
        this.tvCompleteContents = tvCompleteContents;
        this.tvCompleteTitle = tvCompleteTitle;
        this.tvCount = tvCount;
        this.tvPolicyDescription = tvPolicyDescription;
        this.tvPolicyTitle = tvPolicyTitle;
        this.tvRewardDescription = tvRewardDescription;
        this.tvRewardDescriptionToastText = tvRewardDescriptionToastText;
        this.tvRewardName = tvRewardName;
        this.tvSurveyDescription = tvSurveyDescription;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes get no layout params from a
     * container.
     */
    @NonNull
    public static JoypleSurveyDialogMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static JoypleSurveyDialogMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates detached, using parent only to build the root's layout params. It then
        // attaches by hand when asked, so bind sees the same root either way.
        View root = inflater.inflate(R.layout.joyple_survey_dialog_main, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, which needs a non-null parent; a null one
            // throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches the descendants of rootView for each required id. It works on any view whose
     * hierarchy holds them, not only one from inflate, but the root itself must be a
     * ConstraintLayout.
     */
    @NonNull
    public static JoypleSurveyDialogMainBinding bind(@NonNull View rootView) {
        int id;
        // In this labeled block a break jumps past the constructor call to the error path below,
        // while finding every view returns from inside the block.
        missingId: {
            // id is set before each lookup so that, after a break, it still holds the id that
            // failed.
            id = R.id.btn_back;
            // findChildViewById is generic and its result is cast to the declared type, so a view
            // of another class under this id throws ClassCastException rather than counting as
            // missing.
            Button btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                // The first missing view ends the search and later ids are not checked, so only
                // one is reported even when several are absent.
                break missingId;
            }

            id = R.id.btn_exit;
            Button btnExit = ViewBindings.findChildViewById(rootView, id);
            if (btnExit == null) {
                break missingId;
            }

            id = R.id.btn_next;
            Button btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btn_start;
            Button btnStart = ViewBindings.findChildViewById(rootView, id);
            if (btnStart == null) {
                break missingId;
            }

            id = R.id.cl_complete;
            ConstraintLayout clComplete = ViewBindings.findChildViewById(rootView, id);
            if (clComplete == null) {
                break missingId;
            }

            id = R.id.cl_main;
            ConstraintLayout clMain = ViewBindings.findChildViewById(rootView, id);
            if (clMain == null) {
                break missingId;
            }

            id = R.id.cl_policy;
            ConstraintLayout clPolicy = ViewBindings.findChildViewById(rootView, id);
            if (clPolicy == null) {
                break missingId;
            }

            id = R.id.cl_reward;
            ConstraintLayout clReward = ViewBindings.findChildViewById(rootView, id);
            if (clReward == null) {
                break missingId;
            }

            id = R.id.cl_reward_description_toast;
            ConstraintLayout clRewardDescriptionToast = ViewBindings.findChildViewById(rootView, id);
            if (clRewardDescriptionToast == null) {
                break missingId;
            }

            id = R.id.cl_survey_bottom;
            ConstraintLayout clSurveyBottom = ViewBindings.findChildViewById(rootView, id);
            if (clSurveyBottom == null) {
                break missingId;
            }

            id = R.id.cl_survey_top;
            ConstraintLayout clSurveyTop = ViewBindings.findChildViewById(rootView, id);
            if (clSurveyTop == null) {
                break missingId;
            }

            id = R.id.iv_reward;
            RadiusImageView ivReward = ViewBindings.findChildViewById(rootView, id);
            if (ivReward == null) {
                break missingId;
            }

            id = R.id.iv_reward_item;
            ImageView ivRewardItem = ViewBindings.findChildViewById(rootView, id);
            if (ivRewardItem == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.rv_contents;
            RecyclerView rvContents = ViewBindings.findChildViewById(rootView, id);
            if (rvContents == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root isn't a ConstraintLayout; there is no
            // missing-id check for it.
            ConstraintLayout topMain = (ConstraintLayout) rootView;

            id = R.id.tv_complete_contents;
            TextView tvCompleteContents = ViewBindings.findChildViewById(rootView, id);
            if (tvCompleteContents == null) {
                break missingId;
            }

            id = R.id.tv_complete_title;
            TextView tvCompleteTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvCompleteTitle == null) {
                break missingId;
            }

            id = R.id.tv_count;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            id = R.id.tv_policy_description;
            TextView tvPolicyDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvPolicyDescription == null) {
                break missingId;
            }

            id = R.id.tv_policy_title;
            TextView tvPolicyTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPolicyTitle == null) {
                break missingId;
            }

            id = R.id.tv_reward_description;
            TextView tvRewardDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvRewardDescription == null) {
                break missingId;
            }

            id = R.id.tv_reward_description_toast_text;
            TextView tvRewardDescriptionToastText = ViewBindings.findChildViewById(rootView, id);
            if (tvRewardDescriptionToastText == null) {
                break missingId;
            }

            id = R.id.tv_reward_name;
            TextView tvRewardName = ViewBindings.findChildViewById(rootView, id);
            if (tvRewardName == null) {
                break missingId;
            }

            id = R.id.tv_survey_description;
            TextView tvSurveyDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvSurveyDescription == null) {
                break missingId;
            }

            return new JoypleSurveyDialogMainBinding((ConstraintLayout) rootView, btnBack, btnExit, btnNext, btnStart, clComplete, clMain, clPolicy, clReward, clRewardDescriptionToast, clSurveyBottom, clSurveyTop, ivReward, ivRewardItem, progress, rvContents, topMain, tvCompleteContents, tvCompleteTitle, tvCount, tvPolicyDescription, tvPolicyTitle, tvRewardDescription, tvRewardDescriptionToastText, tvRewardName, tvSurveyDescription);
        }
        // getResourceName gives the package:type/entry form, so the message names the view, for
        // example ending in :id/btn_next when that button is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws rather than returning null, which keeps the @NonNull return.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
