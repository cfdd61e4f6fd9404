/*
 * Binds the joyple_survey_bottomsheet_dialog layout to typed fields: three buttons, text views,
 * dialog containers, and two date pickers, each with a container and a separate view. Both inflate
 * overloads pass the inflated root to bind. bind resolves fourteen children by ID, plus the root
 * itself as topMain, and builds the binding only when all of them exist. The date-picker pairs
 * named with and without "dark" are separate required views, so the layout must contain both sets.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;

public final class JoypleSurveyBottomsheetDialogBinding implements ViewBinding {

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
    public final ConstraintLayout clDatePickerDark;

    @NonNull
    public final ConstraintLayout clDialog;

    @NonNull
    public final ConstraintLayout clDialogTxt;

    @NonNull
    public final DatePicker datePicker;

    @NonNull
    public final DatePicker datePickerDark;

    @NonNull
    public final ConstraintLayout topMain;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final ImageView tvLeftTitle;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final View vDatePicker;

    @NonNull
    public final View vDatePickerDark;

    /**
     * Private, so bind is the only way in, and it calls this only after every lookup has
     * succeeded.
     */
    private JoypleSurveyBottomsheetDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnLeft, @NonNull Button btnRight, @NonNull Button btnSingle,
            @NonNull ConstraintLayout clDatePicker, @NonNull ConstraintLayout clDatePickerDark,
            @NonNull ConstraintLayout clDialog, @NonNull ConstraintLayout clDialogTxt,
            @NonNull DatePicker datePicker, @NonNull DatePicker datePickerDark,
            @NonNull ConstraintLayout topMain, @NonNull TextView tvContent,
            @NonNull ImageView tvLeftTitle, @NonNull TextView tvTitle, @NonNull View vDatePicker,
            @NonNull View vDatePickerDark) {
        this.rootView = rootView;
        this.btnLeft = btnLeft;
        this.btnRight = btnRight;
        this.btnSingle = btnSingle;
        this.clDatePicker = clDatePicker;
        this.clDatePickerDark = clDatePickerDark;
        this.clDialog = clDialog;
        this.clDialogTxt = clDialogTxt;
        this.datePicker = datePicker;
        this.datePickerDark = datePickerDark;
        this.topMain = topMain;
        this.tvContent = tvContent;
        this.tvLeftTitle = tvLeftTitle;
        this.tvTitle = tvTitle;
        this.vDatePicker = vDatePicker;
        this.vDatePickerDark = vDatePickerDark;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static JoypleSurveyBottomsheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload: no parent and no attachment. The caller must add getRoot to a
        // container, or hand it to a dialog, to display it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static JoypleSurveyBottomsheetDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, and attachment happens below only on request.
        // A non-null parent still supplies layout params for the root, and addView needs that
        // parent to be non-null.
        View root = inflater.inflate(R.layout.joyple_survey_bottomsheet_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static JoypleSurveyBottomsheetDialogBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its resource name.
        int id;
        // Each lookup stores its ID in id before the search, so a break out of this block leaves
        // id naming the view that was not found. The labelled block replaces fifteen separate
        // throw statements.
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

            id = R.id.cl_date_picker_dark;
            ConstraintLayout clDatePickerDark = ViewBindings.findChildViewById(rootView, id);
            if (clDatePickerDark == null) {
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

            id = R.id.date_picker;
            DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
            if (datePicker == null) {
                break missingId;
            }

            id = R.id.date_picker_dark;
            DatePicker datePickerDark = ViewBindings.findChildViewById(rootView, id);
            if (datePickerDark == null) {
                break missingId;
            }

            // Taken from the root instead of from a child search, so it is never null and does not
            // overwrite id.
            ConstraintLayout topMain = (ConstraintLayout) rootView;

            id = R.id.tv_content;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tv_left_title;
            ImageView tvLeftTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvLeftTitle == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.v_date_picker;
            View vDatePicker = ViewBindings.findChildViewById(rootView, id);
            if (vDatePicker == null) {
                break missingId;
            }

            // Last required lookup. Reaching the return below means all fourteen children were
            // found, and each constructor argument is non-null.
            id = R.id.v_date_picker_dark;
            View vDatePickerDark = ViewBindings.findChildViewById(rootView, id);
            if (vDatePickerDark == null) {
                break missingId;
            }

            return new JoypleSurveyBottomsheetDialogBinding((ConstraintLayout) rootView, btnLeft,
                    btnRight, btnSingle, clDatePicker, clDatePickerDark, clDialog, clDialogTxt,
                    datePicker, datePickerDark, topMain, tvContent, tvLeftTitle, tvTitle,
                    vDatePicker, vDatePickerDark);
        }
        // For example, if cl_date_picker_dark is absent while the earlier views exist, id still
        // holds R.id.cl_date_picker_dark and the message names that entry. Views after it in the
        // order are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
