/*
 * Provides a network file backend over the Live Connect client. connect builds a session from the
 * stored access and refresh tokens, and the other operations issue REST calls through apiClient,
 * which login and getAuthToken create via connect when it is still null. Items are addressed by
 * paths whose last part holds a display name, a NUL and the server item id: getFileId pulls that
 * id out, and findFileIdByPath resolves plain paths by matching names level by level. Most
 * requests check the JSON result for an "error" object and, on request_token_expired, call
 * refreshSession before retrying once or re-running the method. Failures are turned into
 * IOExceptions by wrapException, and transfers and deletes report percentage progress to the
 * ExecutionThread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.ByteProcessor;
import com.google.common.io.ByteStreams;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.OverwriteOption;

import org.apache.http.conn.EofSensorInputStream;
import org.b1.android.filemanager.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openintents.filemanager.network.NetworkFile;

public class LiveFileProvider extends BaseNetworkTask {
	/**
	 * Permission scopes asked for at interactive sign-in and set again on the session built by
	 * connect.
	 */
	private static Iterable<String> scopes = Arrays.asList("wl.signin", "wl.offline_access", "wl.basic", "wl.photos", "wl.skydrive", "wl.skydrive_update", "wl.contacts_skydrive", "wl.share");
	/**
	 * The "Z" pattern matches numeric offsets such as "+0000"; a client_updated_time in another
	 * form fails to parse and parseFile then leaves the date unset.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
	/**
	 * authClient, authSession and apiClient are all assigned together by connect; apiClient stays
	 * null until then.
	 */
	private LiveAuthClient authClient;
	private LiveConnectSession authSession;
	private LiveConnectClient apiClient;

	/**
	 * Starts the interactive login for an activity and reports the outcome to the listener;
	 * connect does not prompt and reuses tokens already stored in the network settings instead.
	 */
	public static void signIn(Activity act, final LiveAuthListener listener) {
		LiveAuthClient apClient = new LiveAuthClient(act, "YOUR_LIVE_CLIENT_ID");
		apClient.login(act, scopes, listener);
	}

	/**
	 * Returns the time one year from now; connect uses it as the session expiry, so expiry is only
	 * learned from request_token_expired errors returned by the server.
	 */
	private long getExpirationTime() {
		Calendar cl = Calendar.getInstance();
		cl.add(Calendar.YEAR, 1);
		return cl.getTimeInMillis();
	}

	/**
	 * Maps known server error substrings to user messages prefixed with errorPrefix, and the first
	 * match wins. For example, a message containing "resource_not_found" becomes errorPrefix +
	 * "Not enough permissions or file not found.". A null or empty message, or one that already
	 * carries errorPrefix from an inner call, is wrapped unchanged, so nested methods do not
	 * translate it twice.
	 */
	private IOException wrapException(Exception ex) {
		String message = null;
		if (!Strings.isNullOrEmpty(message = ex.getMessage()) && !message.contains(errorPrefix)) {
			String result = null;
			if (message.contains("request_token_unauthorized"))
				result = "Not enough permissions.";
			else if (message.contains("request_url_invalid") || message.contains("resource_not_found"))
				result = "Not enough permissions or file not found.";
			else if (message.contains("The specified path is invalid."))
				result = "The specified path is invalid.";
			else if(message.contains("resource_already_exists"))
				result = "Cannot create a file when that file already exists.";
			else if (message.contains("request_parameter_invalid"))
				result = "File or directory name not allowed.";
			else if (message.contains("resource_quota_exceeded"))
				result = "Insufficient storage space on server or file busy.";
			else if (message.contains("Invalid file size."))
				result = "Invalid file size.";
			else
				result = "Connection error occured.";
			if (result != null)
				return (IOException) new IOException(errorPrefix + result).initCause(ex);
		}
		return new IOException(ex);
	}

	/**
	 * Builds "message, with code: code", with missing fields as empty strings; because the code is
	 * part of the text, wrapException can later match codes such as resource_already_exists in it.
	 */
	private String getErrorMessage(JSONObject err) {
		String message = err.optString("message", "");
		String code = err.optString("code", "");
		return message + ", with code: " + code;
	}

	/**
	 * True only when the error's code field is exactly request_token_expired; the message is not
	 * consulted for the result.
	 */
	private boolean isTokenExpired(JSONObject err) {
		err.optString("message", "");
		String code = err.optString("code", "");
		return "request_token_expired".equals(code);
	}

	/**
	 * True only for the code resource_not_found; exists and queryFiles use it to treat a missing
	 * item as a normal outcome.
	 */
	private boolean isNotFound(JSONObject err) {
		err.optString("message", "");
		String code = err.optString("code", "");
		return "resource_not_found".equals(code);
	}

	public LiveFileProvider(ExecutionThread parent, Context cont, NetworkSettings settings) {
		super(parent, cont, settings);
	}

	/**
	 * Builds the session locally from the stored tokens and a token type of bearer, without
	 * contacting the server, and returns true. Whether the tokens still work is only found out by
	 * the first request.
	 */
	@Override
	public boolean connect() throws IOException {
		authClient = new LiveAuthClient(context, "YOUR_LIVE_CLIENT_ID");
		authSession = new LiveConnectSession(authClient);
		authSession.setScopes(scopes);
		authSession.setExpiresIn(new Date(getExpirationTime()));
		authSession.setAccessToken(network.getAccessToken());
		authSession.setRefreshToken(network.getRefreshToken());
		authSession.setTokenType("bearer");
		authClient.setSession(authSession);
		apiClient = new LiveConnectClient(authSession);
		return true;
	}

	/**
	 * Checks the session with a GET of "me". An expired token makes the result depend on whether
	 * refreshSession succeeds, and any other error is thrown. Every exception, including the
	 * IOException thrown here, passes through wrapException.
	 */
	@Override
	public boolean login(String key) throws IOException {
		JSONObject err = null;
		try {
			if (apiClient == null)
				connect();
			LiveOperation op = apiClient.get("me");
			JSONObject resp = op.getResult();
			boolean result = true;

			if (resp.has("error")) {
				err = resp.getJSONObject("error");
				if (isTokenExpired(err))
					result = refreshSession();
				else
					throw new IOException(getErrorMessage(err));
			}
			return result;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Persists the refreshed tokens through NetworkStore.update so that a later connect starts
	 * from them; when the refresh fails, nothing is stored and false is returned.
	 */
	private boolean refreshSession() throws IOException {
		boolean isSuccess = authSession.refresh();
		if (isSuccess) {
			network.setAccessToken(authSession.getAccessToken());
			network.setRefreshToken(authSession.getRefreshToken());
			NetworkStore.update(context, network);
		}
		return isSuccess;
	}

	/**
	 * The provider keeps no server connection of its own, so logout, disconnect and isConnected
	 * simply report true.
	 */
	@Override
	public boolean logout() throws IOException {
		return true;
	}

	@Override
	public boolean disconnect() throws IOException {
		return true;
	}

	@Override
	public boolean isConnected() throws IOException {
		return true;
	}

	/**
	 * Renames by sending a PUT with the new name to the id taken from oldFile; currentDir plays no
	 * part in the request. After an expired token and a successful refresh, the method calls
	 * itself once more; a failed refresh throws instead, which ends the recursion.
	 */
	@Override
	public boolean rename(String currentDir, String oldFile, String newFile) throws IOException {
		try {
			String sourceFileId = getFileId(oldFile);
			JSONObject renameBody = new JSONObject();
			renameBody.put("name", newFile);
			LiveOperation operation = apiClient.put(sourceFileId, renameBody);
			JSONObject resp = operation.getResult();
			boolean result = true;
			if (resp.has("error")) {
				JSONObject err = resp.getJSONObject("error");
				if (isTokenExpired(err)) {
					if (!refreshSession())
						throw new IOException(getErrorMessage(err));
					result = rename(currentDir, oldFile, newFile);
				}
				else
					throw new IOException(getErrorMessage(err));
			}
			return result;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Turns one JSON item into a NetworkFile named "name\0id", using only type,
	 * client_updated_time, size, id, name and is_embeddable. Size is set only for items whose type
	 * is not folder or album.
	 */
	private NetworkFile parseFile(JSONObject obj, String currentDir) throws JSONException {
		String type = obj.optString("type", "");
		obj.optString("updated_time", "");
		String client_updated_time = obj.optString("client_updated_time", "");
		long size = obj.optLong("size", 0);
		String id = obj.optString("id", "");
		String name = obj.optString("name", "");
		obj.optString("created_time", "");
		obj.optString("shared_with", "");
		obj.optString("from", "");
		boolean is_embeddable = obj.optBoolean("is_embeddable", false);
		// the item id is kept in the file name after a NUL separator
		NetworkFile result = new NetworkFile(name + '\0' + id, currentDir, isFileType(type));
		if (result.isFile())
			result.setSize(size);
		// An absent or empty client_updated_time throws ParseException here; it is caught below
		// and the date is left unset.
		try {
			Date dt = dateFormat.parse(client_updated_time);
			result.setDate(dt.getTime());
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		// Items that report is_embeddable get "rw", and all others get "r-".
		result.setPermissions(is_embeddable ? "rw" : "r-");
		result.setHasLink(1);
		return result;
	}

	/**
	 * Lists the children of a directory path. The virtual id sharedWithMeFolder maps to the
	 * me/skydrive/shared listing, and any other id maps to id + "/files". Returned names keep the
	 * "name\0id" form, so callers can build child paths by appending a name and a separator.
	 */
	public List<NetworkFile> listFiles(String parentDirectory) throws IOException {
		List<NetworkFile> result = Lists.newArrayList();
		String fileId = getFileId(parentDirectory);
		boolean needShared = false;
		JSONObject err = null;
		try {
			if ("sharedWithMeFolder".equals(fileId)) {
				LiveOperation op = apiClient.get("me/skydrive/shared");
				JSONObject resp = op.getResult();
				if (resp.has("error")) {
					err = resp.getJSONObject("error");
					if (isTokenExpired(err)) {
						// After a refresh, the shared listing is requested once more, and a second
						// error is thrown with its message.
						refreshSession();
						resp = apiClient.get("me/skydrive/shared").getResult();
						if (resp.has("error")) {
							err = resp.getJSONObject("error");
							throw new IOException(getErrorMessage(err));
						}
					}
					else
						throw new IOException(getErrorMessage(err));
				}
				JSONArray data = resp.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					result.add(parseFile(obj, parentDirectory));
				}
			}
			else {
				LiveOperation op = apiClient.get(fileId + "/files");
				JSONObject resp = op.getResult();
				if (resp.has("error")) {
					err = resp.getJSONObject("error");
					if (isTokenExpired(err)) {
						if (!refreshSession())
							throw new IOException(getErrorMessage(err));
						// On an expired token with a successful refresh, the whole listing is
						// re-run and its result replaces the empty list.
						result = listFiles(parentDirectory);
					}
					else
						throw new IOException(getErrorMessage(err));
				}
				else {
					JSONArray data = resp.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						result.add(parseFile(obj, parentDirectory));
					}
					if (needShared) {
						// The synthetic entry carries sharedWithMeFolder after the NUL, so
						// getFileId on its path yields the virtual id that listFiles, isFile and
						// exists recognise.
						String name = context.getString(R.string.shared_with_me) + '\0' + "sharedWithMeFolder";
						NetworkFile item = new NetworkFile(name, parentDirectory, false);
						item.setPermissions("r-");
						item.setDate(0);
						item.setSize(0);
						item.setHasLink(0);
						result.add(item);
					}
				}
			}
			return result;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Adds file sizes recursively, listing each folder through path + name + separator. Since the
	 * name holds "\0id", getFileId on that child path finds the folder's id. Example: a 10-byte
	 * file plus a folder holding 5- and 7-byte files gives 22.
	 */
	protected long getTotalSize(String path, List<NetworkFile> files) throws IOException {
		try {
			long result = 0;
			for (NetworkFile f : files)
				result += f.isFile() ? f.getSize() : getTotalSize(path + f.getName() + File.separator, listFiles(path + f.getName() + File.separator));
			return result;
		}
		catch (IOException ex) {
			throw wrapException(ex);
		}
	}

	/**
	 * Fetches each source's metadata so that deleteTree knows files from folders. On an expired
	 * token, it refreshes and restarts the whole job; nothing has been deleted yet at that point,
	 * so the restart repeats only lookups.
	 */
	@Override
	public boolean deleteJob(NetDeleteTask job, ExecutionThread parent) throws IOException {
		List<NetworkFile> files = Lists.newArrayList();
		JSONObject err = null;
		try {
			for (String name : job.getSources()) {
				String fileId = getFileId(name);
				LiveOperation op = apiClient.get(fileId);
				JSONObject resp = op.getResult();
				if (resp.has("error")) {
					err = resp.getJSONObject("error");
					if (isTokenExpired(err)) {
						refreshSession();
						return deleteJob(job, parent);
					}
					else
						throw new IOException(getErrorMessage(err));
				}
				files.add(parseFile(resp, job.getTarget()));
			}
			// The range 0..1 is the progress fraction.
			deleteTree(parent, files, 0, 1);
			return true;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Folders are emptied first by recursing into their listing, then deleted themselves.
	 * checkCancelled runs before each item, so a cancel stops the work between items.
	 */
	protected boolean deleteTree(ExecutionThread parent, List<NetworkFile> files, double start, double end) throws IOException {
		// Progress runs from start to end as a fraction, and each deleted item adds (end - start) /
		// files.size(). With start 0, end 1 and 4 files, progress reads 25, 50, 75, 100.
		double ratio = (end - start) / files.size(), pos = start;
		JSONObject err = null;
		try {
			// An empty list skips the loop, so the Infinity from the double division by zero above
			// never reaches the progress.
			for (NetworkFile file : files) {
				parent.checkCancelled();
				if (file.isFile()) {
					LiveOperation deleteOp = apiClient.delete(getFileId(file.getName()));
					JSONObject deleteOpResp = deleteOp.getResult();
					if (deleteOpResp.has("error")) {
						err = deleteOpResp.getJSONObject("error");
						if (isTokenExpired(err)) {
							refreshSession();
							deleteOpResp = apiClient.delete(getFileId(file.getName())).getResult();
							if (deleteOpResp.has("error")) {
								err = deleteOpResp.getJSONObject("error");
								throw new IOException(getErrorMessage(err));
							}
						}
						else
							throw new IOException(getErrorMessage(err));
					}
					pos += ratio;
				}
				else {
					String deleteCurrentDir = file.getName();
					List<NetworkFile> listDelete = listFiles(deleteCurrentDir);
					if (listDelete != null && listDelete.size() > 0)
						deleteTree(parent, listDelete, pos, pos + ratio);
					LiveOperation deleteOp = apiClient.delete(getFileId(file.getName()));
					JSONObject deleteOpResp = deleteOp.getResult();
					if (deleteOpResp.has("error")) {
						err = deleteOpResp.getJSONObject("error");
						if (isTokenExpired(err)) {
							refreshSession();
							deleteOpResp = apiClient.delete(getFileId(file.getName())).getResult();
							if (deleteOpResp.has("error")) {
								err = deleteOpResp.getJSONObject("error");
								throw new IOException(getErrorMessage(err));
							}
						}
						else
							throw new IOException(getErrorMessage(err));
					}
					pos += ratio;
				}
				// Progress is pos as a whole percentage, truncated by the int cast: 0.375 shows as
				// 37.
				parent.setProgress((int) (pos * 100));
			}
			return true;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * The job returns true without doing anything when the source and target ids are equal and
	 * neither is 0.
	 */
	@Override
	public boolean transferJob(NetCopyTask job, ExecutionThread parent) throws IOException {
		JSONObject err = null;
		try {
			// With target id 0 the items are downloaded; with source id 0 local files are
			// uploaded. The total byte count is computed first so progress can be shown as a
			// percentage.
			if (job.getTargetId() == 0) {
				List<NetworkFile> files = Lists.newArrayList();
				for (String name : job.getSources()) {
					String fileId = getFileId(name);
					LiveOperation op = apiClient.get(fileId);
					JSONObject resp = op.getResult();
					if (resp.has("error")) {
						err = resp.getJSONObject("error");
						if (isTokenExpired(err)) {
							refreshSession();
							resp = apiClient.get(fileId).getResult();
							if (resp.has("error")) {
								err = resp.getJSONObject("error");
								throw new IOException(getErrorMessage(err));
							}
						}
						else
							throw new IOException(getErrorMessage(err));
					}
					files.add(parseFile(resp, job.getTarget()));
				}
				// The total comes from server-reported sizes, walking folders through listFiles
				// before any byte is downloaded.
				long totalSize = getTotalSize(job.getSourcePath(), files);
				downloadDirectory(parent, job.getSourcePath(), job.getTarget(), files, 0, totalSize);
			}
			else if (job.getSourceId() == 0) {
				// Local sources are resolved against the job's source path, and
				// FileUtils.calculateSize sums their bytes for the progress total.
				File[] files = new File[job.getSources().size()];
				for (int i = 0; i < job.getSources().size(); i++)
					files[i] = new File(job.getSourcePath(), job.getSources().get(i));
				long totalSize = FileUtils.calculateSize(files, parent);
				uploadDirectory(parent, job.getSourcePath(), job.getTarget(), job.getSources(), 0, totalSize);
			}
			else if (job.getTargetId() == job.getSourceId())
				;
			return true;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Walks the remote items. start carries the bytes done so far across all calls and is
	 * returned, while end is the total size for the percentage. Each folder is created locally
	 * with a unique name through FolderCreator before its nonempty listing is downloaded into it.
	 */
	protected long downloadDirectory(ExecutionThread parent, String source, String target, List<NetworkFile> files, long start, long end) throws IOException
	{
		try {
			for (NetworkFile sourceFile : files) {
				// resolveChild throws when a server-supplied display name would leave the target
				// directory once canonicalised.
				File targetFile = resolveChild(target, sourceFile.getDisplayName());
				if (sourceFile.isFile())
					start = downloadFile(parent, target, sourceFile.getName(), start, end);
				else {
					String newSource = source + sourceFile.getName() + File.separator;
					String newTarget = FolderCreator.createUniqueFolder(targetFile, FileManagerNameResolver.INSTANCE).getPath();
					List<NetworkFile> newList = listFiles(newSource);
					if (newList != null && newList.size() > 0)
						start = downloadDirectory(parent, newSource, newTarget, newList, start, end);
				}
				// A total of 0 skips the percentage to avoid dividing by zero.
				if (end > 0)
					parent.setProgress((int) (start * 100 / end));
			}
			return start;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Streams one item into a PartialFileWriter part file, and commit runs only after the copy
	 * completes and the streams are closed. The local name comes from trimAtNull(source) and the
	 * item id from getFileId(source). Returns start plus the bytes read.
	 */
	protected long downloadFile(ExecutionThread parent, String target, String source, long start, final long end) throws IOException {
		PartialFileWriter file = new PartialFileWriter(resolveChild(target, trimAtNull(source)), FileManagerNameResolver.INSTANCE);
		try {
			final FileOutputStream out = new FileOutputStream(file.getPartFile());
			InputStream stream = null;
			LiveDownloadOperation op = null;
			Long result;
			try {
				op = apiClient.download(getFileId(source) + "/content?download=true");
				stream = op.getStream();
				result = (Long) ByteStreams.readBytes(stream, new ByteProcessor<Object>() {
					// The counter starts at start, so progress is cumulative across the job: with
					// start 500, end 1000 and a 250-byte chunk, progress reads 75.
					private long bytesRead = start;

					public Long getBytesWritten() {
						return bytesRead;
					}

					@Override
					public boolean processBytes(byte[] buffer, int offset, int length) throws IOException {
						out.write(buffer, offset, length);
						this.bytesRead += length;
						if (end != 0)
							parent.setProgress((int)(this.bytesRead * 100 / end));
						return true;
					}

					@Override
					public Object getResult() {
						return getBytesWritten();
					}
				});
			}
			catch (Exception ex) {
				if (op != null)
					op.cancel();
				throw wrapException(ex);
			}
			finally {
				// An EofSensorInputStream is aborted rather than closed, which drops the HTTP
				// connection instead of reading any rest of the body.
				if (stream instanceof EofSensorInputStream)
					((EofSensorInputStream)stream).abortConnection();
				else if (stream != null)
					stream.close();
				out.close();
			}
			// Reached only when the copy did not throw, so a failed download is never committed;
			// file.close below runs either way.
			file.commit();
			return result;
		}
		finally {
			file.close();
		}
	}

	/**
	 * Returns a ranged download stream from byte from to byte to. A null to throws
	 * NullPointerException on unboxing, and that is wrapped like any other failure.
	 */
	@Override
	public InputStream openInputStream(long from, Long to, String currentDir, String file) throws IOException {
		try {
			return apiClient.downloadRange(getFileId(file) + "/content?download=true", from, to.longValue()).getStream();
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Fetches the item's metadata, retrying once after a refresh, and returns the size parseFile
	 * set, which is only filled for file items.
	 */
	@Override
	public long getFileSize(String currentDir, String file) throws IOException {
		JSONObject err = null;
		try {
			String fileId = getFileId(file);
			LiveOperation op = apiClient.get(fileId);
			JSONObject resp = op.getResult();
			if (resp.has("error")) {
				err = resp.getJSONObject("error");
				if (isTokenExpired(err)) {
					refreshSession();
					resp = apiClient.get(fileId).getResult();
					if (resp.has("error")) {
						err = resp.getJSONObject("error");
						throw new IOException(getErrorMessage(err));
					}
				}
				else
					throw new IOException(getErrorMessage(err));
			}
			NetworkFile f = parseFile(resp, currentDir);
			return f.getSize();
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Mirrors local folders on the server. createDir returns "name\0id", and that is appended to
	 * target, so getFileId on newTarget finds the new folder's id. start and end work as in
	 * downloadDirectory. Exceptions from uploadFile and createDir are already wrapped.
	 */
	protected long uploadDirectory(ExecutionThread parent, String source, String target, List<String> files, long start, long end) throws IOException
	{
		for (String sourceFileName : files) {
			if (new File(source, sourceFileName).isFile())
				start = uploadFile(parent, source, target, sourceFileName, start, end);
			else {
				String newSource = source + sourceFileName + File.separator;
				String newTarget = target + createDir(target, sourceFileName) + File.separator;
				List<String> newList = Lists.newArrayList();
				for (File f : FileUtils.listFilesOrThrow(new File(source, sourceFileName)))
					newList.add(f.getName());
				if (newList != null && newList.size() > 0)
					start = uploadDirectory(parent, newSource, newTarget, newList, start, end);
			}
			if (end > 0)
				parent.setProgress((int) (start * 100 / end));
		}
		return start;
	}

	/**
	 * Uploads one local file into the folder whose id comes from target, counting bytes through a
	 * FilterInputStream for progress, and refuses to overwrite an existing name. Returns start
	 * plus the file length.
	 */
	protected long uploadFile(ExecutionThread parent, final String source, String target, String file, final long start, final long end) throws IOException
	{
		JSONObject err = null;
		File sourceFile = new File(source, file);
		InputStream stream = null;
		try {
			String fileId = getFileId(target);
			stream = new FileInputStream(sourceFile);
			FilterInputStream input = new FilterInputStream(stream) {
				public long bytesRead = start;

				@Override
				public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
					int result = super.read(buffer, byteOffset, byteCount);
					// Only positive counts are added, so the -1 end-of-stream value never reduces
					// the counter.
					if (result > 0)
						addBytesRead(result);
					return result;
				}

				@Override
				public int read() throws IOException {
					int result = super.read();
					if (result >= 0)
						addBytesRead(1);
					return result;
				}

				private void addBytesRead(int n) {
					bytesRead += n;
					if (end != 0)
						parent.setProgress((int)(bytesRead * 100 / end));
				}
			};
			int MAX_UPLOAD_FILE_SIZE_MB = 100;
			// Integer division by 1048576 (one MiB): 104857600 bytes gives 100 and is rejected,
			// while 104857599 gives 99 and is allowed.
			if ((sourceFile.length() / 1048576) >= MAX_UPLOAD_FILE_SIZE_MB)
				throw wrapException(new IOException("Invalid file size."));
			try {
				JSONObject resp = apiClient.upload(fileId, sourceFile.getName(), input, sourceFile.length(), OverwriteOption.DoNotOverwrite).getResult();
				if (resp.has("error")) {
					err = resp.getJSONObject("error");
					if (isTokenExpired(err)) {
						refreshSession();
						// The first stream may be partly consumed, so it is reopened from the
						// file. The retry sends the plain stream, so that attempt reports no byte
						// progress.
						stream.close();
						stream = new FileInputStream(sourceFile);
						resp = apiClient.upload(fileId, sourceFile.getName(), stream, sourceFile.length(), OverwriteOption.DoNotOverwrite).getResult();
						if (resp.has("error")) {
							err = resp.getJSONObject("error");
							throw new IOException(getErrorMessage(err));
						}
					}
					else
						throw new IOException(getErrorMessage(err));
				}
				// The returned offset uses the file length, not the counted bytes, so progress
				// lands exactly on the file boundary.
				return sourceFile.length() + start;
			}
			catch (Exception ex) {
				throw wrapException(ex);
			}
		}
		finally {
			if (stream != null)
				stream.close();
		}
	}

	/**
	 * Creates a folder by POSTing a name and type "folder" to the parent's id, retrying once after
	 * a refresh. Returns "fileName\0id" for use as the last part of the new folder's path.
	 */
	@Override
	public String createDir(String parent, String fileName) throws IOException {
		JSONObject err = null;
		String fileId = getFileId(parent);
		JSONObject folder = new JSONObject();
		try {
			folder.put("name", fileName);
			folder.put("type", "folder");
			LiveOperation op = apiClient.post(fileId, folder);
			JSONObject resp = op.getResult();
			if (resp.has("error")) {
				err = resp.getJSONObject("error");
				if (isTokenExpired(err)) {
					refreshSession();
					resp = apiClient.post(fileId, folder).getResult();
					if (resp.has("error")) {
						err = resp.getJSONObject("error");
						throw new IOException(getErrorMessage(err));
					}
				}
				else
					throw new IOException(getErrorMessage(err));
			}
			return fileName + '\0' + resp.optString("id");
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * The virtual shared folder is reported as a folder without any request; other items are
	 * classed by their type through isFileType.
	 */
	@Override
	public boolean isFile(String currentDir, String file) throws IOException {
		JSONObject err = null;
		String fileId = getFileId(file);
		if ("sharedWithMeFolder".equals(fileId))
			return false;
		try {
			LiveOperation op = apiClient.get(fileId);
			JSONObject resp = op.getResult();
			if (resp.has("error")) {
				err = resp.getJSONObject("error");
				if (isTokenExpired(err)) {
					refreshSession();
					resp = apiClient.get(fileId).getResult();
					if (resp.has("error")) {
						err = resp.getJSONObject("error");
						throw new IOException(getErrorMessage(err));
					}
				}
				else
					throw new IOException(getErrorMessage(err));
			}
			return isFileType(resp.optString("type"));
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * The virtual shared folder always exists. A resource_not_found code gives false rather than
	 * an exception, but only on the first attempt; after a refresh, any error is thrown.
	 */
	@Override
	public boolean exists(String currentDir, String file) throws IOException {
		JSONObject err = null;
		String fileId = getFileId(file);
		if ("sharedWithMeFolder".equals(fileId))
			return true;
		try {
			LiveOperation op = apiClient.get(fileId);
			JSONObject resp = op.getResult();
			if (resp.has("error")) {
				err = resp.getJSONObject("error");
				if (isTokenExpired(err)) {
					refreshSession();
					resp = apiClient.get(fileId).getResult();
					if (resp.has("error")) {
						err = resp.getJSONObject("error");
						throw new IOException(getErrorMessage(err));
					}
				}
				else if (isNotFound(err))
					return false;
				else
					throw new IOException(getErrorMessage(err));
			}
			// Every error path above has already returned or thrown, so this yields true whenever
			// it is reached.
			return !resp.has("error");
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Requests the item's shared_read_link, retrying once after a refresh, and returns its "link"
	 * field, or an empty string when the field is absent.
	 */
	@Override
	public String resolveSymlink(String path) throws IOException {
		JSONObject err = null;
		String fileId = getFileId(path);
		try {
			LiveOperation op = apiClient.get(fileId + "/shared_read_link");
			JSONObject resp = op.getResult();
			if (resp.has("error")) {
				err = resp.getJSONObject("error");
				if (isTokenExpired(err)) {
					refreshSession();
					resp = apiClient.get(fileId + "/shared_read_link").getResult();
					if (resp.has("error")) {
						err = resp.getJSONObject("error");
						throw new IOException(getErrorMessage(err));
					}
				}
				else
					throw new IOException(getErrorMessage(err));
			}
			return resp.optString("link");
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	@Override
	public String getServerKey(String server) throws IOException {
		return null;
	}

	/**
	 * Returns the account's "name" from a GET of "me", or an empty string if absent; only
	 * LiveOperationException is wrapped here.
	 */
	@Override
	public String getAuthToken(String userData) throws IOException {
		try {
			if (apiClient == null)
				connect();
			LiveOperation op = apiClient.get("me");
			JSONObject res = op.getResult();
			return res.optString("name");
		}
		catch (LiveOperationException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Answers content queries from URI parameters and reports failures inside the cursor from
	 * buildCursor instead of throwing. The folder id comes from the "\0id" in network_path or,
	 * failing that, from findFileIdByPath. A missing folder falls back to the root listing with
	 * ownerId reset to "/".
	 */
	@Override
	public Cursor queryFiles(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws IOException {
		Cursor cursor = null;
		// While a job runs, the loop sleeps a second at a time and checks again; only an interrupt
		// reaches the return, which hands back a null cursor.
		while (jobRunning) {
			try {
				Thread.sleep(1000);
				continue;
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			return cursor;
		}

		String ownerId = uri.getQueryParameter("network_path");
		String currentDir = uri.getQueryParameter("parent_path");
		boolean multiSelect = Boolean.parseBoolean(uri.getQueryParameter("multi_select"));
		String sortBy = uri.getQueryParameter("sort_by");
		boolean ascending = Boolean.parseBoolean(uri.getQueryParameter("sort_in_ascending_mode"));
		Boolean.parseBoolean(uri.getQueryParameter("show_hidden_files"));
		List<NetworkFile> fileList = Lists.newArrayList();
		boolean needToAddIdToPath = false;
		JSONObject err = null;
		try {
			boolean needShared = false;
			String fileId = getFileId(ownerId);
			if (Strings.isNullOrEmpty(fileId)) {
				needToAddIdToPath = true;
				fileId = findFileIdByPath(ownerId);
			}
			if (Strings.isNullOrEmpty(fileId))
				throw new IOException("The specified path is invalid.");
			else {
				// A plain path gains its id so that later queries skip the lookup: "/Docs/" with
				// id X1 becomes "/Docs\0X1/".
				if (needToAddIdToPath) {
					if (ownerId.endsWith("/"))
						ownerId = ownerId.substring(0, ownerId.length() - 1);
					ownerId = ownerId + '\0';
					ownerId = ownerId.concat(fileId).concat("/");
				}
				// Only the root listing gets the synthetic shared-with-me entry appended after its
				// real children.
				if ("me/skydrive".equals(fileId))
					needShared = true;
				if ("sharedWithMeFolder".equals(fileId)) {
					LiveOperation op = apiClient.get("me/skydrive/shared");
					JSONObject resp = op.getResult();
					if (resp.has("error")) {
						err = resp.getJSONObject("error");
						if (isTokenExpired(err)) {
							refreshSession();
							resp = apiClient.get("me/skydrive/shared").getResult();
							if (resp.has("error")) {
								err = resp.getJSONObject("error");
								throw new IOException(getErrorMessage(err));
							}
						}
						else
							throw new IOException(getErrorMessage(err));
					}
					JSONArray data = resp.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						fileList.add(parseFile(obj, currentDir));
					}
				}
				else {
					LiveOperation op = apiClient.get(fileId + "/files");
					JSONObject resp = op.getResult();
					if (resp.has("error")) {
						err = resp.getJSONObject("error");
						if (isTokenExpired(err)) {
							refreshSession();
							resp = apiClient.get(fileId + "/files").getResult();
							if (resp.has("error")) {
								err = resp.getJSONObject("error");
								throw new IOException(getErrorMessage(err));
							}
						}
						else if (isNotFound(err)) {
							ownerId = "/";
							resp = apiClient.get("me/skydrive/files").getResult();
							if (resp.has("error")) {
								err = resp.getJSONObject("error");
								throw new IOException(getErrorMessage(err));
							}
						}
						else
							throw new IOException(getErrorMessage(err));
					}
					JSONArray data = resp.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						fileList.add(parseFile(obj, currentDir));
					}
					if (needShared) {
						String name = context.getString(R.string.shared_with_me) + '\0' + "sharedWithMeFolder";
						NetworkFile item = new NetworkFile(name, currentDir, false);
						item.setPermissions("r-");
						item.setDate(0);
						item.setSize(0);
						item.setHasLink(0);
						item.setShared(true);
						fileList.add(item);
					}
				}
				// Sorting runs after the synthetic entry is added, so that entry is ordered along
				// with the real items.
				FileSorter.sort(fileList, sortBy, ascending);
				cursor = buildCursor(fileList, projection, multiSelect, ownerId, currentDir, null);
			}
		}
		catch (Exception e) {
			cursor = buildCursor(fileList, projection, multiSelect, ownerId, currentDir, wrapException(e));
		}
		return cursor;
	}

	/**
	 * Joins dir and name, then compares canonical paths, so ".." or symlinks cannot escape dir.
	 * For example, dir "/sd/dl" and name "../x" resolve to "/sd/x" and throw. The separator is
	 * appended so that "/sd/dl2" is not taken as inside "/sd/dl".
	 */
	private static File resolveChild(String dir, String name) throws IOException {
		File base = new File(dir);
		File result = new File(base, name);
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		if (!result.getCanonicalPath().startsWith(basePath))
			throw new IOException("File or directory name not allowed: " + name);
		return result;
	}

	private boolean isFileType(String type)
	{
		// Any type other than folder or album, in any letter case, counts as a file, including an
		// empty type.
		return !type.equalsIgnoreCase("folder") & !type.equalsIgnoreCase("album");
	}

	// Returns the item id stored after the NUL separator of the last path part, or the root id.
	public String getFileId(String network_path)
	{
		String result = null;
		if (Strings.isNullOrEmpty(network_path) || network_path.equals("/"))
			return "me/skydrive";
		else {
			String fileName = JobExecutor2.baseName(network_path);
			// indexOf(0) searches for the NUL character. A last part such as "Docs\0X1" yields
			// "X1", and a part without a NUL yields null, which queryFiles treats as a plain path
			// needing lookup.
			int index = fileName.indexOf(0);
			result = index == -1 ? null : fileName.substring(index + 1, fileName.length());
		}
		return result;
	}

	/**
	 * Resolves a plain path such as "/A/B/" to an id by matching "A" among root items, then "B"
	 * among the children of every matching candidate, without regard to letter case. Returns null
	 * when the first level or any later level finds no match. When names repeat, the first
	 * surviving candidate wins.
	 */
	private String findFileIdByPath(String network_path) throws IOException {
		JSONObject err = null;
		String result = null;
		try {
			if (network_path.startsWith("/"))
				network_path = network_path.substring(1, network_path.length());
			if (network_path.endsWith("/"))
				network_path = network_path.substring(0, network_path.length() - 1);
			String[] pathItems = network_path.split("/");
			List<String> ids = Lists.newArrayList();
			LiveOperation op = apiClient.get("me/skydrive/files");
			JSONObject resp = op.getResult();
			if (resp.has("error")) {
				err = resp.getJSONObject("error");
				if (isTokenExpired(err)) {
					refreshSession();
					resp = apiClient.get("me/skydrive/files").getResult();
					if (resp.has("error")) {
						err = resp.getJSONObject("error");
						throw new IOException(getErrorMessage(err));
					}
				}
				else
					throw new IOException(getErrorMessage(err));
			}
			JSONArray data = resp.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				// Every root item with the matching name is kept as a candidate, because deeper
				// levels may exist under only one of them.
				if (pathItems[0].equalsIgnoreCase(obj.optString("name")))
					ids.add(obj.optString("id"));
			}
			// The localized shared-with-me label also matches at the first level and adds the
			// virtual id, which findChildIds maps to the shared listing.
			if (context.getString(R.string.shared_with_me).equalsIgnoreCase(pathItems[0]))
				ids.add("sharedWithMeFolder");
			if (ids.size() != 0) {
				if (ids.size() > 0 && pathItems.length == 1)
					result = ids.get(0);
				else {
					for (int i = 1; i < pathItems.length; i++) {
						if (ids.size() > 0) {
							List<String> tempIds = findChildIds(ids, pathItems[i]);
							// A level with no match ends the search early; result is still null at
							// that point.
							if (tempIds.size() == 0)
								return result;
							else
								ids = tempIds;
						}
					}
					result = ids.get(0);
				}
			}
			return result;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Collects the ids of children named pattern, without regard to letter case, across all given
	 * parents, listing the virtual shared folder through me/skydrive/shared. Each listing retries
	 * once after a refresh.
	 */
	private List<String> findChildIds(List<String> parentIds, String pattern) throws IOException {
		JSONObject err = null;
		List<String> ids = Lists.newArrayList();
		try {
			for (String parentId : parentIds) {
				LiveOperation op = null;
				if ("sharedWithMeFolder".equals(parentId))
					op = apiClient.get("me/skydrive/shared");
				else
					op = apiClient.get(parentId + "/files");
				JSONObject resp = op.getResult();
				if (resp.has("error")) {
					err = resp.getJSONObject("error");
					if (isTokenExpired(err)) {
						refreshSession();
						if ("sharedWithMeFolder".equals(parentId))
							resp = apiClient.get("me/skydrive/shared").getResult();
						else
							resp = apiClient.get(parentId + "/files").getResult();
						if (resp.has("error")) {
							err = resp.getJSONObject("error");
							throw new IOException(getErrorMessage(err));
						}
					}
					else
						throw new IOException(getErrorMessage(err));
				}
				JSONArray data = resp.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					if (pattern.equalsIgnoreCase(obj.optString("name")))
						ids.add(obj.optString("id"));
				}
			}
			return ids;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}
}
