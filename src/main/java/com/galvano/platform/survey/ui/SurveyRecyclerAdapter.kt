/*
 * Builds one survey item view per question for a RecyclerView, or a single item in dialog mode,
 * where the one `_contents` question is used whatever the position. Binding shows the numbered
 * title with a required or optional label, then fills one of three layouts: radio options,
 * checkbox options, or a free-text field. The option buttons and text watchers write user answers
 * straight back into the bound `Question` (its `optionIds` list and `optionText`), so the model
 * object is the shared state. After each answer change,
 * `_onItemChangeListener.onItemChanged(position)` is called so the host can react.
 */
package com.galvano.platform.survey.ui

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.survey.R
import com.galvano.platform.survey.SurveyService
import com.galvano.platform.survey.custom.DoneMultiLineEditText
import com.galvano.platform.survey.databinding.JoypleSurveyItemBinding
import com.galvano.platform.survey.listener.OnItemChangeListener
import com.galvano.platform.survey.model.Option
import com.galvano.platform.survey.model.Question
import com.galvano.platform.survey.model.Question.QuestionType
import com.galvano.platform.survey.model.Survey
import com.galvano.platform.survey.util.SurveyUtil

/**
 * @class SurveyRecyclerAdapter
 * @brief  질문 별 레이아웃에 관련된 처리
 */
