/*
 * Shows the training videos for the folder named by subject, lets the user download one video at a
 * time into videoPath, and plays videos already on the card. onCreate shows a loading dialog and
 * starts LoadThread, which stores the list as JSON in json and signals dataHandler. If the network
 * read fails, the list is built from the local .mp4 files instead. dataHandler then builds one row
 * per entry on the UI thread. A download click fills downloadViews, which also acts as a
 * one-download lock, and starts DownLoadThread. That thread reads the file name from downloadViews
 * and posts percent codes to downloadHandler, which updates the row and, on success, has
 * dataHandler rebuild the list.
 */
package exam.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 学车视频列表活动
 */
@SuppressLint("HandlerLeak")
public class PgVideo_List extends Activity {
	/**
	 * 视频的文件夹
	 */
	public static String subject = "subject2";

	// ==================================默认=======================================//

	/**
	 * 用于保存视频的路径
	 */
	static String videoPath = Environment.getExternalStorageDirectory()
			+ "/.drivingapp/driver/";

	// ==================================辅助控件==================================//
	/**
	 * 数据地址
	 */
	String path = "http://down.drivingapp.example/soft/net_drivingapp_driver/videoJSON.aspx?path="
			+ subject;

	/**
	 * 资源下载地址
	 */
	String url = "http://down.drivingapp.example/driver/" + subject + "/";

	/**
	 * 加载对话框
	 */
	AlertDialog ad = null;

	// ===================================页面控件==================================//
	/**
	 * 内容区域容器
	 */
	LinearLayout container = null;

	// ===================================缓存数据==================================//
	/**
	 * 获取的JSON数据
	 */
	String json = "";

	/**
	 * 当前下载使用的控件
	 */
	View[] downloadViews = null;

	/**
	 * Keeps the screen on while the list is open, shows the loading dialog, starts the loader and
	 * makes the back image close the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_video_list);

		// 初始化常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 成员初始化
		container = (LinearLayout) findViewById(R.id.linear);

		// 显示加载对话框
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_load, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		ad = builder.show();

		// Started only after ad is assigned, because LoadThread cancels ad when it finishes.
		new LoadThread().start();

		// 按钮事件
		ImageView btn_return = (ImageView) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PgVideo_List.this.finish();
			}
		});
	}

	/**
	 * 获取网络数据，失败时使用本地已下载的视频列表
	 */
	public static String GetNetData(String url) {
		// Only the first line of the response is returned, so the service's JSON must arrive on
		// one line. An empty body gives null, which dataHandler reports as a connection failure.
		// The 1.5-second limit covers connecting only, not reading.
		try {
			URL myurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(1500);
			conn.connect();

			// 读取 页面文本
			InputStream is = conn.getInputStream();
			InputStreamReader sr = new InputStreamReader(is);
			BufferedReader buffer = new BufferedReader(sr);
			String s = buffer.readLine();
			conn.disconnect();
			return s;
		} catch (Exception e) {
			// 使用本地JSON数组
			File file = new File(videoPath);
			// listFiles returns null when the folder is missing or is not a directory, and the
			// null check below then yields an empty array.
			File[] fileList = file.listFiles();
			StringBuilder sb = new StringBuilder();
			sb.append("[");

			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					String name = fileList[i].getName();
					if (name.endsWith(".mp4")) {
						// Size is left empty because only the name is known offline. Every file
						// listed here exists, so dataHandler shows it as downloaded anyway.
						sb.append("{Name:\"" + name + "\",Size:\"\"},");
					}
				}
			}

			sb.append("]");

			// 去掉最后一个逗号
			if (sb.length() > 2) {
				// For two files the builder ends in "},]", and deleting the character two from the
				// end removes that comma. With no files it is just "[]", of length 2, and is left
				// as it is.
				sb.deleteCharAt(sb.length() - 2);
			}

