/*
 * Downloads a file over HTTP on a background thread and reports the outcome to a listener on the
 * UI thread. The GET constructor saves the response as a zip named after the product id in the
 * data cube directory. It then unzips it into a sibling folder and parses the "ReportTemplate"
 * object of metadata.json into a ReportTemplate. The POST constructor sends a body, writes the
 * response to a path the caller supplies and returns that path. A null result from either mode
 * becomes onFailed; any other result becomes onSuccess.
 */
package mimeno.datacube.ui.download;

import android.common.Guid;
import android.common.StorageUtility;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.os.AsyncTask;
import android.text.TextUtils;

import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.ui.utils.DCFileUtils;
import mimeno.datacube.ui.utils.DCZipFile;

import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class DownloadAsyncTask extends AsyncTask<Void,Void,Object> {

	/**
	 * Connect and read timeout in milliseconds, so 20 seconds each.
	 */
	private static final int DEFAULT_TIMEOUT = 20000;

	private String url;
	private String body;//http post参数

	/**
	 * Zip destination used by GET mode; stays null in POST mode.
	 */
	private String savedFilePath;
	/**
	 * Response destination used by POST mode; stays null in GET mode.
	 */
	private String filepath;

	private String accessToken;
	private Guid productId;

	private DownloadListener listener;

	/**
	 * Set by the constructor that was used and read by doInBackground to pick the download method.
	 */
	private boolean isGet;

	/**
	 * GET mode: productId must be non-null because its toString builds the path, e.g. id abc gives
	 * <data cube dir>/abc.zip.
	 */
	public DownloadAsyncTask(String url,String accessToken,Guid productId,DownloadListener listener){

		this.url = url;
		savedFilePath = DCFileUtils.getDataCubeFile().getAbsolutePath();
		savedFilePath = savedFilePath+"/"+productId.toString()+".zip";
		this.accessToken = accessToken;
		this.productId = productId;
		this.listener = listener;

		if(url == null)
			new RuntimeException("url not null");

		isGet = true;
	}

	/**
	 * POST mode: savedFilePath is never set, so only filepath decides the destination.
	 */
	public DownloadAsyncTask(String url,String http_post_body,String accessToken,String filepath,DownloadListener listener){
		this.url = url;
		this.accessToken = accessToken;
		this.body = http_post_body;
		this.filepath = filepath;
		this.listener = listener;

		if(url == null)
			new RuntimeException("url not null");

		isGet = false;
	}

	@Override
	protected Object doInBackground(Void... params) {

		// In POST mode savedFilePath is null, so an empty filepath alone ends here with null and
		// the listener gets onFailed.
		if(TextUtils.isEmpty(savedFilePath) && TextUtils.isEmpty(filepath))
			return null;

		return isGet ? downloadByHttpGet() : downloadByHttpPost();
	}

	@Override
	protected void onPostExecute(Object result) {

		super.onPostExecute(result);

		// GET results arrive as a ReportTemplate and POST results as the saved path String, so
		// listeners must handle both types.
		if(result != null){

			if(listener != null)
				listener.onSuccess(result);
		}
		else{

			if(listener != null)
				listener.onFailed();
		}
	}


	/**
	 * Returns null on a non-200 status, on an IOException, or when no metadata.json template is
	 * found.
	 */
	private ReportTemplate downloadByHttpGet(){

		InputStream input = null;
		OutputStream output = null;
		ReportTemplate template = null;
		HttpURLConnection httpURLConnection = null;

		try {
			final URL urlObj = new URL(url);
			httpURLConnection = (HttpURLConnection) urlObj.openConnection();
			httpURLConnection.addRequestProperty("AccessToken", accessToken);
			// Requests an uncompressed body so the bytes written to disk are the zip exactly as
			// served.
			httpURLConnection.addRequestProperty("Accept-Encoding", "identity");
			httpURLConnection.setConnectTimeout(DEFAULT_TIMEOUT);
			httpURLConnection.setReadTimeout(DEFAULT_TIMEOUT);

			final int statusCode = httpURLConnection.getResponseCode();

			if (statusCode != 200) {
				return null;
			}

			long fileLength = httpURLConnection.getContentLength();

			// download the file
			input = new BufferedInputStream(httpURLConnection.getInputStream());
			// Overwrites any earlier zip for the same product id.
			output = new FileOutputStream(savedFilePath);

			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			// Nulling the streams after closing keeps the finally block from closing them a second
			// time.
			output = null;
			input.close();
			input = null;
			File file = new File(savedFilePath);
			File parent = file.getParentFile();
			// The extraction folder sits beside the zip and is named by the product id.
			File to = new File(parent,productId.toString());

			template = upzip(file,to);

			return template;
		}
		catch (IOException e) {
			return template;
		}
		finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e2) {
				Logger.error("WorkerThread", "Failed to close streams", e2);
			}
		}

	}

	private String downloadByHttpPost(){
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;

		try {
			URL url1 = new URL(url);

			connection = (HttpURLConnection) url1.openConnection();
			connection.setDoOutput(true);

			// A chunk length of 0 selects the default chunk size, so the body length need not be
			// known up front.
			connection.setChunkedStreamingMode(0);

			connection.addRequestProperty("AccessToken", accessToken);
			connection.addRequestProperty("Accept-Encoding", "identity");
			connection.setConnectTimeout(DEFAULT_TIMEOUT);
			connection.setReadTimeout(DEFAULT_TIMEOUT);

			OutputStream out = new BufferedOutputStream(connection.getOutputStream());
			// Uses the platform default charset; a null body throws NullPointerException, which
			// the IOException handler does not catch.
			out.write(body.getBytes());
			out.flush();
			out.close();

			// The status is read only after the whole body has been sent and its stream closed.
			final int statusCode = connection.getResponseCode();

			if (statusCode != 200) {
				return null;
			}

			long fileLength = connection.getContentLength();

			// download the file
			input = new BufferedInputStream(connection.getInputStream());
			output = new FileOutputStream(filepath);

			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			output = null;
			input.close();
			input = null;

			return filepath;
		}
		catch (IOException e) {
			return null;
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e2) {
				Logger.error("WorkerThread", "Failed to close streams", e2);
			}
		}
	}

	/**
	 * Unzips only when the target folder is absent, so an existing folder is reused as is. Only
	 * top-level entries are searched for metadata.json. The folder and zip are deleted only when
	 * that file is found; otherwise both remain.
	 */
	private ReportTemplate upzip(File srcFile,File to){

		if(!srcFile.exists())
			return null;

		if(!to.exists()){
			DCZipFile.unzip(srcFile,to);
		}

		File from = to;
		if(from == null || !from.exists() || !from.isDirectory())
			return null;

		File[] listFiles = from.listFiles();
		ReportTemplate rt = null;
		if(listFiles.length > 0){

			for(int i=0;i<listFiles.length;i++){

				File decodeFile = listFiles[i];
				String name = decodeFile.getName();

				//解析元数据
				if(name.equals("metadata.json")){

					rt = parseJson(decodeFile);
					try {
						StorageUtility.deleteFileOrDirectory(to.getPath());
					} catch (IOException e) {
						Logger.error("WorkerThread", "Failed to delete the unzipped folder", e);
					}
					srcFile.delete();
					break;
				}
			}

		}

		return rt;
	}

	private ReportTemplate parseJson(File file){

		StringBuilder sb = new StringBuilder();
		Scanner scanner  = null;

		try {
			// Lines are appended without their line breaks before parsing.
			scanner = new Scanner(file, "utf-8");
			while (scanner.hasNextLine()) {
				sb.append(scanner.nextLine());
			}
			JSONObject jsonObject = JsonUtility.parseJsonObject(sb.toString());

			// optJSONObject yields null when the key is missing or not an object, which leads to
			// the final null return.
			JSONObject jsonReportTemplate = jsonObject.optJSONObject("ReportTemplate");
			if(jsonReportTemplate != null){
				// The object is serialized again and bound to ReportTemplate with fastjson.
				ReportTemplate rt = JSON.parseObject(jsonReportTemplate.toString(),ReportTemplate.class);
				return rt;
			}
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if(scanner != null)
				scanner.close();
		}

		return null;
	}
}
