package com.skplanet.taekwondo.util;

/**
 * One term sound clip: where it comes from, its file name, and the folder under
 * CommonConstants.DefaultPath it is stored in, as for a lesson archive.
 */
public class SoundFileData extends FileData {
}
