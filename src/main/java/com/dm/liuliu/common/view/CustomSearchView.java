/*
 * Builds its three children in code: a search icon, a weighted EditText that takes the remaining
 * width, and a clear button. A TextWatcher shows the clear button only while there is text and
 * reports each change to the listener; an editor-action listener hides the soft keyboard and
 * passes the current text to onSearch. The listener is optional, and each call to it is skipped
 * while it is null.
 */
package com.dm.liuliu.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.liuliu.R;

/**
 * A search box: an EditText with a clear button. Text changes go to onRefreshAutoComplete, the
 * keyboard's search (or enter) key to onSearch.
 */
public class CustomSearchView extends LinearLayout {

    public interface SearchViewListener {
        void onRefreshAutoComplete(String text);

        void onSearch(String text);
    }

    private final EditText editText;
    private final ImageView clearButton;
    private SearchViewListener searchViewListener;

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        addView(searchIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setSingleLine(true);
        // A null background removes the EditText's default field background.
        editText.setBackground(null);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setHint(R.string.custom_search_hint);
        // Makes the soft keyboard show a search action key.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setContentDescription(context.getString(R.string.custom_search_clear));
        clearButton.setVisibility(GONE);
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which hides this button and sends "" to
                // onRefreshAutoComplete.
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (searchViewListener != null) {
                    // Runs for every change, including text set from code through getEditText.
                    searchViewListener.onRefreshAutoComplete(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft-keyboard action can arrive with a null event, while a hardware enter key
                // comes with an event whatever the actionId.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                    // Other actions return false so the EditText keeps its default handling.
                    return false;
                }
                // Enter sends a down and an up event; only the down searches and the up is
                // consumed, so one key press searches once.
                if (enter && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Hides the keyboard before reporting the search.
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                if (searchViewListener != null) {
                    // The text is passed as it is, possibly empty.
                    searchViewListener.onSearch(editText.getText().toString());
                }
                return true;
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.searchViewListener = listener;
    }
}
