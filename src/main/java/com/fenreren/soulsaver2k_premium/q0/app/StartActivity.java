/*
 * Unpacks the game's data archives on first launch and then hands off to WelcomeActivity. onCreate
 * skips straight to the welcome screen when neither archive is bundled in the assets, or when the
 * "state" flag in the "ccdata" preferences is already true. Otherwise it shows a progress dialog
 * the user cannot cancel and starts a worker thread. That thread extracts data.cfbe under the
 * app's data directory and obb.cfbe onto external storage, then posts a message to mHandler. The
 * handler records success, if there was one, and moves on to the welcome screen.
 */
package com.fenreren.soulsaver2k_premium.q0.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StartActivity extends Activity {

	/**
	 * Created only when unpacking is needed; onDestroy dismisses it when startWelcome finishes
	 * this activity.
	 */
	private ProgressDialog progressDialog;
	private String fileName = "ccdata";
	private String key = "state";
	private String noticeTitle = "游戏提示";
	private String noticeMsg = "第一次进入需要解压数据，请稍后...";
	private boolean once = false;
	/**
	 * Set by the worker thread inside unzipAsset and read by mHandler after the done message; once
	 * set it stays true for this launch.
	 */
	private boolean unpackFailed = false;

	/**
	 * Placeholders that getPath swaps for real directories and the package name before any file is
	 * written.
	 */
	private String dataDirMarker = "$$Da"; 		// data相关
	private String sdCardMarker = "$$Sd";		// obb目录相关
	private String packageMarker = "$$pack"; 	// 包名相关

	private String assetsData = "data.cfbe";	// assets data包名
	private String assetsObb = "obb.cfbe";		// assets obb包名

	/**
	 * Runs on the thread that created the activity; the message from the unpack thread marks
	 * unpacking done unless it failed, so a failed unpack runs again on the next launch.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 记录解压完成
			if (!unpackFailed) {
				SharedPreferences share = getSharedPreferences(fileName, Context.MODE_PRIVATE);
				Editor edit = share.edit();
				edit.putBoolean(key, true);
				edit.commit();
			}
			startWelcome();
		}
	};

	/**
	 * Finishing here keeps the back button from returning to this splash screen.
	 */
	private void startWelcome() {
		Intent it = new Intent(this, WelcomeActivity.class);
		startActivity(it);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 如果assets里没有data.cfbe obb.cfbe，直接进入
		try {
			// Lists only the top level of the assets; if listing throws, the code falls through to
			// the preference check below.
			String[] l = getAssets().list("");
			List<String> list = Arrays.asList(l);
			// Both archives must be absent to skip; with only one present, unpacking still runs,
			// the missing one fails inside unzipAsset and unpacking is tried again next launch.
			if (!list.contains(assetsData) && !list.contains(assetsObb)) {
				startWelcome();
				return;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// 判断是否第一次进入
		// 如果不是第一次进入直接启动welcomeActivity
		SharedPreferences share = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Only the handler sets this flag, and only after an unpack without failures, so an
		// interrupted or failed first run unpacks again next time.
		once = share.getBoolean(key, false);
		if(once){
			startWelcome();
		}else{
			progressDialog = new ProgressDialog(StartActivity.this);
			progressDialog.setProgress(0);
			progressDialog.setProgress(1);
			progressDialog.setTitle(noticeTitle);
			progressDialog.setMessage(noticeMsg);
			progressDialog.setCancelable(false); // 不允许按返回键取消窗口

			// 开启一进入前先显示第一次启动对话框，然后进行解压数据包操作
			progressDialog.show();

			// 开始解压线程
			new Thread(){
				@Override
				public void run() {
					super.run();
					unpackData();
					Message msg = new Message();
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}


	/**
	 * 将路径中的标记替换为data目录、SD卡目录和包名
	 */
	public String getPath(String string) {

		// For package p, "$$Da/$$pack/" becomes "/data/data/p/" and "$$Sd/" becomes the external
		// storage root followed by "/". The trailing slash lets entry names be appended directly.
		String selfDataPath="/data/data";
		String sdPath = Environment.getExternalStorageDirectory().toString();
		String packageName = getPackageName();
		String pathdata  = string.replace(dataDirMarker, selfDataPath);
		pathdata  = pathdata.replace(sdCardMarker, sdPath);
		String path  = pathdata.replace(packageMarker, packageName);
		return path;
	}

	private void unpackData() {

		// Both archives are always attempted, because a failure in the first only sets
		// unpackFailed and does not skip the second.
		unzipAsset(dataDirMarker + "/" + packageMarker + "/",assetsData);
		unzipAsset(sdCardMarker + "/",assetsObb);
	}

	// 解压文件到指定目录
	private void unzipAsset(String desPath,String zipFile){

		AssetManager assetmanager = getAssets();
		String pathdata  = getPath(desPath);
		File outdir = new File(pathdata);
		// Creates the target root, and any missing parents, before entries are written under it.
		if (!outdir.exists()) {
			outdir.mkdirs();
		}
		try {
			InputStream is = assetmanager.open(zipFile);
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry entryfile = null;
			BufferedOutputStream bos = null;
			try {
				
				while((entryfile = zis.getNextEntry()) != null){
					// Entries that already exist whole are skipped; a file cut short by an
					// earlier run, or of unknown size (-1), is written again.
					File file = new File(pathdata + entryfile.getName());
					if(!file.exists() || file.length() != entryfile.getSize()){
						// A directory entry only needs creating. For a file entry the parent is
						// created first, because archives need not list directory entries before
						// their files.
						if (entryfile.isDirectory()) {
							file.mkdirs();
						}else {
							int count;
							byte data[] = new byte[2048];
							File f = new File(file.getParent());
							if (!f.exists()){
								f.mkdirs();
							}
							bos = new BufferedOutputStream(new FileOutputStream(file), 2048);
							// Here read returns -1 at the end of the current entry, not the whole
							// archive, so each file gets exactly its own bytes.
							while ((count = zis.read(data, 0, 2048)) != -1) {
								bos.write(data, 0, count);
							}
							bos.flush();
							bos.close();
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				unpackFailed = true;
			} finally {
				zis.close();
				if (bos != null) {
					bos.close();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			unpackFailed = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
