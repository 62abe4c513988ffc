/*
 * Turns a JSON update manifest into a version record and tells whether it is newer than the
 * installed version code.
 */
package app.almefen.domain

import org.json.JSONObject

/** A published version of the app, as described by a JSON manifest. */
data class AppUpdate(val versionCode: Int, val versionName: String, val sha256: String) {
	/** True when this version replaces an install that reports [installedCode]. */
	fun isNewerThan(installedCode: Int): Boolean = versionCode > installedCode

	companion object {
		/**
		 * Throws JSONException when the text is not a JSON object or a field is missing or of the
		 * wrong type.
		 */
		fun from(json: String): AppUpdate {
			val o = JSONObject(json)
			return AppUpdate(
				versionCode = o.getInt("versionCode"),
				versionName = o.getString("versionName"),
				sha256 = o.getString("sha256"),
			)
		}
	}
}
