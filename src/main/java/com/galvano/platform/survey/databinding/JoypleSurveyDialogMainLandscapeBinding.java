/*
 * Wraps the views of the landscape survey dialog layout in one object with a typed, non-null field
 * for each view. inflate builds the view tree from the layout resource, optionally adds it to a
 * parent, and then passes the root to bind. bind looks up the child ids in a fixed order and
 * either builds the binding or throws an exception naming the first id it could not find. The root
 * has to be a ConstraintLayout, because bind casts it and exposes it both through getRoot and as
 * topMain. Callers keep the binding and reach views through its public final fields instead of
 * repeating lookups.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.survey.R;
import com.galvano.platform.survey.custom.RadiusImageView;

/**
 * Each instance serves one inflated view tree, and every field is final and set once. The
 * constructor is private, so instances come only from inflate or bind, and only after every
 * required view was found.
 */
public final class JoypleSurveyDialogMainLandscapeBinding implements ViewBinding {
  /**
   * The layout root that getRoot returns. bind stores the same object here and in topMain.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox btnAllAgree;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnRewardStart;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final ConstraintLayout clAllAgree;

  @NonNull
  public final ConstraintLayout clComplete;

  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final ConstraintLayout clMid;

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

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelinePolicy;

  @NonNull
  public final Guideline guidelineReward;

  /**
   * This is the custom RadiusImageView rather than a plain ImageView. The generic lookup in bind
   * assigns to this type, so if the layout puts another view class under this id, bind fails with
   * a ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final RadiusImageView ivReward;

  @NonNull
  public final ImageView ivRewardDescriptionToastArrow;

  @NonNull
  public final ImageView ivRewardItem;

  @NonNull
  public final LinearLayout joyplePolicyContent;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvContents;

  /**
   * This is not a separate child. bind fills it with the root view itself, so topMain and
   * getRoot() always refer to the same instance.
   */
  @NonNull
  public final ConstraintLayout topMain;

  @NonNull
  public final LocalTextView tvAllAgree;

  @NonNull
  public final LocalTextView tvCompleteContents;

  @NonNull
  public final LocalTextView tvCompleteTitle;

  /**
   * This is the one text field typed as a plain TextView; the others use LocalTextView. The
   * declared type here and the class in the layout must agree, or the lookup in bind fails on
   * assignment.
   */
  @NonNull
  public final TextView tvCount;

  @NonNull
  public final LocalTextView tvItemSubtitle;

  @NonNull
  public final LocalTextView tvItemTitle;

  @NonNull
  public final LocalTextView tvPolicyDescription;

  @NonNull
  public final LocalTextView tvPolicyTitle;

  @NonNull
  public final LocalTextView tvRewardDescription;

  @NonNull
  public final LocalTextView tvRewardDescriptionToastText;

  @NonNull
  public final LocalTextView tvRewardName;

  @NonNull
  public final LocalTextView tvSurveyDescription;

