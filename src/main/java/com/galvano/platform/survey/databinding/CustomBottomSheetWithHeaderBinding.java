/*
 * Wraps the custom_bottom_sheet_with_header layout so callers reach its views through typed fields
 * instead of repeated ID lookups. Both inflate overloads end in bind, which resolves each required
 * child by ID and passes the results to the private constructor. getRoot returns the same
 * ConstraintLayout that bind received. When a required child is absent, bind throws instead of
 * returning a partly filled binding.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;

public final class CustomBottomSheetWithHeaderBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout bottomSheetContainer;

    @NonNull
    public final ConstraintLayout clDontShow;

    @NonNull
    public final ConstraintLayout clHeaderMain;

    @NonNull
    public final ImageView ivClose;

    private CustomBottomSheetWithHeaderBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout bottomSheetContainer, @NonNull ConstraintLayout clDontShow,
            @NonNull ConstraintLayout clHeaderMain, @NonNull ImageView ivClose) {
        this.rootView = rootView;
        this.bottomSheetContainer = bottomSheetContainer;
        this.clDontShow = clDontShow;
        this.clHeaderMain = clHeaderMain;
        this.ivClose = ivClose;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomBottomSheetWithHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attachment, the inflated root gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomBottomSheetWithHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is always passed here, and attachment is done below by hand. A non-null parent
        // still lets the inflater build the root's layout params. When attachToParent is true,
        // parent must be non-null because addView is called on it directly.
        View root = inflater.inflate(R.layout.custom_bottom_sheet_with_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomBottomSheetWithHeaderBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its resource name.
        int id;
        missingId: {
            id = R.id.bottom_sheet_container;
            FrameLayout bottomSheetContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetContainer == null) {
                break missingId;
            }

            id = R.id.cl_dont_show;
            ConstraintLayout clDontShow = ViewBindings.findChildViewById(rootView, id);
            if (clDontShow == null) {
                break missingId;
            }

            // clHeaderMain is the root itself rather than a looked-up child. It needs no null
            // check and is the same object that getRoot returns.
            ConstraintLayout clHeaderMain = (ConstraintLayout) rootView;

            id = R.id.iv_close;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            return new CustomBottomSheetWithHeaderBinding((ConstraintLayout) rootView,
                    bottomSheetContainer, clDontShow, clHeaderMain, ivClose);
        }
        // id still holds the ID whose lookup failed. For example, when only iv_close is missing,
        // the message ends with that entry in the package:type/entry form from getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
