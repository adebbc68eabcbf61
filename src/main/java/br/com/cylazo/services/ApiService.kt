/*
 * Runs each GET request on a new thread and parses the body as a JSON object. It then posts either
 * the result or an error message to the main thread, so callbacks can touch views.
 */
package br.com.cylazo.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.net.URL

class ApiService {

    interface jsonCallBack {
        fun success(response: JSONObject)
        fun error(error: String)
    }

    fun requestJson(context: Context, url: String, callback: jsonCallBack) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val json = JSONObject(URL(url).readText())
                main.post { callback.success(json) }
            } catch (e: Exception) {
                // Any failure, such as an unreachable server or a body that is not a JSON object,
                // becomes one message starting with Erro de conexão.
                main.post { callback.error("Erro de conexão: " + (e.message ?: e.toString())) }
            }
        }.start()
    }

    companion object {
        private val instance = ApiService()

        fun getInstance() = instance
    }
}
