/*
 * Plays short sound effects: initSounds must run first, then loadSfx maps an index to a loaded
 * sound id, and play looks that id up.
 */
package com.gs;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundPlay {
	private SoundPool mSoundPool;
	private SparseIntArray mSounds = new SparseIntArray();

	public void initSounds(Context context) {
		// At most four streams play at the same time.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void loadSfx(Context context, int rawId, int index) {
		mSounds.put(index, mSoundPool.load(context, rawId, 1));
	}

	public void play(int index, int loop) {
		mSoundPool.play(mSounds.get(index), 1, 1, 1, loop, 1f);
	}
}
