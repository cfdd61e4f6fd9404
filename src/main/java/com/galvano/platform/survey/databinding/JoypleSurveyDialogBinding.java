/*
 * Binds the joyple_survey_dialog layout to typed fields for three buttons, text views, a title
 * group, a notification image, a date picker and a WebView. Callers inflate through either
 * overload, which hands the root to bind, or call bind directly on an existing view. bind requires
 * all twelve children plus a ConstraintLayout root. It builds the binding only when every lookup
 * succeeds and otherwise throws, naming the first missing ID.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;

public final class JoypleSurveyDialogBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnLeft;

    @NonNull
    public final Button btnRight;

    @NonNull
    public final Button btnSingle;

    @NonNull
    public final ConstraintLayout clDatePicker;

    @NonNull
    public final ConstraintLayout clDialog;

    @NonNull
    public final ConstraintLayout clDialogTxt;

    @NonNull
    public final LinearLayout clTitleGroup;

    @NonNull
    public final DatePicker datePicker;

    @NonNull
    public final ImageView ivNotification;

    @NonNull
    public final ConstraintLayout topMain;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final WebView wvPolicy;

    /**
     * Private, so only bind builds instances, after all its lookups have passed.
     */
    private JoypleSurveyDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnLeft,
            @NonNull Button btnRight, @NonNull Button btnSingle,
            @NonNull ConstraintLayout clDatePicker, @NonNull ConstraintLayout clDialog,
            @NonNull ConstraintLayout clDialogTxt, @NonNull LinearLayout clTitleGroup,
            @NonNull DatePicker datePicker, @NonNull ImageView ivNotification,
            @NonNull ConstraintLayout topMain, @NonNull TextView tvContent,
            @NonNull TextView tvTitle, @NonNull WebView wvPolicy) {
        this.rootView = rootView;
        this.btnLeft = btnLeft;
        this.btnRight = btnRight;
        this.btnSingle = btnSingle;
        this.clDatePicker = clDatePicker;
        this.clDialog = clDialog;
        this.clDialogTxt = clDialogTxt;
        this.clTitleGroup = clTitleGroup;
        this.datePicker = datePicker;
        this.ivNotification = ivNotification;
        this.topMain = topMain;
        this.tvContent = tvContent;
        this.tvTitle = tvTitle;
        this.wvPolicy = wvPolicy;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static JoypleSurveyDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the caller decides where the root
        // goes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static JoypleSurveyDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied below rather than through the inflater. When it is true, a
        // null parent fails at addView.
        View root = inflater.inflate(R.layout.joyple_survey_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static JoypleSurveyDialogBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its resource name.
        int id;
        // Order matters only for the error: the first absent view in this sequence is reported.
        // For example, with both iv_notification and wv_policy missing, the message names
        // iv_notification.
        missingId: {
            id = R.id.btn_left;
            Button btnLeft = ViewBindings.findChildViewById(rootView, id);
            if (btnLeft == null) {
                break missingId;
            }

            id = R.id.btn_right;
            Button btnRight = ViewBindings.findChildViewById(rootView, id);
            if (btnRight == null) {
                break missingId;
            }

            id = R.id.btn_single;
            Button btnSingle = ViewBindings.findChildViewById(rootView, id);
            if (btnSingle == null) {
                break missingId;
            }

            id = R.id.cl_date_picker;
            ConstraintLayout clDatePicker = ViewBindings.findChildViewById(rootView, id);
            if (clDatePicker == null) {
                break missingId;
            }

            id = R.id.cl_dialog;
            ConstraintLayout clDialog = ViewBindings.findChildViewById(rootView, id);
            if (clDialog == null) {
                break missingId;
            }

            id = R.id.cl_dialog_txt;
            ConstraintLayout clDialogTxt = ViewBindings.findChildViewById(rootView, id);
            if (clDialogTxt == null) {
                break missingId;
            }

            id = R.id.cl_title_group;
            LinearLayout clTitleGroup = ViewBindings.findChildViewById(rootView, id);
            if (clTitleGroup == null) {
                break missingId;
            }

            id = R.id.date_picker;
            DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
            if (datePicker == null) {
                break missingId;
            }

            id = R.id.iv_notification;
            ImageView ivNotification = ViewBindings.findChildViewById(rootView, id);
            if (ivNotification == null) {
                break missingId;
            }

            // Reuses the root as topMain, so there is no lookup here and id keeps the value of the
            // previous successful search.
            ConstraintLayout topMain = (ConstraintLayout) rootView;

            id = R.id.tv_content;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.wv_policy;
            WebView wvPolicy = ViewBindings.findChildViewById(rootView, id);
            if (wvPolicy == null) {
                break missingId;
            }

            // At this point all twelve lookups have returned non-null views, which satisfies the
            // constructor's @NonNull parameters.
            return new JoypleSurveyDialogBinding((ConstraintLayout) rootView, btnLeft, btnRight,
                    btnSingle, clDatePicker, clDialog, clDialogTxt, clTitleGroup, datePicker,
                    ivNotification, topMain, tvContent, tvTitle, wvPolicy);
        }
        // Converts the stored ID into its package:type/entry resource name for the exception
        // message, for example ending in id/wv_policy when only the WebView is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
