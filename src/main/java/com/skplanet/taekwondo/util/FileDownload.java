/*
 * Downloads one lesson archive into CommonConstants.DefaultPath plus the item's folder, asking the
 * server with an HTTP Range header for only the bytes missing from a file already there, then
 * extracts it into a folder named after the file without its extension. The CalledActivity
 * argument picks the screen: 0 casts the context to LessonSubActivity, 1 to SearchActivity, and
 * both branches follow the same steps against that screen's lists, adapter and handler. The loop
 * shares progress with Runnables posted to that handler through the rate and show_standard fields.
 * Each chunk polls the row's isLoading and isDelete flags to find out whether to stop.
 */
package com.skplanet.taekwondo.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.lesson.LessonSubActivity;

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

/**
 * All work happens in the constructor, which does network and file I/O synchronously, so it must
 * run off the UI thread. It resumes a partial download, reports progress to the calling activity
 * and unzips the finished archive. A download that breaks off or an archive that does not unzip
 * frees the row and is told to the user.
 */
public class FileDownload {
	static final int DOWNLOAD_DONE = 0;
	static final int DEFAULT_TIMEOUT = 30000;
	/**
	 * fileSize is the byte count already on disk, remains the server's reported length of the
	 * rest, lengthOfFile their sum: 400 KB on disk plus 600 KB remaining gives 1000 KB, and rate
	 * after the next 1 KB chunk is 401/1000.
	 */
	long fileSize, remains, lengthOfFile = 0;
	/**
	 * A redraw happens only once rate passes show_standard, which then moves 0.02 ahead: rate 0.10
	 * redraws and sets 0.12, so the next redraw waits until rate exceeds 0.12.
	 */
	float rate, show_standard = 1;
	private String thisTitle = "";

	private static final int CALLED_LESSON = 0;
	private static final int CALLED_SEARCH = 1;
	private int CALLED_ACTIVITY;