  /**
   * Declared only as View, so any view class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View vLeftArea;

  private JoypleSurveyDialogMainLandscapeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox btnAllAgree, @NonNull Button btnBack, @NonNull Button btnExit,
      @NonNull Button btnNext, @NonNull Button btnRewardStart, @NonNull Button btnStart,
      @NonNull ConstraintLayout clAllAgree, @NonNull ConstraintLayout clComplete,
      @NonNull ConstraintLayout clMain, @NonNull ConstraintLayout clMid,
      @NonNull ConstraintLayout clPolicy, @NonNull ConstraintLayout clReward,
      @NonNull ConstraintLayout clRewardDescriptionToast, @NonNull ConstraintLayout clSurveyBottom,
      @NonNull ConstraintLayout clSurveyTop, @NonNull Guideline guideline,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelinePolicy,
      @NonNull Guideline guidelineReward, @NonNull RadiusImageView ivReward,
      @NonNull ImageView ivRewardDescriptionToastArrow, @NonNull ImageView ivRewardItem,
      @NonNull LinearLayout joyplePolicyContent, @NonNull ProgressBar progress,
      @NonNull RecyclerView rvContents, @NonNull ConstraintLayout topMain,
      @NonNull LocalTextView tvAllAgree, @NonNull LocalTextView tvCompleteContents,
      @NonNull LocalTextView tvCompleteTitle, @NonNull TextView tvCount,
      @NonNull LocalTextView tvItemSubtitle, @NonNull LocalTextView tvItemTitle,
      @NonNull LocalTextView tvPolicyDescription, @NonNull LocalTextView tvPolicyTitle,
      @NonNull LocalTextView tvRewardDescription,
      @NonNull LocalTextView tvRewardDescriptionToastText, @NonNull LocalTextView tvRewardName,
      @NonNull LocalTextView tvSurveyDescription, @NonNull View vLeftArea) {
    this.rootView = rootView;
    this.btnAllAgree = btnAllAgree;
    this.btnBack = btnBack;
    this.btnExit = btnExit;
    this.btnNext = btnNext;
    this.btnRewardStart = btnRewardStart;
    this.btnStart = btnStart;
    this.clAllAgree = clAllAgree;
    this.clComplete = clComplete;
    this.clMain = clMain;
    this.clMid = clMid;
    this.clPolicy = clPolicy;
    this.clReward = clReward;
    this.clRewardDescriptionToast = clRewardDescriptionToast;
    this.clSurveyBottom = clSurveyBottom;
    this.clSurveyTop = clSurveyTop;
    this.guideline = guideline;
    this.guidelineBottom = guidelineBottom;
    this.guidelinePolicy = guidelinePolicy;
    this.guidelineReward = guidelineReward;
    this.ivReward = ivReward;
    this.ivRewardDescriptionToastArrow = ivRewardDescriptionToastArrow;
    this.ivRewardItem = ivRewardItem;
    this.joyplePolicyContent = joyplePolicyContent;
    this.progress = progress;
    this.rvContents = rvContents;
    this.topMain = topMain;
    this.tvAllAgree = tvAllAgree;
    this.tvCompleteContents = tvCompleteContents;
    this.tvCompleteTitle = tvCompleteTitle;
    this.tvCount = tvCount;
    this.tvItemSubtitle = tvItemSubtitle;
    this.tvItemTitle = tvItemTitle;
    this.tvPolicyDescription = tvPolicyDescription;
    this.tvPolicyTitle = tvPolicyTitle;
    this.tvRewardDescription = tvRewardDescription;
    this.tvRewardDescriptionToastText = tvRewardDescriptionToastText;
    this.tvRewardName = tvRewardName;
    this.tvSurveyDescription = tvSurveyDescription;
    this.vLeftArea = vLeftArea;
  }

  /**
   * Returns the root with its ConstraintLayout type, so callers that need layout-specific calls do
   * not have to cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's layout_* attributes have no parent to build LayoutParams from.
   * They take effect only once the caller adds the root to a container.
   */
  @NonNull
  public static JoypleSurveyDialogMainLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoypleSurveyDialogMainLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent. The parent is still passed so that LayoutParams can be generated from it, and
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.joyple_survey_dialog_main_landscape, parent, false);
    // Passing attachToParent as true with a null parent reaches addView on null and throws a
    // NullPointerException. A parent is therefore required whenever attaching is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    // The inflated tree goes through the same checks as a view that bind receives from elsewhere.
    return bind(root);
  }

  /**
   * Accepts a view already inflated from this layout by some other means. That view must be a
   * ConstraintLayout containing every id below, or the method throws.
   */
  @NonNull
  public static JoypleSurveyDialogMainLandscapeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break from any check skips the return and lands on the throw, while id still holds the
    // lookup that failed. Because the checks run in this fixed order, only the first missing view
    // is reported. For example, if both btn_back and tv_count are absent, the message names
    // btn_back.
    missingId: {
      id = R.id.btn_all_agree;
      // The lookup searches the views below the root, so the root's own id is never matched here.
      // That is why topMain is taken from the root directly further down.
      CheckBox btnAllAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAllAgree == null) {
        break missingId;
      }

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

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_reward_start;
      Button btnRewardStart = ViewBindings.findChildViewById(rootView, id);
      if (btnRewardStart == null) {
        break missingId;
      }

      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.cl_all_agree;
      ConstraintLayout clAllAgree = ViewBindings.findChildViewById(rootView, id);
      if (clAllAgree == null) {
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

      id = R.id.cl_mid;
      ConstraintLayout clMid = ViewBindings.findChildViewById(rootView, id);
      if (clMid == null) {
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

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline_bottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guideline_policy;
      Guideline guidelinePolicy = ViewBindings.findChildViewById(rootView, id);
      if (guidelinePolicy == null) {
        break missingId;
      }

      id = R.id.guideline_reward;
      Guideline guidelineReward = ViewBindings.findChildViewById(rootView, id);
      if (guidelineReward == null) {
        break missingId;
      }

      id = R.id.iv_reward;
      RadiusImageView ivReward = ViewBindings.findChildViewById(rootView, id);
      if (ivReward == null) {
        break missingId;
      }

      id = R.id.iv_reward_description_toast_arrow;
      ImageView ivRewardDescriptionToastArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivRewardDescriptionToastArrow == null) {
        break missingId;
      }

      id = R.id.iv_reward_item;
      ImageView ivRewardItem = ViewBindings.findChildViewById(rootView, id);
      if (ivRewardItem == null) {
        break missingId;
      }

      id = R.id.joyple_policy_content;
      LinearLayout joyplePolicyContent = ViewBindings.findChildViewById(rootView, id);
      if (joyplePolicyContent == null) {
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

      // No lookup is done here; the root itself is cast. If the root is not a ConstraintLayout
      // this throws a ClassCastException, but only if all earlier lookups succeeded. A missing
      // earlier view is reported first.
      ConstraintLayout topMain = (ConstraintLayout) rootView;

      id = R.id.tv_all_agree;
      LocalTextView tvAllAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvAllAgree == null) {
        break missingId;
      }

      id = R.id.tv_complete_contents;
      LocalTextView tvCompleteContents = ViewBindings.findChildViewById(rootView, id);
      if (tvCompleteContents == null) {
        break missingId;
      }

      id = R.id.tv_complete_title;
      LocalTextView tvCompleteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCompleteTitle == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_item_subtitle;
      LocalTextView tvItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      LocalTextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      id = R.id.tv_policy_description;
      LocalTextView tvPolicyDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicyDescription == null) {
        break missingId;
      }

      id = R.id.tv_policy_title;
      LocalTextView tvPolicyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicyTitle == null) {
        break missingId;
      }

      id = R.id.tv_reward_description;
      LocalTextView tvRewardDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardDescription == null) {
        break missingId;
      }

      id = R.id.tv_reward_description_toast_text;
      LocalTextView tvRewardDescriptionToastText = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardDescriptionToastText == null) {
        break missingId;
      }

      id = R.id.tv_reward_name;
      LocalTextView tvRewardName = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardName == null) {
        break missingId;
      }

      id = R.id.tv_survey_description;
      LocalTextView tvSurveyDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvSurveyDescription == null) {
        break missingId;
      }

      id = R.id.v_left_area;
      View vLeftArea = ViewBindings.findChildViewById(rootView, id);
      if (vLeftArea == null) {
        break missingId;
      }

      // Reached only when no check broke out of the block. The root is passed twice, as the
      // binding's root and as topMain, and the remaining arguments follow the constructor's
      // parameter order.
      return new JoypleSurveyDialogMainLandscapeBinding((ConstraintLayout) rootView, btnAllAgree,
          btnBack, btnExit, btnNext, btnRewardStart, btnStart, clAllAgree, clComplete, clMain,
          clMid, clPolicy, clReward, clRewardDescriptionToast, clSurveyBottom, clSurveyTop,
          guideline, guidelineBottom, guidelinePolicy, guidelineReward, ivReward,
          ivRewardDescriptionToastArrow, ivRewardItem, joyplePolicyContent, progress, rvContents,
          topMain, tvAllAgree, tvCompleteContents, tvCompleteTitle, tvCount, tvItemSubtitle,
          tvItemTitle, tvPolicyDescription, tvPolicyTitle, tvRewardDescription,
          tvRewardDescriptionToastText, tvRewardName, tvSurveyDescription, vLeftArea);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the message is
    // readable. The id always comes from this module's R class, so it resolves to a name.
    String missingId = rootView.getResources().getResourceName(id);
    // This fires when the layout resource chosen at runtime lacks one of the ids, for example a
    // qualifier-specific copy of the layout that drops a view. Every view field is required, so
    // removing a view from the layout means removing its field and lookup as well.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
