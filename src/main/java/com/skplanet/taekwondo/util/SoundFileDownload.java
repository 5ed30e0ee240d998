/*
 * Downloads a sound file into a folder under CommonConstants.DefaultPath and then asks the calling
 * activity to play it. It resumes from the bytes already on disk by sending an HTTP Range request.
 * All network and file work runs in the constructor, so it blocks the calling thread.
 * _CalledActivity picks the branch, 0 for TermContentActivity and 1 for TermSubActivity, and
 * _Context must be that activity because it is cast to reach its mHandler. Progress is posted to
 * that handler and only logged, and playback is posted after the streams close. A private unzip
 * helper extracts an archive into a folder and deletes the archive.
 */
package com.skplanet.taekwondo.util;

import android.content.Context;
import android.util.Log;

import com.skplanet.taekwondo.term.TermContentActivity;
import com.skplanet.taekwondo.term.TermSubActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SoundFileDownload {
	/**
	 * fileSize is the byte count already on disk before this request; remains is the
	 * Content-Length the server reports for the rest.
	 */
	long fileSize;
	long remains;
	long lengthOfFile = 0;
	/**
	 * rate is written on the download thread and read in posted runnables; show_standard is the
	 * progress mark that rate must pass before another log line.
	 */
	float rate;
	float show_standard = 1.0f;

	private static final int CALLED_CONTENT = 0;
	private static final int CALLED_LIST = 1;

	private int CALLED_ACTIVITY;

	private String thisTitle = "";

	final static int DEFAULT_TIMEOUT = 30 * 1000;
	final static int DOWNLOAD_DONE = 0;

	public SoundFileDownload(final SoundFileData _fd, final Context _Context,
			int idx, int _CalledActivity) {

		CALLED_ACTIVITY = _CalledActivity;

		if (CALLED_ACTIVITY == CALLED_CONTENT) {

			File path = new File(CommonConstants.DefaultPath + "/"
					+ _fd.getFilePath());

			if (!path.isDirectory()) {

				path.mkdirs();
			}

			try {
				String filePath = CommonConstants.DefaultPath + "/"
						+ _fd.getFilePath() + "/";

				File file = new File(filePath + _fd.getFileName());

				if (!file.exists())
					file.createNewFile();

				// 이미 받은 부분 뒤에 이어서 받기
				RandomAccessFile output = new RandomAccessFile(
						file.getAbsolutePath(), "rw");
				// Example: with 40000 bytes already on disk, the write position moves to 40000 and
				// the request asks for "bytes=40000-".
				fileSize = output.length();

				output.seek(fileSize);

				URL url = new URL(_fd.getFileDownURL());
				Log.v("_urlPath", "_urlPath download = " + _fd.getFileDownURL());
				URLConnection conn = url.openConnection();

				conn.setRequestProperty("Range", "bytes=" + fileSize + "-");

				conn.setConnectTimeout(DEFAULT_TIMEOUT);
				conn.setReadTimeout(DEFAULT_TIMEOUT);
				conn.connect();
				// getContentLength gives -1 when the length is unknown. In that case, or at 0,
				// remains > 0 fails, so nothing is written and playback is not posted. With 40000
				// on disk and 60000 reported, lengthOfFile is 100000.
				remains = conn.getContentLength();
				lengthOfFile = remains + fileSize;
				if (remains > 0) {

					InputStream input = conn.getInputStream();

					byte[] data = new byte[1024];

					int count;

					// Reset to 0 so the first progress update above zero is logged.
					show_standard = 0.0f;

					Log.v("test", "filedownload start");


					if (fileSize < lengthOfFile) {
						while ((count = input.read(data)) != -1) {
							output.write(data, 0, count);

							// Uses the full length on disk, resumed bytes included; at 50000 of
							// 100000 the rate is 0.5.
							rate = (float) ((double) output.length() / (double) lengthOfFile);

							((TermContentActivity) _Context).mHandler
									.post(new Runnable() {

										@Override
										public void run() {

											if (rate > show_standard) {

												Log.v("test", "filedownload "
														+ rate);

												// The next log line waits until rate passes this
												// value plus 0.02, giving about one line per two
												// percent.
												show_standard = rate + 0.02f;
											}
										}
									});

						}

					}

					// The file is closed before playback is posted, so the player reads the
					// complete file.
					output.close();
					input.close();

					((TermContentActivity) _Context).mHandler
							.post(new Runnable() {

								@Override
								public void run() {

									TermContentActivity tca = (TermContentActivity) _Context;

									tca.startMediaPlayer(0, _fd);

								}
							});
				}
			} catch (FileNotFoundException e) {
				// Errors are only printed and no playback is posted; any partial file stays on
				// disk, and a later download resumes from its length.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		
		else if (CALLED_ACTIVITY == CALLED_LIST) {
			
			
			
			// Same flow as the TermContentActivity branch, except for the activity type and the
			// player release before playback.
			File path = new File(CommonConstants.DefaultPath + "/" + _fd.getFilePath());

			if (!path.isDirectory()) {

				path.mkdirs();
			}

			try {
				String filePath = CommonConstants.DefaultPath + "/" + _fd.getFilePath() + "/";

				File file = new File(filePath + _fd.getFileName());

				if (!file.exists())
					file.createNewFile();

				// 이미 받은 부분 뒤에 이어서 받기
				RandomAccessFile output = new RandomAccessFile(
						file.getAbsolutePath(), "rw");
				fileSize = output.length();

				output.seek(fileSize);

				URL url = new URL(_fd.getFileDownURL());
				URLConnection conn = url.openConnection();

				conn.setRequestProperty("Range", "bytes=" + fileSize + "-");

				conn.setConnectTimeout(DEFAULT_TIMEOUT);
				conn.setReadTimeout(DEFAULT_TIMEOUT);
				conn.connect();
				remains = conn.getContentLength();
				lengthOfFile = remains + fileSize;

				if (remains > 0) {

					InputStream input = conn.getInputStream();

					byte[] data = new byte[1024];

					int count;

					show_standard = 0.0f;

					Log.v("test", "filedownload start");

					if (fileSize < lengthOfFile) {
						while ((count = input.read(data)) != -1) {
							output.write(data, 0, count);

							rate = (float) ((double) output.length() / (double) lengthOfFile);

							((TermSubActivity) _Context).mHandler
									.post(new Runnable() {

										@Override
										public void run() {

											if (rate > show_standard) {

												Log.v("test", "filedownload "
														+ rate);

												show_standard = rate + 0.02f;
											}
										}
									});

						}

					}

					output.close();
					input.close();

					((TermSubActivity) _Context).mHandler.post(new Runnable() {

						@Override
						public void run() {

							Log.v("path", "download and play path");
							TermSubActivity tsa = (TermSubActivity) _Context;

							// Releases the activity's current player before startMediaPlayer opens
							// the new file.
							tsa.releaseMediaPlayer();

							tsa.startMediaPlayer(0, _fd);

						}
					});
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
		}
		
	

	}

	/**
	 * Extracts each entry of the zip at src into dest, then deletes src.
	 */
	private void unzip(String src, String dest) {
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(src);

			ZipInputStream zipInputStream = new ZipInputStream(
					new BufferedInputStream(fileInputStream));
			ZipEntry zipEntry = null;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				// 해당 경로에 압축풀기

				final String zipEntryName = zipEntry.getName();

				File file = new File(dest + File.separator + zipEntryName);

				// 대상 폴더 밖을 가리키는 항목은 건너뜀
				if (!file.getCanonicalPath().startsWith(
						new File(dest).getCanonicalPath() + File.separator)) {
					continue;
				}

				// Files or folders that already exist are left untouched rather than overwritten.
				if (!file.exists()) {
					if (zipEntry.isDirectory()) {
						file.mkdirs();
					} else {
						byte[] buffer = new byte[4096];
						int len;
						// 파일생성
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);
						BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
								fileOutputStream, buffer.length);
						while ((len = zipInputStream.read(buffer, 0,
								buffer.length)) != -1) {
							bufferedOutputStream.write(buffer, 0, len);
						}
						bufferedOutputStream.flush();
						bufferedOutputStream.close();

					}
				}
			}
			zipInputStream.close();

			// 원본 압축 파일 삭제
			File s = new File(src);
			// Only reached when extraction finishes without an IOException, so a failed unzip
			// keeps the archive; the delete result is ignored.
			s.delete();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