			return sb.toString();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 判断文件是否位于视频文件夹内
	 */
	private static boolean isInsideVideoFolder(File file) {
		try {
			// The separator is appended so that a sibling folder whose name only starts with the
			// same text, such as driver2 beside driver, fails the prefix test. Canonical paths
			// resolve ".." segments, so a name like ../x counts as outside. An I/O error while
			// resolving also counts as outside.
			String base = new File(videoPath).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// ==================================点击事件==================================//
	/**
	 * 播放事件
	 */
	class PlayClick implements OnClickListener {
		String path = null;

		public PlayClick(String _path) {
			path = _path;
		}

		@Override
		public void onClick(View arg0) {
			// The player takes the path from this static field rather than from the intent, so the
			// field must be set before the activity starts.
			PgVideo_Play.filePath = path;

			Intent intent = new Intent();
			intent.setClass(PgVideo_List.this, PgVideo_Play.class);
			PgVideo_List.this.startActivity(intent);
		}
	}

	/**
	 * 下载事件
	 */
	class DownloadClick implements OnClickListener {
		TextView txt = null;
		TextView txtState = null;
		Button btn = null;

		public DownloadClick(TextView _txt, TextView _txtState, Button _btn) {
			txt = _txt;
			txtState = _txtState;
			btn = _btn;
		}

		@Override
		public void onClick(View arg0) {
			// downloadViews doubles as the lock: null means no download is running. Only the UI
			// thread sets or clears it, here and in downloadHandler.
			if (downloadViews == null) {
				arg0.setEnabled(false);
				txtState.setText("下载中...");
				// Order matters to DownLoadThread and downloadHandler: 0 is the title holding the
				// file name, 1 the state text, 2 the clicked download button and 3 the row's play
				// button.
				downloadViews = new View[] { txt, txtState, arg0, btn };
				new DownLoadThread().start();
			} else {
				Toast.makeText(PgVideo_List.this, "已有下载任务，请逐个下载！",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	// ==================================线程==================================//
	/**
	 * 下载线程
	 */
	class DownLoadThread extends Thread {
		@Override
		public void run() {
			// The title text was set by dataHandler from the entry's Name, so the file name and
			// the URL both come from it.
			String fileName = ((TextView) downloadViews[0]).getText()
					.toString();
			File file = new File(videoPath + fileName);
			// Reported as a storage fault (-2) so that downloadHandler frees the lock and the
			// button. Nothing is fetched.
			if (!isInsideVideoFolder(file)) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("percent", -2);
				msg.setData(b);
				downloadHandler.sendMessage(msg);
				return;
			}
			// The download is written to a side file that replaces any earlier copy only once it is
			// complete, so a failed download neither loses a good copy nor leaves a partial one.
			File part = new File(file.getPath() + ".part");
			if (part.exists()) {
				part.delete();
			}
			try {
				// Creating the empty side file first checks that the card is writable before any
				// network work starts.
				part.createNewFile();
			} catch (Exception e) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("percent", -2);
				msg.setData(b);
				downloadHandler.sendMessage(msg);
				return;
			}

			// 进行下载====================================================================//
			String fileUrl = null;
			try {
				// Encoding the name keeps spaces and non-ASCII characters valid in the download
				// URL. A space goes as %20, since a '+' in a URL path is a plus sign.
				fileUrl = URLEncoder.encode(fileName, "utf8").replace("+", "%20");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			fileUrl = url + fileUrl;

			HttpGet httpRequest = new HttpGet(fileUrl);
			HttpClient httpclient = new DefaultHttpClient();
			FileOutputStream FOS = null;
			try {
				// Only a 200 response writes anything. The body goes straight to the side file in
				// 512-byte chunks.
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					FOS = new FileOutputStream(part);
					long length = httpEntity.getContentLength();
					int readLen = 0;
					byte[] temp = new byte[512];
					int destPos = 0;
					while ((readLen = is.read(temp)) > 0) {
						FOS.write(temp, 0, readLen);
						destPos += readLen;
						// 显示进度: a body without a known length shows none, and 100 is sent only
						// once the file is in place.
						if (length > 0) {
							// For a 1,000,000-byte body after 512,000 bytes, this is 51,200,000 /
							// 1,000,000 = 51. The long multiply keeps destPos * 100 from
							// overflowing int once more than about 21 MB have arrived.
							int percent = (int) Math.min(99, (destPos * 100L) / length);
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putInt("percent", percent);
							msg.setData(b);
							downloadHandler.sendMessage(msg);
						}
					}
					FOS.flush();
					FOS.close();
					is.close();
					// The finished file now takes the final name. The 100 that follows lets the
					// handler enable play.
					part.renameTo(file);
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("percent", 100);
					msg.setData(b);
					downloadHandler.sendMessage(msg);
				} else {
					// Any other status, such as not found, fails like a network fault.
					throw new IOException(httpResponse.getStatusLine().toString());
				}

			} catch (Exception e) {
				try {
					if (FOS != null) FOS.close();
				} catch (IOException e1) {
				}
				// The client's connections are released and the side file is deleted, so a failed
				// attempt leaves no partial file behind.
				httpclient.getConnectionManager().shutdown();
				part.delete();
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("percent", -1);
				msg.setData(b);
				downloadHandler.sendMessage(msg);
				return;
			}
		}
	}

	/**
	 * 加载线程
	 */
	class LoadThread extends Thread {

		@Override
		public void run() {
			// json is assigned before the message is sent, and dataHandler reads the field rather
			// than the message, which carries an empty bundle.
			json = PgVideo_List.GetNetData(path);
			Message msg = new Message();
			Bundle b = new Bundle();
			msg.setData(b);
			dataHandler.sendMessage(msg);
			ad.cancel();
		}

	}

	// ==================================回调事件==================================//
	/**
	 * 绑定数据
	 */
	@SuppressLint("NewApi")
	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// null comes from GetNetData when the response had no line to read.
			if (json == null) {
				Toast.makeText(PgVideo_List.this, "网络连接失败！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			JSONArray data = null;
			try {
				// A parse failure keeps whatever rows are already shown and adds nothing.
				data = new JSONArray(json);
			} catch (JSONException e) {
				return;
			}

			// 清除已有元素
			container.removeAllViews();

			LinearLayout.LayoutParams lineParam = null;
			LinearLayout.LayoutParams imgParam = null;
			LinearLayout.LayoutParams rightLineParam = null;
			LinearLayout.LayoutParams txtParam = null;
			LinearLayout.LayoutParams txtSateParam = null;
			LinearLayout.LayoutParams rightBottomParam = null;
			LinearLayout.LayoutParams btnParam = null;

			// 行节点
			lineParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 136);
			lineParam.setMargins(0, 5, 0, 5);

			// 左:图像节点
			imgParam = new LinearLayout.LayoutParams(128, 128);

			// 右侧:行容器节点
			rightLineParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 128);

			// 右侧:文本节点
			txtParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 64);

			// 左：文本
			txtSateParam = new LinearLayout.LayoutParams(128, 64);

			// 右侧:底部行节点
			rightBottomParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 64);

			// 右侧:按钮节点
			btnParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			btnParam.setMargins(0, 0, 10, 0);

			for (int i = 0; i < data.length(); i++) {
				Bitmap bmp = null;
				String filePath = null;
				boolean isDownload = false;
				String state = null;
				try {
					filePath = videoPath + data.getJSONObject(i).getString("Name");
					// Entries whose name resolves outside videoPath get no row, so no play or
					// download button is built for such a path.
					if (!isInsideVideoFolder(new File(filePath))) {
						continue;
					}
					// Only a file with the final name counts as downloaded. A download still in
					// progress sits under its .part name, so it does not count.
					isDownload = new File(filePath).exists();
					state = data.getJSONObject(i).getString("Size");
					if (isDownload) {
						state = "已下载";
						try {
							// If making the thumbnail throws, bmp keeps its value and the row may
							// fall back to the video icon.
							bmp = ThumbnailUtils.createVideoThumbnail(filePath,
									MediaStore.Video.Thumbnails.MINI_KIND);
							bmp = ThumbnailUtils.extractThumbnail(bmp, 128, 128);
						} catch (Exception e1) {
						}
					}
				} catch (Exception e) {
					// An entry lacking Name or Size throws from getString and gets no row.
					continue;
				}

				try {
					// =============================一行开始====================================//

					// 行容器节点
					LinearLayout line = new LinearLayout(PgVideo_List.this);
					line.setLayoutParams(lineParam);
					line.setPadding(5, 5, 5, 5);
					line.setOrientation(LinearLayout.HORIZONTAL);
					line.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bg_video_item));

					// 得到一个节点
					container.addView(line);

					// =============================================================//
					// Set：图像节点
					ImageView img = new ImageView(PgVideo_List.this);
					img.setLayoutParams(imgParam);
					if (bmp == null) {
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.icon_video));
					} else {
						img.setImageBitmap(bmp);
					}
					line.addView(img);

