package org.renbenix.richpicture;

import java.util.List;

/**
 * Native bridge for reading and writing filter parameters and audio tracks stored in a picture
 * file or an in-memory byte buffer.
 */
public class RichPictureInterface {
	static {
		// Loaded once, when the class is first used. Every native method below needs this library.
		System.loadLibrary("richpicture");
	}
	
	public native String getFilterParamInfoFromFile(String filePath);

	public native boolean setFilterParamInfoToFile(String filePath, String filterParamInfos);

	public native List<AudioInfo> getAudioInfosFromFile(String filePath);

	public native boolean setAudioInfoToFile(String filePath, AudioInfo audioInfo);

	public native List<AudioInfo> getAudioInfosFromData(byte[] data);

	public native boolean setAudioInfoToData(byte[] data, AudioInfo audioInfo);

	/**
	 * Works on an in-memory buffer. cleanAllAudios does the same job on a file path.
	 */
	public native boolean cleanAudioInfo(byte[] data);
	
	public native boolean cleanAllAudios(String filePath);

	/**
	 * These track roles reuse the values 1 and 2 of the MP3 and PCM format constants. A bare int
	 * does not show which set it belongs to.
	 */
	public static final int PGSOUND_AUDIO_TYPE_PRIMARY = 1;
	public static final int PGSOUND_AUDIO_TYPE_ACCESSORIAL = 2;

	// mp3 audio type
	public static final int PGSOUND_AUDIO_TYPE_MP3 = 1;
	// pcm audio type
	public static final int PGSOUND_AUDIO_TYPE_PCM = 2;

	// channel config
	/** recording with only one sound track. */
	public static final int CHANNEL_IN_MONO = 0x10;
	/** recording with two sound tracks. */
	public static final int CHANNEL_IN_STEREO = 0xC;

	// audio format
	/** unspecified or unknown/default format. */
	public static final int ENCODING_NONE = 0;	
	/** 16 bits per sample of audio data and captured. */
	public static final int ENCODING_PCM_16BIT = 2;
	/** 8 bits per sample of audio data. */
	public static final int ENCODING_PCM_8BIT = 3;

	// audio rate
	public static final int RATE_IN_HZ_8000 = 8000;
	/** Audio recording settings: voice has low quality, but the file is small. */
	public static final int RATE_IN_HZ_11025 = 11025;
	/** Audio recording settings: file quality / compression balanced hearing quality basically may represent in conversation. */
	public static final int RATE_IN_HZ_16000 = 16000;
	/** audio recording settings: The voice quality is average, and compressed file size is slightly larger. */
	public static final int RATE_IN_HZ_22050 = 22050;
	/** Audio recording settings: high quality audio, the size of files larger. */
	public static final int RATE_IN_HZ_44100 = 44100;

}
