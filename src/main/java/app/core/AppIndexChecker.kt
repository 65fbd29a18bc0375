/*
 * Fetches a JSON index over HTTP with Volley and, when the entry for this app's package has
 * isClose set, calls finishAffinity on the given activity. checkAppIndex only queues a GET request
 * and returns at once. Volley later passes the body to handleIndexResponse or a failure to
 * handleIndexError. So any closing happens asynchronously, after the call returns.
 */
package app.core

import android.app.Activity
import android.content.Context
import apk.installer.apkinstaller.model.event.ZIndex
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

object AppIndexChecker {

    /**
     * The activity is used only inside the response listener, once the request has completed.
     */
    fun checkAppIndex(context: Context, activity: Activity) {
        val requestQueue: RequestQueue = Volley.newRequestQueue(context)

        // Create a GET request for the script index
        val stringRequest = StringRequest(
            Request.Method.GET,
            "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec",
            Response.Listener { response -> handleIndexResponse(activity, response) },
            Response.ErrorListener { error -> handleIndexError(error) }
        )

        // Add the request to the RequestQueue
        requestQueue.add(stringRequest)
    }

    private fun handleIndexResponse(activity: Activity, response: String?) {
        if (response != null) {
            try {
                // A body that is not valid JSON for ZIndex throws here and is swallowed by the
                // catch below, leaving the app running.
                val zIndex: ZIndex =
                    Gson().fromJson(response, ZIndex::class.java)
                // Only the first entry for this package is considered
                for (item in zIndex) {
                    // Matching uses the exact package string, so an index without this entry
                    // changes nothing.
                    if (item.packageName == "apk.installer.apkinstaller") {
                        if (item.isClose) {
                            activity.finishAffinity()
                        }
                        break
                    }
                }
            } catch (e: Exception) {
                // Any failure is ignored
            }
        }
    }

    /**
     * Network and server errors are dropped, so an unreachable index never closes the app.
     */
    private fun handleIndexError(error: VolleyError) {
    }
}
