/*
 * Converts a JobList to and from a JSON object holding one "jobs" array, and hands each element to
 * JobJsonCodec.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListJson {
	public static String toJson(JobList execution) {
		try {
			return toJsonObject(execution).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike toJson, this passes JSONException on to the caller.
	 */
	public static JobList fromJson(String json) throws JSONException {
		return fromJsonObject(new JSONObject(json));
	}

	public static JSONObject toJsonObject(JobList execution)
			throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (Job job : execution.getJobs()) {
			jsonArray.put(JobJsonCodec.toJsonObject(job));
		}
		return new JSONObject()
				.put("jobs", jsonArray);
	}

	public static JobList fromJsonObject(JSONObject object) throws JSONException {
		JobList state = new JobList();
		JSONArray jobArray = object.getJSONArray("jobs");
		for (int i = 0; i < jobArray.length(); i++) {
			// Adds straight to the list and skips addJob, so loaded jobs may be in any state and
			// duplicate ids are not rejected here.
			state.getJobs().add(JobJsonCodec.fromJsonObject(jobArray.getJSONObject(i)));
		}
		return state;
	}
}
