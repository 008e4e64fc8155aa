/*
 * Converts jobs to and from org.json objects. toJsonObject writes the fields every Job has, then
 * calls accept with a saving codec, so the matching visit method adds a "type" name and that
 * subclass's fields. fromJsonObject reads "type" first to create an empty job of that kind,
 * restores the common fields, then calls accept with a loading codec on the same object. Each
 * visit method therefore holds both directions, and its save and load keys must match. JSON errors
 * become RuntimeException everywhere except toJsonObject and fromJsonObject, which pass
 * JSONException on.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visitor that either writes a job's type-specific fields into {@code json} (when {@code save}
 * is set) or reads them back from it.
 */
public class JobJsonCodec implements ActionVisitor {
	/**
	 * Chooses the direction of every visit method: true writes into json, false reads from it.
	 */
	private final boolean save;
	private final JSONObject json;

	/**
	 * Private, so instances exist only inside toJsonObject and fromJsonObject, each bound to the
	 * object being built or read.
	 */
	private JobJsonCodec(boolean save, JSONObject json) {
		this.save = save;
		this.json = json;
	}

	public static String toJson(Job job) {
		try {
			return toJsonObject(job).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static Job fromJson(String json) {
		try {
			return fromJsonObject(new JSONObject(json));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies a job by serializing and parsing it. The result is a new instance of the same type
	 * with the same stored fields.
	 */
	public static Job roundTrip(Job job) {
		try {
			return fromJsonObject(toJsonObject(job));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static JSONObject toJsonObject(Job job) throws JSONException {
		JSONObject object = new JSONObject();
		// org.json drops a key whose value is null. A null titleKey, messageKey, text or errorPath
		// is therefore not stored and comes back through optString as an empty string. getState
		// must be non-null here.
		object.put("id", job.getId())
				.put("state", job.getState().name())
				.put("titleKey", job.getTitleKey())
				.put("messageKey", job.getMessageKey())
				.put("text", job.getText())
				.put("incorrectPassword", job.isIncorrectPassword())
				.put("errorPath", job.getErrorPath())
				.put("rebuildMedia", job.isRebuildMedia())
				.put("messageParams", new JSONArray(job.getMessageParams()));
		job.accept(new JobJsonCodec(true, object));
		return object;
	}

	public static Job fromJsonObject(JSONObject object) throws JSONException {
		// The type must be read first because it decides which subclass receives the remaining
		// fields. An unknown name makes valueOf throw IllegalArgumentException.
		Job job = ActionType.valueOf(object.getString("type")).createAction();
		job.setId(object.getInt("id"));
		job.setState(TaskState.valueOf(object.getString("state")));
		// Missing optional keys fall back to defaults: empty strings, false for booleans and no
		// added parameters.
		job.setTitleKey(object.optString("titleKey"));
		job.setMessageKey(object.optString("messageKey"));
		job.setText(object.optString("text"));
		job.setIncorrectPassword(object.optBoolean("incorrectPassword"));
		job.setErrorPath(object.optString("errorPath"));
		job.setRebuildMedia(object.optBoolean("rebuildMedia"));
		// Appends to the new job's own list rather than replacing it.
		copyStrings(object.optJSONArray("messageParams"), job.getMessageParams());
		job.accept(new JobJsonCodec(false, object));
		return job;
	}

	@Override
	public void visit(CompressJob job) {
		try {
			if (save) {
				json.put("type", ActionType.COMPRESS.name())
						.put("sourceList", new JSONArray(job.getSources()))
						.put("target", job.getTarget())
						.put("format", job.getFormat())
						.put("encrypted", job.isEncrypted())
						.put("volumeSize", job.getVolumeSize());
			} else {
				// sourceList, target and format are required. A missing one throws JSONException,
				// which is rethrown below as RuntimeException.
				copyStrings(json.getJSONArray("sourceList"), job.getSources());
				job.setTarget(json.getString("target"));
				job.setFormat(json.getString("format"));
				job.setEncrypted(json.optBoolean("encrypted"));
				// With no stored volume size, the job gets Long.MAX_VALUE rather than 0.
				job.setVolumeSize(json.optLong("volumeSize", Long.MAX_VALUE));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(CopyJob job) {
		try {
			if (save) {
				json.put("type", ActionType.COPY.name())
						.put("sourceList", new JSONArray(job.getSources()))
						.put("target", job.getTarget());
			} else {
				copyStrings(json.getJSONArray("sourceList"), job.getSources());
				job.setTarget(json.getString("target"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(MoveTask job) {
		try {
			if (save) {
				// Uses the same keys as the CopyJob case, so only the type name tells the two
				// apart when loading.
				json.put("type", ActionType.MOVE.name())
						.put("sourceList", new JSONArray(job.getSources()))
						.put("target", job.getTarget());
			} else {
				copyStrings(json.getJSONArray("sourceList"), job.getSources());
				job.setTarget(json.getString("target"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(DeleteJob job) {
		try {
			// The targets list is the only type-specific field.
			if (save) {
				json.put("type", ActionType.DELETE.name())
						.put("targetList", new JSONArray(job.getTargets()));
			} else {
				copyStrings(json.getJSONArray("targetList"), job.getTargets());
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(ExtractJob job) {
		try {
			if (save) {
				json.put("type", ActionType.EXTRACT.name())
						.put("source", job.getSource())
						.put("target", job.getTarget())
						.put("path", job.getPath())
						.put("open", job.isOpen())
						.put("nameList", new JSONArray(job.getNameList()))
						.put("resultList", new JSONArray(job.getResultList()));
			} else {
				job.setSource(json.getString("source"));
				job.setTarget(json.getString("target"));
				// path, open and both lists are optional and load as empty or false when absent;
				// source and target are required.
				job.setPath(json.optString("path"));
				job.setOpen(json.optBoolean("open"));
				copyStrings(json.optJSONArray("nameList"), job.getNameList());
				copyStrings(json.optJSONArray("resultList"), job.getResultList());
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(MultiExtractTask job) {
		try {
			if (save) {
				json.put("type", ActionType.MULTI_EXTRACT.name())
						.put("sourceList", new JSONArray(job.getSources()))
						.put("target", job.getTarget())
						.put("skipErrors", job.isSkipErrors())
						.put("skippedErrors", job.getSkippedErrors())
						.put("errorOccured", job.isErrorOccurred());
			} else {
				// Unlike the other list-carrying jobs, a missing sourceList is accepted here and
				// leaves the list empty. A missing skippedErrors count loads as 0.
				copyStrings(json.optJSONArray("sourceList"), job.getSources());
				job.setTarget(json.getString("target"));
				job.setSkipErrors(json.optBoolean("skipErrors"));
				job.setSkippedErrors(json.optInt("skippedErrors"));
				job.setErrorOccurred(json.optBoolean("errorOccured"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(ListTask job) {
		try {
			if (save) {
				// The job's path is stored under the key "source", and the load branch reads it
				// back from there.
				json.put("type", ActionType.LIST.name())
						.put("source", job.getPath());
			} else {
				job.setPath(json.getString("source"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(DownloadJob job) {
		try {
			if (save) {
				json.put("type", ActionType.DOWNLOAD.name())
						.put("source", job.getSource())
						.put("target", job.getTarget());
			} else {
				job.setSource(json.getString("source"));
				job.setTarget(json.getString("target"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetListTask job) {
		try {
			if (save) {
				json.put("type", ActionType.NET_LIST.name())
						.put("sourceId", job.getTaskId());
			} else {
				job.setTaskId(json.getInt("sourceId"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetConnectTask job) {
		try {
			if (save) {
				// The key names do not follow the getter names. The task id goes under sourceId,
				// the file under open and the password under extrassData, and the load branch uses
				// the same mapping. Only the password is optional there, loading as an empty
				// string.
				json.put("type", ActionType.NET_CONNECT.name())
						.put("sourceId", job.getTaskId())
						.put("path", job.getPath())
						.put("source", job.getSource())
						.put("open", job.getFile())
						.put("extrassData", job.getPassword());
			} else {
				job.setTaskId(json.getInt("sourceId"));
				job.setPath(json.getString("path"));
				job.setSource(json.getString("source"));
				job.setFile(json.getString("open"));
				job.setPassword(json.optString("extrassData"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetDisconnectTask job) {
		try {
			if (save) {
				json.put("type", ActionType.NET_DISCONNECT.name())
						.put("sourceId", job.getTaskId());
			} else {
				job.setTaskId(json.getInt("sourceId"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetCopyTask job) {
		try {
			if (save) {
				// Two ids are stored: the task id under sourceId, and the job's own source id
				// under source next to targetId. Loading reverses this mapping, so the key pairs
				// must not be swapped.
				json.put("type", ActionType.NET_COPY.name())
						.put("sourceId", job.getTaskId())
						.put("source", job.getSourceId())
						.put("targetId", job.getTargetId())
						.put("path", job.getSourcePath())
						.put("sourceList", new JSONArray(job.getSources()))
						.put("target", job.getTarget());
			} else {
				job.setTaskId(json.getInt("sourceId"));
				job.setSourceId(json.getInt("source"));
				job.setTargetId(json.getInt("targetId"));
				job.setSourcePath(json.getString("path"));
				copyStrings(json.getJSONArray("sourceList"), job.getSources());
				job.setTarget(json.getString("target"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetDeleteTask job) {
		try {
			if (save) {
				// The sources list is stored under targetList, separately from the single target
				// string.
				json.put("type", ActionType.NET_DELETE.name())
						.put("sourceId", job.getTaskId())
						.put("target", job.getTarget())
						.put("targetList", new JSONArray(job.getSources()));
			} else {
				job.setTaskId(json.getInt("sourceId"));
				job.setTarget(json.getString("target"));
				copyStrings(json.getJSONArray("targetList"), job.getSources());
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetCreateDirTask job) {
		try {
			if (save) {
				// The NetCreateDirTask, NetGetLinkTask, NetGetAccountNameTask and
				// NetGetAccessTokenTask cases use this same key set and differ only in the type
				// name.
				json.put("type", ActionType.NET_CREATE_DIR.name())
						.put("sourceId", job.getTaskId())
						.put("path", job.getPath())
						.put("target", job.getTarget());
			} else {
				job.setTaskId(json.getInt("sourceId"));
				job.setPath(json.getString("path"));
				job.setTarget(json.getString("target"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetGetLinkTask job) {
		try {
			if (save) {
				json.put("type", ActionType.NET_GET_LINK.name())
						.put("sourceId", job.getTaskId())
						.put("path", job.getPath())
						.put("target", job.getTarget());
			} else {
				job.setTaskId(json.getInt("sourceId"));
				job.setPath(json.getString("path"));
				job.setTarget(json.getString("target"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetGetAccountNameTask job) {
		try {
			if (save) {
				json.put("type", ActionType.NET_GET_ACCOUNT_NAME.name())
						.put("sourceId", job.getTaskId())
						.put("path", job.getPath())
						.put("target", job.getTarget());
			} else {
				job.setTaskId(json.getInt("sourceId"));
				job.setPath(json.getString("path"));
				job.setTarget(json.getString("target"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetGetAccessTokenTask job) {
		try {
			if (save) {
				json.put("type", ActionType.NET_GET_ACCESS_TOKEN.name())
						.put("sourceId", job.getTaskId())
						.put("path", job.getPath())
						.put("target", job.getTarget());
			} else {
				job.setTaskId(json.getInt("sourceId"));
				job.setPath(json.getString("path"));
				job.setTarget(json.getString("target"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetGetOpenTask job) {
		try {
			if (save) {
				// NetGetOpenTask and NetRenameTask share these four keys, all required when
				// loading.
				json.put("type", ActionType.NET_GET_OPEN.name())
						.put("sourceId", job.getTaskId())
						.put("source", job.getSource())
						.put("target", job.getTarget())
						.put("path", job.getPath());
			} else {
				job.setTaskId(json.getInt("sourceId"));
				job.setSource(json.getString("source"));
				job.setTarget(json.getString("target"));
				job.setPath(json.getString("path"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void visit(NetRenameTask job) {
		try {
			if (save) {
				json.put("type", ActionType.NET_RENAME.name())
						.put("sourceId", job.getTaskId())
						.put("source", job.getSource())
						.put("target", job.getTarget())
						.put("path", job.getPath());
			} else {
				job.setTaskId(json.getInt("sourceId"));
				job.setSource(json.getString("source"));
				job.setTarget(json.getString("target"));
				job.setPath(json.getString("path"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Appends each element of the array as a string. A null array, which optJSONArray returns for
	 * a missing key, adds nothing.
	 */
	private static void copyStrings(JSONArray array, List<String> list) throws JSONException {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		}
	}
}
