/*
 * Keeps small pieces of permission state in the common shared preferences. A list of checked
 * permission names is stored as one JSON array string under a single key, each entry an object
 * with a "permission_check" field. Save, remove and lookup each parse that string and walk it from
 * the newest entry backwards; save and remove then write the whole array back. A separate boolean
 * per permission, keyed by the permission name itself, records an earlier denial, which
 * RequestPermission reads to decide whether to report a don't-show state.
 */
package com.galvano.platform.common.permission

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.permission.RuntimePermission.Permission
import com.galvano.platform.common.utils.JoypleUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PermissionUtils {
    companion object {
        private val TAG = JoypleUtil.GetClassTagName(PermissionUtils::class.java)

        private const val LOCAL_SAVE_PERMISSION_CHECK_KEY: String = "local_save_permission_check"

        @JvmStatic
        fun existDescription(permission: Permission): Boolean {
            // Every storage permission counts as having a description, and so does
            // READ_PHONE_STATE below; all other permissions return false.
            if (isStoragePermission(permission))
                return true
            return when (permission) {
                Permission.READ_PHONE_STATE -> true
                else -> false
            }
        }

        @JvmStatic
        fun saveLocalPermissionCheck(context: Context, permissionName: String?) {
            if (TextUtils.isEmpty(permissionName)) return

            val pref: SharedPreferences = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val getData: String? = pref.getString(LOCAL_SAVE_PERMISSION_CHECK_KEY, "")
            try {
                val permissionArray: JSONArray
                // A missing key gives the empty default, which starts a fresh array.
                if (TextUtils.isEmpty(getData)) {
                    permissionArray = JSONArray()
                } else {
                    permissionArray = JSONArray(getData)
                }

                var isExist = false
                // Scanning stops at the first match, so a name already present is not added twice.
                // A non-object entry is skipped, but an object without the "permission_check"
                // field makes getString throw, and the call ends in the catch block without
                // saving.
                for (index in permissionArray.length() - 1 downTo 0) {
                    val checkData:JSONObject = permissionArray.optJSONObject(index) ?: continue
                    if (checkData.getString("permission_check") == permissionName) {
                        isExist = true
                        break
                    }
                }

                if (!isExist) {
                    val data = JSONObject()
                    data.put("permission_check", permissionName)
                    permissionArray.put(data)
                }

                val editor: SharedPreferences.Editor = pref.edit()
                editor.putString(LOCAL_SAVE_PERMISSION_CHECK_KEY, permissionArray.toString())
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply()
            } catch (e: JSONException) {
                // A stored string that is not a valid JSON array ends up here and leaves the
                // preference unchanged.
                JoypleLogger.d(TAG + " exception: " + e.toString())
            }
        }

        @JvmStatic
        fun removeLocalPermissionCheck(context: Context, permissionName: String?) {
            if (TextUtils.isEmpty(permissionName)) return

            val pref: SharedPreferences = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val getData: String? = pref.getString(LOCAL_SAVE_PERMISSION_CHECK_KEY, "")
            if (TextUtils.isEmpty(getData)) return

            try {
                val permissionArray: JSONArray = JSONArray(getData)

                //최근 데이터부터 역순으로 비교
                for (index in permissionArray.length() - 1 downTo 0) {
                    val checkData:JSONObject = permissionArray.optJSONObject(index) ?: continue
                    if (checkData.getString("permission_check") == permissionName) {
                        // Only the newest matching entry is removed; any earlier duplicates
                        // remain.
                        permissionArray.remove(index)
                        break
                    }
                }

                val editor = pref.edit()
                editor.putString(LOCAL_SAVE_PERMISSION_CHECK_KEY, permissionArray.toString())
                // commit writes synchronously on the calling thread, unlike apply in
                // saveLocalPermissionCheck.
                editor.commit()
            } catch (e: JSONException) {
                JoypleLogger.d(TAG + " exception: " + e.toString())
            }
        }

        @JvmStatic
        fun isPermissionCheck(context: Context, permissionName: String?) : Boolean {
            if (TextUtils.isEmpty(permissionName)) return false

            val pref: SharedPreferences = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val getData: String? = pref.getString(LOCAL_SAVE_PERMISSION_CHECK_KEY, "")
            if (TextUtils.isEmpty(getData)) return false

            try {
                val permissionArray: JSONArray = JSONArray(getData)
                //최근 데이터부터 역순으로 비교
                for (index in permissionArray.length() - 1 downTo 0) {
                    val checkData:JSONObject = permissionArray.optJSONObject(index) ?: continue
                    if (checkData.getString("permission_check") == permissionName) {
                        return true
                    }
                }
            } catch (e: JSONException) {
                JoypleLogger.d(TAG + " exception: " + e.toString())
            }
            // An empty name, no stored list, an unparsable list or no match all give false.
            return false
        }

        @JvmStatic
        fun saveDontShowPermission(context: Context, permission: String?) {
            if (TextUtils.isEmpty(permission)) {
                return
            }
            val pref = JoypleSharedPreferenceManager.getCommonPreferences(context).edit()
            // The permission string itself is the preference key, so it shares the key space with
            // LOCAL_SAVE_PERMISSION_CHECK_KEY and the other common preferences.
            pref.putBoolean(permission, true)
            pref.apply()
        }

        @JvmStatic
        fun isDontShowPermission(context: Context, permission: String?): Boolean {
            if (TextUtils.isEmpty(permission)) return false

            return JoypleSharedPreferenceManager.getCommonPreferences(context).getBoolean(permission, false)
        }

        @JvmStatic
        fun isStoragePermission(permission: Permission) : Boolean {
            return when (permission) {
                // Covers both the legacy external storage permissions and the per-media-type
                // READ_MEDIA permissions.
                Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE, Permission.READ_MEDIA_IMAGES, Permission.READ_MEDIA_AUDIO, Permission.READ_MEDIA_VIDEO -> true
                else -> false
            }
        }
    }
}
