/*
 * Shows a themed dialog with a title, main text, sub text and either one confirm button or a
 * confirm and cancel pair. The nested Builder only records settings. create() builds the dialog on
 * the UI thread and hands it back through a MutexLock. The dialog keeps those settings in fields
 * until onCreate inflates the layout and looks up its views. init() then applies the stored text,
 * colors and button layout, and setTheme() recolors from the current auth info's theme. One shared
 * click listener decides whether to dismiss and which callback to run. show() copies the host
 * activity's system UI visibility while the window is briefly non-focusable.
 */
package com.galvano.platform.common.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

import com.galvano.platform.account.JoypleThemeType;
import com.galvano.platform.account.ui.common.ThemeColors;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MutexLock;

public class JoypleDialog extends Dialog {
    /**
     * Holds every setting in plain fields and touches no views, so setters can run on any thread
     * before create(); each setter returns this for chaining.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMainContent;
        private CharSequence mSubContent;
        /**
         * Defaults to true, so a button tap dismisses unless setCancelable(false) is called;
         * init() forces it back to true when neither listener is given.
         */
        private boolean mCancelable = true;
        /**
         * When false, the two-button confirm calls the positive listener without dismissing the
         * dialog.
         */
        private boolean mPositiveCancelable = true;
        private int mTitleColor;
        private int mMainContentColor;
        private int mSubContentColor;

        private CharSequence mTxtPositiveBtn;
        private CharSequence mTxtNegativeBtn;
        private int mPositiveButtonColor;
        private int mNegativeButtonColor;
        /**
         * Resource id used as the cancel button background; setNegativeButtonBackGroundToLight
         * swaps it for the confirm drawable.
         */
        private int mNegativeButtonBackGround = JR.drawable("joyple_dialog_cancel_btn");
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private boolean mAllowBackPress = true;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Builds the dialog on the UI thread and blocks until it has been created.
         */
        public JoypleDialog create() {
            // The lock is created before the task is posted so both threads share it; the UI task
            // stores the dialog with setContent before unlock, so getContent after lock() returns
            // the configured instance.
            MutexLock mutex = MutexLock.CreateLock();
            JoypleUtil.runUIThread(() -> {
                // The dialog is built on the UI thread but has no views yet; the setters below
                // only fill fields that onCreate and init apply later.
                final JoypleDialog dialog = new JoypleDialog(mContext);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(mTitleColor, mTitle);
                dialog.setMainContent(mMainContentColor, mMainContent);
                dialog.setSubContent(mSubContentColor, mSubContent);
                dialog.setCancelable(mCancelable);
                dialog.setPositiveCancelable(mPositiveCancelable);
                dialog.setPositiveListener(mTxtPositiveBtn, mPositiveListener);
                dialog.setNegativeListener(mTxtNegativeBtn, mNegativeListener);

                dialog.setNegativeButtonBackGround(mNegativeButtonBackGround);
                dialog.setAllowBackPress(mAllowBackPress);
                mutex.setContent(dialog);
                mutex.unlock();
            });
            // Waits here until the UI task has stored the dialog and released the lock.
            mutex.lock();

            return (JoypleDialog) mutex.getContent();
        }

        public Builder setAllowBackPress(boolean allowBackPress) {
            mAllowBackPress = allowBackPress;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;

            return this;
        }

        // MainContent
        public Builder setMainContent(@ColorInt int color, CharSequence content) {
            mMainContentColor = color;
            mMainContent = content;
            return this;
        }

        public Builder setMainContent(CharSequence content) {
            // Passes -1, which init() reads as "no custom color" and leaves the layout's color;
            // because opaque white is also -1 as a ColorInt, it takes this same path.
            return setMainContent(-1, content);
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener onClickListener) {
            // A null label keeps the localized default, because init() replaces button text only
            // when it is non-empty.
            return setNegativeButton(null, onClickListener);
        }

        public Builder setNegativeButton(CharSequence btnTxt,
                                         DialogInterface.OnClickListener onClickListener) {
            mTxtNegativeBtn = btnTxt;
            mNegativeListener = onClickListener;
            return this;
        }

