/*
 * A footer for SwipeToLoadLayout's load-more gesture that changes its text and progress bar as the
 * library reports drag, release and loading. While the user drags, it shows "drag" or "release"
 * text depending on whether the upward pull has reached the footer's own height. Once loading
 * starts, it shows the loading text with the progress bar.
 */
package com.dm.liuliu.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.dm.liuliu.R;

public class LoadMoreFooterView extends FrameLayout implements SwipeTrigger, SwipeLoadMoreTrigger
{
	private TextView textView;
	private View view;
	private Context context;
	private View progressBar;

	private void init(Context context)
	{
		// Inflated with a null parent, then added to this FrameLayout.
		view = LayoutInflater.from(context).inflate(R.layout.load_more_footer, null);
		progressBar = view.findViewById(R.id.progressbar);
		textView = (TextView) view.findViewById(R.id.load_text);
		progressBar.setVisibility(VISIBLE);
		this.context = context;
		addView(view);
	}

	public LoadMoreFooterView(Context context)
	{
		super(context);
		init(context);
	}

	public LoadMoreFooterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	@Override
    public void onLoadMore()
    {
		textView.setText(context.getString(R.string.loading_more));
		progressBar.setVisibility(VISIBLE);
    }

	@Override
    public void onPrepare()
    {
		textView.setText("");
    }

	/**
	 * The progress bar is hidden while dragging. Upward pulls come in as negative values, so the
	 * distance is negated. Example: with a height of 100, a yScrolled of -120 gives 120 >= 100,
	 * which shows the release text.
	 */
	@Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic)
    {
		progressBar.setVisibility(GONE);
		if (!isComplete)
		{
			if((-yScrolled)>=getHeight()) {
				textView.setText(context.getString(R.string.loosen_to_load_more));
			}
			else {
				textView.setText(context.getString(R.string.drag_to_load_more));
			}
		}
		else
		{
			textView.setText(context.getString(R.string.loading_more));
		}
    }

	@Override
    public void onRelease()
    {
		// Text goes back to the drag prompt on release until onLoadMore switches it to the loading
		// text.
		textView.setText(R.string.drag_to_load_more);
    }

	@Override
    public void onComplete()
    {

    }

	@Override
    public void onReset()
    {
		textView.setText("");
    }
}
