/*
 * Loads one language's level database from an asset on a background thread and then serves levels
 * from it. load(code) raises a generation counter and starts a LoadTask on the thread pool. The
 * task reads a 300-byte header holding two '#'-separated section lengths, then the word and letter
 * sections, passing each block to Native.process, and records where each newline falls. publish,
 * on the main thread, copies the result in only if its generation is still current, sets loaded
 * and runs any callback registered through whenLoaded; getLevel then turns a level line into word
 * and image pairs.
 */
package com.solmevel.word_search_words_in_pics;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class LevelCache
{
	/**
	 * Result of one LoadTask run, carried from the background thread to publish; in each offsets
	 * array, entry i is the index of the newline that ends line i.
	 */
	public class LevelData
	{
		public String wordsText;
		public String lettersText;

		public int wordCount;
		public int levelCount;

		public int[] wordOffsets;
		public int[] letterOffsets;
	}

	/**
	 * words[i] and images[i] belong together; each image name already ends in ".webp".
	 */
	public class LevelInfo
	{
		public String[] words;
		public String[] images;
	}

	private AssetManager assets;
	/**
	 * Raised by every load of a new key, and each task keeps the value it started with, so older
	 * tasks drop their work; for example load("en") gives 1, then load("de") gives 2, and the task
	 * holding 1 stops at its next check while publish ignores its result.
	 */
	private int loadGeneration = 0;
	private String currentKey = null;
	private boolean loaded = false;
	/**
	 * Holds a single pending callback; every new load clears it, and each whenLoaded call made
	 * before loading finishes replaces it.
	 */
	private Runnable onLoaded = null;

	/**
	 * These mirror LevelData and are replaced only inside publish under the lock; the getters
	 * below read them without locking.
	 */
	private int[] wordOffsets;
	private int[] letterOffsets;
	private String wordsText;
	private String lettersText;
	private int wordCount;
	private int levelCount;

	public class LoadTask extends AsyncTask<String, Void, LevelData>
	{
		private String wordsData;
		private String lettersData;
		private int wordCount;
		private int levelCount;
		private int[] wordOffsets;
		private int[] letterOffsets;
		private int generation;

		/**
		 * Fills buffer[0..size) in chunks of at most 4096 bytes and checks the generation after
		 * each chunk. If the load has gone stale it returns without processing, which is harmless
		 * because the caller checks the generation again straight away. offset is the block's byte
		 * position in the stream: 0 for the header, 300 for the words and 300 + lengthWords for
		 * the letters.
		 */
		private void readInto(InputStream stream, byte[] buffer, int offset, int size) throws IOException
		{
			int read;
			int count = 0;
			while (count < size)
			{
				read = stream.read(buffer, count, Math.min(4096, size - count));
				count += read;
				synchronized (lock)
				{
					if (lock.loadGeneration != generation)
						return;
				}
			}

			Native.process(buffer, offset, size);
		}

		protected LevelData loadLevel(String... file)
		{
			String filename = file[0];
			int lengthWords;
			int lengthLetters;
			InputStream stream = null;

			try
			{
				stream = assets.open(String.format("db/db_%s.enc", filename));
				byte[] header = new byte[300];
				this.readInto(stream, header, 0, 300);

				synchronized (lock)
				{
					if (lock.loadGeneration != generation)
						return null;
				}

				// The header bytes are split on '#', and the first two fields are the byte lengths
				// of the two sections; a header starting "5120#800#" gives 5120 word bytes and 800
				// letter bytes.
				String lengths = new String(header, "UTF-8");
				String[] arrayLengths = lengths.split("#");
				lengthWords = Integer.valueOf(arrayLengths[0]);
				lengthLetters = Integer.valueOf(arrayLengths[1]);

				synchronized (lock)
				{
					if (lock.loadGeneration != generation)
						return null;
				}

				byte[] wordsRaw = new byte[lengthWords];
				this.readInto(stream, wordsRaw, 300, lengthWords);

				synchronized (lock)
				{
					if (lock.loadGeneration != generation)
						return null;
				}

				this.wordsData = new String(wordsRaw, "UTF-8");
				byte[] lettersRaw = new byte[lengthLetters];
				this.readInto(stream, lettersRaw, 300 + lengthWords, lengthLetters);

				synchronized (lock)
				{
					if (lock.loadGeneration != generation)
						return null;
				}

				this.lettersData = new String(lettersRaw, "UTF-8");

				// Only newline characters are counted, so a final line with no trailing '\n' gets
				// no entry in the offsets and can't be fetched.
				this.wordCount = countChar(this.wordsData, '\n');
				this.levelCount = countChar(this.lettersData, '\n');

				synchronized (lock)
				{
					if (lock.loadGeneration != generation)
						return null;
				}

				// Each offsets array holds the newline positions in its text, one per line.
				this.wordOffsets = new int[this.wordCount];
				this.letterOffsets = new int[this.levelCount];
				int wordNumber = 0;
				for (int charPosition = 0; charPosition < this.wordsData.length(); charPosition++)
				{
					if (this.wordsData.charAt(charPosition) == '\n')
					{
						this.wordOffsets[wordNumber] = charPosition;
						wordNumber += 1;
					}
				}

				// wordNumber is reused here to count lines in the letters text.
				wordNumber = 0;
				for (int charPosition = 0; charPosition < this.lettersData.length(); charPosition++)
				{
					if (this.lettersData.charAt(charPosition) == '\n')
					{
						this.letterOffsets[wordNumber] = charPosition;
						wordNumber += 1;
					}
				}
			}
			catch (IOException e)
			{
				// The method goes on after this and builds a LevelData from whatever fields were
				// set before the error.
				Log.e("LEV_DB", "No data loaded");
			}
			finally
			{
				if (stream != null)
				{
					try
					{
						stream.close();
					}
					catch (Exception e) {}
				}
			}

			// Every stale check above returns null, which publish skips, so reaching this point
			// means the read finished or an IOException was caught.
			LevelData levelData = new LevelData();
			levelData.wordsText = wordsData;
			levelData.lettersText = lettersData;
			levelData.wordCount = wordCount;
			levelData.levelCount = levelCount;
			levelData.wordOffsets = wordOffsets;
			levelData.letterOffsets = letterOffsets;
			return levelData;
		}

		public LoadTask(final int generation)
		{
			this.generation = generation;
		}

		/**
		 * Runs from onPostExecute. A null result or a stale generation leaves the cache untouched,
		 * and the callback runs while the lock is still held.
		 */
		protected void publish(LevelData levelData)
		{
			synchronized (lock)
			{
				if (generation != lock.loadGeneration)
					return;
				if (levelData == null)
					return;

				lock.wordsText = levelData.wordsText;
				lock.lettersText = levelData.lettersText;
				lock.wordCount = levelData.wordCount;
				lock.levelCount = levelData.levelCount;
				lock.wordOffsets = levelData.wordOffsets;
				lock.letterOffsets = levelData.letterOffsets;

				// Set as loaded
				lock.loaded = true;
				if (lock.onLoaded != null)
					onLoaded.run();
			}
		}

		@Override
		protected LevelData doInBackground(String... params)
		{
			return loadLevel(params);
		}

		@Override
		protected void onPostExecute(LevelData levelData) {
			publish(levelData);
		}
	}

	/**
	 * The lock is this cache itself, so the inner task reaches the cache's fields and monitor
	 * through it.
	 */
	private final LevelCache lock = this;

	public LevelCache(AssetManager assets)
	{
		this.assets = assets;
	}

	/**
	 * Asking again for the current key does nothing. A new key resets loaded and drops the pending
	 * callback before the task starts, so isLoaded stays false until that task publishes.
	 */
	void load(String code)
	{
		int generation;
		synchronized (lock)
		{
			if (currentKey == null || !currentKey.equals(code))
			{
				generation = ++loadGeneration;
				currentKey = code;
				loaded = false;
				onLoaded = null;
			}
			else
			{
				return;
			}
		}

		LoadTask task = new LoadTask(generation);
		// The thread pool keeps this load from queuing behind other AsyncTasks on the default
		// serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
	}

	boolean isLoaded()
	{
		synchronized (lock)
		{
			return loaded;
		}
	}

	private String getWordLine(int wordIndex)
	{
		return wordsText.substring(
				(wordIndex == 0) ? 0 : wordOffsets[wordIndex-1]+1,
				wordOffsets[wordIndex]
		);
	}

	private String getLetterLine(int levelIndex)
	{
		return lettersText.substring(
				(levelIndex == 0) ? 0 : letterOffsets[levelIndex-1]+1,
				letterOffsets[levelIndex]
		);
	}

	private static int countChar(String str, char ch)
	{
		int count = 0;
		for (int i=0; i < str.length(); i++)
		{
			if (str.charAt(i) == ch)
				count += 1;
		}
		return count;
	}

	public int getLevelCount()
	{
		return levelCount;
	}

	public LevelInfo getLevel(int levelIndex)
	{
		String wordsString = getLetterLine(levelIndex);
		String[] wordLines = wordsString.split("#");
		LevelInfo result = new LevelInfo();
		result.words = new String[wordLines.length];
		result.images = new String[wordLines.length];
		for (int i = 0; i < wordLines.length; i++)
		{
			String[] items = getWordLine(Integer.valueOf(wordLines[i])).split("#");
			result.words[i] = items[0];
			result.images[i] = String.format("%s.webp", items[1]);
		}
		return result;
	}

	/**
	 * If loading has finished, the callback runs at once on the calling thread, outside the lock.
	 * Otherwise it is stored, replacing any earlier one, and publish runs it.
	 */
	public void whenLoaded(Runnable callback)
	{
		boolean runNow;
		// Check if already loaded
		synchronized (lock)
		{
			if (loaded)
			{
				runNow = true;
			}
			else
			{
				onLoaded = callback;
				runNow = false;
			}
		}

		if (runNow && callback != null)
		{
			callback.run();
		}
	}
}
