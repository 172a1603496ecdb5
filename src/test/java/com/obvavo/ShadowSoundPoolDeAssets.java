package com.obvavo;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric's SoundPool ignores loads from an AssetFileDescriptor. This one does what a device
 * does: each load gets its own sound id and is reported to the listener on the main looper, each
 * play gets its own stream id. It remembers which stretch of the assets each sound id came from,
 * the plays and the stops.
 */
@Implements(SoundPool.class)
public class ShadowSoundPoolDeAssets extends ShadowSoundPool {

	/**
	 * One recorded _play call. Only the left volume is kept, so a test cannot tell the left and
	 * right volumes apart.
	 */
	public static class Tocada {
		public final int soundId, streamId;
		public final float volume;

		Tocada(int soundId, int streamId, float volume) {
			this.soundId = soundId;
			this.streamId = streamId;
			this.volume = volume;
		}
	}

	@RealObject
	private SoundPool soundPool;
	private final AtomicInteger ids = new AtomicInteger();
	private final AtomicInteger streams = new AtomicInteger();
	private volatile SoundPool.OnLoadCompleteListener listener;
	/** sound id: the asset's start offset and length */
	public final Map<Integer, long[]> trechos = new ConcurrentHashMap<Integer, long[]>();
	public final List<Tocada> tocadas = Collections.synchronizedList(new ArrayList<Tocada>());
	public final List<Integer> paradas = Collections.synchronizedList(new ArrayList<Integer>());

	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		// Sound ids start at 1 and never repeat within one pool.
		final int id = ids.incrementAndGet();
		trechos.put(id, new long[] { afd.getStartOffset(), afd.getLength() });
		// The listener is read when the posted task runs, not when load is called. A listener set
		// after load still hears it, but only once the main looper runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// The status is always 0, so every load succeeds.
					listener.onLoadComplete(soundPool, id, 0);
				}
			}
		});
		return id;
	}

	@Override
	@Implementation
	protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	@Implementation
	protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
		// Stream ids use their own counter from 1, so a stream id can equal a sound id.
		int stream = streams.incrementAndGet();
		tocadas.add(new Tocada(soundID, stream, leftVolume));
		return stream;
	}

	@Implementation
	protected void stop(int streamID) {
		// Only records the id. It is not checked against the streams handed out.
		paradas.add(streamID);
	}
}
