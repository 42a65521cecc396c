/*
 * Holds the play state of one level: its word rows, their images, which rows are solved and a
 * cursor on the current unsolved row. The constructor gets the level from the shared cache, takes
 * a bit mask of rows already found (bit r stands for row r), counts the rows left and builds a
 * letter pool. moveNext and movePrevious step round the rows and skip solved ones. markFound
 * records each solve either in Settings or in the local mask.
 */
package com.solmevel.word_search_words_in_pics;

import java.util.ArrayList;

import app.game.Settings;

public class LevelState
{
	private String[] rows;
	private String[] images;
	private String[] letterPool;
	private boolean[] solved;
	private int cursor;
	private int remaining;
	public int levelIndex;
	private boolean direct;
	private int foundMask;

	private final static int countChar(String str, char ch)
	{
		int count = 0;
		for (int i=0; i < str.length(); i++)
		{
			if (str.charAt(i) == ch)
				count += 1;
		}
		return count;
	}

	/**
	 * Each distinct character goes into the pool as many times as it appears at most in any one
	 * row, so every row can be spelled from the pool. Rows "ABA" and "BB" give A, A, B, B, in
	 * first-seen order.
	 */
	private void buildLetterPool()
	{
		ArrayList<String> letters = new ArrayList<String>();
		int column;
		int row;
		int otherRow;
		for (row = 0; row < this.rows.length; row += 1)
		{
			for (column = 0; column < this.rows[row].length(); column += 1)
			{
				if (!letters.contains(String.valueOf(this.rows[row].charAt(column))))
				{
					// Add the letter as often as it occurs at most in any single row
					int maxCount = 0;
					for (otherRow = 0; otherRow < this.rows.length; otherRow += 1)
					{
						String row2 = this.rows[otherRow];
						maxCount = Math.max(maxCount, countChar(row2, this.rows[row].charAt(column)));
					}
					while (maxCount-- > 0)
						letters.add(String.valueOf(this.rows[row].charAt(column)));
				}
			}
		}
		letterPool = letters.toArray(new String[0]);
	}

	/**
	 * found = 5 (binary 101) marks rows 0 and 2 as solved; with 3 rows this leaves remaining 1 and
	 * cursor 1, and cursor stays -1 if every row is already found.
	 */
	public LevelState(Game game, int index, int found, boolean direct)
	{
		this.direct = direct;
		foundMask = found;
		levelIndex = index;
		LevelCache.LevelInfo info = game.assetLoader.getLevel(index);
		this.rows = info.words;
		this.images = info.images;
		this.cursor = -1;
		this.remaining = 0;

		this.solved = new boolean[this.rows.length];
		for (int r = 0; r < this.rows.length; r += 1)
		{
			boolean skip = ((1 << r) & found) != 0;
			this.solved[r] = skip;
			if (!skip)
			{
				this.remaining += 1;
				if (this.cursor == -1)
					this.cursor = r;
			}
		}
		buildLetterPool();
	}

	public int getCursor()
	{
		return this.cursor;
	}

	/**
	 * Gives the solved fraction, not the remaining one: 4 rows with 1 remaining gives 0.75.
	 */
	public double getRemainingRatio()
	{
		return (double)(this.rows.length - this.remaining) / (double)this.rows.length;
	}

	public String getCurrentImage()
	{
		return this.images[this.cursor];
	}

	/**
	 * -1 means no mask; the real mask is given only for a level opened directly.
	 */
	public int getFoundMask()
	{
		if (direct)
			return foundMask;
		return -1;
	}

	public String[] getLetterPool()
	{
		return this.letterPool;
	}

	public String getCurrentRow()
	{
		return this.rows[this.cursor];
	}

	public boolean isComplete()
	{
		return this.remaining == 0;
	}

	public boolean matchesCurrent(String word)
	{
		return this.rows[this.cursor].equals(word);
	}

	/**
	 * Wraps from the last row to row 0. The loop ends only on an unsolved row, so call it only
	 * while isComplete() is false.
	 */
	public void moveNext()
	{
		do
		{
			this.cursor += 1;
			if (this.cursor >= this.rows.length)
				this.cursor = 0;
		} while (this.solved[this.cursor]);
	}

	public boolean hasOneRemaining()
	{
		return this.remaining == 1;
	}

	/**
	 * Mirrors moveNext, wrapping from row 0 to the last row.
	 */
	public void movePrevious()
	{
		do
		{
			this.cursor -= 1;
			if (this.cursor < 0)
				this.cursor  = this.rows.length - 1;
		} while (this.solved[this.cursor]);
	}

	public void markFound(Settings progress)
	{
		// For a level not opened directly the solve goes to Settings; otherwise only into the local
		// mask.
		if (!direct)
		{
			progress.recordSolved(cursor);
		}
		else
		{
			// Sets the bit for the cursor row; cursor 2 adds 4.
			foundMask |= 1 << cursor;
		}
		this.solved[this.cursor] = true;
		this.remaining -= 1;
	}
}