class SurveyRecyclerAdapter(private var _aryContents : Survey? = null,
                            private var _contents : Question? = null,
                            private val _isDialog : Boolean,
                            private var _isLandscape : Boolean,
                            private var _context : Activity,
                            private var _window : Window?,
                            private var _isDarkTheme : Boolean,
                            private var _onItemChangeListener : OnItemChangeListener? = null) : RecyclerView.Adapter<SurveyRecyclerAdapter.ViewHolder>() {


    private var _holder : ViewHolder? = null
    /**
     * Every user-facing string is read through this by key, with a Korean default passed
     * alongside.
     */
    private val localize = LanguageDataAdapter.GetInstance()

    /**
     * @brief 아이템 갯수 얻기
     */
    override fun getItemCount(): Int {
        // Dialog mode always reports exactly one item. Otherwise the count is the question list
        // size, and a missing survey or list gives 0.
        return if(_isDialog) 1
        else _aryContents?.questions?.size ?: 0
    }

    /**
     * @brief 해당 포지션 값 반환
     */
    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so RecyclerView keeps a separate recycled pool per
        // position. A holder built for one question type is therefore never rebound to a question
        // of another type.
        return position
    }

    /**
     * @brief 질문 제목 및 질문 유형별 레이아웃 바인딩
     * @param position 아이템 번호
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        _holder = holder

        // Only the dark theme changes the title colour here; otherwise the layout's own colour
        // stays.
        if(_isDarkTheme) {
            holder.binding.tvItemTitle.setTextColor(Color.WHITE)
        }

        if(!_isLandscape) {
            holder.binding.tvItemTitle.visibility = View.VISIBLE

            // The title is the sort number, a dot, then the question text; sortOrderNumber 3 and
            // question "Age" give "3.Age".
            val tvItemTitle = "${getContents(position)?.sortOrderNumber}.${getContents(position)?.question}"
            // Only an explicit false counts as optional. A null `isRequired` falls to the red
            // required label, so with the defaults the title above becomes "3.Age(필수)".
            if (getContents(position)?.isRequired == false) {
                val optional = localize.getString("survey_optional", "(선택)")
                holder.binding.tvItemTitle.text = setTitleWithLabel(tvItemTitle, optional, Color.parseColor("#9A9A9A"))
            } else {
                val required = localize.getString("survey_required", "(필수)")
                holder.binding.tvItemTitle.text = setTitleWithLabel(tvItemTitle, required, Color.RED)
            }

            // `let` is called without `?.`, so `it` may be null and is checked inside. The count
            // line appears only for checkbox questions allowing more than one choice;
            // maxChoiceCount 3 turns "{n}" into "3".
            getContents(position)?.maxChoiceCount.let {
                if(it != null && (getContents(position)?.questionType == QuestionType.CHECKBOX) && it > 1) {
                    val maxChoiceLabel = localize.getString("survey_max_count", "* 최대 {n}개 선택 가능")
                    holder.binding.tvChoiceCount.text = maxChoiceLabel.replace("{n}", it.toString())
                    holder.binding.tvChoiceCount.visibility = View.VISIBLE
                }
            }
        } else {
            // Landscape mode drops the top margins of all three answer containers. The title
            // visibility is left as the layout defines it.
            holder.binding.run {
                (clRadio.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = 0
                    clRadio.layoutParams = this
                }
                (clCheckbox.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = 0
                    clCheckbox.layoutParams = this
                }
                (clEditText.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = 0
                    clEditText.layoutParams = this
                }
            }
        }

        // Both option containers are emptied before rebuilding, so rebinding a holder does not
        // append a second set of buttons.
        holder.binding.rb.removeAllViews()
        holder.binding.llCheckboxs.removeAllViews()

        // Question types other than these four bind no answer layout at all.
        when (getContents(position)?.questionType) {
            QuestionType.RADIO_BUTTON -> {
                showOptionLayout(holder,position,true)
            }
            QuestionType.CHECKBOX -> {
                showOptionLayout(holder,position,false)
            }
            QuestionType.TEXT_SHORT, QuestionType.TEXT_LONG -> {
                showEditTextLayout(holder,position)
            }
            else -> {}
        }
    }

    /**
     * @brief Holder 생성
     * @param parent parent
     * @param viewType viewType
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding : JoypleSurveyItemBinding = JoypleSurveyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(val binding: JoypleSurveyItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * @brief 질문이 여러 개일 시 contents 정보 반환 처리
     * @param position 아이템 번호
     */
    private fun getContents(position: Int): Question? {
        /**
         * In dialog mode the position is ignored. In list mode the index is always below
         * getItemCount, so `get` stays in range.
         */
        return if(_isDialog) _contents
        else _aryContents?.questions?.get(position)
    }

    /**
     * @brief EditText 레이아웃을 보여주는 메소드
     * @param holder viewHolder
     * @param position 아이템 번호
     */
    private fun showEditTextLayout(holder: ViewHolder, position: Int) {
        // Only long text switches to multi-line input; short text keeps the input type from the
        // layout.
        if(getContents(position)?.questionType == QuestionType.TEXT_LONG) {
            holder.binding.et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        getContents(position)?.userInputPlaceHolder?.let { holder.binding.et.hint = it }
        holder.binding.clEditText.visibility = View.VISIBLE
        // The saved answer is restored here, before this bind's watcher is attached in
        // handleEditText.
        holder.binding.et.setText(getContents(position)?.optionText)
        handleEditText(holder, position)
    }

    /**
     * @brief Radio Button과 Checkbox 레이아웃을 보여주는 메소드
     * @param holder viewHolder
     * @param position 아이템 번호
     * @param isRadio 라디오 버튼인지 체크박스인지 결정하는 상태
     */
    private fun showOptionLayout(holder: ViewHolder, position: Int, isRadio: Boolean) {
        // `layBtn` is the visible wrapper and `radio` is the container that receives the buttons,
        // chosen by the same flag.
        val layBtn = if (isRadio) holder.binding.clRadio else holder.binding.clCheckbox
        val radio = if (isRadio) holder.binding.rb else holder.binding.llCheckboxs

        layBtn.visibility = View.VISIBLE
        getContents(position)?.options?.let { options ->
            options.forEachIndexed { index, option ->
                val btn = createOptionButton(option, index, holder, position, isRadio)
                // Layout params are adjusted only after addView, because the cast relies on the
                // margin params the container assigns when the child is added.
                radio.addView(btn)
                (btn.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // The 8 dp gap applies to every option, including the first.
                    topMargin = dpToPx(8)
                    btn.layoutParams = this
                }
            }
        }
    }

    /**
     * @brief 라디오 버튼 혹은 체크박스 버튼을 생성하는 메소드
     * @param option 옵션 정보를 가지는 변수
     * @param index 인덱스 번호
     * @param holder viewHolder
     * @param position 아이템 번호
     * @param isRadio 라디오 버튼인지 체크박스인지 결정하는 상태
     */
    private fun createOptionButton(option: Option,
                                   index: Int,
                                   holder: ViewHolder,
                                   position: Int,
                                   isRadio: Boolean): CompoundButton {
        val btn: CompoundButton = if (isRadio) RadioButton(_context) else CheckBox(_context)
        btn.text = option.optionText
        // Radio ids are the option indexes 0, 1, 2… and are only set for radio buttons; checkboxes
        // keep their default id.
        if (isRadio) btn.id = index

        getContents(position)?.let { contents ->
            if (contents.optionIds?.contains(option.optionID) == true) {
                // The saved checked state is applied before the change listener is attached
                // further down, so restoring it does not add the id again or notify the host.
                btn.isChecked = true
                // A previously chosen user-input option reopens its text field with the saved text
                // and puts the cursor at the end.
                if (option.optionID == SurveyService.SURVEY_USER_INPUT) {
                    val etUserInput = if (isRadio) holder.binding.etRadio else holder.binding.etCheckbox
                    val etLayout = if (isRadio) holder.binding.clBtnEtc else holder.binding.clCheckBtnEtc

                    etLayout.visibility = View.VISIBLE
                    etUserInput.visibility = View.VISIBLE
                    etUserInput.setText(getContents(position)?.optionText)
                    etUserInput.setOnEditorActionListener(getEditorAction(etUserInput))
                    etUserInput.text?.let { etUserInput.setSelection(it.length) }
                }
            }
        }

        (if (isRadio) holder.binding.etRadio else holder.binding.etCheckbox).apply {
            // The shared user-input field gets a watcher while each option button is created. Any
            // typing there overwrites the question's `optionText` and notifies the host.
            addTextChangedListener(getTextWatcher(position))
            getContents(position)?.userInputPlaceHolder?.let {
                this.hint = it
            }
        }

        settingsButton(btn, isRadio)
        // This overrides the gray background set just above when the button starts checked. A
        // checked button also triggers onItemChanged during binding.
        updateButtonBackground(position, btn, btn.isChecked, option)

        val tvBtnLabel = if (isRadio) holder.binding.tvRadioRequired else holder.binding.tvCheckRequired
        // The same label text is written once per option button, so the last write is what shows.
        tvBtnLabel.text = setRequiredLabel()

        btn.setOnCheckedChangeListener { _, isChecked ->
            val maxChoices = getContents(position)?.maxChoiceCount ?: 0
            // Example: maxChoiceCount 2 with two ids already stored, so a third check is reverted.
            val currentSelections = getContents(position)?.optionIds?.size ?: 0

            // The cap uses equality, and a missing maxChoiceCount reads as 0, no cap. Setting
            // isChecked back to false fires this listener again with false. That pass goes to the
            // else branch, where the id is not in the list, so only the gray background is repainted.
            if (!isRadio && isChecked && maxChoices != 0 && maxChoices == currentSelections) {
                btn.isChecked = false
            } else {
                val etUserInput = if (isRadio) holder.binding.etRadio else holder.binding.etCheckbox
                val etLayout = if (isRadio) holder.binding.clBtnEtc else holder.binding.clCheckBtnEtc
                performActionsOnChecked(option, isChecked, etUserInput, etLayout, position)
                // The button's current state is read again here rather than the listener argument,
                // so the colour always matches what is shown.
                updateButtonBackground(position, btn, btn.isChecked, option)
            }
        }

        return btn
    }

    /**
     * @brief AddTextChangedListener
     * @param position 아이템 번호
     */
    private fun getTextWatcher(position: Int): TextWatcher {
        return object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Every keystroke replaces the whole stored answer with the field's full text.
                getContents(position)?.optionText = s.toString()
                _onItemChangeListener?.onItemChanged(position)
            }
        }
    }

    /**
     * @brief SetOnEditorActionListener
     * @param text 텍스트
     */
    private fun getEditorAction(text : DoneMultiLineEditText) : TextView.OnEditorActionListener {
        // Handles both the IME Done action and a hardware Enter key-down.
        return TextView.OnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                SurveyUtil.hideSystemBars(_window)
                // Only list mode clears focus; in dialog mode the field keeps it.
                if(!_isDialog) text.clearFocus()
            }
            // Returning false leaves the event unconsumed, so the default editor handling still
            // runs.
            false
        }
    }

    /**
     * @brief EditText 선언 관련 메소드
     * @param holder viewHolder
     * @param position 아이템 번호
     */
    private fun handleEditText(holder: ViewHolder, position: Int) {
        // The text is set again only when non-empty, so that the cursor can be moved to the end of
        // it.
        if(getContents(position)?.optionText?.isNotEmpty() == true) {
            holder.binding.et.setText(getContents(position)?.optionText)
            holder.binding.et.text?.let { holder.binding.et.setSelection(it.length) }
        }
        holder.binding.et.setOnEditorActionListener(getEditorAction(holder.binding.et))
        holder.binding.et.addTextChangedListener(getTextWatcher(position))
    }

    /**
     * @brief 버튼 변경 시 처리되는 작업
     * @param option 옵션 정보
     * @param isChecked 체크 여부
     * @param text 텍스트
     * @param layout 레이아웃
     * @param position 아이템 번호
     */
    private fun performActionsOnChecked(option: Option, isChecked: Boolean, text : DoneMultiLineEditText, layout : ConstraintLayout, position: Int) {
        if (isChecked) {
            // The id is appended to the question's mutable id list, which is the list the checkbox
            // cap counts.
            getContents(position)?.optionIds?.add(option.optionID)
            if (option.optionID == SurveyService.SURVEY_USER_INPUT) {
                layout.visibility = View.VISIBLE
                getContents(position)?.optionText = text.text.toString()
                text.setOnEditorActionListener(getEditorAction(text))
                // Focusing and opening the keyboard are posted to the layout's queue, so they run
                // after the just-made-visible layout has been processed.
                layout.post {
                    text.requestFocus()
                    val imm = _context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
                }
            }
            // Each check, of any option, attaches one more watcher to the shared text field.
            text.addTextChangedListener(getTextWatcher(position))
        } else {
            // Unchecking the user-input option hides its field and clears the stored text, so no
            // stale free text remains with the answer.
            if (option.optionID == SurveyService.SURVEY_USER_INPUT) {
                layout.visibility = View.GONE
                getContents(position)?.optionText = ""
            }
            getContents(position)?.optionIds?.remove(option.optionID)
        }
        // The host is notified for both checking and unchecking.
        _onItemChangeListener?.onItemChanged(position)
    }

    /**
     * @brief 버튼 배경 변화 구현 메소드
     * @param position 아이템 번호
     * @param btn 버튼
     * @param isChecked 체크 여부
     * @param option 옵션 정보
     */
    private fun updateButtonBackground(position: Int, btn: Button, isChecked: Boolean, option: Option) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE

        if (isChecked) {
            drawable.setColor(SurveyUtil.getColor(_context, R.color.JoypleSurveyBackgroundColorEnabled))
            // Checked buttons get the enabled colour and 5 dp rounded corners.
            drawable.cornerRadius = dpToPx(5).toFloat()

            if (option.optionID == SurveyService.SURVEY_USER_INPUT) {
                // The eight values are x/y radii for the top-left, top-right, bottom-right and
                // bottom-left corners. Only the top corners are rounded, so the checked user-input
                // button has a square bottom edge.
                drawable.cornerRadii = floatArrayOf(
                    dpToPx(5).toFloat(), dpToPx(5).toFloat(),
                    dpToPx(5).toFloat(), dpToPx(5).toFloat(),
                    0f, 0f, 0f, 0f
                )
            }
            // Any repaint of a checked button notifies the host, including repaints during
            // creation.
            _onItemChangeListener?.onItemChanged(position)
        } else {
            drawable.setColor(SurveyUtil.getColor(_context, R.color.JoypleSurveyGray))
            drawable.cornerRadius = dpToPx(5).toFloat()
        }

        btn.background = drawable
        // Text is white on the enabled colour and black on gray.
        btn.setTextColor(if (isChecked) Color.WHITE else Color.BLACK)
    }

    /**
     * @brief 버튼 UI 설정
     * @param btn 버튼
     * @param isRadio 라디오 버튼 유무
     */
    private fun settingsButton(btn: CompoundButton, isRadio: Boolean) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(SurveyUtil.getColor(_context, R.color.JoypleSurveyGray))
        drawable.cornerRadius = dpToPx(5).toFloat()

        btn.background = drawable
        btn.setTextColor(Color.BLACK)

        // Both custom indicator drawables replace the platform radio or checkbox graphic.
        val radioButtonResId = ContextCompat.getDrawable(_context, R.drawable.joyple_survey_radio)
        if (isRadio) {
            btn.buttonDrawable = radioButtonResId
        } else {
            btn.buttonDrawable = ContextCompat.getDrawable(_context, R.drawable.joyple_survey_checkboxs)
        }

        // 텍스트 제외 왼쪽 패딩 설정
        val currentRadioDrawable: Drawable? = CompoundButtonCompat.getButtonDrawable(btn)
        // The indicator is wrapped to add 10 dp on its left only, leaving the text position to the
        // padding below.
        val insetDrawable = InsetDrawable(currentRadioDrawable, dpToPx(10), 0, 0, 0)
        btn.buttonDrawable = insetDrawable

        val padding = dpToPx(10)
        // With density 2.75, 10 dp gives 28 px of padding on each side.
        btn.setPadding(padding, padding, padding, padding)
    }

    /**
     * @brief 기타 질문 처리
     * @param color 라벨 색상 지정
     */
    fun setRequiredLabel(color: Int = Color.RED): SpannableStringBuilder {
        // The whole string is shown as given. Only the first occurrence of the required marker
        // inside it is coloured, and if the marker is absent the text stays uncoloured.
        val requiredText = localize.getString("survey_other_comments", "기타 의견 (필수)")
        val requiredStar = localize.getString("survey_required", "(필수)")
        val spannable = SpannableStringBuilder(requiredText)
        val start = spannable.indexOf(requiredStar)
        if (start != -1) {
            // With the defaults, "(필수)" starts at index 6 of "기타 의견 (필수)", so the span covers 6 to
            // 10.
            spannable.setSpan(ForegroundColorSpan(color), start, start + requiredStar.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /**
     * @brief 질문 앞에 필수 체크 표시 하는 작업
     * @param title 질문 정보
     * @param label 필수 글자
     * @param color 라벨 색상 지정
     */
    fun setTitleWithLabel(title: String, label: String, color: Int): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        spannable.append(title)

        // The span starts after the title, so only the label is coloured. With "3.Age" and "(필수)"
        // it covers 5 to 9.
        val start = spannable.length
        spannable.append(label)
        spannable.setSpan(ForegroundColorSpan(color), start, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * @brief Dp를 Px로 바꾸는 코드
     */
    private fun dpToPx(dp: Int): Int {
        // The system display density is used and the result rounds half up. At density 2.75, 5 dp
        // gives 14.25, which truncates to 14, and 8 dp gives 22.5, which truncates to 22.
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
