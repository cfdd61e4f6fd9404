/*
 * Binds the joyple_survey_activity_main layout to typed fields for its buttons, sections, title,
 * list and top view. Callers get an instance through inflate, or through bind when the view
 * already exists. Either way, bind looks up every required child and only then calls the private
 * constructor, so every public field of a returned binding is set. getRoot and topMain both refer
 * to the view passed to bind.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;

public final class JoypleSurveyActivityMainBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnBack;

    @NonNull
    public final Button btnExit;

    @NonNull
    public final Button btnStart;

    @NonNull
    public final ConstraintLayout clMid;

    @NonNull
    public final ConstraintLayout clSurveyBottom;

    @NonNull
    public final ConstraintLayout clTitleBar;

    /**
     * The binding only supplies this list. Its adapter and layout manager are not set anywhere in
     * this class.
     */
    @NonNull
    public final RecyclerView rvContents;

    @NonNull
    public final ConstraintLayout topMain;

    @NonNull
    public final TextView topTitle;

    @NonNull
    public final View vTop;

    /**
     * Private, so only bind creates instances, and only after all ten children have been found.
     */
    private JoypleSurveyActivityMainBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnBack, @NonNull Button btnExit, @NonNull Button btnStart,
            @NonNull ConstraintLayout clMid, @NonNull ConstraintLayout clSurveyBottom,
            @NonNull ConstraintLayout clTitleBar, @NonNull RecyclerView rvContents,
            @NonNull ConstraintLayout topMain, @NonNull TextView topTitle, @NonNull View vTop) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnExit = btnExit;
        this.btnStart = btnStart;
        this.clMid = clMid;
        this.clSurveyBottom = clSurveyBottom;
        this.clTitleBar = clTitleBar;
        this.rvContents = rvContents;
        this.topMain = topMain;
        this.topTitle = topTitle;
        this.vTop = vTop;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static JoypleSurveyActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and leaves the root unattached, so it has no parent-derived
        // layout params until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static JoypleSurveyActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never handed to the inflater. The root is added below instead, and
        // that call needs a non-null parent.
        View root = inflater.inflate(R.layout.joyple_survey_activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static JoypleSurveyActivityMainBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its resource name.
        int id;
        // Lookups run in a fixed order, and the first null found is the one reported. For example,
        // if both btn_start and rv_contents are missing, only btn_start appears in the message.
        missingId: {
            id = R.id.btn_back;
            Button btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btn_exit;
            Button btnExit = ViewBindings.findChildViewById(rootView, id);
            if (btnExit == null) {
                break missingId;
            }

            id = R.id.btn_start;
            Button btnStart = ViewBindings.findChildViewById(rootView, id);
            if (btnStart == null) {
                break missingId;
            }

            id = R.id.cl_mid;
            ConstraintLayout clMid = ViewBindings.findChildViewById(rootView, id);
            if (clMid == null) {
                break missingId;
            }

            id = R.id.cl_survey_bottom;
            ConstraintLayout clSurveyBottom = ViewBindings.findChildViewById(rootView, id);
            if (clSurveyBottom == null) {
                break missingId;
            }

            id = R.id.cl_title_bar;
            ConstraintLayout clTitleBar = ViewBindings.findChildViewById(rootView, id);
            if (clTitleBar == null) {
                break missingId;
            }

            id = R.id.rv_contents;
            RecyclerView rvContents = ViewBindings.findChildViewById(rootView, id);
            if (rvContents == null) {
                break missingId;
            }

            // The root is reused rather than searched for, so it has no null check and does not
            // change id.
            ConstraintLayout topMain = (ConstraintLayout) rootView;

            id = R.id.top_title;
            TextView topTitle = ViewBindings.findChildViewById(rootView, id);
            if (topTitle == null) {
                break missingId;
            }

            id = R.id.v_top;
            View vTop = ViewBindings.findChildViewById(rootView, id);
            if (vTop == null) {
                break missingId;
            }

            return new JoypleSurveyActivityMainBinding((ConstraintLayout) rootView, btnBack, btnExit,
                    btnStart, clMid, clSurveyBottom, clTitleBar, rvContents, topMain, topTitle,
                    vTop);
        }
        // Builds the message from the ID of the failed lookup in package:type/entry form. This is
        // a NullPointerException, not a null return, so callers never receive an incomplete
        // binding.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