        public Builder setNegativeButtonBackGroundToLight() {
            // Replaces the default cancel background with the confirm drawable; the choice is
            // copied to the dialog in create() and applied in onCreate.
            mNegativeButtonBackGround = JR.drawable("joyple_dialog_confirm_btn");
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener onClickListener) {
            return setPositiveButton(null, onClickListener);
        }

        public Builder setPositiveButton(CharSequence btnTxt,
                                         DialogInterface.OnClickListener onClickListener) {
            mTxtPositiveBtn = btnTxt;
            mPositiveListener = onClickListener;
            return this;
        }

        // positiveListener Cancelable
        public Builder setPositiveCancelable(boolean positiveCancelable) {
            mPositiveCancelable = positiveCancelable;
            return this;
        }

        public Builder setSubContent(@ColorInt int color, CharSequence content) {
            mSubContentColor = color;
            mSubContent = content;
            return this;
        }

        public Builder setSubContent(CharSequence content) {
            return setSubContent(-1, content);
        }

        // TitleContent
        public Builder setTitle(@ColorInt int color, CharSequence content) {
            mTitleColor = color;
            mTitle = content;
            return this;
        }

        public Builder setTitle(String content) {
            return setTitle(-1, content);
        }
    }

    //region View
    private FrameLayout mMainFrameLayout;
    private FrameLayout mContentFrameLayout;

    private RelativeLayout mLayoutBtn1;
    private RelativeLayout mLayoutBtn2;

    private LocalTextView mTxtTitle;
    private LocalTextView mTxtMainContent;
    private LocalTextView mTxtSubContent;

    private RelativeLayout mBtnConfirm1;
    private LocalTextView mTxtConfirm1;

    private RelativeLayout mBtnConfirm2;
    private RelativeLayout mBtnCancel2;

    private LocalTextView mTxtConfirm2;
    private LocalTextView mTxtCancel2;

    private View mViewCancel2;
    private View mViewConfirm2;

    //endregion

    //region Field
    private final Context mContext;

    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mPositiveListener;

    private boolean mPositiveCancelable = true;
    private boolean mCancelable;
    private boolean mAllowBackPress = true;

    private CharSequence mTitle;
    private int mTitleColor;

    private CharSequence mMainContent;
    private int mMainContentColor;

    private CharSequence mSubContent;
    private int mSubContentColor;

    private CharSequence mTxtPositive;
    private CharSequence mTxtNegative;

    /**
     * Stored until onCreate, because the cancel background view does not exist before the layout
     * is inflated.
     */
    private int mViewCancel2BackgroundResource;

    //endregion

    private JoypleDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Must run after the lookups in onCreate, since every view field is null until then.
     */
    private void init() {
        mBtnConfirm1.setOnClickListener(mOnClickListener);
        mBtnConfirm2.setOnClickListener(mOnClickListener);
        mBtnCancel2.setOnClickListener(mOnClickListener);

        // An empty title becomes INVISIBLE and keeps its space, while empty main or sub text below
        // uses GONE and collapses.
        if (TextUtils.isEmpty(mTitle)) {
            mTxtTitle.setVisibility(View.INVISIBLE);
        } else {
            mTxtTitle.setLocalText(mTitle);
            if (mTitleColor != -1) {
                mTxtTitle.setTextColor(mTitleColor);
            }
        }

        if (TextUtils.isEmpty(mMainContent)) {
            mTxtMainContent.setVisibility(View.GONE);
        } else {
            mTxtMainContent.setLocalText(mMainContent);

            if (mMainContentColor != -1) {
                mTxtMainContent.setTextColor(mMainContentColor);
            }
        }

        if (TextUtils.isEmpty(mSubContent)) {
            mTxtSubContent.setVisibility(View.GONE);

            // Halves the content frame's bottom margin when there is no sub text; with integer
            // division, 24 becomes 12 and 25 also becomes 12.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentFrameLayout
                    .getLayoutParams();
            params.bottomMargin /= 2;
            mContentFrameLayout.setLayoutParams(params);
        } else {
            mTxtSubContent.setLocalText(mSubContent);
            if (mSubContentColor != -1) {
                mTxtSubContent.setTextColor(mSubContentColor);
            }
        }

        // With no listener, only the single confirm button shows, and cancelable is forced true so
        // that tap always dismisses.
        if (mPositiveListener == null && mNegativeListener == null) {
            mCancelable = true;

            mLayoutBtn1.setVisibility(View.VISIBLE);
            mLayoutBtn2.setVisibility(View.GONE);
        } else {
            // Both confirm labels get the custom text because either button layout may end up
            // visible; an empty label keeps the default set in onCreate.
            if (!TextUtils.isEmpty(mTxtPositive)) {
                mTxtConfirm1.setLocalText(mTxtPositive);
                mTxtConfirm2.setLocalText(mTxtPositive);
            }

            if (!TextUtils.isEmpty(mTxtNegative)) {
                mTxtCancel2.setLocalText(mTxtNegative);
            }

            // Exactly one listener gives the single-button layout; two listeners show the confirm
            // and cancel pair.
            if (mPositiveListener == null || mNegativeListener == null) {
                mLayoutBtn1.setVisibility(View.VISIBLE);
                mLayoutBtn2.setVisibility(View.GONE);
            } else {
                mLayoutBtn1.setVisibility(View.GONE);
                mLayoutBtn2.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setMainContent(@ColorInt int textColor, CharSequence content) {
        mMainContentColor = textColor;
        mMainContent = content;
    }

    private void setNegativeButtonBackGround(
            int backgroundResource) {
        mViewCancel2BackgroundResource = backgroundResource;
    }

    private void setNegativeListener(CharSequence btnText,
                                     DialogInterface.OnClickListener onClickListener) {
        mTxtNegative = btnText;
        mNegativeListener = onClickListener;
    }

    private void setPositiveListener(CharSequence btnText,
                                     DialogInterface.OnClickListener onClickListener) {
        mTxtPositive = btnText;
        mPositiveListener = onClickListener;
    }

    private void setSubContent(@ColorInt int textColor, CharSequence content) {
        mSubContentColor = textColor;
        mSubContent = content;
    }

    //region ClickListener
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            // Only the two-button confirm checks positiveCancelable; the single confirm button
            // always falls through to the dismissing branch.
            if (viewId == mBtnConfirm2.getId() && !mPositiveCancelable) {
                if (mPositiveListener != null) {
                    // The positive callback receives 1 and the negative one receives 0, not the
                    // DialogInterface.BUTTON_* constants, so listeners must compare against these
                    // values.
                    mPositiveListener.onClick(JoypleDialog.this, 1);
                }
            } else {
                // Dismissal happens before the callback runs, so a listener is invoked on a dialog
                // that is already closing.
                if (mCancelable) {
                    dismiss();
                }

                if (viewId == mBtnCancel2.getId()) {
                    if (mNegativeListener != null) {
                        mNegativeListener.onClick(JoypleDialog.this, 0);
                    }
                } else {
                    if (mPositiveListener != null) {
                        mPositiveListener.onClick(JoypleDialog.this, 1);
                    }
                }
            }
        }
    };

    //endregion

    //region Theme
    private void setTheme() {
        ThemeColors theme;

        // With no auth info, the dark theme is used; otherwise the theme comes from the auth info.
        if (JoypleGameInfoManager.GetInstance().getJoypleAuthInfo() == null) {
            theme = JoypleThemeType.getThemeColors(JoypleThemeType.DARK, mContext);
        } else {
            theme = JoypleThemeType.getThemeColors(
                    JoypleGameInfoManager.GetInstance().getJoypleAuthInfo().getTheme(), mContext);
        }

        mMainFrameLayout.setBackgroundResource(theme.getDialogBgColor());
        mTxtTitle.setTextColor(theme.getTextColor());
        mTxtMainContent.setTextColor(theme.getDialogContentColor());
        mTxtSubContent.setTextColor(theme.getDialogContentColor());

        mLayoutBtn1.setBackgroundResource(theme.getDialogConfirmColor());
        mViewConfirm2.setBackgroundResource(theme.getDialogConfirmColor());
        mViewCancel2.setBackgroundResource(theme.getDialogCancelColor());

        mTxtConfirm1.setTextColor(theme.getDialogConfirmButtonColor());
        mTxtConfirm2.setTextColor(theme.getDialogConfirmButtonColor());
        mTxtCancel2.setTextColor(theme.getDialogButtonColor());
    }

    //endregion
    private void setTitle(@ColorInt int textColor, CharSequence content) {
        mTitleColor = textColor;
        mTitle = content;
    }

    //region Override


    @Override
    public void onBackPressed() {
        // When back presses are not allowed, the key is consumed and the dialog stays open.
        if (mAllowBackPress) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the window non-focusable from creation; show() clears the flag only after the
        // dialog is on screen.
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,    // can`t set focus
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The layout is inflated first because every findViewById below depends on it.
        setContentView(JR.layout("joyple_dialog"));

        mMainFrameLayout = findViewById(JR.id("joylpe_dialog_main_layout"));
        mContentFrameLayout = findViewById(JR.id("joylpe_dialog_content_frame"));

        mLayoutBtn1 = findViewById(JR.id("joyple_dialog_confirm_1_layout"));
        mLayoutBtn2 = findViewById(JR.id("joyple_dialog_confirm_2_layout"));

        mBtnConfirm1 = findViewById(JR.id("joyple_dialog_confirm_1_btn"));
        mBtnConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_btn"));
        mBtnCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_btn"));

        mTxtConfirm1 = findViewById(JR.id("joyple_dialog_confirm_1_text"));
        // Localized default labels are set before init() so that custom button text from the
        // builder can overwrite them.
        mTxtConfirm1.setLocalText(LanguageDataAdapter.GetInstance()
                .getLocalizeString("ui_common_confirm_btn_title"));

        mTxtConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_text"));
        mTxtConfirm2.setLocalText(LanguageDataAdapter.GetInstance()
                .getLocalizeString("ui_common_confirm_btn_title"));

        mTxtCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_text"));
        mTxtCancel2.setLocalText(LanguageDataAdapter.GetInstance()
                .getLocalizeString("ui_common_cancel_btn_title"));

        mViewCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_bg"));
        mViewConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_bg"));

        // Applies the background resource chosen through the builder.
        mViewCancel2.setBackgroundResource(mViewCancel2BackgroundResource);

        mTxtTitle = findViewById(JR.id("joyple_dialog_title_txt"));
        mTxtMainContent = findViewById(JR.id("joyple_dialog_main_content_txt"));
        mTxtSubContent = findViewById(JR.id("joyple_dialog_sub_content_txt"));

        // init() runs before setTheme(), and both need the views looked up above.
        init();

        setTheme();
    }

    /**
     * Read only by onBackPressed; it does not affect button taps.
     */
    public void setAllowBackPress(boolean allowBackPress) {
        mAllowBackPress = allowBackPress;
    }

    /**
     * Only records the flag that the click listener checks before dismissing; the value is not
     * passed to Dialog's own cancelable setting, so back handling depends on mAllowBackPress.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    // positiveListener Cancelable
    public void setPositiveCancelable(boolean positiveCancelable) {
        mPositiveCancelable = positiveCancelable;
    }

    @Override
    public void show() {
        // Posts the work to the UI thread, so callers on any thread can use show().
        JoypleUtil.runUIThread(() -> {
            // Set the dialog to not focusable.
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // The window is shown while non-focusable, then its decor takes the activity's system
            // UI visibility flags, for example fullscreen or hidden navigation. Clearing the flag
            // afterwards lets the dialog take focus and key input. This requires mContext to be an
            // Activity; any other Context throws a ClassCastException.
            super.show();

            // Copy the activity's system UI visibility onto the dialog
            getWindow().getDecorView().setSystemUiVisibility(
                    ((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility());

            // Clear the not focusable flag from the window
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        });
    }

    //endregion

}
