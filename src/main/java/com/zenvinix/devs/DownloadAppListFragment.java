/*
 * Fetches a JSON list of apps from a remote URL, shows their names and logos in a grid, and on a
 * tap either launches a matching installed app or downloads its package file and hands it to the
 * system installer. onCreateView starts DownloadApplicationList, whose onPostExecute fills appData
 * and then sets up the grid adapter and click listener. AppsAdapter reads appData directly, so the
 * list is filled before the adapter is attached. A tap compares the item's name against launcher
 * labels gathered into appNames and pkgnames. If nothing matches and write permission is held, an
 * InstallApplication task saves the file under the cache directory and opens it through a
 * FileProvider URI.
 */
package com.zenvinix.devs;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAppListFragment extends Fragment {
	private static final String TAG = "DownloadAppListFragment";
	View view;
	/**
	 * Holds the running download task so the dialog's Cancel button can cancel it; it is replaced
	 * on each tap that starts a download.
	 */
	private InstallApplication install = null;
	private static final int APPS_REQUEST_CODE = 1222;
	/**
	 * Set by the click listener when a launcher label matches the tapped item; isInstalled is
	 * reset to false after each tap, so every tap starts unmatched.
	 */
	String applicationName = null;
	boolean isInstalled = false;
	/**
	 * Launcher labels gathered on taps, plus a map from label to package name that is used to
	 * build the launch intent.
	 */
	ArrayList<String> appNames = new ArrayList<String>();
	HashMap<String, String> pkgnames = new HashMap<String, String>();
	GridView gridView;
	/**
	 * AppListItem objects parsed from the server response; cleared before each parse and read by
	 * position in both the adapter and the click handler.
	 */
	ArrayList appData = new ArrayList();
	AppsAdapter appsAdapter;
	PackageManager packageManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.system_apps_grid, container, false);
		try {
			// The title view is looked up in the host activity, not in the inflated layout; any
			// failure is only logged and does not stop the list download.
			TextView myappstext = (TextView) getActivity().findViewById(R.id.myapps1);
			myappstext.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "santor.otf"));
			myappstext.setText("USER APPS");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			DownloadApplicationList download = new DownloadApplicationList();
			// The grid is filled later in onPostExecute, so the returned view starts empty.
			download.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Returns true only when every listed permission is granted; the first denied one ends the
	 * loop with false.
	 */
	private boolean hasPermissions() {
		String[] perms = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		int result;
		for (String perms_ : perms) {
			result = getActivity().checkCallingOrSelfPermission(perms_);
			if (result == PackageManager.PERMISSION_GRANTED) {
			}
			else {
				return false;
			}
		}

		return true;
	}

	private void requestAppsPerms()
	{
		String[] perms = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// requestPermissions exists only from API 23; on older versions nothing is requested.
		if (Build.VERSION.SDK_INT >= 23)
		{
			getActivity().requestPermissions(perms, APPS_REQUEST_CODE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!getActivity().isFinishing()) {
			try {
				Log.d("Bala", " in onpause ");
			}
			catch (Exception ee) {
				Log.d("Bala", "exception in onpause of detail " + ee.getLocalizedMessage());
			}
		}
	}

	/**
	 * Downloads the URL in params[0] to cache/download/app.apk behind a horizontal progress
	 * dialog, then fires ACTION_VIEW with the package-archive MIME type. The return value tells
	 * onPostExecute the outcome: the folder path on success or cancel, "shut" when the server
	 * sends no content length, and null on any exception.
	 */
	class InstallApplication extends AsyncTask<String, String, String> {
		Context icont;
		ProgressDialog dialog;

		public InstallApplication(Context context) {
			icont = context;
		}

		@Override
		protected void onPreExecute() {
			// The dialog uses the context passed to the constructor, which is the tapped item's
			// view context.
			dialog = new ProgressDialog(icont);
			dialog.setMessage("Downloading Application..");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(100);
			dialog.setCancelable(false);
			// Cancel dismisses the dialog and cancels through the install field, which refers to
			// this task; the read loop stops at its next isCancelled check.
			dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					install.cancel(true);
				}
			});
			try {
				dialog.show();
			}
			catch (Exception e) {
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			int count;
			String sdCard;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conection = (HttpURLConnection) url.openConnection();
				conection.setRequestMethod("GET");
				conection.connect();
				int lengthOfFile = conection.getContentLength();
				// getContentLength returns -1 when the server sends no length; the percentage
				// below divides by it, so such downloads are refused.
				if (lengthOfFile != -1) {
					sdCard = icont.getCacheDir() + "/download/";
					Log.d("app Path", sdCard);
					File folder = new File(sdCard);
					folder.mkdirs();
					// Every download writes the same app.apk, replacing any earlier file.
					File output = new File(folder, "app.apk");
					FileOutputStream fos = new FileOutputStream(output);
					InputStream input = conection.getInputStream();
					byte data[] = new byte[1024];
					long total = 0;
					while ((count = input.read(data)) != -1) {
						if (this.isCancelled()) {
							break;
						}
						else {
							total += count;
							// The product is computed as a long so large files do not overflow;
							// for example 524288 bytes of a 1048576-byte file gives 52428800 /
							// 1048576 = 50.
							publishProgress("" + (int) ((total * 100) / lengthOfFile));
							fos.write(data, 0, count);
						}
					}
					fos.close();
					input.close();
					if (!this.isCancelled()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The authority string has to match a FileProvider declared for this app;
						// the read grant lets the installer open a file in the app's private
						// cache.
						intent.setDataAndType(FileProvider.getUriForFile(icont, "com.zenvinix.devs.provider", new File(sdCard + "app.apk")), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						DownloadAppListFragment.this.startActivity(intent);
					}
					else {
						return sdCard;
					}
					return sdCard;
				}
				else
					return "shut";

			}
			catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d("Bala", "In on Cancelled of asynk task ");
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			catch (Exception e2) {
				Log.d("Bala", "exception in oncancelled of asynk " + e2.getLocalizedMessage());

			}

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Each value is a whole percentage from publishProgress above, 0 to 100, matching
			// setMax(100).
			dialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String imagePath) {
			Log.d("Bala", "In on postexecute of asynk task downloadapplistfragment");
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			catch (Exception e2) {
				Log.d("Bala", "Exception in on post execute . " + e2.getLocalizedMessage());
			}

			// null covers any exception in doInBackground; a folder path means success and shows
			// no message.
			if (imagePath == null || imagePath.equalsIgnoreCase("null") || imagePath.isEmpty()) {
				Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
			}
			else if (imagePath != null && imagePath.equals("shut")) {
				Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Reads the app list response as a String in the background, then on the main thread parses it
	 * into appData and sets up the grid.
	 */
	class DownloadApplicationList extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			URL url;
			try {
				url = new URL(Constants.appListUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();

				// At most 100000 bytes are kept; reading stops at end of stream or when the buffer
				// is full.
				byte[] buf = new byte[100000];
				int len = 0;
				while (len < buf.length) {
					int res = conn.getInputStream().read(buf, len, buf.length - len);
					if (res <= 0)
						break;
					len = len + res;
				}
				conn.disconnect();
				// The bytes are decoded with the platform default charset.
				return new String(buf, 0, len);
			}
			catch (Exception ex) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(String response) {
			// getActivity is null if the fragment was detached before the request finished; in
			// that case, on a failed read, or on a "NotFound" body, the grid is left untouched.
			if (response != null && !"NotFound".equals(response) && getActivity() != null) {
				try {
					// Each element needs name, dirFile and logo strings; a missing key throws
					// JSONException, keeping the items added so far, and the grid is not set up.
					JSONArray arr = new JSONArray(response);
					appData.clear();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject json = arr.getJSONObject(i);
						AppListItem item = new AppListItem();
						item.setAppName(json.getString("name"));
						item.setAppUrl(json.getString("dirFile"));
						item.setLogoUrl(json.getString("logo"));
						appData.add(item);
					}
					Log.d(TAG, "onPostExecute not null");

					gridView = (GridView) view.findViewById(R.id.apps_grid_id);
					appsAdapter = new AppsAdapter(getActivity());
					gridView.setAdapter(appsAdapter);

					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {

							// Queries activities for ACTION_MAIN with CATEGORY_LAUNCHER on every
							// tap and records each app's label together with its package name.
							Intent i = new Intent(Intent.ACTION_MAIN, null);
							i.addCategory(Intent.CATEGORY_LAUNCHER);
							List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(i, 0);
							PackageManager m = getActivity().getPackageManager();
							PackageInfo pi = null;

							for (int x = 0; x < apps.size(); x++) {
								String s = (String) m.getApplicationLabel(apps.get(x).activityInfo.applicationInfo);
								try {
									pi = getActivity().getPackageManager().getPackageInfo(apps.get(x).activityInfo.packageName, 0);
								}
								catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
									pi = null;
								}
								appNames.add(s);
								pkgnames.put(s, pi.packageName);
							}
							AppListItem listItem = new AppListItem();
							listItem = (AppListItem) appData.get(position);

							// A label matches on exact, case-insensitive, space-stripped, or
							// space-stripped case-insensitive equality; for example the label "My
							// App" matches an item named "myapp" through the last test.
							for (int x = 0; x < appNames.size(); x++) {
								// if this application is installed in device ,then open the app here itself.

								if (appNames.get(x).toString().trim().equals(listItem.getAppName())
								        || appNames.get(x).toString().trim().equalsIgnoreCase(listItem.getAppName())
								        || appNames.get(x).toString().trim().replaceAll(" ", "").equals(listItem.getAppName().replaceAll(" ", ""))
								        || appNames.get(x).toString().trim().replaceAll(" ", "")
								                .equalsIgnoreCase(listItem.getAppName().replaceAll(" ", ""))) {
									applicationName = appNames.get(x).toString();
									isInstalled = true;
									break;
								}
							}

							if (isInstalled) {
								// Launches the matched app using the package stored for its label
								// and returns without downloading.
								Intent i1 = getActivity().getPackageManager().getLaunchIntentForPackage(pkgnames.get(applicationName));
								startActivity(i1);
								isInstalled = false;
								return;
							}

							isInstalled = false;

							// Checking runtime permissions here
							if (hasPermissions()) {

								// The tapped view's context is used for the progress dialog and
								// toasts.
								install = new InstallApplication(itemView.getContext());
								// Download the application first
								install.execute(listItem.getAppUrl());

							}
							else {
								// Without the permission, no download starts on this tap.
								requestAppsPerms();
							}
						}
					});

				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Grid adapter with no list of its own: the count and each position index straight into the
	 * fragment's appData.
	 */
	public class AppsAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		int count;
		private Context context;

		public AppsAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (appData != null)
				return appData.size();
			else
				return 0;
		}

		public void setCount(int count) {
			this.count = count;
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the click handler reads items from appData by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and their text and logo are set again on every call so
			// they show the current item.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.apps_grid_item, null);
			}
			try {
				ImageView thumb = (ImageView) convertView.findViewById(R.id.app_logo);
				TextView textView = (TextView) convertView.findViewById(R.id.app_name);

				AppListItem listItem = new AppListItem();
				listItem = (AppListItem) appData.get(position);
				textView.setText(listItem.getAppName());
				// Picasso loads the logo URL asynchronously and shows the placeholder drawable
				// until it arrives.
				if (thumb != null)
					Picasso.with(getActivity()).load(listItem.getLogoUrl()).placeholder(R.drawable.placefinal).into(thumb);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
}
