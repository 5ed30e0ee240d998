/*
 * Shows the lessons of one group, fetched page by page, and manages each lesson's download. Two
 * parallel lists back the rows: item holds the lesson data and progress, checkList the download
 * flags, and entry i of each describes row i. A tap goes to downloadFile, which either plays an
 * unzipped lesson or, after a size and space check on a worker thread, opens a dialog whose Yes
 * calls startDownload to run FileDownload on another thread. A tap on a downloading row opens
 * DialogSelectPause instead, whose flags make FileDownload stop. The adapter draws status and
 * progress from the files on storage and from item.
 */
package com.skplanet.taekwondo.lesson;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.FileData;
import com.skplanet.taekwondo.util.FileDownload;
import com.skplanet.taekwondo.util.ImageLoader2;
import com.skplanet.taekwondo.util.ProView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lessons of one group, paged from LessonList.do. A row downloads its lesson archive with
 * progress (stop, resume, cancel), and once it is unzipped plays it in VodPlayer.
 */
public class LessonSubActivity extends Activity {

	/**
	 * FileDownload reads and updates these: item by row, checkList by r_idx (the same row), the
	 * adapter and the end dialog.
	 */
	public ArrayList<LessonSubEntry> item = new ArrayList<LessonSubEntry>();
	public ArrayList<DownLoadCheck> checkList = new ArrayList<DownLoadCheck>();
	/**
	 * Created with the activity on the UI thread; every worker here posts its results through it.
	 */
	public Handler mHandler = new Handler();
	public ArrayAdapter<LessonSubEntry> TermAdapter;

	Context mContext;
	ProView mProView;
	/**
	 * groupid comes from the intent and is sent to LessonList.do. full_w is the screen width that
	 * scales the progress bar.
	 */
	private int groupid, full_w;
	/**
	 * The server's total, compared with item.size() to decide whether another page exists.
	 */
	public int maxCount = 10;
	/**
	 * Set while a page is loading; it blocks Back and a second page request.
	 */
	private boolean isLoading = false;
	/**
	 * The index picked in the single-choice dialogs, read by their OK buttons.
	 */
	int existFocusedNumber = 0, focusedNumber = 0;
	/**
	 * 30 seconds, used for both the connect and the read timeout of the size check in
	 * downloadFile.
	 */
	static final int DEFAULT_TIMEOUT = 1000 * 30;

	/**
	 * Per-row download flags, like SearchActivity.DownLoadCheckSearch. isAdd is true while the row
	 * is not downloading; isLoading stops a running download and isDelete also removes its file.
	 */
	public class DownLoadCheck {
		/**
		 * A new row starts as not downloading.
		 */
		public boolean isAdd = true;
		/**
		 * Index of the row in item. loadList sets it to item.size() before adding, so it equals
		 * this entry's own index in checkList.
		 */
		public int r_idx;
		/**
		 * Set by cancel in DialogSelectPause, cleared by startDownload.
		 */
		public boolean isDelete;
		/**
		 * Set by stop or cancel, cleared by startDownload.
		 */
		public boolean isLoading;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time this screen comes to the front it is stored in CommonConstants.mContext.
		CommonConstants.mContext = this;
	}

