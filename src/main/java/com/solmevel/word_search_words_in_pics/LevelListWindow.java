/*
 * Shows the levels as a grid whose size comes from the shared LevelCache. Levels above the
 * unlocked level in Settings are drawn with the locked border and no number. Tapping a cell opens
 * GameWindow at that index only when the level is unlocked. The text size is derived from the cell
 * size measured when the first holder is created, and onResume rebinds every cell so changes in
 * progress show up on return.
 */
package com.solmevel.word_search_words_in_pics;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.word_search_words_in_pics.layouts.ListCellWithBorder;

import app.game.AppUtils;
import app.game.LocalizedStrings;
import app.game.Settings;

public class LevelListWindow extends AppCompatActivity
{
	private Settings progress;
	private LevelCache levelCache;
	private int columns = 5;
	/**
	 * Stays -1 until the first onCreateViewHolder measures the parent, then keeps that value for
	 * the life of the activity.
	 */
	private int cellSize = -1;
	private float density;

	private class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder>
	{
		public class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			TextView label;
			public void setSelectedBackground(boolean isLocked)
			{
				if (!isLocked)
					this.label.setBackgroundResource(R.drawable.img_border_e);
				else
					this.label.setBackgroundResource(R.drawable.img_border_ed);
			}

			/**
			 * Before any measurement, labels use 20 dp converted to px. After that, labels 1 to 99
			 * use half the cell size and longer labels use cellSize/2.5; with cellSize 100, "99"
			 * gets 50 px and "100" gets 40 px.
			 */
			public void bindLabel(int position, boolean isLocked)
			{
				if (!isLocked)
				{
					if (cellSize < 0)
					{
						this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20*density);
					}
					else
					{
						int textSize;
						if (position < 99)
						{
							textSize = cellSize/2;
						}
						else
						{
							textSize = (int)(cellSize/2.5);
						}
						this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					}
					label.setText(String.format("%d", position+1));
				}
				else
				{
					label.setText("");
				}
			}

			public void onClick(View v)
			{
				// openLevel repeats the unlock check, so tapping a locked cell does nothing.
				openLevel(getAdapterPosition());
			}
			LevelViewHolder(View itemView)
			{
				super(itemView);
				label = itemView.findViewById(R.id.cell_with_border_informative_text);
				itemView.setOnClickListener(this);
			}
		}

		private LayoutInflater inflater;
		private int levelCount;
		LevelAdapter(Context context, int entryCount)
		{
			this.levelCount = entryCount;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			if (cellSize == -1)
			{
				// Each column gets the parent's width divided by the column count, for example
				// 1000 px / 5 = 200 px, and that is passed through
				// ListCellWithBorder.getContentSize.
				cellSize = ListCellWithBorder.getContentSize(parent.getMeasuredWidth()/columns);
			}
			View view = inflater.inflate(R.layout.letter_view_2, parent, false);
			return new LevelViewHolder(view);
		}

		public void bindItem(LevelViewHolder holder, int position)
		{
			boolean isLocked = false;
			// Level indexes are 0-based and getUnlockedLevel is inclusive: with max 4, positions 0
			// to 4 are open.
			if (position > progress.getUnlockedLevel())
				isLocked = true;
			holder.setSelectedBackground(isLocked);
			holder.bindLabel(position, isLocked);
		}

		@Override
		public void onBindViewHolder(LevelViewHolder holder, int position)
		{
			bindItem(holder, position);
		}

		@Override
		public int getItemCount()
		{
			return levelCount;
		}

	}
	private LevelAdapter adapter = null;

	public void openLevel(int level)
	{
		// Uses the same inclusive rule as bindItem, so any cell drawn unlocked can be opened.
		if (level <= progress.getUnlockedLevel())
		{
			Intent newIntent = new Intent(this, GameWindow.class);
			newIntent.putExtra("start_level", level);
			startActivity(newIntent);
		}
	}

	public void GoBack(View v)
	{
		finish();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		AppUtils.keepScreenOn(this);
		AppUtils.setMusicVolumeControl(this);
		setContentView(R.layout.level_list_window);
		((TextView)findViewById(R.id.txt_congrats)).setText(LocalizedStrings.getInstance().getString(LocalizedStrings.levelListTitle));

		Resources res = getResources();
		// densityDpi / 160 gives the dp-to-px scale: 480 dpi gives 3, 240 dpi gives 1.5.
		this.density = res.getDisplayMetrics().densityDpi / 160f;
		this.columns = res.getInteger(R.integer.level_columns);

		// The level count is read only once; if the cache hasn't published yet, getLevelCount
		// returns 0 and the grid stays empty.
		levelCache = ((Game)getApplication()).assetLoader;
		progress = Settings.getInstance(this);

		RecyclerView recyclerView = findViewById(R.id.gridRecyclerView);
		recyclerView.setLayoutManager(new GridLayoutManager(this, columns) );
		LevelAdapter adapter = new LevelAdapter(this, levelCache.getLevelCount());
		recyclerView.setAdapter(adapter);
		this.adapter = adapter;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebinds every cell so levels unlocked during a game appear unlocked on return.
		this.adapter.notifyDataSetChanged();
	}
}
