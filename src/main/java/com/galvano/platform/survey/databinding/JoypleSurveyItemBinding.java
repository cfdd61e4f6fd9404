/*
 * Looks up the views of one survey question's layout once and keeps them as typed fields. inflate
 * creates the layout and passes its root to bind. bind finds each child by id in a fixed order and
 * throws on the first one missing, so the private constructor only ever receives non-null views.
 * Only getRoot exposes the root.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;
import com.galvano.platform.survey.custom.DoneMultiLineEditText;

/**
 * Binds the joyple_survey_item layout, one question with its answer views; every view field is non-null.
 */
public final class JoypleSurveyItemBinding implements ViewBinding {

    /**
     * The root passed to bind, cast to ConstraintLayout; there is no separate public field for it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clBtnEtc;

    @NonNull
    public final ConstraintLayout clCheckbox;

    @NonNull
    public final ConstraintLayout clCheckBtnEtc;

    @NonNull
    public final ConstraintLayout clEditText;

    @NonNull
    public final ConstraintLayout clRadio;

    @NonNull
    public final DoneMultiLineEditText et;

    @NonNull
    public final DoneMultiLineEditText etCheckbox;

    @NonNull
    public final DoneMultiLineEditText etRadio;

    @NonNull
    public final LinearLayout llCheckboxs;

    @NonNull
    public final RadioGroup rb;

    @NonNull
    public final TextView tvCheckRequired;

    @NonNull
    public final TextView tvChoiceCount;

    @NonNull
    public final TextView tvItemTitle;

    @NonNull
    public final TextView tvRadioRequired;

    /**
     * Receives the views in the order bind found them.
     */
    private JoypleSurveyItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clBtnEtc, @NonNull ConstraintLayout clCheckbox, @NonNull ConstraintLayout clCheckBtnEtc, @NonNull ConstraintLayout clEditText, @NonNull ConstraintLayout clRadio, @NonNull DoneMultiLineEditText et, @NonNull DoneMultiLineEditText etCheckbox, @NonNull DoneMultiLineEditText etRadio, @NonNull LinearLayout llCheckboxs, @NonNull RadioGroup rb, @NonNull TextView tvCheckRequired, @NonNull TextView tvChoiceCount, @NonNull TextView tvItemTitle, @NonNull TextView tvRadioRequired) {
        this.rootView = rootView;
        this.clBtnEtc = clBtnEtc;
        this.clCheckbox = clCheckbox;
        this.clCheckBtnEtc = clCheckBtnEtc;
        this.clEditText = clEditText;
        this.clRadio = clRadio;
        this.et = et;
        this.etCheckbox = etCheckbox;
        this.etRadio = etRadio;
        this.llCheckboxs = llCheckboxs;
        this.rb = rb;
        this.tvCheckRequired = tvCheckRequired;
        this.tvChoiceCount = tvChoiceCount;
        this.tvItemTitle = tvItemTitle;
        this.tvRadioRequired = tvRadioRequired;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static JoypleSurveyItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static JoypleSurveyItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates detached, using parent only to build the root's layout params, then
        // attaches by hand when asked.
        View root = inflater.inflate(R.layout.joyple_survey_item, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent; with a null one, addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches the descendants of rootView for each required id; the root itself must be a
     * ConstraintLayout or the final cast throws ClassCastException.
     */
    @NonNull
    public static JoypleSurveyItemBinding bind(@NonNull View rootView) {
        int id;
        // In this labeled block a break skips the constructor and falls through to the error
        // below.
        missingId: {
            // id is set before each lookup so that, after a break, it names the view that was not
            // found.
            id = R.id.cl_btn_etc;
            ConstraintLayout clBtnEtc = ViewBindings.findChildViewById(rootView, id);
            if (clBtnEtc == null) {
                break missingId;
            }

            id = R.id.cl_checkbox;
            ConstraintLayout clCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (clCheckbox == null) {
                break missingId;
            }

            id = R.id.cl_check_btn_etc;
            ConstraintLayout clCheckBtnEtc = ViewBindings.findChildViewById(rootView, id);
            if (clCheckBtnEtc == null) {
                break missingId;
            }

            id = R.id.cl_edit_text;
            ConstraintLayout clEditText = ViewBindings.findChildViewById(rootView, id);
            if (clEditText == null) {
                break missingId;
            }

            id = R.id.cl_radio;
            ConstraintLayout clRadio = ViewBindings.findChildViewById(rootView, id);
            if (clRadio == null) {
                break missingId;
            }

            id = R.id.et;
            DoneMultiLineEditText et = ViewBindings.findChildViewById(rootView, id);
            if (et == null) {
                break missingId;
            }

            // Like the other typed lookups, a view under et_checkbox or et_radio of a class other
            // than DoneMultiLineEditText throws ClassCastException instead of being reported as
            // missing.
            id = R.id.et_checkbox;
            DoneMultiLineEditText etCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (etCheckbox == null) {
                break missingId;
            }

            id = R.id.et_radio;
            DoneMultiLineEditText etRadio = ViewBindings.findChildViewById(rootView, id);
            if (etRadio == null) {
                break missingId;
            }

            id = R.id.ll_checkboxs;
            LinearLayout llCheckboxs = ViewBindings.findChildViewById(rootView, id);
            if (llCheckboxs == null) {
                break missingId;
            }

            id = R.id.rb;
            RadioGroup rb = ViewBindings.findChildViewById(rootView, id);
            if (rb == null) {
                break missingId;
            }

            id = R.id.tv_check_required;
            TextView tvCheckRequired = ViewBindings.findChildViewById(rootView, id);
            if (tvCheckRequired == null) {
                break missingId;
            }

            id = R.id.tv_choice_count;
            TextView tvChoiceCount = ViewBindings.findChildViewById(rootView, id);
            if (tvChoiceCount == null) {
                break missingId;
            }

            id = R.id.tv_item_title;
            TextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvItemTitle == null) {
                break missingId;
            }

            id = R.id.tv_radio_required;
            TextView tvRadioRequired = ViewBindings.findChildViewById(rootView, id);
            if (tvRadioRequired == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups succeeded.
            return new JoypleSurveyItemBinding((ConstraintLayout) rootView, clBtnEtc, clCheckbox, clCheckBtnEtc, clEditText, clRadio, et, etCheckbox, etRadio, llCheckboxs, rb, tvCheckRequired, tvChoiceCount, tvItemTitle, tvRadioRequired);
        }
        // getResourceName gives package:type/entry, so the message names the first missing view,
        // for example ending in :id/tv_item_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