	@Override
	public void onBackPressed() {
		if (!isLoading) {
			super.onBackPressed();
			// Stores true under 3G_POPUP, where LessonActivity's Back stores false.
			SharedPreferences.Editor editor = getSharedPreferences("3g", MODE_PRIVATE).edit();
			editor.putBoolean("3G_POPUP", true);
			editor.commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lessonsub);
		mContext = this;
		// -1 when the intent carries no groupid; that value is then sent as it is.
		groupid = getIntent().getIntExtra("groupid", -1);
		full_w = CommonMethod.getDiviceWindowSizeReturnWidth(mContext);

		((TextView) findViewById(R.id.title_text)).setText(R.string.lesson_group_title);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_subtitle)).setText(title == null ? "" : title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter reads item directly. It is redrawn by startDownload, resetRow and the
		// dialogs as well as by loadList.
		TermAdapter = new LessonSubAdapter(this, R.layout.sublesson_list_layout, item);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.WHITE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row that is downloading offers stop or cancel; any other row plays or
				// downloads.
				if (!checkList.get(position).isAdd && item.get(position).isShowProBar()) {
					// Both indexes are the position, since row i of item and checkList is the same
					// lesson.
					DialogSelectPause(position, position);
				} else {
					downloadFile(position, position, item.get(position).getTitle());
				}
			}
		});
		listView.setAdapter(TermAdapter);

		mProView = new ProView(mContext);
		mProView.show();
		// Loads the first page; the spinner is hidden once its rows are added.
		loadList(0).start();
	}

	Thread loadList(final int offset) {
		isLoading = true;
		return new Thread() {
			public void run() {
				final ArrayList<LessonSubEntry> _Datalist = ParseJSON(offset);
				mHandler.post(new Runnable() {
					public void run() {
						// Each lesson gets a new DownLoadCheck in the same step, so checkList and
						// item stay the same length and aligned. r_idx is read before item.add:
						// with 10 rows the next one gets r_idx 10.
						for (int i = 0; i < _Datalist.size(); i++) {
							DownLoadCheck check = new DownLoadCheck();
							check.r_idx = item.size();
							checkList.add(check);
							item.add(_Datalist.get(i));
						}
						mProView.diss();
						// Cleared even when the page came back empty after a failure.
						isLoading = false;
						TermAdapter.notifyDataSetChanged();
					}
				});
			}
		};
	}

	/**
	 * Blocking network call; on any failure it logs and returns the lessons parsed so far.
	 */
	public ArrayList<LessonSubEntry> ParseJSON(int offset) {
		ArrayList<LessonSubEntry> mListData = new ArrayList<LessonSubEntry>();
		try {
			HttpPost post = new HttpPost(CommonConstants.DefaultUrl + "LessonList.do");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("groupid", String.valueOf(groupid)));
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			// Pages of 10; offset is the page number that getView computes.
			params.add(new BasicNameValuePair("count", String.valueOf(10)));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(getApplicationContext())));
			// Sends the id stored in preferences for the logged-in user.
			params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext, "id")));
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse responsePost = new DefaultHttpClient().execute(post);
			String jString = EntityUtils.toString(responsePost.getEntity(), HTTP.UTF_8);
			Log.v("sb TEST", "sb  = " + jString);

			JSONObject jsonObject = new JSONObject(jString);
			JSONArray jArr = jsonObject.getJSONArray("list");
			maxCount = jsonObject.getInt("count");
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject o = jArr.getJSONObject(i);
				LessonSubEntry listdata = new LessonSubEntry();
				listdata.setIdx(o.getInt("idx"));
				listdata.setGroupId(o.getInt("groupid"));
				listdata.setTitle(o.getString("title"));
				listdata.setSubTitle(o.getString("subtitle"));
				// getString throws on a missing title, subtitle or filename, which ends parsing
				// while the rows before it are kept. The optString fields fall back to an empty
				// string, and cover falls back to "-99".
				listdata.setFilename(o.getString("filename"));
				listdata.setPrice(o.optString("price"));
				listdata.setCover(o.optString("cover", "-99"));
				listdata.setPaid(o.optString("paid"));
				listdata.setPlayTime(o.optString("playtime"));
				mListData.add(listdata);
			}
		} catch (Exception e) {
			Log.e("execption", "LessonList", e);
		}
		return mListData;
	}

	private FileData getFileData(int idx) {
		// For example, a filename of "a/b/c.zip" gives the URL DefaultUrl + "a/b/c.zip" and the
		// file name "c.zip". With no '/', lastIndexOf gives -1 and the whole string becomes the
		// name.
		String _urlPath = item.get(idx).getFilename();
		FileData fd = new FileData();
		fd.setFileDownURL(CommonConstants.DefaultUrl + _urlPath);
		fd.setFileName(_urlPath.substring(_urlPath.lastIndexOf("/") + 1));
		// A folder relative to CommonConstants.DefaultPath; downloadFile and the adapter build the
		// same DefaultPath/video paths.
		fd.setFilePath("video");
		fd.setDownLoadComplete(false);
		return fd;
	}

	/**
	 * Opens the player when the lesson is already unzipped. Otherwise a worker thread reads the
	 * archive size and the free space, and the download, continue-or-cancel or storage dialog
	 * follows on the UI thread. The file name must contain a '.'.
	 */
	public void downloadFile(final int checkIdx, final int idx, final String title) {
		final FileData fd = getFileData(idx);
		final String _fileName = fd.getFileName();
		// The unzipped folder is the file name without its extension, such as DefaultPath/video/c
		// for c.zip.
		File path = new File(CommonConstants.DefaultPath + "/" + fd.getFilePath() + "/"
				+ _fileName.substring(0, _fileName.lastIndexOf(".")));
		if (path.isDirectory()) {
			// Playing marks the row as not downloading and hides its bar.
			checkList.get(checkIdx).isAdd = true;
			item.get(idx).setShowProBar(false);
			Intent goSub = new Intent(LessonSubActivity.this, VodPlayer.class);
			// VodPlayer gets the path relative to DefaultPath, such as video/c.
			goSub.putExtra("path", fd.getFilePath() + "/" + _fileName.substring(0, _fileName.lastIndexOf(".")));
			// The "idx" extra carries the lesson's group id.
			goSub.putExtra("idx", item.get(idx).getGroupId());
			goSub.putExtra("title", title);
			goSub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(goSub);
			return;
		}
		new Thread() {
			public void run() {
				// Stays -1 if the size check throws. The space test below then compares against
				// -2, so isFull is false.
				long remains = -1;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(fd.getFileDownURL()).openConnection();
					conn.setConnectTimeout(DEFAULT_TIMEOUT);
					conn.setReadTimeout(DEFAULT_TIMEOUT);
					conn.connect();
					// getContentLength gives -1 when the server sends no length, with the same
					// effect.
					remains = conn.getContentLength();
					conn.disconnect();
				} catch (Exception e) {
					Log.e("execption", "size check", e);
				}
				// Both factors are int, so each is cast to long before multiplying. 2,000,000
				// blocks of 4096 bytes make 8,192,000,000, far beyond Integer.MAX_VALUE.
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				// Free space must be at least twice the download size.
				final boolean isFull = (long) stat.getFreeBlocks() * (long) stat.getBlockSize() < 2 * remains;
				// The dialogs need the UI thread, so the result is posted back. Space is checked
				// first, then whether a partial archive already exists.
				mHandler.post(new Runnable() {
					public void run() {
						if (isFull) {
							DialogCheckSDCARD(idx);
						} else if (new File(CommonConstants.DefaultPath + "/" + fd.getFilePath() + "/" + _fileName).exists()) {
							DialogExistfileDownload(checkIdx, idx, fd, title);
						} else {
							DialogfileDownload(checkIdx, idx, fd, title);
						}
					}
				});
			}
		}.start();
	}

	private class LessonSubAdapter extends ArrayAdapter<LessonSubEntry> {
		private int rsrc;

		public LessonSubAdapter(Context ctx, int rsrcId, ArrayList<LessonSubEntry> data) {
			super(ctx, rsrcId, data);
			rsrc = rsrcId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A recycled row is reused, so status, bar, texts and cover are all set again
				// below.
				view = LayoutInflater.from(mContext).inflate(rsrc, null);
			}
			LessonSubEntry e = item.get(position);
			String dirName = e.getFilename();
			// Only the part after the last '/' is used, as in getFileData.
			dirName = dirName.substring(dirName.lastIndexOf("/") + 1);
			String DEFAULT_PATH = CommonConstants.DefaultPath + "/video/";
			// A (partly) downloaded archive shows the download status, an unzipped folder the
			// play status, neither the free status.
			boolean isFiles = new File(DEFAULT_PATH + dirName).exists();
			// An existing archive takes precedence over an unzipped folder: while both exist the
			// row shows the download status.
			int status;
			if (isFiles) {
				status = R.string.lesson_progress_status_download;
			} else if (new File(DEFAULT_PATH + dirName.substring(0, dirName.lastIndexOf("."))).isDirectory()) {
				status = R.string.lesson_progress_status_play;
			} else {
				status = R.string.lesson_progress_status_free;
			}

			// The bar grows up from the bottom of a 36-pixel area, as wide as the rate of the
			// screen width.
			if (isFiles || e.isShowProBar()) {
				// For example, an f_rate of 0.25 gives a topMargin of 27, a height of 9 and a
				// width of a quarter of full_w; at 1.0 the bar fills the whole 36 pixels.
				ImageView iv = (ImageView) view.findViewById(R.id.iv_bot_probar);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
				params.topMargin = (int) ((1.0f - e.getF_rate()) * 36.0f);
				params.height = (int) (36.0f * e.getF_rate());
				params.width = (int) (e.getF_rate() * full_w);
				iv.setLayoutParams(params);
			}
			// INVISIBLE keeps the bar's space in the layout.
			view.findViewById(R.id.layout_probar).setVisibility(e.isShowProBar() ? View.VISIBLE : View.INVISIBLE);

			((TextView) view.findViewById(R.id.tv_maintext)).setText(e.getTitle());
			((TextView) view.findViewById(R.id.tv_subtext)).setText(e.getSubTitle());
			((TextView) view.findViewById(R.id.tv_timer)).setText(e.getPlayTime());
			((TextView) view.findViewById(R.id.tv_free)).setText(status);
			// The cover is loaded again only when the row shows another lesson, not on every
			// progress refresh.
			ImageView cover = (ImageView) view.findViewById(R.id.iv_speaker);
			if (!e.getCover().equals(cover.getTag())) {
				// The tag records which cover this view now shows.
				cover.setTag(e.getCover());
				// Placeholder until the cover loads; it stays for "-99" lessons.
				cover.setImageResource(R.drawable.ls_img_sub_kkang);
				if (!e.getCover().equals("-99")) {
					loadImage((CommonMethod.loadLanguageForData(mContext).equals("ko") ? CommonConstants.DefaultDataURL
							: CommonConstants.DefaultDataGlobalURL) + e.getCover(), cover).start();
				}
			}

			// Load the next page when the last loaded row is shown
			if (item.size() == position + 1 && maxCount > item.size() && !isLoading) {
				// The next page number comes from the row count: drawing row 9 of 10 asks for page
				// 1.
				LessonSubActivity.this.loadList((position + 1) / 10).start();
			}
			return view;
		}

		/**
		 * The thread only posts the load to mHandler, so DisplayImage itself is called on the UI
		 * thread.
		 */
		Thread loadImage(final String photoUrl, final ImageView _ImageView) {
			return new Thread() {
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {
							new ImageLoader2(mContext).DisplayImage(photoUrl, LessonSubActivity.this, _ImageView);
						}
					});
				}
			};
		}
	}

	/**
	 * Shown when free space is below twice the download size; Yes opens the system settings.
	 */
	private void DialogCheckSDCARD(final int idx) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(LessonSubActivity.this);
		// The message is the lesson title in quotes, followed by the storage warning.
		alt_bld.setMessage("'" + item.get(idx).getTitle() + "' " + getResources().getString(R.string.lesson_download_sdcardcheck)).setCancelable(false).setPositiveButton(R.string.lesson_download_sdcardcheck_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Opens the system settings screen; neither button starts the download.
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}
		}).setNegativeButton(R.string.lesson_download_sdcardcheck_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.lesson_download_dialog_title);
		alert.show();
	}

	/**
	 * Called by FileDownload when the archive is unzipped; i indexes checkList. Yes plays the
	 * lesson through downloadFile, which now finds its folder.
	 */
	public void DialogFileDownloadEnd(final int i) {
		// The row comes from r_idx, which equals i by the way loadList builds the two lists.
		final int idx = checkList.get(i).r_idx;
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(LessonSubActivity.this);
		alt_bld.setMessage("'" + item.get(idx).getTitle() + "' " + getResources().getString(R.string.lesson_download_enddialog_message)).setCancelable(false).setPositiveButton(R.string.lesson_download_enddialog_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The folder now exists, so downloadFile opens VodPlayer at once and marks the row
				// as not downloading.
				downloadFile(i, idx, item.get(idx).getTitle());
				// Redraws the row with the flags that downloadFile changed.
				TermAdapter.notifyDataSetChanged();
			}
		}).setNegativeButton(R.string.lesson_download_enddialog_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.lesson_download_enddialog_title);
		alert.show();
	}

	/**
	 * Yes clears the flags, shows the progress bar and starts the download.
	 */
	private void DialogfileDownload(final int checkIdx, final int idx, final FileData fd, final String title) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(LessonSubActivity.this);
		alt_bld.setMessage("'" + item.get(idx).getTitle() + "' " + getResources().getString(R.string.lesson_download_dialog_message)).setCancelable(false).setPositiveButton(R.string.intro_check_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startDownload(checkIdx, idx, fd, title);
			}
		}).setNegativeButton(R.string.intro_check_dialog_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// No leaves the row idle and clears any progress shown.
				checkList.get(checkIdx).isAdd = true;
				resetRow(idx);
				dialog.dismiss();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.lesson_download_dialog_title);
		alert.show();
	}

	/**
	 * A partial archive is on storage: continue the download after it, or cancel and delete it.
	 */
	private void DialogExistfileDownload(final int checkIdx, final int idx, final FileData fd, final String title) {
		final String[] items = new String[] { getResources().getString(R.string.lesson_download_pause_continue), getResources().getString(R.string.lesson_download_pause_cancel) };
		// Reset to match the preselected choice 0, so OK without touching the list continues the
		// download.
		existFocusedNumber = 0;
		AlertDialog.Builder ab = new AlertDialog.Builder(LessonSubActivity.this);
		ab.setTitle("");
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Remembers the choice until OK reads it.
				existFocusedNumber = whichButton;
			}
		}).setPositiveButton(R.string.dialog_click_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (existFocusedNumber == 0) {
					startDownload(checkIdx, idx, fd, title);
				} else {
					checkList.get(checkIdx).isAdd = true;
					// isLoading tells a download still running for this row to stop.
					checkList.get(checkIdx).isLoading = true;
					// The partial archive is deleted here, on the UI thread.
					new File(CommonConstants.DefaultPath + "/" + fd.getFilePath() + "/" + fd.getFileName()).delete();
					resetRow(idx);
				}
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.dialog_click_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		ab.show();
	}

	/**
	 * Offers stop or cancel for a running download; FileDownload stops at its next block, and
	 * cancel also deletes the partial archive.
	 */
	private void DialogSelectPause(final int i, final int idx) {
		final String[] items = new String[] { getResources().getString(R.string.lesson_download_pause_stop), getResources().getString(R.string.lesson_download_pause_cancel) };
		// Reset to match the preselected choice 0, so OK without touching the list means stop.
		focusedNumber = 0;
		AlertDialog.Builder ab = new AlertDialog.Builder(LessonSubActivity.this);
		ab.setTitle("");
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				focusedNumber = whichButton;
			}
		}).setPositiveButton(R.string.dialog_click_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Choice 1 is cancel. isLoading makes FileDownload stop, and isAdd marks the row
				// as not downloading, so the next tap goes to downloadFile again.
				checkList.get(i).isDelete = focusedNumber == 1;
				checkList.get(i).isLoading = true;
				checkList.get(i).isAdd = true;
				if (focusedNumber == 1) {
					FileData fd = getFileData(idx);
					new File(CommonConstants.DefaultPath + "/" + fd.getFilePath() + "/" + fd.getFileName()).delete();
					// Cancel also clears the bar and its progress.
					resetRow(idx);
				} else {
					// Stop keeps f_rate and the visible bar, so the row still shows how far the
					// download got.
					TermAdapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.dialog_click_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		ab.show();
	}

	private void startDownload(int checkIdx, int idx, FileData fd, String title) {
		// All three flags are cleared before the thread starts, so a stop or cancel from an
		// earlier run does not halt this one.
		checkList.get(checkIdx).isDelete = false;
		checkList.get(checkIdx).isLoading = false;
		checkList.get(checkIdx).isAdd = false;
		// Showing the bar also makes the next tap on the row open DialogSelectPause.
		item.get(idx).setShowProBar(true);
		TermAdapter.notifyDataSetChanged();
		downLoadFileThread(fd, idx, title).start();
	}

	private void resetRow(int idx) {
		// Hides the bar and sets its fill back to zero.
		item.get(idx).setShowProBar(false);
		item.get(idx).setF_rate(0.0f);
		TermAdapter.notifyDataSetChanged();
	}

	/**
	 * Constructing FileDownload performs the download, so it runs on this worker thread.
	 */
	Thread downLoadFileThread(final FileData fd, final int idx, final String title) {
		return new Thread() {
			public void run() {
				// Gets the row index and title; the FileDownload instance is not kept.
				new FileDownload(fd, mContext, idx, title, 0);
			}
		};
	}
}