	public FileDownload(final FileData _fd, final Context _Context,
			final int idx, String title, int CalledActivity) {

		thisTitle = title;
		CALLED_ACTIVITY = CalledActivity;

		if (CALLED_ACTIVITY == CALLED_LESSON) {

			final File path = new File(CommonConstants.DefaultPath + "/"
					+ _fd.getFilePath());
			if (!path.isDirectory()) {
				path.mkdirs();
			}
			RandomAccessFile output = null;
			InputStream input = null;
			try {
				String filePath = CommonConstants.DefaultPath + "/"
						+ _fd.getFilePath() + "/";
				File file = new File(filePath + _fd.getFileName());

				if (!file.exists()) {
					file.createNewFile();
				}

				output = new RandomAccessFile(
						file.getAbsolutePath(), "rw");
				fileSize = output.length();
				output.seek(fileSize);
				int i = 0;
				// Finds the position in checkList of the row whose r_idx equals idx; the loop
				// below reads that row's flags, so the row must be in the list.
				for (i = 0; i < ((LessonSubActivity) _Context).checkList.size(); i++) {
					if (((LessonSubActivity) _Context).checkList.get(i).r_idx == idx) {
						break;
					}
				}
				URL url = new URL(_fd.getFileDownURL());

				Log.v("_urlPath", "_urlPath download = " + _fd.getFileDownURL());
				URLConnection conn = url.openConnection();
				// resume after the bytes already on disk
				conn.setRequestProperty("Range", "bytes=" + fileSize + "-");
				conn.setConnectTimeout(DEFAULT_TIMEOUT);
				conn.setReadTimeout(DEFAULT_TIMEOUT);
				conn.connect();
				remains = conn.getContentLength();
				lengthOfFile = remains + fileSize;
				// getContentLength gives -1 when the length is unknown and 0 when nothing remains;
				// either way the constructor returns without extracting or reporting a failure,
				// and finally closes the stream.
				if (remains <= 0)
					return;

				input = conn.getInputStream();
				byte data[] = new byte[1024];
				int count;
				show_standard = 0;

				Log.v("test", "filedownload start");
				if (fileSize < lengthOfFile) {
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
						rate = (float) ((double) (output.length()) / (double) lengthOfFile);
						// Setting isLoading on the row stops the download after the current 1 KB
						// chunk; isDelete also removes the partial file, otherwise it stays on
						// disk to be resumed.
						if (((LessonSubActivity) _Context).checkList.get(i).isLoading) {
							if (((LessonSubActivity) _Context).checkList.get(i).isDelete) {

								file.delete();
							}
							return;
						}

						((LessonSubActivity) _Context).item.get(idx)
								.setF_rate(rate);

						((LessonSubActivity) _Context).mHandler
								.post(new Runnable() {

									// The Runnable reads the rate field when it runs, so it shows
									// the latest progress, not the value at posting time.
									@Override
									public void run() {

										((LessonSubActivity) _Context).item
												.get(idx)
												.setF_rate(rate);
										if (rate > show_standard) {
											Log.v("test", "filedownload " + rate);
											show_standard = rate + 0.02f;
											((LessonSubActivity) _Context).TermAdapter
													.notifyDataSetInvalidated();
										}

									}
								});

					}
				}
				// Both streams are closed before unzip opens the same file; closing them again in
				// finally has no effect.
				output.close();
				input.close();

				// A stream that ends short leaves the partial file on disk for the next resume, skips
				// extraction and is reported as a failed download.
				if (rate < 1) {
					downloadFailed(_Context, idx);
					return;
				}

				Log.v("Filedownload", "success");
				Log.v("download", "src  :: " + filePath + _fd.getFileName());
				Log.v("download", "dest :: " + CommonConstants.DefaultPath
						+ "/" + _fd.getFilePath());

				// The target folder is the file name up to its last dot, so "a.zip" extracts into
				// "a"; the name must contain a dot.
				File path1 = new File(filePath
						+ _fd.getFileName().substring(0, _fd.getFileName().lastIndexOf(".")));
				if (!path1.isDirectory()) {
					path1.mkdirs();
				}

				if (!unzip(filePath + _fd.getFileName(), path1.getPath())) {
					downloadFailed(_Context, idx);
					return;
				}

				_fd.setDownloading(false);
				_fd.setDownLoadComplete(true);

				// Activities put themselves in CommonConstants.mContext when resumed, so equality
				// means the screen that started the download is still in front; otherwise only a
				// toast names the lesson.
				if (CommonConstants.mContext == _Context) {
					((LessonSubActivity) _Context).mHandler
							.post(new Runnable() {

								@Override
								public void run() {

									// The row is looked up again inside the Runnable, on the UI
									// thread, where it marks the row added, hides its progress bar
									// and shows the end dialog.
									for (int i = 0; i < ((LessonSubActivity) _Context).checkList
											.size(); i++) {
										if (((LessonSubActivity) _Context).checkList
												.get(i).r_idx == idx) {

											((LessonSubActivity) _Context).checkList
													.get(i).isAdd = true;
											((LessonSubActivity) _Context).item
													.get(idx)
													.setShowProBar(false);
											((LessonSubActivity) _Context)
													.DialogFileDownloadEnd(i);
											((LessonSubActivity) _Context).TermAdapter
													.notifyDataSetChanged();
											break;
										}
									}
								}
							});
				} else {
					CommonConstants.ShowToast(thisTitle);
				}
				return;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				downloadFailed(_Context, idx);
			} catch (IOException e) {
				e.printStackTrace();
				downloadFailed(_Context, idx);
			} finally {
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException e) {
				}
			}
		} else if (CALLED_ACTIVITY == CALLED_SEARCH) {
			// Same steps as the lesson branch, driving SearchActivity's mDatalist, mAdapter and
			// handler instead.
			final File path = new File(CommonConstants.DefaultPath + "/"
					+ _fd.getFilePath());
			if (!path.isDirectory()) {
				path.mkdirs();
			}
			RandomAccessFile output = null;
			InputStream input = null;
			try {
				String filePath = CommonConstants.DefaultPath + "/"
						+ _fd.getFilePath() + "/";
				File file = new File(filePath + _fd.getFileName());

				if (!file.exists()) {
					file.createNewFile();
				}

				output = new RandomAccessFile(
						file.getAbsolutePath(), "rw");
				fileSize = output.length();
				output.seek(fileSize);
				int i = 0;
				for (i = 0; i < ((SearchActivity) _Context).checkList.size(); i++) {
					if (((SearchActivity) _Context).checkList.get(i).r_idx == idx) {
						break;
					}
				}
				URL url = new URL(_fd.getFileDownURL());
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("Range", "bytes=" + fileSize + "-");
				conn.setConnectTimeout(DEFAULT_TIMEOUT);
				conn.setReadTimeout(DEFAULT_TIMEOUT);
				conn.connect();
				remains = conn.getContentLength();
				lengthOfFile = remains + fileSize;
				if (remains <= 0)
					return;

				input = conn.getInputStream();
				byte data[] = new byte[1024];
				int count;
				show_standard = 0;

				Log.v("test", "filedownload start");
				if (fileSize < lengthOfFile) {

					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
						rate = (float) ((double) (output.length()) / (double) lengthOfFile);
						// Same stop check as the lesson branch: isLoading stops after this chunk,
						// isDelete also removes the partial file.
						if (((SearchActivity) _Context).checkList.get(i).isLoading) {
							if (((SearchActivity) _Context).checkList.get(i).isDelete) {
								file.delete();
							}
							return;
						}

						((SearchActivity) _Context).mDatalist.get(idx)
								.setLessonf_rate(rate);

						((SearchActivity) _Context).mHandler
								.post(new Runnable() {

									@Override
									public void run() {
										
										((SearchActivity) _Context).mDatalist
												.get(idx).setLessonf_rate(rate);

										if (rate > show_standard) {
											Log.v("test", "filedownload " + rate);
											show_standard = rate + 0.02f;
											((SearchActivity) _Context).mAdapter
													.notifyDataSetChanged();
										}

									}
								});

					}
				}

				output.close();
				input.close();
				if (rate < 1) {
					downloadFailed(_Context, idx);
					return;
				}

				Log.v("Filedownload", "success");
				Log.v("download", "src  :: " + filePath + _fd.getFileName());
				Log.v("download", "dest :: " + CommonConstants.DefaultPath
						+ "/" + _fd.getFilePath());
				File path1 = new File(filePath
						+ _fd.getFileName().substring(0, _fd.getFileName()
								.lastIndexOf(".")));
				if (!path1.isDirectory()) {
					path1.mkdirs();
				}
				if (!unzip(filePath + _fd.getFileName(), path1.getPath())) {
					downloadFailed(_Context, idx);
					return;
				}

				_fd.setDownloading(false);
				_fd.setDownLoadComplete(true);
				if (CommonConstants.mContext == _Context) {
					((SearchActivity) _Context).mHandler.post(new Runnable() {

						@Override
						public void run() {

							for (int i = 0; i < ((SearchActivity) _Context).checkList
									.size(); i++) {
								if (((SearchActivity) _Context).checkList
										.get(i).r_idx == idx) {
									((SearchActivity) _Context).checkList
											.get(i).isAdd = true;
									((SearchActivity) _Context).mDatalist
											.get(idx).setLessonShowProBar(false);
									((SearchActivity) _Context)
											.DialogFileDownloadEnd(i);
									((SearchActivity) _Context).mAdapter
											.notifyDataSetChanged();
									break;
								}
							}
						}
					});
				} else {
					CommonConstants.ShowToast(thisTitle);
				}
				return;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				downloadFailed(_Context, idx);
			} catch (IOException e) {
				e.printStackTrace();
				downloadFailed(_Context, idx);
			} finally {
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns false when the archive cannot be read or its files written; what was extracted and
	 * the archive are then deleted, so the lesson is not taken for downloaded and downloads anew.
	 */
	private boolean unzip(String zipFile, String outDir) {
		ZipInputStream zis = null;
		BufferedOutputStream bos = null;
		try {
			FileInputStream fis = new FileInputStream(zipFile);

			zis = new ZipInputStream(new BufferedInputStream(
					fis));
			// A trailing separator is added so that a sibling such as "out2" does not pass the
			// prefix test for "out".
			String outDirCanonical = new File(outDir).getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String ent = entry.getName();
				File realFile = new File(outDir + File.separator + ent);
				// skip entries that would land outside the target directory
				if (!realFile.getCanonicalPath().startsWith(outDirCanonical)) {
					continue;
				}
				// Files already present are skipped and left as they are, not overwritten.
				if (realFile.exists()) {
					continue;
				}
				if (entry.isDirectory()) {
					realFile.mkdirs();
					continue;
				} else {
					int size;
					byte[] buffer = new byte[4096];

					// an archive may list a file without an entry for its folder
					realFile.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(realFile);

					bos = new BufferedOutputStream(fos,
							buffer.length);

					while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, size);
					}
					bos.flush();
					bos.close();
				}
			}

			zis.close();
			File s = new File(zipFile);
			// The archive is deleted only after all entries are read; an IOException skips this
			// and deletes it below with the files extracted so far.
			s.delete();
			return true;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) bos.close();
				if (zis != null) zis.close();
			} catch (IOException e) {
			}
		}
		// Reached only from a catch block, since the success path returns earlier.
		deleteAll(new File(outDir));
		new File(zipFile).delete();
		return false;
	}

	/**
	 * Deletes depth-first: listFiles is null for a plain file, so it is deleted at once, while a
	 * folder is emptied before its own delete.
	 */
	private void deleteAll(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteAll(files[i]);
		}
		f.delete();
	}

	/**
	 * Frees the row the way a finished download does, so a tap offers the download again instead
	 * of the stop dialog, and tells the user with a toast.
	 */
	private void downloadFailed(final Context _Context, final int idx) {
		// The message is built on the downloading thread, before posting; the screen's handler is
		// chosen by the same CalledActivity value as the constructor.
		final String msg = "'" + thisTitle + "' " + _Context.getResources().getString(R.string.lesson_download_fail);
		Handler handler = (CALLED_ACTIVITY == CALLED_LESSON) ? ((LessonSubActivity) _Context).mHandler
				: ((SearchActivity) _Context).mHandler;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (CALLED_ACTIVITY == CALLED_LESSON) {
					LessonSubActivity a = (LessonSubActivity) _Context;
					for (int i = 0; i < a.checkList.size(); i++) {
						if (a.checkList.get(i).r_idx == idx) {
							// Every row with a matching r_idx is marked, not only the first.
							a.checkList.get(i).isAdd = true;
						}
					}
					a.item.get(idx).setShowProBar(false);
					a.TermAdapter.notifyDataSetChanged();
				} else {
					SearchActivity a = (SearchActivity) _Context;
					for (int i = 0; i < a.checkList.size(); i++) {
						if (a.checkList.get(i).r_idx == idx) {
							a.checkList.get(i).isAdd = true;
						}
					}
					a.mDatalist.get(idx).setLessonShowProBar(false);
					a.mAdapter.notifyDataSetChanged();
				}
				Toast.makeText(_Context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
