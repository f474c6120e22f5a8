/*
 * A header for SwipeToLoadLayout's pull-to-refresh gesture that changes its text and progress bar
 * as the library reports each stage of the drag. While the user pulls down, the text switches from
 * "drag" to "release" once the pull reaches the header's own height. Refreshing shows the
 * refreshing text with the progress bar, and resetting clears the text.
 */
package com.dm.liuliu.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.dm.liuliu.R;

public class RefreshHeaderView extends FrameLayout implements SwipeRefreshTrigger, SwipeTrigger
{
	private TextView textView;
	private View view;
	private Context context;
	private View progressBar;

    /**
     * Unlike the footer, the progress bar's visibility is not set here, so the layout's value
     * applies until the first callback.
     */
    private void init(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.load_refresh_header, null);
		progressBar = view.findViewById(R.id.progressbar);
		textView = (TextView) view.findViewById(R.id.load_text);
		this.context = context;
		addView(view);
    }

	public RefreshHeaderView(Context context)
	{
		super(context);
        init(context);
	}

	public RefreshHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        init(context);
	}

    @Override
    public void onRefresh()
    {
    	textView.setText(context.getString(R.string.refreshing));
		progressBar.setVisibility(VISIBLE);
    }
    
    @Override
    public void onPrepare()
    {
    	textView.setText("");
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic)
    {
		progressBar.setVisibility(GONE);
		if (!isComplete)
		{
			// Downward pulls are positive, so no negation is needed. Example: with a height of
			// 100, a yScrolled of 100 already shows the release text.
			if(yScrolled>=getHeight()) {
				textView.setText(context.getString(R.string.loosen_to_refresh));
			}
			else {
				textView.setText(context.getString(R.string.drag_to_refresh));
			}
		}
		else
		{
			textView.setText(context.getString(R.string.refreshing));
		}
    }

    /**
     * On release the last drag text stays until onRefresh replaces it.
     */
    @Override
    public void onRelease()
    {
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
