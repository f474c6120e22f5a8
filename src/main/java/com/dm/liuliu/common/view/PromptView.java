/*
 * An overlay that shows one of several states over content: a text prompt with an optional
 * spinner, a loading bar, an empty view or an error view. Every show method makes the inner layout
 * and this view visible. Every hide method except hidePrompt hides only its own part plus the
 * container, and the container hides anything else still marked visible. Clicks on the empty or
 * error view are passed to an OnClickCallback so the caller can reload.
 */
package com.dm.liuliu.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dm.liuliu.R;

public class PromptView extends FrameLayout implements View.OnClickListener
{

	private TextView rightTextView;
	private View leftBarView, emptyView, loaddingBarPrompt, loaddingBar, errorView;
	private View promptLayout;
	private View combineView;
	private OnClickCallback callback;

	public PromptView(Context context)
	{
		super(context);
		init(context);
	}

	public PromptView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * Starts as GONE, so nothing shows until a show method is called.
	 */
	private void init(Context context)
	{
		promptLayout = LayoutInflater.from(context).inflate(R.layout.prompt_layout, this, false);
		addView(promptLayout);
		combineView = promptLayout.findViewById(R.id.prompt_container);
		rightTextView = (TextView) combineView.findViewById(R.id.prompt_text);
		leftBarView = combineView.findViewById(R.id.prompt_progressbar);

		loaddingBarPrompt = promptLayout.findViewById(R.id.loading_progressbar_layout);
		loaddingBar = loaddingBarPrompt.findViewById(R.id.material_progressbar);

		emptyView = promptLayout.findViewById(R.id.prompt_empty_layout);
		errorView = promptLayout.findViewById(R.id.prompt_error_layout);
		setVisibility(View.GONE);
	}

	/**
	 * Listeners are attached only here, so empty and error clicks do nothing until a callback has
	 * been set.
	 */
	public void setOnClickCallback(OnClickCallback callback)
	{
		this.callback = callback;
		emptyView.setOnClickListener(this);
		errorView.setOnClickListener(this);
	}

	/**
	 * Other states are left as they are, so an empty or error view already visible stays visible
	 * beside the text prompt.
	 */
	public void showPrompt(boolean loading, String text)
	{
		rightTextView.setText(text);
		rightTextView.setVisibility(View.VISIBLE);

		if (loading)
			leftBarView.setVisibility(View.VISIBLE);
		else leftBarView.setVisibility(View.GONE);

		combineView.setVisibility(View.VISIBLE);
		promptLayout.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Resets every part, so the next show method starts with only its own part visible.
	 */
	public void hidePrompt()
	{
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loaddingBar.setVisibility(View.GONE);
		loaddingBarPrompt.setVisibility(View.GONE);
		combineView.setVisibility(View.GONE);

		promptLayout.setVisibility(View.GONE);
		setVisibility(View.GONE);
		leftBarView.setVisibility(View.GONE);
		rightTextView.setVisibility(View.GONE);
	}

	/**
	 * 显示加载条，当加载数据的时候调用
	 */
	public void showLoaddingBar()
	{
		loaddingBarPrompt.setVisibility(View.VISIBLE);
		loaddingBar.setVisibility(View.VISIBLE);
		promptLayout.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);

	}

	/**
	 * 隐藏加载条
	 */
	public void hideLoaddingBar()
	{
		// Hiding the container and this view also hides any empty or error view that was showing.
		loaddingBarPrompt.setVisibility(View.GONE);
		loaddingBar.setVisibility(View.GONE);
		promptLayout.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	/**
	 * 显示空提示，当没有数据的时候调用
	 */
	public void showEmptyView()
	{
		emptyView.setVisibility(View.VISIBLE);
		promptLayout.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏空提示
	 */
	public void hideEmptyView()
	{
		emptyView.setVisibility(View.GONE);
		promptLayout.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	/**
	 * 显示错误提示，点击重新加载数据
	 */
	public void showErrorView()
	{
		errorView.setVisibility(View.VISIBLE);
		promptLayout.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏错误提示
	 */
	public void hideErrorView()
	{
		errorView.setVisibility(View.GONE);
		promptLayout.setVisibility(View.GONE);
		setVisibility(View.GONE);

	}

	/**
	 * The clicked view hides itself before the callback runs, while the overlay stays visible so
	 * the callback can show loading or another state.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.prompt_empty_layout:
			v.setVisibility(View.GONE);
			callback.onEmptyPromptClick(v);
			break;
		case R.id.prompt_error_layout:
			v.setVisibility(View.GONE);
			callback.onErrorPromptClick(v);
			break;

		}
	}

	public interface OnClickCallback
	{
		/**
		 * 组件空状态点击
		 * 
		 * @param v
		 *            被点击的View
		 */
		void onEmptyPromptClick(View v);

		/**
		 * 组件错误状态点击
		 * 
		 * @param v
		 *            被点击的View
		 */
		void onErrorPromptClick(View v);
	}
}