					// =============================================================//

					// 右侧行节点
					LinearLayout line_right = new LinearLayout(
							PgVideo_List.this);
					line_right.setLayoutParams(rightLineParam);
					line_right.setPadding(10, 0, 0, 0);
					line_right.setOrientation(LinearLayout.VERTICAL);

					// 右侧行节点Add
					line.addView(line_right);

					// =============================================================//

					// 右侧行文本节点
					TextView txt = new TextView(PgVideo_List.this);
					txt.setLayoutParams(txtParam);
					txt.setText(data.getJSONObject(i).getString("Name"));
					txt.setGravity(Gravity.CENTER_VERTICAL);

					line_right.addView(txt);

					// =============================================================//
					// 右侧行节点
					LinearLayout right_line_bottom = new LinearLayout(
							PgVideo_List.this);
					right_line_bottom.setLayoutParams(rightBottomParam);

					right_line_bottom
							.setOrientation(LinearLayout.HORIZONTAL);

					line_right.addView(right_line_bottom);

					// ======================================================//
					// 左：文本
					TextView txt_bottom = new TextView(PgVideo_List.this);
					txt_bottom.setLayoutParams(txtSateParam);
					txt_bottom.setText(state);
					txt_bottom.setGravity(Gravity.CENTER_VERTICAL);
					txt_bottom.setTextColor(Color.rgb(0, 0, 0));
					right_line_bottom.addView(txt_bottom);

