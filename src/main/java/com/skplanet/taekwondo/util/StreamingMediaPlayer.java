package com.skplanet.taekwondo.util;

/**
 * Placeholder for a streaming audio player; TermSubActivity only declares a field of this type
 * and plays its clips with MediaPlayer from storage.
 */
public class StreamingMediaPlayer {
}
