/*
 * Gives activities a comment input dialog docked at the bottom of the screen. popCommentTool
 * builds the dialog once from R.layout.window_comment; on every call it updates the hint and the
 * reply target, shows the dialog and opens the soft keyboard after a 200 ms delay. Typing switches
 * the submit button between two backgrounds, and a submit with non-empty text goes to the subclass
 * through onCommentSumbitClick, together with the reply name and id current at that moment. With
 * setAutoPopupWindow(true), the dialog opens once, on the first time the window gains focus.
 */
package com.dm.liuliu.module;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;

public abstract class BaseCommentlToolActivity extends CustomBaseActivity {
  private Dialog dialog;
  protected EditText commentEditText;
  /**
   * Used only when maxinumLimit is zero or negative at the moment the dialog is first built.
   */
  private final static int DEFAULT_MAXINUM_LIMIT = 140;
  /**
   * Read into the length filter once, when the dialog is built; the hint for a new comment reads
   * it again on every popCommentTool call.
   */
  public int maxinumLimit;
  /**
   * Cleared after the first automatic popup, so that window focus changes later do not reopen the
   * dialog.
   */
  private boolean isFirstFocus = true;
  private boolean isAutoPopupWindow = false;
  private View btnSubmit;
  private ImageView btnFace;
  /**
   * Records which background the submit button shows, so the drawable is swapped only when the
   * text moves between empty and non-empty.
   */
  private boolean sendEnable = false;
  /**
   * Read by the submit listener at click time, so a dialog that is reused submits to the most
   * recent reply target.
   */
  private String currentReplyName;
  private String currentReplyId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * @Description 打开输入框
   */
  public void toggleInputManager() {
    // Toggles the keyboard rather than showing it, so a keyboard that is already visible gets
    // hidden.
    InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * @Description 打开键盘
   */
  public void showInputManager() {
    InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
    // Needs commentEditText, which is assigned only once popCommentTool has built the dialog.
    imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * @Description 隐藏键盘
   */
  public void hideInputManager() {
    InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * @Description 评论工具按钮点击事件
   */
  public abstract void onCommentSumbitClick(View v, String replyName, String replyId, String content);

  /**
   * @Description 弹出评论工具窗口，默认最大长度
   */
  public void popCommentTool(View responseView) {
    popCommentTool(responseView, null, null);
  }

  public void popCommentTool(View responseView, final String replyName, final String replyId) {

    // Built once: later calls show the same dialog again, with the hint and the submit target
    // updated to the replyName and replyId of the latest call.
    currentReplyName = replyName;
    currentReplyId = replyId;
    if (dialog == null) {
      View commentTool = getLayoutInflater().inflate(R.layout.window_comment, null);

      // A positive limit that a subclass sets before the first pop is kept; zero or negative falls
      // back to 140.
      if (maxinumLimit <= 0)
        maxinumLimit = DEFAULT_MAXINUM_LIMIT;

      commentEditText = (EditText) commentTool.findViewById(R.id.comment_edittext);
      // Drops input beyond the limit: with 140, the 141st typed or pasted character is not
      // accepted.
      commentEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxinumLimit)});
      commentEditText.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Touching the field resets the face button icon to level 0; returning false lets the
          // field still handle the touch itself.
          btnFace.getDrawable().setLevel(0);
          return false;
        }
      });

      commentEditText.addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // Checks the full text after each edit, so deleting back to empty greys the button
          // again.
          if (commentEditText.getText().length() > 0) {
            if (!sendEnable) {
              sendEnable = true;
              btnSubmit.setBackgroundResource(R.drawable.bg_corners_solid_sys);
            }
          } else {
            if (sendEnable) {
              btnSubmit.setBackgroundResource(R.drawable.bg_corners_solid_grey);
              sendEnable = false;
            }
          }
        }
      });

      btnSubmit = commentTool.findViewById(R.id.comment_submit);
      btnFace = (ImageView) commentTool.findViewById(R.id.comment_face);
      btnFace.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
      });

      commentEditText.setFocusable(true);
      commentEditText.requestFocus();
      commentEditText.setFocusableInTouchMode(true);

      btnSubmit.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Empty input shows a toast instead of calling the subclass; the text is not trimmed, so
          // input made only of spaces counts as content.
          if (getInputContent().length() > 0) {
            onCommentSumbitClick(v, currentReplyName, currentReplyId, getInputContent());
          } else
            ToastHelper.getInstance(BaseCommentlToolActivity.this).showToast(R.string.content_no_null);
        }
      });

      // Reached only on the first call; every later call reuses the inflated view, its listeners
      // and this dialog.
      dialog = AppHelper.initPopupDialog(this, commentTool, Gravity.BOTTOM);
    }
    // The hint depends on replyId alone: with no id it shows the length limit, and otherwise it
    // shows the reply name.
    if (replyId == null) {
      commentEditText.setHint(getString(R.string.comment_text_limit, maxinumLimit));
    } else {
      commentEditText.setHint(getString(R.string.comment_reply_to, replyName));
    }
    dialog.show();
    // The delay runs after show(), so the keyboard toggle uses the window token of a dialog that
    // is being displayed.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(commentEditText.getWindowToken(),
            0, InputMethodManager.HIDE_NOT_ALWAYS);
      }

    }, 200);
  }

  /**
   * Returns the raw text, not trimmed; it can be called only once the dialog has been built.
   */
  public String getInputContent() {
    String msgStr = commentEditText.getText().toString();
    return msgStr;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Both flags must hold, and the flag is cleared after the pop, so the dialog opens
    // automatically at most once per activity instance.
    if (isFirstFocus && isAutoPopupWindow) {
      popCommentTool(getWindow().getDecorView());
      isFirstFocus = false;
    }
  }

  public boolean isAutoPopupWindow() {
    return isAutoPopupWindow;
  }

  /**
   * @Description 进入评论页面后是否自动弹出输入窗口
   */
  public void setAutoPopupWindow(boolean isAutoPopupWindow) {
    this.isAutoPopupWindow = isAutoPopupWindow;
  }

  public EditText getCommentEditText() {
    return commentEditText;
  }

}