					// ======================================================//
					// 左：按钮
					// 下载按钮
					Button btn_download = new Button(PgVideo_List.this);
					btn_download.setLayoutParams(btnParam);
					// 重下 lets an existing file be fetched again. The new copy replaces the old one
					// only once it is complete.
					btn_download.setText((isDownload) ? "重下" : "下载");
					btn_download.setTextColor(Color.rgb(255, 255, 255));
					btn_download.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.click_bg_button));

					right_line_bottom.addView(btn_download);

					// =============================================================//
					// 右侧：播放按钮
					Button btn_play = new Button(PgVideo_List.this);
					btn_play.setLayoutParams(btnParam);
					btn_play.setText("播放");
					btn_play.setTextColor(Color.rgb(255, 255, 255));
					btn_play.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.click_bg_button));
					// Play stays disabled until the file exists. downloadHandler enables it when a
					// download succeeds.
					btn_play.setEnabled(isDownload);

					right_line_bottom.addView(btn_play);

					// =============================================================//
					// 绑定事件====================================================//
					btn_play.setOnClickListener(new PlayClick(filePath));

					// The download handler holds this row's title, state text and play button. The
					// clicked download button reaches it as its view argument.
					btn_download
							.setOnClickListener(new DownloadClick(txt,
									txt_bottom, btn_play));

					// =============================一行结束====================================//
				} catch (Exception e) {
					continue;
				}
			}

		}
	};

	/**
	 * 下载显示进度
	 */
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes come from DownLoadThread: -1 is a network or HTTP failure, -2 a storage
			// failure or a name outside the folder, 0 to 99 is progress and 100 means done.
			int percent = msg.getData().getInt("percent");
			if (percent == -1) {
				Toast.makeText(PgVideo_List.this, "网络故障！\n请检查手机是否联网！",
						Toast.LENGTH_SHORT).show();
				((TextView) downloadViews[1]).setText("网络故障！");
				// A failed download frees the lock and its button, so it can be tried again.
				downloadViews[2].setEnabled(true);
				downloadViews = null;
			} else if (percent == -2) {
				Toast.makeText(PgVideo_List.this, "存储卡故障或空间不足！",
						Toast.LENGTH_SHORT).show();
				((TextView) downloadViews[1]).setText("存储卡空间不足！");
				// The download button is re-enabled and the lock cleared, as for a network
				// failure, so the user can retry.
				downloadViews[2].setEnabled(true);
				downloadViews = null;
			} else if (percent < 100) {
				((TextView) downloadViews[1]).setText("下载中 " + percent + "%...");
			} else {
				// Progress stops at 99, so 100 comes once, after the file is in place.
				if (downloadViews != null) {
					((TextView) downloadViews[1]).setText("已下载");
					// Index 3 is this row's play button, which is now usable.
					downloadViews[3].setEnabled(true);
					Toast.makeText(PgVideo_List.this, "下载完成！", Toast.LENGTH_SHORT)
							.show();
					// The lock is cleared before the rebuild, so another download may start at
					// once.
					downloadViews = null;
					Message msg1 = new Message();
					Bundle b1 = new Bundle();
					msg.setData(b1);
					// dataHandler rebuilds every row from the cached json, so the finished row now
					// shows its thumbnail, 已下载 and 重下.
					dataHandler.sendMessage(msg1);
				}
			}
		}

	};
}
